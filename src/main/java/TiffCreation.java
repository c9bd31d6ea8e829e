/*
 * Writes a big-endian, uncompressed, band-planar TIFF in two phases. initTiff sizes the file to an
 * 8-byte header plus every band's rows, band after band, with one strip per row. The writeData
 * overloads turn any window into float rows and seek each row to its fixed place, so windows may
 * arrive in any order. One finishing call then fills the TreeMap of fields, so entries come out in
 * ascending tag order as TIFF requires. It appends the directory after the pixels, points the
 * header at it and closes the file. initTiff must come first and a createTiff* call last; fields
 * is never cleared.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes an output (Geo)TIFF window by window without holding the image: initTiff reserves an
 * uncompressed band-planar layout with one strip per row, writeData puts each window in its place,
 * and one createTiff* call appends the directory and the GeoTIFF keys and closes the file.
 * Types: 0 = 8-bit unsigned, 1 = 16-bit unsigned, 4 = 32-bit float.
 */
public class TiffCreation {
	private RandomAccessFile file;
	private int width, height, bands, type, bytesPerSample;
	/** Directory entries by tag: field type, value count and the values, big-endian. */
	private final Map<Integer, Object[]> fields = new TreeMap<Integer, Object[]>();

	public void initTiff(String fileName, int width, int height, int bands, int type) {
		this.width = width;
		this.height = height;
		this.bands = bands;
		this.type = type;
		// Type 0 takes 1 byte and type 1 takes 2; any other type takes 4 and is written as float
		// below.
		bytesPerSample = type == 0 ? 1 : type == 1 ? 2 : 4;
		try {
			file = new RandomAccessFile(fileName, "rw");
			// Truncating first drops the content of any older file of the same name before the new
			// size is set.
			file.setLength(0);
			// Example: 3 bands of 400 x 400 float pixels need 8 + 3*400*400*4 = 1,920,008 bytes;
			// the long cast keeps large products from overflowing int.
			file.setLength(8 + (long) bands * height * width * bytesPerSample);
			// The 'MM' marker declares big-endian order, which ByteBuffer uses by default, and
			// finish patches the directory offset that follows.
			file.write(new byte[] { 'M', 'M', 0, 42 });
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * data is indexed [row][col] within the window; each value is narrowed by a Java cast to the
	 * sample type, so type 0 and 1 drop fractions.
	 */
	public void writeData(float[][] data, int startRow, int rows, int startCol, int cols, int band) {
		try {
			for (int r = 0; r < rows; r++) {
				ByteBuffer row = ByteBuffer.allocate(cols * bytesPerSample);
				for (int c = 0; c < cols; c++) {
					if (type == 0)
						row.put((byte) data[r][c]);
					else if (type == 1)
						row.putShort((short) data[r][c]);
					else
						row.putFloat(data[r][c]);
				}
				// Example: band 1, startRow 10, r 0, startCol 5, 400 x 300 pixels of 2 bytes gives
				// 8 + (1*300 + 10)*800 + 10 = 248,018.
				file.seek(8 + ((long) band * height + startRow + r) * width * bytesPerSample
						+ (long) startCol * bytesPerSample);
				file.write(row.array());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void writeData(short[][] data, int startRow, int rows, int startCol, int cols, int band) {
		float[][] values = new float[rows][cols];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				values[r][c] = data[r][c];
		writeData(values, startRow, rows, startCol, cols, band);
	}

	/**
	 * Writes data.length bands starting at band. Bytes widen with sign, but type 0 casts them back
	 * to the same bits.
	 */
	public void writeData(byte[][][] data, int startRow, int rows, int startCol, int cols, int band) {
		for (int b = 0; b < data.length; b++) {
			float[][] values = new float[rows][cols];
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
					values[r][c] = data[b][r][c];
			writeData(values, startRow, rows, startCol, cols, band + b);
		}
	}

	public void writeData(float[][][] data, int startRow, int rows, int startCol, int cols, int band) {
		for (int b = 0; b < data.length; b++)
			writeData(data[b], startRow, rows, startCol, cols, band + b);
	}

	/**
	 * The three name strings are not read; the key pairs are the ones TiffFinal.readGeoKeys reads
	 * back as a Geo product on WGS84.
	 */
	public void createTiff_Geog(String projection, String ellipsoid, String datum, double resX, double resY,
			double ulX, double ulY) {
		finish(resX, resY, ulX, ulY, new int[] { 1024, 2, 1025, 1, 2048, 4326 }, new double[0]);
	}

	public void createTiff(String projection, String ellipsoid, String datum, double resX, double resY, double ulX,
			double ulY, int zone, char hemisphere) {
		// Example: zone 43 north gives 32643 and south gives 32743; TiffFinal reads the zone back
		// as the code % 100.
		int pcs = (hemisphere == 'S' ? 32700 : 32600) + zone;
		finish(resX, resY, ulX, ulY, new int[] { 1024, 1, 1025, 1, 3072, pcs }, new double[0]);
	}

	/**
	 * Lambert conformal conic with two standard parallels, user-defined on WGS 84; a product with
	 * no projection ("NoPr") is finished as a plain TIFF.
	 */
	public void createTiff(String projection, String ellipsoid, String datum, double resX, double resY, double ulX,
			double ulY, double stdPar1, double stdPar2, double meridian, double orgPar, double falseEast,
			double falseNorth) {
		if (projection.equals("NoPr")) {
			finish(0, 0, 0, 0, null, null);
			return;
		}
		// Each -1 is filled in order from params: 3078 stdPar1, 3079 stdPar2, 3084 meridian, 3085
		// orgPar, 3086 falseEast, 3087 falseNorth, the keys readGeoKeys reads for LCC.
		int[] keys = { 1024, 1, 1025, 1, 2048, 4326, 3072, 32767, 3074, 32767, 3075, 8, 3076, 9001, 3078, -1, 3079,
				-1, 3084, -1, 3085, -1, 3086, -1, 3087, -1 };
		finish(resX, resY, ulX, ulY, keys, new double[] { stdPar1, stdPar2, meridian, orgPar, falseEast, falseNorth });
	}

	/**
	 * keys holds (key, value) pairs; a value of -1 takes the next of params. With keys null no
	 * georeferencing is written.
	 */
	private void finish(double resX, double resY, double ulX, double ulY, int[] keys, double[] params) {
		// Strip i starts at 8 + i*stripBytes, matching the layout that initTiff reserved and
		// writeData fills.
		int strips = bands * height, stripBytes = width * bytesPerSample;
		long[] offsets = new long[strips], counts = new long[strips], bits = new long[bands],
				formats = new long[bands];
		for (int i = 0; i < strips; i++) {
			offsets[i] = 8 + (long) i * stripBytes;
			counts[i] = stripBytes;
		}
		for (int b = 0; b < bands; b++) {
			bits[b] = 8 * bytesPerSample;
			formats[b] = type > 1 ? 3 : 1;
		}
		// Field type 3 is a 16-bit SHORT and 4 a 32-bit LONG in TIFF; 12, used below, is DOUBLE.
		field(256, 4, width);
		field(257, 4, height);
		field(258, 3, bits);
		field(259, 3, 1);
		field(262, 3, 1);
		field(273, 4, offsets);
		field(277, 3, bands);
		field(278, 4, 1);
		field(279, 4, counts);
		// Planar configuration 2 declares the band-after-band layout.
		field(284, 3, 2);
		if (bands > 1)
			field(338, 3, new long[bands - 1]);
		field(339, 3, formats);
		if (keys != null) {
			// The pixel scale and a tiepoint tie raster (0,0) to (ulX, ulY);
			// TiffFinal.getHeaderInfo inverts this to get the corner.
			fields.put(33550, new Object[] { 12, new double[] { resX, resY, 0 } });
			fields.put(33922, new Object[] { 12, new double[] { 0, 0, 0, ulX, ulY, 0 } });
			// A 4-value header (version 1, revision 1, minor 0, key count) is followed by 4 values
			// per key: id, location (34736 for a double parameter, 0 for inline), count 1, and the
			// value or parameter index.
			long[] directory = new long[4 + keys.length * 2];
			directory[0] = directory[1] = 1;
			directory[3] = keys.length / 2;
			for (int k = 0, p = 0; k < keys.length; k += 2) {
				directory[4 + 2 * k] = keys[k];
				directory[5 + 2 * k] = keys[k + 1] == -1 ? 34736 : 0;
				directory[6 + 2 * k] = 1;
				directory[7 + 2 * k] = keys[k + 1] == -1 ? p++ : keys[k + 1];
			}
			field(34735, 3, directory);
			if (params.length > 0)
				fields.put(34736, new Object[] { 12, params });
		}
		try {
			// The directory goes on the next even offset after the pixels. Example: one 3 x 3 byte
			// band ends at 17, so the directory starts at 18.
			long ifd = (file.length() + 1) / 2 * 2;
			// Out-of-line values start just past the 2-byte entry count, the 12-byte entries and
			// the 4-byte next-directory offset.
			long extra = ifd + 2 + 12 * fields.size() + 4;
			ByteBuffer entries = ByteBuffer.allocate(2 + 12 * fields.size() + 4);
			ByteBuffer values = ByteBuffer.allocate(16 * strips + 64 * bands + 1024);
			entries.putShort((short) fields.size());
			for (Map.Entry<Integer, Object[]> f : fields.entrySet()) {
				int fieldType = (Integer) f.getValue()[0];
				Object v = f.getValue()[1];
				int count = v instanceof long[] ? ((long[]) v).length : ((double[]) v).length;
				ByteBuffer data = ByteBuffer.allocate(count * (fieldType == 3 ? 2 : fieldType == 4 ? 4 : 8));
				for (int i = 0; i < count; i++) {
					if (fieldType == 3)
						data.putShort((short) ((long[]) v)[i]);
					else if (fieldType == 4)
						data.putInt((int) ((long[]) v)[i]);
					else
						data.putDouble(((double[]) v)[i]);
				}
				entries.putShort(f.getKey().shortValue()).putShort((short) fieldType).putInt(count);
				// Values of up to 4 bytes sit inline, left-justified and padded with zeros. Larger
				// ones go to the values area, and the entry holds their file offset.
				if (data.capacity() <= 4) {
					entries.put(data.array()).put(new byte[4 - data.capacity()]);
				} else {
					entries.putInt((int) (extra + values.position()));
					values.put(data.array());
				}
			}
			// A zero next-directory offset marks this as the only image.
			entries.putInt(0);
			file.seek(ifd);
			file.write(entries.array());
			file.write(values.array(), 0, values.position());
			// The header's directory offset is patched last; the file is then closed, so no
			// writeData may follow.
			file.seek(4);
			file.writeInt((int) ifd);
			file.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void field(int tag, int fieldType, long... values) {
		fields.put(tag, new Object[] { fieldType, values });
	}
}
