/*
 * Builds the synthetic products used across the tests. Both writers share value() for the layout,
 * so DN and reflectance images have the same regions, and both go through initTiff, writeData and
 * then createTiff. band() reads a product back through GeneralClass, find() and button() search
 * Swing component trees, and awaitProgressThreads() waits for background work. Loading the class
 * starts a timer that dismisses dialogs and keeps their messages.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test input written through the program's own TiffCreation: a 400 x 400 scene of clear ground,
 * a bright block (rows and columns 100-199), a dark block below it (rows 200-239, columns
 * 100-159) and background (columns 380 on). Also closes the program's message dialogs.
 */
class TestScenes {
	/**
	 * Ground DN for each of the four scene bands.
	 */
	static final short[] GROUND_DN = { 200, 160, 1200, 600 };
	/**
	 * Ground reflectance by band; reflectance() indexes it by band, so it supports up to eight
	 * bands.
	 */
	static final float[] GROUND = { 0.05f, 0.04f, 0.3f, 0.15f, 0.1f, 0.1f, 0.1f, 0.1f };
	/**
	 * Copy-on-write, because the timer adds from the Swing event thread while tests read from
	 * their own thread.
	 */
	static final List<Object> messages = new CopyOnWriteArrayList<Object>();

	static {
		// Every 50 ms on the event thread, each showing JDialog is disposed. Its message is kept
		// only when the first component of its content pane is a JOptionPane. The timer keeps
		// running for the rest of the run.
		new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Component pane = ((JDialog) w).getContentPane().getComponent(0);
					if (pane instanceof JOptionPane)
						messages.add(((JOptionPane) pane).getMessage());
					w.dispose();
				}
			}
		}).start();
	}

	/**
	 * Returns -1 for clear ground so each caller can put in its own per-band ground value. Columns
	 * from 380 on are checked first and are 0 in every row.
	 */
	static float value(int r, int c, float bright, float dark) {
		if (c >= 380)
			return 0;
		if (r >= 100 && r < 200 && c >= 100 && c < 200)
			return bright;
		if (r >= 200 && r < 240 && c >= 100 && c < 160)
			return dark;
		return -1;
	}

	/** The DN scene, UTM 43N, with its _BAND_META.txt. */
	static String scene(Path dir, String name, String satId) throws IOException {
		String file = dir.resolve(name + ".tif").toString();
		TiffCreation t = new TiffCreation();
		// Type 1 is 16-bit, so bright 3000 and dark 40 fit as shorts.
		t.initTiff(file, 400, 400, 4, 1);
		for (int b = 0; b < 4; b++) {
			short[][] band = new short[400][400];
			for (int r = 0; r < 400; r++)
				for (int c = 0; c < 400; c++) {
					float v = value(r, c, 3000, 40);
					band[r][c] = v < 0 ? GROUND_DN[b] : (short) v;
				}
			// Each band is written whole before createTiff adds the georeferencing.
			t.writeData(band, 0, 400, 0, 400, b);
		}
		t.createTiff("UTM", "WGS84", "WGS84", 56, 56, 700000, 3170000, 43, 'N');
		// The META file sits beside the image, named after it with _BAND_META.txt.
		Files.writeString(dir.resolve(name + "_BAND_META.txt"), "SatID=" + satId
				+ "\nSensor=AW\nSubScene=A\nDateOfPass=12-MAR-2015\nSceneStartTime=12-MAR-2015 05:30:15\n");
		return file;
	}

	/** A reflectance image of the same layout: bright 0.75, dark 0.01; its pixels are 28 m tall. */
	static String reflectance(Path dir, String name, int bands) {
		String file = dir.resolve(name + ".tif").toString();
		TiffCreation t = new TiffCreation();
		// Type 4 stores 4-byte floats, and all bands go in with one writeData call starting at
		// band 0.
		t.initTiff(file, 400, 400, bands, 4);
		float[][][] data = new float[bands][400][400];
		for (int b = 0; b < bands; b++)
			for (int r = 0; r < 400; r++)
				for (int c = 0; c < 400; c++) {
					float v = value(r, c, 0.75f, 0.01f);
					data[b][r][c] = v < 0 ? GROUND[b] : v;
				}
		t.writeData(data, 0, 400, 0, 400, 0);
		// Pixels are 56 m across and 28 m down.
		t.createTiff("UTM", "WGS84", "WGS84", 56, 28, 700000, 3170000, 43, 'N');
		return file;
	}

	static float[][] band(String file, int band) {
		ProductInfo pi = new GeneralClass().createPI(file);
		// Reads every band at full resolution and keeps just the one asked for.
		return pi.tf.getFullResFloatValues(pi.pixs, pi.scans, 0, 0, file, 0, (int) pi.maxgray)[band];
	}

	/**
	 * Depth-first search in component order; a component that matches is returned without
	 * searching inside it.
	 */
	static Component find(Container c, Predicate<Component> wanted) {
		for (Component child : c.getComponents()) {
			Component found = wanted.test(child) ? child
					: child instanceof Container ? find((Container) child, wanted) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		return (AbstractButton) find(c,
				b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()));
	}

	/**
	 * Only threads alive at the moment of the call are listed, and each is waited on for at most
	 * two minutes.
	 */
	static void awaitProgressThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Progress_Thread)
				t.join(120000);
	}
}
