/*
 * Reads TIFF products through the JDK's TIFF ImageReader, opening the file anew on every call.
 * directory() gives the first image's tag directory to the flag checks and getHeaderInfo.
 * readWindow decodes one rectangle for the getFullRes* methods. getHeaderInfo fills a
 * ProductInfo's size, sample range, grid and projection from standard and GeoTIFF tags. It then
 * builds the MapProjection held in pR, so pR follows the last header read and must exist before
 * any coordinate conversion.
 */
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Reads (Geo)TIFF products through the JDK's TIFF reader: the header and georeferencing of the
 * first image into a ProductInfo, and windows of its pixel values, as stored, [band][row][col].
 */
public class TiffFinal {
	/**
	 * GeneralClass.createPI copies this from the ProductInfo after reading the header.
	 */
	int bytesP;
	/** Projection of the product whose header this reader read last. */
	MapProjection pR;

	/**
	 * Checks only the 4-byte TIFF signature in either byte order: II then 42 0, or MM then 0 42. A
	 * file that can't be opened or is shorter gives false, not an exception.
	 */
	public boolean isTiffFile(String file) {
		byte[] h = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			if (in.read(h) != 4)
				return false;
		} catch (IOException e) {
			return false;
		}
		return (h[0] == 'I' && h[1] == 'I' && h[2] == 42 && h[3] == 0)
				|| (h[0] == 'M' && h[1] == 'M' && h[2] == 0 && h[3] == 42);
	}

	/**
	 * True when tag 270, ImageDescription, is present in the first image.
	 */
	public boolean getFlag270(String file) {
		return directory(file).getTIFFField(270) != null;
	}

	/**
	 * True when the GeoKey directory tag is present, that is when the file carries GeoTIFF keys.
	 */
	public boolean getProjection(String file) {
		return directory(file).getTIFFField(34735) != null;
	}

	public void getHeaderInfo(String file, ProductInfo pi) {
		TIFFDirectory dir = directory(file);
		pi.pixs = dir.getTIFFField(256).getAsInt(0);
		pi.scans = dir.getTIFFField(257).getAsInt(0);
		// Missing tags fall back to 1 band and 1 bit, so bytesP becomes 0 without bits-per-sample;
		// only the first band's depth is read.
		pi.bands = intTag(dir, 277, 1);
		int bits = intTag(dir, 258, 1);
		pi.bytesP = bits / 8;
		pi.totBandnos = new String[pi.bands];
		for (int i = 0; i < pi.bands; i++)
			pi.totBandnos[i] = "" + (i + 1);
		int format = intTag(dir, 339, 1);
		// For integer formats maxgray is the top of the range: 8-bit unsigned gives 255 and 16-bit
		// signed (format 2) gives 32767. Float data (format 3) leaves maxgray unchanged.
		if (format != 3)
			pi.maxgray = (float) (format == 2 ? Math.pow(2, bits - 1) - 1 : Math.pow(2, bits) - 1);
		double[] scale = doubles(dir, 33550), tie = doubles(dir, 33922);
		if (scale != null) {
			pi.res = scale[0];
			pi.resy = scale[1];
		}
		if (tie != null) {
			pi.ulVal[0] = tie[3] - tie[0] * pi.res;
			pi.ulVal[1] = tie[4] + tie[1] * pi.resy;
		}
		// Example: 400 x 400 pixels at 56 m from (700000, 3170000) give a lower-right of (722400,
		// 3147600).
		pi.lrVal = new double[] { pi.ulVal[0] + pi.pixs * pi.res, pi.ulVal[1] - pi.scans * pi.resy };
		TIFFField keyField = dir.getTIFFField(34735);
		if (keyField != null)
			readGeoKeys(keyField, doubles(dir, 34736), pi);
		// Built only after readGeoKeys, because the constructor reads the projection fields it
		// sets.
		pR = new MapProjection(pi);
		double[] corners = pi.getSceneCoordinates(pi.pixs, pi.scans);
		// getSceneCoordinates returns five (pixel, line) pairs. Each pair is converted to map
		// metres and then to longitude/latitude through pR.
		for (int i = 0; i < 5; i++) {
			pi.imgPix[i] = corners[2 * i];
			pi.imgLin[i] = corners[2 * i + 1];
			double[] xy = pR.getMtrs(pi.imgPix[i], pi.imgLin[i]);
			pi.scnMtrX[i] = xy[0];
			pi.scnMtrY[i] = xy[1];
			double[] lonLat = pR.getMtrsToLatLgt(xy[0], xy[1]);
			pi.imgLon[i] = lonLat[0];
			pi.imgLat[i] = lonLat[1];
		}
	}

	/**
	 * Walks the key directory from index 4 in steps of 4 (key, location, count, value). Inline
	 * values are kept as they are, and values in the double-params tag are looked up by index.
	 * Keys stored in any other tag are skipped.
	 */
	private void readGeoKeys(TIFFField keyField, double[] params, ProductInfo pi) {
		Map<Integer, Double> keys = new HashMap<Integer, Double>();
		for (int i = 4; i + 3 < keyField.getCount(); i += 4) {
			int location = keyField.getAsInt(i + 1), value = keyField.getAsInt(i + 3);
			if (location == 0)
				keys.put(keyField.getAsInt(i), (double) value);
			else if (location == 34736)
				keys.put(keyField.getAsInt(i), params[value]);
		}
		int pcs = keys.getOrDefault(3072, 0.0).intValue();
		// WGS84 axes are set for geographic type 4326 or a projected code in 32601–32760. Explicit
		// axis keys below override them.
		if (keys.getOrDefault(2048, 0.0) == 4326 || (pcs > 32600 && pcs < 32761)) {
			pi.ellipsoid = pi.Datum = "WGS84";
			pi.rmajor = 6378137.0;
			pi.rminor = 6356752.314245179;
		}
		if (keys.containsKey(2057)) {
			pi.rmajor = keys.get(2057);
			// Without a semi-minor key, b comes from inverse flattening f as a(1 - 1/f).
			pi.rminor = keys.containsKey(2058) ? keys.get(2058) : pi.rmajor * (1 - 1 / keys.get(2059));
		}
		// The model type is tested first, so a geographic file stays Geo whatever else it carries.
		// Codes above 32700 are southern: 32743 gives zone 43, S.
		if (keys.getOrDefault(1024, 0.0) == 2) {
			pi.projection = "Geo";
		} else if (pcs > 32600 && pcs < 32761 && pcs % 100 > 0) {
			pi.projection = "UTM";
			pi.zone = pcs % 100;
			pi.hSphere = pcs > 32700 ? "S" : "N";
		} else if (keys.getOrDefault(3075, 0.0) == 8) {
			pi.projection = "LCC";
			pi.stdPar1 = keys.getOrDefault(3078, 0.0);
			pi.stdPar2 = keys.getOrDefault(3079, 0.0);
			pi.meridian = keys.getOrDefault(3084, keys.getOrDefault(3080, 0.0));
			pi.orgPar = keys.getOrDefault(3085, keys.getOrDefault(3081, 0.0));
			pi.falseEast = keys.getOrDefault(3086, keys.getOrDefault(3082, 0.0));
			pi.falseNorth = keys.getOrDefault(3087, keys.getOrDefault(3083, 0.0));
		}
	}

	public short[][][] getFullResShortValues(int width, int height, int startX, int startY, String file, int bytesP,
			int maxgray) {
		Raster r = readWindow(file, width, height, startX, startY);
		// The arrays have the requested size, and the raster's samples are cast to short, so
		// unsigned values above 32767 come out negative.
		short[][][] out = new short[r.getNumBands()][height][width];
		int[] row = new int[r.getWidth()];
		for (int b = 0; b < out.length; b++)
			for (int y = 0; y < r.getHeight(); y++) {
				r.getSamples(0, y, row.length, 1, b, row);
				for (int x = 0; x < row.length; x++)
					out[b][y][x] = (short) row[x];
			}
		return out;
	}

	public float[][][] getFullResFloatValues(int width, int height, int startX, int startY, String file, int bytesP,
			int maxgray) {
		Raster r = readWindow(file, width, height, startX, startY);
		float[][][] out = new float[r.getNumBands()][height][width];
		for (int b = 0; b < out.length; b++)
			for (int y = 0; y < r.getHeight(); y++)
				r.getSamples(0, y, r.getWidth(), 1, b, out[b][y]);
		return out;
	}

	public byte[][][] getFullResData(int width, int height, int startX, int startY, String file) {
		// Uses the short reader and keeps the low 8 bits of each sample.
		short[][][] values = getFullResShortValues(width, height, startX, startY, file, 0, 0);
		byte[][][] out = new byte[values.length][height][width];
		for (int b = 0; b < out.length; b++)
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					out[b][y][x] = (byte) values[b][y][x];
		return out;
	}

	/**
	 * The reader decodes only the source rectangle, and the returned raster is indexed from (0,0)
	 * of that window.
	 */
	private Raster readWindow(String file, int width, int height, int startX, int startY) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(file))) {
			ImageReader reader = reader(in);
			ImageReadParam param = reader.getDefaultReadParam();
			param.setSourceRegion(new Rectangle(startX, startY, width, height));
			Raster r = reader.read(0, param).getRaster();
			reader.dispose();
			return r;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private TIFFDirectory directory(String file) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(file))) {
			ImageReader reader = reader(in);
			// Only image 0's metadata is read.
			TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
			reader.dispose();
			return dir;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ImageReader reader(ImageInputStream in) {
		// The first registered TIFF reader is taken; the JDK supplies one.
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(in);
		return reader;
	}

	private int intTag(TIFFDirectory dir, int tag, int missing) {
		TIFFField f = dir.getTIFFField(tag);
		return f == null ? missing : f.getAsInt(0);
	}

	private double[] doubles(TIFFDirectory dir, int tag) {
		TIFFField f = dir.getTIFFField(tag);
		return f == null ? null : f.getAsDoubles();
	}

	/**
	 * A product's map grid: map coordinates of pixels, and longitude/latitude through proj4j for
	 * UTM and LCC products; geographic products map degrees to themselves.
	 */
	static class MapProjection {
		double ulX, ulY, res, resy;
		CoordinateTransform toGeo, fromGeo;

		MapProjection(ProductInfo pi) {
			ulX = pi.ulVal[0];
			ulY = pi.ulVal[1];
			res = pi.res;
			// resy falls back to res when the file gave no y scale.
			resy = pi.resy != 0 ? pi.resy : pi.res;
			String params = null;
			// Only UTM and LCC get a proj4j CRS; any other projection leaves both transforms null,
			// so conversions pass coordinates through unchanged.
			if (pi.projection.equals("UTM"))
				params = "+proj=utm +zone=" + pi.zone + (pi.hSphere.startsWith("S") ? " +south" : "");
			else if (pi.projection.equals("LCC"))
				params = "+proj=lcc +lat_1=" + pi.stdPar1 + " +lat_2=" + pi.stdPar2 + " +lat_0=" + pi.orgPar
						+ " +lon_0=" + pi.meridian + " +x_0=" + pi.falseEast + " +y_0=" + pi.falseNorth;
			if (params != null) {
				CoordinateReferenceSystem crs = new CRSFactory().createFromParameters(null,
						params + " +a=" + pi.rmajor + " +b=" + pi.rminor + " +units=m +no_defs");
				CoordinateTransformFactory factory = new CoordinateTransformFactory();
				toGeo = factory.createTransform(crs, crs.createGeographic());
				fromGeo = factory.createTransform(crs.createGeographic(), crs);
			}
		}

		double[] getMtrs(double pix, double line) {
			return new double[] { ulX + pix * res, ulY - line * resy };
		}

		double[] getMtrsToLatLgt(double x, double y) {
			return transform(toGeo, x, y);
		}

		double[] getImageCoordinates(double lon, double lat, boolean flag) {
			double[] xy = transform(fromGeo, lon, lat);
			// Projects to map metres, then inverts getMtrs to give fractional pixel and line.
			return new double[] { (xy[0] - ulX) / res, (ulY - xy[1]) / resy };
		}

		private double[] transform(CoordinateTransform t, double x, double y) {
			if (t == null)
				return new double[] { x, y };
			ProjCoordinate out = t.transform(new ProjCoordinate(x, y), new ProjCoordinate());
			return new double[] { out.x, out.y };
		}
	}
}
