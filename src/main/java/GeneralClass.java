import java.util.Vector;

/**
 * Makes ProductInfo objects for product files, read as the program's other product readers do.
 */
public class GeneralClass {
	/**
	 * Gives null when the file is not a readable TIFF.
	 */
	public ProductInfo createPI(String file) {
		ProductInfo pi = new ProductInfo();
		if (!pi.readTiff(file))
			return null;
		pi.tf.bytesP = pi.bytesP;
		return pi;
	}

	/**
	 * The products of the files that read, in order.
	 */
	public Vector createVec(String[] files) {
		Vector vec = new Vector();
		for (int i = 0; i < files.length; i++) {
			ProductInfo pi = createPI(files[i]);
			if (pi != null)
				vec.add(pi);
		}
		return vec;
	}
}
