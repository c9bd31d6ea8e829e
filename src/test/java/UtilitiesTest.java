/*
 * Checks getMapArrayNew's sheet numbers for known places at three scales and for a footprint
 * across four sheets. It also checks the sheet bounds returned by getCoOrdinates.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import Utils.Utilities;

/**
 * The Survey of India sheet index behind the main map.
 */
class UtilitiesTest {
	Utilities u = new Utilities();

	/**
	 * Repeats one point into all five latitude-longitude pairs, the four corners and the centre,
	 * so the footprint is a single point.
	 */
	String[] sheets(double lat, double lon, int size) {
		return u.getMapArrayNew(new double[] { lat, lon, lat, lon, lat, lon, lat, lon, lat, lon }, size);
	}

	@Test
	void sheetNumbersOfKnownPlaces() {
		// Scale 0 gives a degree sheet such as 53H, 1 a numbered part of one, and 2 a further
		// subdivision such as 53H/2/SE. A point far outside the index gives NoMap.
		assertArrayEquals(new String[] { "53H" }, sheets(28.61, 77.21, 0));
		assertArrayEquals(new String[] { "56K/7" }, sheets(17.385, 78.486, 1));
		assertArrayEquals(new String[] { "57H/9" }, sheets(12.97, 77.59, 1));
		assertArrayEquals(new String[] { "47A" }, sheets(19.0, 72.85, 0));
		assertArrayEquals(new String[] { "78N" }, sheets(26.15, 91.74, 0));
		assertArrayEquals(new String[] { "53H/2/SE" }, sheets(28.61, 77.21, 2));
		assertArrayEquals(new String[] { "NoMap" }, sheets(5, 60, 0));
		// Corners straddling 29 N and 77 E are expected to fall in four sheets.
		assertArrayEquals(new String[] { "53C", "53G", "53D", "53H" },
				u.getMapArrayNew(new double[] { 29.5, 76.5, 29.5, 77.5, 28.5, 77.5, 28.5, 76.5, 29, 77 }, 0));
		// Bounds run upper-left, upper-right, lower-right, lower-left. 53H/2/SE spans 1/8 degree
		// and holds the point 28.61, 77.21 tested above.
		assertArrayEquals(new double[] { 28.625, 77.125, 28.625, 77.25, 28.5, 77.25, 28.5, 77.125 },
				u.getCoOrdinates("53H/2/SE", 2));
		assertArrayEquals(new double[] { 17.5, 78.25, 17.5, 78.5, 17.25, 78.5, 17.25, 78.25 },
				u.getCoOrdinates("56K/7", 1));
	}
}
