/*
 * Covers how ProductInfo reads plain TIFF, generic and georeferenced products, and how META keys
 * are parsed. It also covers the choice of main map sheet and the file-lookup and string helpers.
 * Inputs are written into a temporary directory, either directly with the ImageIO TIFF writer or
 * through TiffCreation and TestScenes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * META parsing, product reading, the main map sheet and ProductInfo's file and string helpers.
 */
class ProductInfoTest {
	@TempDir
	Path dir;

	@Test
	void parseMetaReadsKeysInAnyCase() throws Exception {
		Path meta = dir.resolve("m_META.txt");
		// The text mixes key cases, puts spaces around an equals sign, and adds a blank line and
		// an unused key, all of which the parser must get past.
		Files.writeString(meta, "satid=IRS-R2\nSENSOR = L3\n\nPath=97\nRow=53\nSubScene=B\nDateOfPass=05-MAR-2011\n"
				+ "SceneStartTime=05-MAR-2011 05:10:20\nSunElevationAtCenter=48.5\nOther=1\nNoOfBands=4\n"
				+ "ImageWidth=1000\nOutputResolutionAlong=23.5\n");
		ParseTiffMetaFile m = new ParseTiffMetaFile();
		m.parseMeta(meta.toString());
		assertEquals("IRS-R2 L3 B 05-MAR-2011 05:10:20", m.satId + " " + m.sensor + " " + m.subScene + " " + m.dop
				+ " " + m.sceneStartTime);
		// Path and row are checked together as one number, 97 × 100 + 53.
		assertEquals(97 * 100 + 53, m.path * 100 + m.row);
		assertEquals(48.5, m.sunElevationAngle);
		assertEquals(4, m.noBands);
		assertEquals(1000, m.imageWidth);
		assertEquals(23.5, m.scaleX);
	}

	@Test
	void readTiffTellsStdGenAndGeoTiffs() throws Exception {
		File std = dir.resolve("std.tif").toFile();
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_BYTE_GRAY);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		TIFFDirectory tags = TIFFDirectory
				.createFromMetadata(writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img),
						writer.getDefaultWriteParam()));
		// Baseline tag 270 is ImageDescription; this plain TIFF carries no geo tags and is
		// expected to be reported as StdTif.
		tags.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(270), TIFFTag.TIFF_ASCII, 1,
				new String[] { "IRS" }));
		try (ImageOutputStream out = ImageIO.createImageOutputStream(std)) {
			writer.setOutput(out);
			writer.write(new IIOImage(img, null, tags.getAsMetadata()));
		}
		String gen = dir + "/gen.tif";
		TiffCreation t = new TiffCreation();
		// Output type 1 is read back with 2 bytes per pixel, and NoPr with zero parameters is
		// expected to be reported as GenTif.
		t.initTiff(gen, 8, 6, 2, 1);
		t.createTiff("NoPr", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		String geo = TestScenes.scene(dir, "geo", "IRS-R2");

		ProductInfo pi = new ProductInfo();
		assertTrue(pi.readTiff(std.getPath()));
		assertEquals("StdTif", pi.imageFormat);
		assertTrue(pi.readTiff(gen));
		assertEquals("GenTif 8 6 2 2", pi.imageFormat + " " + pi.pixs + " " + pi.scans + " " + pi.bands + " " + pi.bytesP);
		assertTrue(pi.readTiff(geo));
		assertEquals("GeoTif UTM 43 N", pi.imageFormat + " " + pi.projection + " " + pi.zone + " " + pi.hSphere);
		// Printing is only checked not to throw.
		pi.printProdInfo();
		Files.writeString(dir.resolve("not.tif"), "text");
		// A text file named .tif makes readTiff return false, and createPI returns null for a path
		// that does not exist.
		assertFalse(new ProductInfo().readTiff(dir + "/not.tif"));
		assertNull(new GeneralClass().createPI(dir + "/missing.tif"));
	}

	/**
	 * Writes a square single-band geographic product with 0.01 degree pixels, with its upper-left
	 * corner at the given longitude and latitude.
	 */
	String geographic(String name, double ulLon, double ulLat, int size) {
		String file = dir + "/" + name + ".tif";
		TiffCreation t = new TiffCreation();
		t.initTiff(file, size, size, 1, 0);
		t.createTiff_Geog("Geo", "WGS84", "WGS84", 0.01, 0.01, ulLon, ulLat);
		return file;
	}

	@Test
	void mainMapIsTheSheetTheProductCoversOrFloat() {
		ProductInfo pi = new ProductInfo();
		// 140 pixels span 1.4 degrees, from 76.8 E, 29.2 N to 78.2 E, 27.8 N, and the expected
		// main map is 53H.
		pi.readTiff(geographic("whole", 76.8, 29.2, 140));
		pi.computeParams();
		assertEquals("53H", pi.getMapsCoveredNewSingle());
		pi = new ProductInfo();
		// This 20 pixel patch spans only 0.2 degrees, and the expected answer is FLOAT.
		pi.readTiff(geographic("part", 77.26, 28.46, 20));
		pi.computeParams();
		assertEquals("FLOAT", pi.getMapsCoveredNewSingle());
	}

	@Test
	void productFilesAndStrings() throws Exception {
		ProductInfo pi = new ProductInfo();
		Files.createDirectories(dir.resolve("p"));
		Files.createDirectories(dir.resolve("q/ortho"));
		Files.writeString(dir.resolve("p/BAND2.TIF"), "");
		Files.writeString(dir.resolve("q/ortho/imagery.tif"), "");
		// The image is found either directly in the folder or in its ortho subfolder.
		assertEquals(dir + "/p/BAND2.TIF", pi.getImageFile(dir + "/p"));
		assertEquals(dir + "/q/ortho/imagery.tif", pi.getImageFile(dir + "/q"));
		// The directory keeps its trailing separator.
		assertEquals(dir + "/q/ortho/", pi.getFileDirectory(dir + "/q/ortho/imagery.tif"));
		assertEquals("imagery", pi.getFilenameBase(dir + "/q/ortho/imagery.tif"));
		assertNull(pi.getFilenameBase("/p/scene.tif"));
		assertEquals("b", pi.getExtension("a.b.tif"));
		// Longitudes have three degree digits, so 077° 30′ 15″ E is 77 + 30/60 + 15/3600.
		// Latitudes have two, and S turns 28° 30′ 45″ into -28.5125.
		assertEquals(77 + 30 / 60.0 + 15 / 3600.0, pi.getValueOfCoord("0773015.000E", true), 1e-9);
		assertEquals(-28.5125, pi.getValueOfCoord("283045.000S", false), 1e-9);
		String[] lines = { "SensorName : AW : x", "Sensor : L3", "Path=97" };
		assertEquals("AW  x", pi.getStringFromCDINFO("Sensor", lines));
		// A META key missing from the lines gives an empty string, not null.
		assertEquals("97", pi.getStringFromMETA("Path", lines));
		assertEquals("", pi.getStringFromMETA("Row", lines));
		// makeString pads with zeros up to the width but does not cut longer numbers.
		assertEquals("007 1234", pi.makeString(7, 3) + " " + pi.makeString(1234, 3));
		// Corners run (1,1), (1001,1), (1001,9), (1,9), followed by the centre, 1001 / 2 = 500 and
		// 9 / 2 = 4 in integer division.
		assertArrayEquals(new double[] { 1, 1, 1001, 1, 1001, 9, 1, 9, 500, 4 }, pi.getSceneCoordinates(1001, 9));
	}
}
