/*
 * Runs the CloudMsk jobs end to end on scenes that TestScenes writes into a temporary directory,
 * then reads outputs back and checks chosen pixels. Some tests click the frame's buttons and wait
 * for the progress threads. Others call Progress_Thread.run or CloudMsk methods directly on the
 * test thread. Expected warnings are checked through TestScenes.messages.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's jobs, each run as the program runs it on scenes that the tests write.
 */
class CloudMskJobsTest {
	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void processWritesReflectanceAndMaskAndSkipsOtherSatellites() throws Exception {
		String scene = TestScenes.scene(dir, "scene", "IRS-R2");
		String liss4 = TestScenes.scene(dir, "liss4", "IRS-R2");
		// Replacing AW with L4 turns this scene into one that gets a 3-band reflectance product
		// but no cloud mask, as asserted below.
		Files.writeString(dir.resolve("liss4_BAND_META.txt"),
				Files.readString(dir.resolve("liss4_BAND_META.txt")).replace("AW", "L4"));
		String other = TestScenes.scene(dir, "other", "IRS-P6");
		CloudMsk frame = new CloudMsk();
		frame.model.addElement(scene);
		frame.model.addElement(liss4);
		frame.model.addElement(other);
		// The Process handler works on progress threads, so the test blocks until they end before
		// reading any output.
		TestScenes.button(frame, "Process").doClick();
		TestScenes.awaitProgressThreads();

		ProductInfo pi = new GeneralClass().createPI(scene);
		AtmCorr_Calculations ob = new AtmCorr_Calculations();
		double[] lonLat = pi.tf.pR.getMtrsToLatLgt(700000 + 100 * 56, 3170000 - 100 * 56);
		// The expected value recomputes the reflectance of a DN-200 pixel with the scene's date
		// and time. Day 71 passed to calcESD is 12 March 2015, the date given to calSunZenith.
		double zenith = ob.calSunZenith(lonLat[1], lonLat[0], 12, 3, 2015,
				5 + 30 / 60.0 + 15 / 3600.0 + 100 * ob.intg_time / 3.6e6);
		double d = ob.calcESD(71);
		double expected = 48.2178 * 200 / 4095 * Math.PI * d * d / (185.421 * Math.cos(Math.toRadians(zenith)));
		assertEquals(expected, TestScenes.band(dir + "/scene_toa.tif", 0)[50][50], 1e-6);
		float[][] mask = TestScenes.band(dir + "/scene_toa_CldMsk.tif", 0);
		assertEquals(125, mask[150][150]);
		assertEquals(50, mask[210][120]);
		assertEquals(0, mask[300][300]);
		// A full bar and a label naming file 3 of 3 show that every listed file was visited.
		assertEquals(frame.progBar.getMaximum(), frame.progBar.getValue());
		assertEquals("File : (3 of 3) other.tif   Cloud Mask in progress", frame.fileLbl.getText());
		assertEquals(3, new GeneralClass().createPI(dir + "/liss4_toa.tif").bands);
		assertFalse(new File(dir + "/liss4_toa_CldMsk.tif").exists());
		assertFalse(new File(dir + "/other_toa.tif").exists());
		assertTrue(TestScenes.messages.contains("TOA cannot be generated, it is not RS2 data"));
	}

	@Test
	void deleteRemovesTheSelectionAndDeleteAllEmptiesTheList() throws Exception {
		CloudMsk frame = new CloudMsk();
		frame.model.addElement("a.tif");
		frame.model.addElement("b.tif");
		frame.model.addElement("c.tif");
		TestScenes.button(frame, "Delete").doClick();
		// With nothing selected, Delete only warns and leaves the list unchanged.
		assertEquals(3, frame.model.size());
		assertTrue(TestScenes.messages.contains("Select the file to Delete"));
		((JList) TestScenes.find(frame, c -> c instanceof JList)).setSelectedIndex(1);
		TestScenes.button(frame, "Delete").doClick();
		assertEquals("[a.tif, c.tif]", frame.model.toString());
		TestScenes.button(frame, "Delete All").doClick();
		assertEquals(0, frame.model.size());
	}

	@Test
	void lulcReferenceKeepsItsClassOutOfTheShadowAndIsRequired() throws Exception {
		String scene = TestScenes.scene(dir, "scene", "IRS-R2");
		// The job looks for the reference under this name in the working directory, so the test
		// creates it there and deletes it in finally.
		File lulc = new File("lulc_30aug2011_360m.tif");
		Progress_Thread run = new Progress_Thread(new CloudMsk(), new String[] { scene }, "AWIFSNDVI", true);
		run.lulc = true;
		run.run();
		assertTrue(TestScenes.messages
				.contains("Reference LULC file lulc_30aug2011_360m.tif does not exist"));
		// A missing reference stops the job before any reflectance product is written.
		assertFalse(new File(dir + "/scene_toa.tif").exists());

		TiffCreation t = new TiffCreation();
		t.initTiff(lulc.getPath(), 100, 100, 1, 0);
		byte[][][] classes = new byte[1][100][100];
		for (byte[] row : classes[0])
			java.util.Arrays.fill(row, (byte) 0x10);
		t.writeData(classes, 0, 100, 0, 100, 0);
		// The 360 m grid from (690000, 3180000) spans 36,000 m each way, covering the scene's
		// 22,400 m square from (700000, 3170000). With class 0x10 there, the pixel at (210,120)
		// drops from 50 to 0.
		t.createTiff("UTM", "WGS84", "WGS84", 360, 360, 690000, 3180000, 43, 'N');
		try {
			run.run();
		} finally {
			lulc.delete();
		}
		float[][] mask = TestScenes.band(dir + "/scene_toa_CldMsk.tif", 0);
		assertEquals(125, mask[150][150]);
		assertEquals(0, mask[210][120]);
	}

	@Test
	void c2cMasksTheBrightBlockAndDarkBlocks() {
		String image = TestScenes.reflectance(dir, "refl", 4), dark = dir + "/dark.tif";
		TiffCreation t = new TiffCreation();
		// A uniformly dark 4-band float image at 0.05 on a 56 m grid, masked alongside the
		// reflectance image in one C2C run.
		t.initTiff(dark, 400, 400, 4, 4);
		float[][][] data = new float[4][400][400];
		for (float[][] band : data)
			for (float[] row : band)
				java.util.Arrays.fill(row, 0.05f);
		t.writeData(data, 0, 400, 0, 400, 0);
		t.createTiff("UTM", "WGS84", "WGS84", 56, 56, 700000, 3170000, 43, 'N');
		new Progress_Thread(new CloudMsk(), new String[] { image, dark }, "C2C", true).run();
		float[][] mask = TestScenes.band(dir + "/refl_CldMsk.tif", 0);
		assertEquals(125, mask[150][150]);
		assertEquals(0, mask[300][300]);
		assertEquals(50, TestScenes.band(dir + "/dark_CldMsk.tif", 0)[150][150]);
	}

	@Test
	void awifsNdviThroughAThreadWritesNdviWithCloudCodes() throws Exception {
		String image = TestScenes.reflectance(dir, "refl", 4);
		new CloudMsk().createAWIFSNDVI(new GeneralClass().createPI(image), "", 125, 50, true, false, false);
		// createAWIFSNDVI leaves its work to a progress thread, so the test waits before reading.
		TestScenes.awaitProgressThreads();
		float[][] ndvi = TestScenes.band(dir + "/refl_CldMsk.tif", 0);
		assertEquals(125, ndvi[150][150]);
		// The expected value is about 0.7647, the NDVI of 0.3 and 0.04.
		assertEquals((0.3f - 0.04f) / (0.3f + 0.04f), ndvi[300][300], 1e-6);
	}

	@Test
	void rs1MaskNdviAndRs111() {
		String image = TestScenes.reflectance(dir, "refl", 4);
		ProductInfo pi = new GeneralClass().createPI(image);
		CloudMsk frame = new CloudMsk();
		frame.createAWIFSCldMsk_RS1(pi, dir + "/mask.tif", 125, 50, 0, true, false);
		frame.createAWIFSNDVI_RS1(pi, dir + "/ndvi.tif", 125, 50, 0, true);
		frame.createAWIFSCldMsk_RS111(pi, dir + "/rs111.tif", 125, 50, 0, true, false);
		// The last flag switches RS111 from a plain mask, where cloud gets 127, to NDVI output
		// with cloud 125.
		frame.createAWIFSCldMsk_RS111(pi, dir + "/rs111ndvi.tif", 125, 50, 0, true, true);
		float[][] mask = TestScenes.band(dir + "/mask.tif", 0), ndvi = TestScenes.band(dir + "/ndvi.tif", 0),
				rs111 = TestScenes.band(dir + "/rs111.tif", 0),
				rs111Ndvi = TestScenes.band(dir + "/rs111ndvi.tif", 0);
		assertEquals(125, mask[150][150]);
		assertEquals(0, mask[300][300]);
		assertEquals(125, ndvi[150][150]);
		assertEquals((0.3f - 0.04f) / (0.3f + 0.04f), ndvi[300][300], 1e-6);
		assertEquals(127, rs111[150][150]);
		assertEquals(0, rs111[300][300]);
		assertEquals(125, rs111Ndvi[150][150]);
		assertEquals((0.3f - 0.04f) / (0.3f + 0.04f), rs111Ndvi[300][300], 1e-6);
		assertEquals(0, rs111Ndvi[300][390]);
	}

	@Test
	void cloudShadowByteDataOfAnEightBandProduct() {
		String image = TestScenes.reflectance(dir, "eight", 8);
		new CloudMsk().createCloudShadowByteData(image, dir + "/cs.tif", true, 0);
		float[][] mask = TestScenes.band(dir + "/cs.tif", 0);
		assertEquals(1, mask[150][150]);
		assertEquals(1, mask[205][120]);
		assertEquals(0, mask[300][300]);
		assertEquals(0, mask[300][385]);
	}

	@Test
	void reflectanceBackToDn() throws Exception {
		String scene = TestScenes.scene(dir, "scene", "IRS-R2");
		String meta = dir + "/scene_BAND_META.txt";
		AtmCorrection toa = new AtmCorrection(scene, meta);
		assertTrue(toa.parseMetaFile());
		toa.generateOutputImages(new JProgressBar());
		// A second AtmCorrection on the reflectance product converts back to DN. Values within 1
		// of 200 and 3000 prove the round trip, and the zero pixel stays 0.
		AtmCorrection dn = new AtmCorrection(toa.toaFileName, meta);
		assertTrue(dn.parseMetaFile());
		dn.generateOutputImagesDN();
		float[][] back = TestScenes.band(dir + "/scene_toa_DN.tif", 0);
		assertEquals(200, back[50][50], 1);
		assertEquals(3000, back[150][150], 1);
		assertEquals(0, back[50][390]);
		assertEquals(1, new GeneralClass().createPI(dir + "/scene_toa_DN.tif").bands);
	}

	@Test
	void activeAreaWritesTheExtentOfNonZeroPixels() throws Exception {
		String image = dir + "/active.tif";
		TiffCreation t = new TiffCreation();
		t.initTiff(image, 300, 300, 1, 0);
		byte[][][] block = new byte[1][50][60];
		for (byte[] row : block[0])
			java.util.Arrays.fill(row, (byte) 7);
		t.writeData(block, 50, 50, 20, 60, 0);
		t.createTiff("UTM", "WGS84", "WGS84", 30, 30, 500000, 3000000, 43, 'N');
		new ActiveArea().activeAreaCalc(image, 0);
		String[] aoi = Files.readString(Path.of(dir + "/active.aoi")).trim().split(" ");
		assertArrayEquals(new double[] { 500600, 2998500, 502400, 2997000 },
				java.util.Arrays.stream(aoi).mapToDouble(Double::parseDouble).toArray());
		new ActiveArea().activeAreaCalc(image, 30);
		assertEquals(500900, Double.parseDouble(Files.readString(Path.of(dir + "/active.aoi")).split(" ")[0]));
	}

	@Test
	void indexVectorsAndTheC2cShadowWindow() throws Exception {
		AtmCorrection atm = new AtmCorrection(dir + "/x.tif");
		// Here the index vector holds row-major positions equal to the target: 5 sits at 1 and 2.
		// NaN never compares equal, so it finds nothing.
		assertEquals("[1, 2]", atm.createIndexVector(new int[][] { { 0, 5 }, { 5, 0 } }, 2, 2, 5).toString());
		assertEquals("[]", atm.createIndexVector(new float[][] { { Float.NaN } }, 1, 1, Float.NaN).toString());
		atm.printArray(new int[] { 1 });
		float[][][] data = new float[4][1502][1502];
		byte[][] cloud = new byte[1502][1502];
		for (int r = 0; r < 1502; r++) {
			for (int c = 0; c < 1502; c++) {
				data[0][r][c] = 0.05f;
				data[1][r][c] = data[2][r][c] = data[3][r][c] = 0.1f;
			}
			// Cloud code 127 fills rows 0–699 over uniform dark reflectance. The shadow window
			// flags (750,751) just below the cloud edge but not (100,100) inside it.
			if (r < 700)
				java.util.Arrays.fill(cloud[r], (byte) 127);
		}
		byte[][] shadow = new CloudMsk().focalMeanPercentageC2C(data, cloud, 1502, 1502, 4, 0, null);
		assertEquals(1, shadow[750][751]);
		assertEquals(0, shadow[100][100]);
	}
}
