/*
 * Builds cloud and shadow mask GeoTIFFs for a list of images on a worker thread, and reports
 * progress through the owning CloudMsk window. run goes through the files in order. It optionally
 * turns each one into a TOA image through AtmCorrection and its META file, loads it as a
 * ProductInfo, and hands it to one of two classifiers: a bit-test snow/cloud classifier or a
 * simpler threshold classifier for the "C2C" option. Both classifiers read the image in
 * overlapping line blocks, mark cloud pixels, clean them up with tile-based morphology, and ask
 * mainOb for a shadow mask. They then write each trimmed block through TiffCreation and finally
 * attach the georeferencing. The fields act as settings and must be set before start().
 */
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

class Progress_Thread extends Thread {
	/**
	 * Owner window that supplies the progress bar, file label, background value and the
	 * shadow-search methods; every processing path dereferences it.
	 */
	CloudMsk mainOb = null;
	ProductInfo pi = null;
	Runnable runnable;
	/**
	 * Pixel codes written for cloud and shadow. They are cast to byte on output, so a value of 200
	 * would be stored as -56. A shadowVal of 0 skips the shadow search entirely.
	 */
	float cloudVal = 125f;
	float shadowVal = 50f;
	/**
	 * Read only by run: lulc loads the reference raster, ndvi switches the output to float NDVI,
	 * and cloudMask enables the classification pass.
	 */
	boolean cloudMask = true, ndvi = false, lulc = false;
	String fnames[] = null;
	String option = "";
	/**
	 * When true and the option is not "C2C", each input is first converted to TOA; otherwise the
	 * file is classified as given.
	 */
	boolean dnRadSelected = true;

	Progress_Thread() {
	}

	/**
	 * Stores the settings. fnames must be non-null before the thread starts, because run loops
	 * over it.
	 */
	Progress_Thread(CloudMsk ob, String fnames[], String option, boolean dnRadSel) {
		this.mainOb = ob;
		this.fnames = fnames;
		this.option = option;
		this.dnRadSelected = dnRadSel;
		runnable = new Runnable() {
			public void run() {
			}
		};
	}
/**
 * The LULC reference is loaded once and shared by every file. A failure there aborts the run
 * before any file is touched, while a failure on one file only skips that file.
 */
@Override
	public void run() {
		String ndviFile = "";
		ProductInfo piRef = null;
		if (lulc) {
			piRef = readLULC();
			if (piRef == null) {
				JOptionPane.showMessageDialog(mainOb, "Uncheck LULC option to proceed cloud bit mask without LULC");
				return;
			}
		}
		String filenameTOA = "";
		GeneralClass g = new GeneralClass();
		ProductInfo pi = null;
		for (int i = 0; i < fnames.length; i++) {
			// Reset at the start of each pass so that a failed or thrown TOA step leaves pi null
			// and the mask step below is skipped.
			pi = null;
			if (dnRadSelected && !option.equals("C2C")) {
				mainOb.fileLbl.setText(
						"File : (" + (i + 1) + " of " + (fnames.length) + ") " + (new File(fnames[i])).getName()
								+ "   Cloud Mask in progress");

				// TOA file
				try {
					String metaFile = "";
					// The last four characters are treated as the extension. For "scene.tif" the
					// code tries "scene_BAND_META.txt" first and falls back to "scene_META.txt"
					// without checking that it exists.
					File metaFiles = new File(fnames[i].substring(0, fnames[i].length() - 4) + "_BAND_META.txt");
					if (metaFiles.exists()) {
						metaFile = metaFiles.toString();
					} else {
						metaFile = fnames[i].substring(0, fnames[i].length() - 4) + "_META.txt";
					}
					filenameTOA = generateTOA(fnames[i], metaFile, mainOb.progBar);
					if (filenameTOA.equals("")) {
						pi = null;
					} else {
						pi = g.createPI(filenameTOA);
						// The mask is named after the TOA file, not the input; for example,
						// "scene_TOA.tif" gives "scene_TOA_CldMsk.tif".
						ndviFile = filenameTOA.substring(0, filenameTOA.length() - 4) + "_CldMsk.tif";
					}
				} catch (Exception e) {
					System.out.println("Exception =" + e);
					JOptionPane.showMessageDialog(mainOb,
							"Error in Input " + fnames[i] + " or META file, TOA and Cloud Mask files  are not generated");
				}

			} else {
				// normal tiff
				pi = g.createPI(fnames[i]);
				// The mask sits next to the input, for example "scene.tif" gives
				// "scene_CldMsk.tif".
				ndviFile = fnames[i].substring(0, fnames[i].length() - 4) + "_CldMsk.tif";
			}
			// Both masks read band 3, so a three-band (LISS-4) TOA gets no mask.
			if (pi != null && pi.bands > 3) {
				if (option.equals("C2C")) {
					createC2C_CldMsk(pi, ndviFile, cloudVal, shadowVal);
				} else {
					createAWIFSCldMsk(pi, ndviFile, cloudVal, shadowVal, cloudMask, ndvi, piRef);
				}
			}
		}
	}

	/**
	 * Returns the TOA file name on success, or "" when parseMetaFile rejects the META file or any
	 * exception occurs; run treats "" as "no image". The user is told by dialog in both failure
	 * cases.
	 */
	private String generateTOA(String tifFileName, String metaFileName, JProgressBar pBar) {
		AtmCorrection tifObj = null;
		try {
			tifObj = new AtmCorrection(tifFileName, metaFileName);
			if (!tifObj.parseMetaFile()) {
				JOptionPane.showMessageDialog(mainOb, "TOA cannot be generated, it is not RS2 data");
				return "";
			}
			tifObj.generateOutputImages(pBar);

		} catch (Exception ex) {
			System.out.println("\n Exception occured in TOA file creation.\n" + ex.getMessage() + " TOA File Name="
					+ (tifObj == null ? "" : tifObj.toaFileName) + "\n");
			JOptionPane.showMessageDialog(mainOb, ex.getMessage());
			return "";
		}

		System.out.println("\n TOA Created Successfully.\n TOA File Name=" + tifObj.toaFileName + "\n");
		return tifObj.toaFileName;

	}

	/**
	 * Classifies each pixel into snow, snow/moisture or cloud using seven band tests and a snow
	 * index, then cleans the result. The cleanup removes tiny patches in 5x5 tiles, removes
	 * isolated patches in 6x6 windows, and grows what is left in 3x3 tiles. Cloud has priority
	 * over shadow in the output. data_f must hold at least four bands. With ndvi set, the output
	 * holds NDVI values overwritten by the cloud and shadow codes.
	 */
	public void createAWIFSCldMsk(ProductInfo pi, String ndviFile, float cloudVal, float shadowVal, boolean cloudMask,
			boolean ndvi, ProductInfo lulcRef) {

		if (pi != null) {
			int bands = 1;
			int matrix = 3;
			TiffCreation tC = new TiffCreation();
			int bytesP = 0;
			if (!ndvi) {
				tC.initTiff(ndviFile, pi.pixs, pi.scans, bands, 0);
			} else {
				tC.initTiff(ndviFile, pi.pixs, pi.scans, bands, 4);
			}
			float data_f[][][] = null;
			byte data_final[][][] = null;

			float[][][] data_final_f = null;
			byte data_b[][][] = null;
			byte data_bc[][][] = null;
			int noOfLines = 70 * matrix;
			int matrixWindow = 61;
			float cnt1 = pi.scans / (noOfLines - matrixWindow + 1);
			System.out.println("cnt1 = " + cnt1);
			int cnt = (int) cnt1;
			if ((cnt1 - cnt) > 0) {
				cnt = cnt + 1;
			}
			cnt++;
			// The first half of the bar is left to the TOA step, and this loop fills the second
			// half. For a bar maximum of 100 and 1500 scans, cnt is 10 rounded up, plus 1, giving
			// 11, so each block adds about 4.55.
			float scaleCnt = (float) (mainOb.progBar.getMaximum() - mainOb.progBar.getMaximum() / 2) / cnt;
			System.out.println("scaleCnt=" + scaleCnt);
			cnt1 = mainOb.progBar.getMaximum() / 2;
			mainOb.progBar.setValue((int) cnt1);
			for (int i = 0; i < pi.scans; i = i + noOfLines - matrixWindow + 1) {
				// The final block is shortened to the lines that remain. If that leaves no more
				// than the 61-line window, nothing can be written for it and the loop stops.
				if (i + noOfLines > pi.scans)// for last left and then break;
				{
					noOfLines = pi.scans - i;
				}
				if (noOfLines <= matrixWindow) {
					break;
				}
				data_b = new byte[bands][noOfLines][pi.pixs];
				data_bc = new byte[bands][noOfLines][pi.pixs];
				if (!ndvi) {
					data_final = new byte[bands][noOfLines - matrixWindow + 1][pi.pixs];
				} else {
					data_final_f = new float[bands][noOfLines - matrixWindow + 1][pi.pixs];
				}
				// Indexed as [band][line within block][pixel]; line k of the block is image line i
				// + k.
				data_f = pi.tf.getFullResFloatValues(pi.pixs, noOfLines, 0, i, pi.imgFile, bytesP, (int) pi.maxgray);
				System.out.println("data_f=" + data_f);
				// This first pass writes either the background code or 0. The cloud pass below
				// only overwrites non-background pixels, so with cloudMask off the output contains
				// just background and 0.
				if (!ndvi) {
					for (int k = matrixWindow / 2; k < noOfLines - (matrixWindow / 2); k++) {
						for (int l = 0; l < pi.pixs; l++) {
							if (data_f[0][k][l] == mainOb.backgroundVal) {
								data_final[0][k - (matrixWindow / 2)][l] = (byte) mainOb.backgroundVal;
							} else {
								data_final[0][k - (matrixWindow / 2)][l] = 0;
							}
						}
					}
				} else {
					// NDVI is computed as (band 2 - band 1) / (band 2 + band 1), with 0 written
					// where the sum is zero. For example, 0.4 and 0.2 give 0.2 / 0.6, about 0.33.
					for (int k = matrixWindow / 2; k < noOfLines - (matrixWindow / 2); k++) {
						for (int l = 0; l < pi.pixs; l++) {
							if (data_f[0][k][l] == mainOb.backgroundVal) {
								data_final_f[0][k - (matrixWindow / 2)][l] = mainOb.backgroundVal;
							} else if ((data_f[2][k][l] + data_f[1][k][l]) != 0) {
								data_final_f[0][k - (matrixWindow / 2)][l] = (data_f[2][k][l] - data_f[1][k][l])
										/ (data_f[2][k][l] + data_f[1][k][l]);
							} else {
								data_final_f[0][k - (matrixWindow / 2)][l] = 0;
							}
						}
					}
				}
				if (cloudMask) {
					for (int k = 0; k < noOfLines; k++) {
						for (int l = 0; l < pi.pixs; l++) {
							// Neither ratio is guarded. A zero sum gives NaN, which makes snowVal
							// > 0.4 false, so such a pixel takes the else branch that sets bit 1.
							float snowVal = (data_f[0][k][l] - data_f[3][k][l])
									/ (data_f[0][k][l] + data_f[3][k][l]);

							float ndviVal = (data_f[2][k][l] - data_f[1][k][l])
									/ (data_f[2][k][l] + data_f[1][k][l]);

							boolean snowFlag = false, snowORMoistFlag = false, cloudFlag = false, snowFine = false;
							byte e = 1;
							data_b[0][k][l] = 0;
							// Each test that fails its condition sets one bit of data_b: bit 0
							// when band 1 is at least 0.08, bit 2 when band 2 minus band 1 is at
							// most 0.08, bit 3 when band 0 is at least 0.34, and bits 4 to 6 for
							// the three band ratios that fall at or below their limits.
							if (data_f[1][k][l] < 0.08) {

							} else {
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 0));
							}
							// The branches are checked in order. For example, snowVal 0.5 with
							// bands 0.6, 0.5, 0.4 and 0.2 gives a sum of 1.7 and a band 2 / band 3
							// ratio of 2, so the pixel is snow. The final else is reached only
							// when the comparisons involve NaN.
							if (snowVal > 0.4 && !cloudFlag) {

								float sum = (data_f[0][k][l] + data_f[1][k][l] + data_f[2][k][l]
										+ data_f[3][k][l]);
								float nirswir = data_f[2][k][l] / data_f[3][k][l];
								if (snowVal >= 0.66)

								{
									snowFlag = true;
								} else if (sum >= 2.0) {
									snowORMoistFlag = true;
									data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 1));
								} else if (sum < 1.8 && nirswir < 3) {
									snowFlag = true;
								} else if (nirswir - sum > 1.6) {
									snowFlag = true;
								} else if (nirswir - sum <= 1.6) {
									snowORMoistFlag = true;
									data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 1));
								} else {
									snowFlag = true;
								}
								// outside the Kashmir areas, snow/moisture is treated as cloud
								if (snowORMoistFlag && snowVal > 0.45) {
									float[] kashmir_aoi1 = { 72.3f, 37.0f, 80.5f, 32.0f };
									float[] kashmir_aoi2 = { 77.56f, 32.0f, 81.6f, 29.8f };
									double lgtlat[] = pi.tf.pR.getMtrsToLatLgt(pi.ulVal[0] + l * pi.res,
											pi.ulVal[1] - (i + k) * (pi.resy != 0 ? pi.resy : pi.res));
									// Each box is tested strictly as entry 0 < lgtlat[0] < entry 2
									// and entry 3 < lgtlat[1] < entry 1, so a point exactly on an
									// edge counts as outside.
									if ((kashmir_aoi1[0] < lgtlat[0] && lgtlat[0] < kashmir_aoi1[2]
											&& lgtlat[1] < kashmir_aoi1[1] && kashmir_aoi1[3] < lgtlat[1])
											|| (kashmir_aoi2[0] < lgtlat[0] && lgtlat[0] < kashmir_aoi2[2]
													&& lgtlat[1] < kashmir_aoi2[1] && kashmir_aoi2[3] < lgtlat[1])) {

									} else {
										snowFlag = false;
										snowORMoistFlag = false;
										cloudFlag = true;
										data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 1));
									}
								}
							} else {
								snowFlag = false;
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 1));
							}
							if (data_f[2][k][l] - data_f[1][k][l] > 0.08) {

							} else {
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 2));
							}
							if (data_f[0][k][l] < 0.34) {

							} else {
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 3));
							}
							if (data_f[2][k][l] / data_f[1][k][l] > 2) {

							} else {
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 4));
							}
							if (data_f[2][k][l] / data_f[0][k][l] > 1) {

							} else {
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 5));
							}
							if (data_f[2][k][l] / data_f[3][k][l] > 1.5) {

							} else {
								data_b[0][k][l] = (byte) (data_b[0][k][l] | (e << 6));
							}

							if ((i + k) == 6097 && l == 663) {
								System.out.println("VALUE at 663, 6097 is=" + data_f[0][k][l] + " " + data_f[1][k][l]
										+ " " + data_f[2][k][l] + " " + data_f[3][k][l] + " " + data_b[0][k][l] + " "
										+ snowORMoistFlag + " " + snowFlag + " " + cloudFlag + " *********");
							}
							// The outcomes are snow 0, snow/moisture -1 and cloud 127. 127 means
							// all seven bits are set. 79 lacks bits 4 and 5, 95 lacks bit 5, and
							// 111 lacks bit 4. Pixels that are not covered by these codes are
							// still marked as cloud when they are bright in all four bands, or
							// bright in band 2 with NDVI below 0.2.
							if (snowFlag) {
								data_b[0][k][l] = 0;
							} else if (snowORMoistFlag) {
								data_b[0][k][l] = -1;
							} else if (data_b[0][k][l] == 127 || data_b[0][k][l] == 79 || data_b[0][k][l] == 95
									|| data_b[0][k][l] == 111 || cloudFlag) {
								data_b[0][k][l] = 127;
							} else if (data_f[0][k][l] > 0.25 && data_f[1][k][l] > 0.25 && data_f[2][k][l] > 0.32
									&& data_f[3][k][l] > 0.20) {
								data_b[0][k][l] = 127;
							} else if (data_f[2][k][l] > 0.34 && ndviVal < 0.2) {
								data_b[0][k][l] = 127;
							} else {
								data_b[0][k][l] = 0;
							}
						}
					}
					// morphological snow/cloud removal
					int snowcnt = 0, cloudcnt = 0, snowMatrix = 5, midMatrix = snowMatrix / 2;

					// remove small snow/cloud patches
					for (int k = 0; k < noOfLines - snowMatrix + 1; k = k + snowMatrix) {
						for (int l = 0; l < pi.pixs - snowMatrix + 1; l = l + snowMatrix) {
							snowcnt = 0;
							cloudcnt = 0;
							for (int a = 0; a < snowMatrix; a++) {
								for (int b = 0; b < snowMatrix; b++) {
									if (data_b[0][k + a][l + b] == -1) {
										// snow
										snowcnt = snowcnt + 1;
									} else if (data_b[0][k + a][l + b] == 127) {
										// cloud
										cloudcnt = cloudcnt + 1;
									}
								}
							}
							// The tiles do not overlap, and a partial tile at the right or bottom
							// edge is left alone. A tile is wiped when its centre is flagged and
							// either the snow count or the cloud count is 1 to 3, even if the
							// other count is large.
							if ((data_b[0][k + midMatrix][l + midMatrix] == -1
									|| data_b[0][k + midMatrix][l + midMatrix] == 127)
									&& (snowcnt == 3 || cloudcnt == 3 || snowcnt == 2 || cloudcnt == 2 || snowcnt == 1
											|| cloudcnt == 1)) {
								for (int a = 0; a < snowMatrix; a++) {
									for (int b = 0; b < snowMatrix; b++) {
										data_b[0][k + a][l + b] = 0;
									}
								}
							}
						}
					}
					// second matrix: clear isolated patches with an empty border
					snowMatrix = 6;
					// A sliding 6x6 window moves by one pixel. If any of its 20 border cells is
					// non-zero, counting stops. Otherwise, when at most 10 of the 16 interior
					// cells are flagged, the whole window is cleared.
					for (int k = 0; k < noOfLines - snowMatrix; k = k + 1) {
						for (int l = 0; l < pi.pixs - snowMatrix; l = l + 1) {
							snowcnt = 0;
							boolean found = false;

							for (int a = 0; a < snowMatrix && !found; a++) {
								for (int b = 0; b < snowMatrix && !found; b++) {
									if (a == 0 || b == 0 || a == snowMatrix - 1 || b == snowMatrix - 1) {
										if (data_b[0][k + a][l + b] != 0) {
											found = true;
										}
										continue;
									}
									if (data_b[0][k + a][l + b] == -1 || data_b[0][k + a][l + b] == 127) {
										snowcnt = snowcnt + 1;
									}
								}
							}
							if (!found && snowcnt <= 10) {
								for (int a = 0; a < snowMatrix; a++) {
									for (int b = 0; b < snowMatrix; b++) {
										data_b[0][k + a][l + b] = 0;
									}
								}
							}
						}
					}
					// ENLARGE 3x3

					boolean found = false;
					// data_bc starts all zero. Each 3x3 tile that contains any snow/moisture or
					// cloud becomes entirely 127, so from here on snow/moisture is treated the
					// same as cloud.
					for (int k = 0; k < noOfLines - matrix + 1; k = k + matrix) {
						for (int l = 0; l < pi.pixs - matrix + 1; l = l + matrix) {
							found = false;
							for (int a = 0; a < matrix; a++) {
								for (int b = 0; b < matrix; b++) {
									if (data_b[0][k + a][l + b] == 127 || data_b[0][k + a][l + b] == -1) {
										found = true;
										break;
									}
								}
							}
							if (found) {
								for (int a = 0; a < matrix; a++) {
									for (int b = 0; b < matrix; b++) {
										data_bc[0][k + a][l + b] = 127;
									}
								}
							}
						}
					}
					byte shadow[][] = new byte[0][0];
					// The empty 0x0 array is never indexed, because every use of shadow is also
					// guarded by shadowVal != 0. A value of 1 in the returned mask marks shadow at
					// [k][l].
					if (shadowVal != 0) {
						shadow = mainOb.focalMeanPercentageAWIFS(data_f, data_bc[0], pi.pixs, noOfLines, pi.bands,
								matrixWindow, i, pi, lulcRef);
					}
					if (!ndvi) {

						// Non-background pixels take the cloud code, then the shadow code. A pixel
						// that matches neither keeps the 0 written by the first pass.
						for (int k = matrixWindow / 2; k < noOfLines - (matrixWindow / 2); k++) {
							for (int l = 0; l < pi.pixs; l++) {
								if (data_f[0][k][l] == mainOb.backgroundVal) {
									data_final[0][k - (matrixWindow / 2)][l] = (byte) mainOb.backgroundVal;
								} else {
									if (data_bc[0][k][l] == 127) {
										data_final[0][k - (matrixWindow / 2)][l] = (byte) cloudVal;
									} else if (shadowVal != 0 && shadow[k][l] == 1) {
										data_final[0][k - (matrixWindow / 2)][l] = (byte) (shadowVal);
									}
									if ((i + k) == 3897 && l == 5313) {
										System.out.println("Last VALUE at 5313,3897 is=" + data_f[0][k][l] + " "
												+ data_f[1][k][l] + " " + data_f[2][k][l] + " " + data_f[3][k][l]
												+ " " + data_bc[0][k][l] + " *********");
									}
									if ((i + k) == 5282 && l == 1180) {
										System.out.println("Last VALUE at 1180,5282 is=" + data_f[0][k][l] + " "
												+ data_f[1][k][l] + " " + data_f[2][k][l] + " " + data_f[3][k][l] + " "
												+ data_bc[0][k][l] + " *********");
									}
								}
							}
						}
					} else {

						for (int k = matrixWindow / 2; k < noOfLines - (matrixWindow / 2); k++) {
							for (int l = 0; l < pi.pixs; l++) {
								if (data_f[0][k][l] == mainOb.backgroundVal) {
									data_final_f[0][k - (matrixWindow / 2)][l] = (byte) mainOb.backgroundVal;
								} else {
									if (data_bc[0][k][l] == 127) {
										data_final_f[0][k - (matrixWindow / 2)][l] = (byte) cloudVal;
									} else if (shadowVal != 0 && shadow[k][l] == 1) {
										data_final_f[0][k - (matrixWindow / 2)][l] = (shadowVal);
									}
								}
							}
						}
					}
				}
				System.out.println("i=" + i + " " + pi.scans);
				if (!ndvi) {
					// The rows start at i + 30, matching the 30 lines trimmed from the top of the
					// block; see the tiling example above.
					tC.writeData(data_final, i + matrixWindow / 2, noOfLines - matrixWindow + 1, 0, pi.pixs, 0);
				} else {
					tC.writeData(data_final_f, i + matrixWindow / 2, noOfLines - matrixWindow + 1, 0, pi.pixs, 0);
				}
				cnt1 = cnt1 + scaleCnt;
				mainOb.progBar.setValue((int) cnt1);
			}
			// A zero resy means the vertical resolution equals pi.res.
			double resy = pi.res;
			if (pi.resy != 0.0) {
				resy = pi.resy;
			}
			// The projection string chooses the header: geographic, UTM (with the zone and the
			// first character of hSphere), or the standard-parallel form for everything else.
			if (pi.projection.contains("Geo")) {
				tC.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
			} else if (pi.projection.contains("UTM")) {
				char temp[] = pi.hSphere.toCharArray();
				tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone,
						temp[0]);
			} else {
				System.out.println("LCC  .....****=" + pi.meridian);
				tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1,
						pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
			}
			mainOb.progBar.setValue(mainOb.progBar.getMaximum());
		}
	}

	/**
	 * Marks cloud with fixed reflectance thresholds on four bands and a smoothness test. It then
	 * cleans the result with 7x7 tile erosion and dilation, adds a shadow mask searched at a fixed
	 * azimuth, and writes only background, cloud and shadow codes. The tiling, progress and
	 * georeferencing steps are the same as in the other classifier.
	 */
	public void createC2C_CldMsk(ProductInfo pi, String ndviFile, float cloudVal, float shadowVal) {
		System.out.println("C2C Cloud Mask");
		if (pi != null) {
			int bands = 1, windowsize = 5;

			int matrix = 30;
			TiffCreation tC = new TiffCreation();
			int bytesP = 0;
			tC.initTiff(ndviFile, pi.pixs, pi.scans, bands, 0);
			float data_f[][][] = null;
			byte data_final[][][] = null;

			byte data_final_f[][][] = null;
			byte data_b[][][] = null;
			byte data_bc[][][] = null;
			// Blocks are 2100 lines tall and advance by 2040, with the same 30-line trim at the
			// top and bottom of each written block.
			int noOfLines = 70 * matrix;
			int matrixWindow = 61;
			float cnt1 = pi.scans / (noOfLines - matrixWindow + 1);
			System.out.println("cnt1 = " + cnt1);
			int cnt = (int) cnt1;
			if ((cnt1 - cnt) > 0) {
				cnt = cnt + 1;
			}
			cnt++;
			float scaleCnt = (float) (mainOb.progBar.getMaximum() - mainOb.progBar.getMaximum() / 2) / cnt;
			System.out.println("scaleCnt=" + scaleCnt);
			cnt1 = mainOb.progBar.getMaximum() / 2;
			mainOb.progBar.setValue((int) cnt1);
			for (int i = 0; i < pi.scans; i = i + noOfLines - matrixWindow + 1) {
				if (i + noOfLines > pi.scans)// for last left and then break;
				{
					noOfLines = pi.scans - i;
				}
				if (noOfLines <= matrixWindow) {
					break;
				}
				data_b = new byte[bands][noOfLines][pi.pixs];
				data_bc = new byte[bands][noOfLines][pi.pixs];
				data_final = new byte[bands][noOfLines - matrixWindow + 1][pi.pixs];

				data_f = pi.tf.getFullResFloatValues(pi.pixs, noOfLines, 0, i, pi.imgFile, bytesP, (int) pi.maxgray);
				System.out.println("data_f=" + data_f);

				for (int k = matrixWindow / 2; k < noOfLines - (matrixWindow / 2); k++) {
					for (int l = 0; l < pi.pixs; l++) {
						if (data_f[0][k][l] == mainOb.backgroundVal) {
							data_final[0][k - (matrixWindow / 2)][l] = (byte) mainOb.backgroundVal;
						} else {
							data_final[0][k - (matrixWindow / 2)][l] = 0;
						}
					}
				}
				for (int k = 0; k < noOfLines; k++) {
					for (int l = 0; l < pi.pixs; l++) {
						// The first matching branch wins: all bands above 0.5, or above roughly
						// 0.4 with band 3 exceeding band 2, are cloud. Pixels with all bands above
						// about 0.2 go to the shape test below. Everything else is 0.
						if (data_f[0][k][l] > 0.5 && data_f[1][k][l] > 0.5 && data_f[2][k][l] > 0.5
								&& data_f[3][k][l] > 0.5) {
							data_bc[0][k][l] = 127;
						} else if (data_f[0][k][l] > 0.4 && data_f[1][k][l] > 0.4 && data_f[2][k][l] > 0.35
								&& data_f[3][k][l] > 0.4 && data_f[3][k][l] / data_f[2][k][l] > 1.0) {
							// moderately thick clouds
							data_bc[0][k][l] = 127;
						} else if (data_f[0][k][l] > 0.2 && data_f[1][k][l] > 0.2 && data_f[2][k][l] > 0.18
								&& data_f[3][k][l] > 0.2) {

							// Band 2 must be the lowest and band 3 must beat bands 0 and 1, with
							// band 3 within 0.1 of band 1 and within 0.11 of band 0. Only then is
							// the vegetation-like check or the smoothness check applied. Failing
							// pixels stay 0 from the fresh array.
							if ((data_f[2][k][l] < data_f[0][k][l] && data_f[2][k][l] < data_f[1][k][l]
									&& data_f[2][k][l] < data_f[3][k][l]) && (data_f[3][k][l] > data_f[0][k][l]
											&& data_f[3][k][l] > data_f[1][k][l])) {
								if (!(Math.abs(data_f[1][k][l] - data_f[3][k][l]) > 0.1)
										&& !(Math.abs(data_f[0][k][l] - data_f[3][k][l]) > 0.11)) {
									// Veg Like Difference : using std devition
									if (Math.abs(data_f[2][k][l] - data_f[1][k][l]) < 0.026
											&& Math.abs(data_f[3][k][l] - data_f[1][k][l]) > 0.02) {

										data_bc[0][k][l] = 0; // no cloud or shadow
									} else if (isStdDevSmooth(data_f, k, l, windowsize)) {
										data_bc[0][k][l] = 127; // clouds
									}
								}
							}
						} else {
							data_bc[0][k][l] = 0;// null data
						}
					}
				}
				// morpological cloud adjustment starts from here
				// cloud removal condition
				int morphoSize = 7, cloudcnt = 0;
				for (int k = 0; k < noOfLines - morphoSize; k = k + morphoSize) {
					for (int l = 0; l < pi.pixs - morphoSize - 1; l = l + morphoSize) {
						cloudcnt = 0;
						for (int a = 0; a < morphoSize; a++) {
							for (int b = 0; b < morphoSize; b++) {
								if (data_bc[0][k + a][l + b] == 127) {
									cloudcnt = cloudcnt + 1;
								}
							}
						}
						// Tiles are 7x7, or 49 cells. The integer result 49*18/100 gives 8, so a
						// tile with 8 or fewer cloud pixels is cleared. Partial edge tiles are
						// skipped.
						if (cloudcnt <= ((morphoSize * morphoSize * 18) / 100)) {
							for (int a = 0; a < morphoSize; a++) {
								for (int b = 0; b < morphoSize; b++) {
									data_bc[0][k + a][l + b] = 0;
								}
							}
						}
					}
				}

				// cloud condition dilate
				for (int k = 0; k < noOfLines - morphoSize; k = k + morphoSize) {
					for (int l = 0; l < pi.pixs - morphoSize; l = l + morphoSize) {
						cloudcnt = 0;
						for (int a = 0; a < morphoSize; a++) {
							for (int b = 0; b < morphoSize; b++) {
								if (data_bc[0][k + a][l + b] == 127) {
									cloudcnt = cloudcnt + 1;
								}
							}
						}
						// 49*30/100 gives 14, so a tile with 14 or more cloud pixels left after
						// erosion is filled completely.
						if (cloudcnt >= ((morphoSize * morphoSize * 30) / 100)) {
							for (int a = 0; a < morphoSize; a++) {
								for (int b = 0; b < morphoSize; b++) {
									data_bc[0][k + a][l + b] = 127;
								}
							}
						}
					}
				}
				// morpological cloud adjustment ends here
				byte shadow[][] = new byte[0][0];

				if (shadowVal != 0) {
					// fixed azimuth angle for the shadow search
					float azimuthangle = 110;
					// Uses the cleaned cloud mask as its input, so the erosion and dilation above
					// also shape where shadows are searched.
					shadow = mainOb.focalMeanPercentageC2C_azimuth(data_f, data_bc[0], pi.pixs, noOfLines, pi.bands, i,
							pi, azimuthangle);
				}
				// Cloud outranks shadow. A pixel that matches neither keeps the background or 0
				// value set by the earlier pass.
				for (int k = matrixWindow / 2; k < noOfLines - (matrixWindow / 2); k++) {
					for (int l = 0; l < pi.pixs; l++) {
						if (data_f[0][k][l] == mainOb.backgroundVal) {
							data_final[0][k - (matrixWindow / 2)][l] = (byte) mainOb.backgroundVal;
						} else {
							if (data_bc[0][k][l] == 127) {
								data_final[0][k - (matrixWindow / 2)][l] = (byte) cloudVal;
							} else if (shadowVal != 0 && shadow[k][l] == 1) {
								data_final[0][k - (matrixWindow / 2)][l] = (byte) shadowVal;
							}
						}
					}
				}

				System.out.println("i=" + i + " " + pi.scans);
				tC.writeData(data_final, i + matrixWindow / 2, noOfLines - matrixWindow + 1, 0, pi.pixs, 0);

				cnt1 = cnt1 + scaleCnt;
				mainOb.progBar.setValue((int) cnt1);
			}
			double resy = pi.res;
			if (pi.resy != 0.0) {
				resy = pi.resy;
			}
			if (pi.projection.contains("Geo")) {
				tC.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
			} else if (pi.projection.contains("UTM")) {
				char temp[] = pi.hSphere.toCharArray();
				tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone,
						temp[0]);
			} else {
				System.out.println("LCC  .....****=" + pi.meridian);
				tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1,
						pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
			}
			mainOb.progBar.setValue(mainOb.progBar.getMaximum());

		}
	}

	/**
	 * True only when every band's spread inside the window is below 0.009. Windows that cross the
	 * block edge get null from standardDeviation and count as not smooth.
	 */
	private boolean isStdDevSmooth(float[][][] data_f, int lineno, int pixelno, int windowsize) {
		float stdDev[] = standardDeviation(data_f, lineno, pixelno, windowsize);
		if (stdDev == null)
			return false;
		int cnt = 0;
		for (int i = 0; i < data_f.length; i++) {
			if (stdDev[i] < 0.009)
				cnt++;
		}
		if (cnt == data_f.length)
			return true;
		return false;
	}

	/**
	 * Returns each band's mean squared deviation over a windowsize x windowsize square centred on
	 * the pixel; no square root is taken. With windowsize 5 the offset is 2, so the line must lie
	 * within 2 and length-3, and the pixel likewise, or null is returned.
	 */
	private float[] standardDeviation(float[][][] data_f, int lineno, int pixelno, int windowsize) {
		int bands = data_f.length;
		float stdDev[] = new float[bands];
		int offset = windowsize / 2;
		if (lineno < offset || pixelno < offset || lineno + offset >= data_f[0].length
				|| pixelno + offset >= data_f[0][0].length)
			return null;

		float sum[] = new float[bands];
		for (int k = 0; k < bands; k++) {
			for (int i = 0; i < windowsize; i++) {
				for (int j = 0; j < windowsize; j++) {
					sum[k] = sum[k] + data_f[k][i + lineno - offset][j + pixelno - offset];
				}
			}
		}

		float avg[] = new float[bands];
		for (int k = 0; k < bands; k++)
			avg[k] = sum[k] / (windowsize * windowsize);

		for (int k = 0; k < bands; k++) {
			for (int i = 0; i < windowsize; i++) {
				for (int j = 0; j < windowsize; j++) {
					stdDev[k] = stdDev[k] + (data_f[k][i + lineno - offset][j + pixelno - offset] - avg[k])
							* (data_f[k][i + lineno - offset][j + pixelno - offset] - avg[k]);
				}
			}
		}

		for (int k = 0; k < bands; k++)
			stdDev[k] = stdDev[k] / (windowsize * windowsize);

		return stdDev;
	}

	/**
	 * Loads the reference raster from the working directory by a relative name. It returns null
	 * after a dialog when the file is missing, is not read as a TIFF, or throws.
	 */
	private ProductInfo readLULC() {
		ProductInfo piRef = null;
		File f = new File("lulc_30aug2011_360m.tif");
		if (!f.exists()) {
			JOptionPane.showMessageDialog(mainOb, "Reference LULC file lulc_30aug2011_360m.tif does not exist");
		} else {
			try {
				piRef = new ProductInfo();

				if (piRef.readTiff("lulc_30aug2011_360m.tif")) {
					// Copies bytesP into the reader so later reads through tf use the sample size
					// that readTiff found.
					piRef.tf.bytesP = piRef.bytesP;
					piRef.printProdInfo();
				} else {
					piRef = null;
					JOptionPane.showMessageDialog(null, "Ref LULC is not a Tiff File");
				}
			} catch (Exception e) {
				piRef = null;
				JOptionPane.showMessageDialog(null, "Ref LULC is not a Tiff File");
			}
		}
		return piRef;
	}

}
