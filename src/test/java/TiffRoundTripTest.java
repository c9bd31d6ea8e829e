/*
 * Runs over output types 0, 1 and 4 and each projection. For each pair it writes a 230 × 210
 * two-band image that is empty except for a 5 × 7 window and one pixel, and reads it back through
 * createPI and TiffFinal. It then checks size, bytes per pixel, pixel values and the stored
 * projection parameters.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every output type and projection that TiffCreation writes reads back through TiffFinal.
 */
class TiffRoundTripTest {
	@TempDir
	Path dir;

	@Test
	void eachTypeAndProjectionRoundTrips() {
		for (int type : new int[] { 0, 1, 4 }) {
			for (String projection : new String[] { "Geo", "UTM", "LCC", "NoPr" }) {
				String file = dir + "/" + type + projection + ".tif";
				TiffCreation t = new TiffCreation();
				t.initTiff(file, 230, 210, 2, type);
				float[][][] window = new float[2][5][7];
				for (int r = 0; r < 5; r++)
					for (int c = 0; c < 7; c++)
						window[0][r][c] = window[1][r][c] = type == 4 ? r * 0.25f - c : 200 + r * 10 + c;
				// The window starts at row 150, column 20, so window[1][4][6] lands at
				// back[1][154][26].
				t.writeData(window, 150, 5, 20, 7, 0);
				// A lone -1 at row 3, column 4 of band 1 is expected back as 255 in 8-bit, 65535
				// in 16-bit and -1 in float images, so integer samples come back unsigned.
				t.writeData(new short[][] { { -1 } }, 3, 1, 4, 1, 1);
				if (projection.equals("Geo"))
					t.createTiff_Geog(projection, "WGS84", "WGS84", 0.005, 0.004, 76.8, 29.2);
				else if (projection.equals("UTM"))
					t.createTiff(projection, "WGS84", "WGS84", 56, 50, 600000, 3200000, 44, 'S');
				else
					t.createTiff(projection, "WGS84", "WGS84", 56, 50, 3500000, 4500000, 12.4729, 35.1728, 80, 24,
							4000000, 4100000);

				ProductInfo pi = new GeneralClass().createPI(file);
				String what = type + projection;
				// Types 0, 1 and 4 store 1, 2 and 4 bytes per pixel.
				assertEquals("230 210 2 " + (type == 0 ? 1 : type == 1 ? 2 : 4),
						pi.pixs + " " + pi.scans + " " + pi.bands + " " + pi.bytesP, what);
				float[][][] back = pi.tf.getFullResFloatValues(230, 210, 0, 0, file, 0, (int) pi.maxgray);
				assertEquals(window[1][4][6], back[1][154][26], what);
				assertEquals(window[0][0][0], back[0][150][20], what);
				assertEquals(type == 0 ? 255 : type == 1 ? 65535 : -1, back[1][3][4], what);
				// Row 149, just above the window, was never written and reads as 0.
				assertEquals(0, back[0][149][20], what);
				assertEquals(projection, pi.projection, what);
				if (projection.equals("Geo"))
					assertArrayEquals(new double[] { 0.005, 0.004, 76.8, 29.2 },
							new double[] { pi.res, pi.resy, pi.ulVal[0], pi.ulVal[1] }, what);
				if (projection.equals("UTM"))
					assertEquals("56.0 50.0 600000.0 3200000.0 44 S WGS84", pi.res + " " + pi.resy + " " + pi.ulVal[0]
							+ " " + pi.ulVal[1] + " " + pi.zone + " " + pi.hSphere + " " + pi.ellipsoid, what);
				if (projection.equals("LCC"))
					assertArrayEquals(new double[] { 3500000, 4500000, 12.4729, 35.1728, 80, 24, 4000000, 4100000 },
							new double[] { pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar,
									pi.falseEast, pi.falseNorth },
							what);
			}
		}
	}
}
