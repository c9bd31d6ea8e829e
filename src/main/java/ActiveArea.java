import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Finds the active area of an image, the extent of its pixels whose band 0 is not the background
 * value 0, and writes it beside the image as <image>.aoi.
 */
public class ActiveArea {
	/**
	 * skipNum pixels at each edge of the image are left out. The .aoi holds one line: map x and y of
	 * the upper-left corner, then of the lower-right corner, of the active area.
	 */
	public void activeAreaCalc(String file, int skipNum) {
		ProductInfo pi = new GeneralClass().createPI(file);
		int minRow = pi.scans, maxRow = -1, minCol = pi.pixs, maxCol = -1, noOfLines = 200;
		for (int i = skipNum; i < pi.scans - skipNum; i += noOfLines) {
			int lines = Math.min(noOfLines, pi.scans - skipNum - i);
			float[][][] data = pi.tf.getFullResFloatValues(pi.pixs, lines, 0, i, pi.imgFile, 0, (int) pi.maxgray);
			for (int k = 0; k < lines; k++) {
				for (int l = skipNum; l < pi.pixs - skipNum; l++) {
					if (data[0][k][l] != 0) {
						minRow = Math.min(minRow, i + k);
						maxRow = i + k;
						minCol = Math.min(minCol, l);
						maxCol = Math.max(maxCol, l);
					}
				}
			}
		}
		if (maxRow < 0)
			return;
		double[] ul = pi.tf.pR.getMtrs(minCol, minRow);
		double[] lr = pi.tf.pR.getMtrs(maxCol + 1, maxRow + 1);
		try (FileWriter out = new FileWriter(file.substring(0, file.length() - 4) + ".aoi")) {
			out.write(ul[0] + " " + ul[1] + " " + lr[0] + " " + lr[1] + "\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
