/*
 * Checks AtmCorr_Calculations' date, Earth-Sun distance, sun zenith and scan-timing helpers
 * against hand-worked numbers. It then writes UTM and Lambert conformal conic products with
 * TiffCreation and checks that ProductInfo maps their pixels to the expected metres and degrees.
 * Each test writes into its own JUnit temporary directory.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Solar and Earth-Sun geometry, and the map projections of products.
 */
class GeometryTest {
	@TempDir
	Path dir;

	@Test
	void solarAndEarthSunGeometry() throws Exception {
		AtmCorr_Calculations ob = new AtmCorr_Calculations();
		// 2016 is a leap year, so 1 March is day 31 + 29 + 1 = 61; in 2015 it is day 60.
		assertEquals(61, ob.calcJulianDay(1, 3, 2016));
		assertEquals(60, ob.calcJulianDay(1, 3, 2015));
		assertEquals(365, ob.calcJulianDay(31, 12, 2011));
		assertEquals(0.9909, ob.calcESD(60), 1e-12);
		// Day 71 lies 11 of 14 days along from 0.9909 toward 0.9945, so the expected distance is
		// interpolated linearly between those two values.
		assertEquals(0.9909 + (0.9945 - 0.9909) * 11 / 14, ob.calcESD(71), 1e-12);
		// Delhi at solar noon on the June solstice: the sun stands 28.6 - 23.44 degrees from the zenith.
		assertEquals(28.61 - 23.44, ob.calSunZenith(28.61, 77.21, 21, 6, 2015, 12 - 77.21 / 15), 0.5);
		// Twelve hours later, at local midnight, the zenith angle is 180 minus the latitude minus
		// the declination.
		assertEquals(180 - 28.61 - 23.44, ob.calSunZenith(28.61, 77.21, 21, 6, 2015, 24 - 77.21 / 15), 0.5);
		// The expected time backs off 500 of the 1000 lines at 9.96 ms each, and dividing by
		// 3,600,000 ms turns that into hours.
		assertEquals(6 - 500 * 9.96 / 3600000, ob.getSceneStartTime(1000, 6), 1e-12);
		assertArrayEquals(new int[] { 1200, 200, 200 }, ob.getCutPixLine(10, 13));
		assertArrayEquals(new int[] { 0, 0, 0 }, ob.getCutPixLine(1, 1));
		ob.processTiff(TestScenes.scene(dir, "s", "IRS-R2"), 97, 53, "12-MAR-2015", 5.5, 55.2);
		// 12 March 2015 is day 31 + 28 + 12 = 71, and the scene has 400 rows.
		assertEquals(71, ob.julianDay);
		assertEquals(400, ob.scanLines);
	}

	@Test
	void projectionsAgreeWithKnownCoordinates() {
		ProductInfo utm = new ProductInfo(), lcc = new ProductInfo();
		TiffCreation t = new TiffCreation();
		t.initTiff(dir + "/utm.tif", 10, 10, 1, 0);
		// Both products use 56 m pixels, and the UTM zone 43N product has its upper-left corner at
		// 600000 E, 3200000 N.
		t.createTiff("UTM", "WGS84", "WGS84", 56, 56, 600000, 3200000, 43, 'N');
		t = new TiffCreation();
		t.initTiff(dir + "/lcc.tif", 10, 10, 1, 0);
		t.createTiff("LCC", "WGS84", "WGS84", 56, 56, 3500000, 4500000, 12.4729, 35.1728, 80, 24, 4000000, 4000000);
		utm.readTiff(dir + "/utm.tif");
		lcc.readTiff(dir + "/lcc.tif");
		// Longitude and latitude of these points as GDAL's gdaltransform gives them.
		assertArrayEquals(new double[] { 76.0315602536036, 28.913861664771 },
				utm.tf.pR.getMtrsToLatLgt(600560, 3198880), 1e-6);
		assertArrayEquals(new double[] { 74.8122935319965, 28.5029153288434 },
				lcc.tf.pR.getMtrsToLatLgt(3500560, 4498880), 1e-6);
		assertArrayEquals(new double[] { 10, 20 }, lcc.tf.pR.getImageCoordinates(74.8122935319965, 28.5029153288434,
				false), 1e-3);
		// Pixel (10, 20) lies 10 × 56 m east and 20 × 56 m south of the corner, at 600560,
		// 3198880. The LCC points above use the same offset, and getImageCoordinates turns it back
		// into 10, 20.
		assertArrayEquals(new double[] { 600560, 3198880 }, utm.tf.pR.getMtrs(10, 20));
	}
}
