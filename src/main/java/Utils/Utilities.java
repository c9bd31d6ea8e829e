package Utils;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Helpers for ProductInfo and CloudMsk: string splitting, extents, the least-squares fit between
 * image and ground coordinates, and the Survey of India topographic sheet index.
 */
public class Utilities {
	/**
	 * The 4 x 4 degree sheets, one row per 4-degree column of longitude: west longitude, number of
	 * the northern sheet, number of the southern sheet, south latitude of the southern sheet.
	 */
	static final int[][] SHEET_COLUMNS = { { 68, 36, 41, 20 }, { 72, 42, 49, 8 }, { 76, 50, 58, 8 },
			{ 80, 59, 67, 8 }, { 84, 68, 74, 16 }, { 88, 75, 80, 16 }, { 92, 81, 87, 8 } };
	static final String[] QUARTERS = { "NW", "NE", "SW", "SE" };

	public String[] getStringArray(String s, String sep) {
		return s.split(Pattern.quote(sep));
	}

	public double[] getMinMax(double[] v) {
		double[] minmax = { v[0], v[0] };
		for (int i = 1; i < v.length; i++) {
			minmax[0] = Math.min(minmax[0], v[i]);
			minmax[1] = Math.max(minmax[1], v[i]);
		}
		return minmax;
	}

	/**
	 * Least-squares {a0, a1, a2} of x (which 0) or y (which 1) as a0 + a1*u + a2*v, solved from the
	 * normal equations by Cramer's rule.
	 */
	public double[] ReverseParams(double[] x, double[] y, double[] u, double[] v, int which) {
		double[] t = which == 0 ? x : y;
		double[][] a = new double[3][3];
		double[] b = new double[3];
		for (int i = 0; i < t.length; i++) {
			double[] row = { 1, u[i], v[i] };
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++)
					a[r][c] += row[r] * row[c];
				b[r] += row[r] * t[i];
			}
		}
		double det = det3(a);
		double[] p = new double[3];
		for (int k = 0; k < 3; k++) {
			double[][] m = { a[0].clone(), a[1].clone(), a[2].clone() };
			for (int r = 0; r < 3; r++)
				m[r][k] = b[r];
			p[k] = det3(m) / det;
		}
		return p;
	}

	private double det3(double[][] m) {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}

	public double[] computeLatLonCursor(double u, double v, double[] p, double[] q) {
		return new double[] { p[0] + p[1] * u + p[2] * v, q[0] + q[1] * u + q[2] * v };
	}

	/**
	 * coord holds (lat, lon) pairs; gives every sheet that the box around them touches, north to
	 * south and west to east, at size 0 (1 degree), 1 (15') or 2 (7.5').
	 */
	public String[] getMapArrayNew(double[] coord, int size) {
		double cell = size == 0 ? 1 : size == 1 ? 0.25 : 0.125;
		double minLat = coord[0], maxLat = coord[0], minLon = coord[1], maxLon = coord[1];
		for (int i = 2; i + 1 < coord.length; i += 2) {
			minLat = Math.min(minLat, coord[i]);
			maxLat = Math.max(maxLat, coord[i]);
			minLon = Math.min(minLon, coord[i + 1]);
			maxLon = Math.max(maxLon, coord[i + 1]);
		}
		Vector<String> maps = new Vector<String>();
		for (double r = Math.floor(maxLat / cell); r >= Math.floor(minLat / cell); r--) {
			for (double c = Math.floor(minLon / cell); c <= Math.floor(maxLon / cell); c++) {
				String map = getMapNo((r + 0.5) * cell, (c + 0.5) * cell, size);
				if (!maps.contains(map))
					maps.add(map);
			}
		}
		return maps.toArray(new String[0]);
	}

	/**
	 * Each sheet holds 16 sheets of a quarter of its side, counted by columns from the west, each
	 * column north to south; a sheet covers its south and west edges.
	 */
	String getMapNo(double lat, double lon, int size) {
		for (int[] c : SHEET_COLUMNS) {
			double south = c[3], west = c[0];
			if (lon < west || lon >= west + 4 || lat < south || lat >= south + 4 * (c[2] - c[1] + 1))
				continue;
			int block = (int) Math.floor((lat - south) / 4);
			south += 4 * block;
			int col = (int) Math.floor(lon - west), row = 3 - (int) Math.floor(lat - south);
			String map = (c[2] - block) + "" + (char) ('A' + col * 4 + row);
			if (size == 0)
				return map;
			west += col;
			south += 3 - row;
			col = (int) Math.floor((lon - west) / 0.25);
			row = 3 - (int) Math.floor((lat - south) / 0.25);
			map += "/" + (col * 4 + row + 1);
			if (size == 1)
				return map;
			west += col * 0.25;
			south += (3 - row) * 0.25;
			return map + "/" + QUARTERS[(lat >= south + 0.125 ? 0 : 2) + (lon >= west + 0.125 ? 1 : 0)];
		}
		return "NoMap";
	}

	/**
	 * Corners of a sheet as (lat, lon) pairs: NW, NE, SE, SW.
	 */
	public double[] getCoOrdinates(String mapNo, int size) {
		String[] parts = mapNo.split("/");
		int number = Integer.parseInt(parts[0].substring(0, parts[0].length() - 1));
		int letter = parts[0].charAt(parts[0].length() - 1) - 'A';
		double south = 0, west = 0, side = 1;
		for (int[] c : SHEET_COLUMNS) {
			if (number >= c[1] && number <= c[2]) {
				south = c[3] + 4 * (c[2] - number) + 3 - letter % 4;
				west = c[0] + letter / 4;
			}
		}
		if (size >= 1) {
			int n = Integer.parseInt(parts[1]) - 1;
			side = 0.25;
			south += (3 - n % 4) * side;
			west += n / 4 * side;
		}
		if (size >= 2) {
			int q = java.util.Arrays.asList(QUARTERS).indexOf(parts[2]);
			side = 0.125;
			south += q < 2 ? side : 0;
			west += q % 2 * side;
		}
		double north = south + side, east = west + side;
		return new double[] { north, west, north, east, south, east, south, west };
	}
}
