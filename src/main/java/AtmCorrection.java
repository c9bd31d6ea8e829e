/*
 * Turns the pixel counts of a multi-band GeoTIFF into top-of-atmosphere reflectance written to a
 * new GeoTIFF, and also offers a reverse path that scales such values back to counts for the first
 * band. A constructor derives the metadata and output names from the input path. parseMetaFile
 * must run before either generator, because it fills the per-band ESUN and satrad tables, the
 * count ceiling in ob, the scene start time, the date fields and the earth-sun distance. Both
 * generators walk the image in 200-pixel tiles, compute one sun zenith angle at each tile centre,
 * write the tile through TiffCreation, and georeference the file last.
 */
import java.io.File;
import java.util.Vector;

import javax.swing.JProgressBar;

public class AtmCorrection {

	int path;
	int row;
	int dop_dd;
	int dop_mm;
	int dop_yyyy;
	int noOfRows;
	int noOfCols;
	String dop;
	String scStartTime;
	double scCenterTime_HMS;
	double sunEleAngle;
	double sceneStartTime; // in hours
	double sunZenith;
	double earthSunDistance;

	/**
	 * Day number from calcJulianDay, set by parseMetaFile and used only to derive
	 * earthSunDistance.
	 */
	int julianDay = 0;

	/**
	 * Per-band radiance at full scale: a count of maxDN maps to exactly this value in the
	 * reflectance formula.
	 */
	public double[] satrad;
	AtmCorr_Calculations ob;
	/**
	 * Four unless parseMetaFile selects the L4 sensor, which sets three; it bounds the band loop
	 * and fixes the output band count, so it must not exceed the ESUN and satrad lengths.
	 */
	int noOfBands = 4;
	/**
	 * Per-band divisor in the reflectance formula, indexed in step with satrad.
	 */
	public double[] ESUN;
	String metaFileName;
	String tifFileName;
	String toaFileName;
	public AtmCorrection(String fileName) throws Exception {
		System.out.println("Inside AtmCorrection_DOSCosT()**************");
		ob = new AtmCorr_Calculations();
		tifFileName=fileName;
		// Replaces the last ".tif" with "_band_meta.txt", so "a/scene.tif" gives
		// "a/scene_band_meta.txt"; a name without ".tif" makes substring(0, -1) throw.
		metaFileName=fileName.substring(0, fileName.lastIndexOf(".tif"))+"_band_meta.txt";
		// Drops the last four characters whatever they are, so "scene.tif" gives "scene_toa.tif".
		toaFileName=fileName.substring(0,fileName.length()-4)+"_toa.tif";
		System.out.println("metaFileName="+metaFileName);
	}
	public AtmCorrection(String fileName,String metaFileName) throws Exception {
		System.out.println("Inside AtmCorrection_DOSCosT()**************");
		ob = new AtmCorr_Calculations();
		this.tifFileName=fileName;
		this.metaFileName=metaFileName;
		toaFileName=fileName.substring(0,fileName.length()-4)+"_toa.tif";
		System.out.println("metaFileName="+metaFileName);
	}

	public static void main(String[] args) throws Exception {
		
	}

	/**
	 * Returns false, leaving the band tables and date fields unset, when the satellite and sensor
	 * pair matches none of the three cases; callers should check the result before generating
	 * output.
	 */
	public boolean parseMetaFile() throws Exception {
		System.out.println("Inside parseMetaFile()................."+metaFileName);
		ParseTiffMetaFile metaFileObj=new ParseTiffMetaFile();
		metaFileObj.parseMeta(metaFileName);
		
		// The sensor picks the count ceiling and band constants; AW also splits on sub-scene, with
		// A or C and B or D sharing tables.
		if (metaFileObj.satId.equals("IRS-R2")&& metaFileObj.sensor.equals("AW")){
			ob.maxDN=4095;
			if (metaFileObj.subScene.equalsIgnoreCase("A") || metaFileObj.subScene.equalsIgnoreCase("C")){
				ESUN = new double[] { 185.421, 156.86, 109.364, 23.923 };
				satrad = new double[] { 48.2178, 43.0689, 28.4089, 6.6905 };
				System.out.println("AWiFS  ESUN satrad of A or C");
			}
			else if (metaFileObj.subScene.equalsIgnoreCase("B") || metaFileObj.subScene.equalsIgnoreCase("D")){
				ESUN = new double[] { 185.44, 157.09, 109.21, 23.87 };
				satrad = new double[] { 48.3066, 46.4065, 28.8581, 6.2833 };
				System.out.println("AWiFS  ESUN satrad of B or D");
			}
		}
		else if (metaFileObj.satId.equals("IRS-R2")&& metaFileObj.sensor.equals("L3")){
			ob.maxDN=1023;
			ESUN = new double[] { 185.005, 158.886, 110.672, 24.18 };
			satrad = new double[] { 50.0973, 46.79, 31.5, 5.9862};
			System.out.println("Liss-III  ESUN satrad");
		}
		else if (metaFileObj.satId.equals("IRS-R2")&& metaFileObj.sensor.contains("L4")){
			ob.maxDN=1023;
			ESUN = new double[] { 185.236, 159.643, 112.017 };
			satrad = new double[] {47.5614,45.699,31.5};
			noOfBands=3;
			System.out.println("Liss-4  ESUN satrad");
		}
		else{
			return false;
		}
		
		System.out.println("sceneStartTime="+metaFileObj.sceneStartTime);
		// Expects fixed positions hh?mm?ss, with any separator at index 2 and 5; "05:30:36" gives
		// 5 + 30/60 + 36/3600 = 5.51 hours.
		int hh=Integer.parseInt(metaFileObj.sceneStartTime.substring(0, 2));
		int mm=Integer.parseInt(metaFileObj.sceneStartTime.substring(3, 5));
		int ss=Integer.parseInt(metaFileObj.sceneStartTime.substring(6, 8));
		double hms=hh+mm/60.0+ss/3600.0;
		this.sceneStartTime=hms;
		System.out.println("hh="+hh+" mm="+mm+" ss="+ss+" hms="+hms+" sceneStartTime="+this.sceneStartTime);
		
		dop=metaFileObj.dop;
		// The date string must hold a two-digit day, a three-letter month at indexes 3 to 5 for
		// getMonthNo, and the year from index 7 to the end.
		dop_dd=Integer.parseInt(metaFileObj.dop.substring(0, 2));
		dop_mm=ob.getMonthNo(metaFileObj.dop.substring(3, 6));
		dop_yyyy=Integer.parseInt(metaFileObj.dop.substring(7));
		System.out.println("dop="+metaFileObj.dop);
		System.out.println("dop_dd="+dop_dd+" dop_mm="+dop_mm+" dop_yyyy="+dop_yyyy);
		System.out.println(" ESUN="+ESUN);
		String []fNames={tifFileName};
		GeneralClass genClass=new GeneralClass();
		// Opens the TIFF itself only to read its dimensions; the first entry belongs to the single
		// name passed in.
		Vector prdInfo=genClass.createVec(fNames);
		ProductInfo pi=(ProductInfo)prdInfo.get(0);
		noOfRows=pi.scans;
		noOfCols=pi.pixs;
		System.out.println("noOfRows="+noOfRows+" noOfCols="+noOfCols);
		julianDay=ob.calcJulianDay(dop_dd, dop_mm, dop_yyyy);
		System.out.println("julianDay="+julianDay);
		// Earth-sun distance is derived from the day number and squared later in every tile's
		// reflectance factor.
		earthSunDistance=ob.calcESD(julianDay);
		System.out.println("earthSunDistance="+earthSunDistance);
		
		return true;
	}

	/**
	 * Needs a non-null progress bar and a prior successful parseMetaFile; returns at once without
	 * touching the bar if the output file already exists.
	 */
	public void generateOutputImages(JProgressBar progBar) {
		System.out
				.println("************************************************************Inside generateOutputImages() ************************************************************");

		double xScale = 0;
		double yScale = 0;
		double ulLon = 0;
		double ulLat = 0; // Upper left corner coordinate
		double stdPar1 = 0;
		double stdPar2 = 0;// upper &lower standard parallels
		double originLat = 0;
		double originLon = 0;// Center of the projection
		double falseEast = 0, falseNorth = 0;// False eastings & northings
		int startCol = 0, startRow = 0;
		int segLen = 200;
		int nLineChops = 0, nPixChops = 0, remainingRows = 0, remainingCols = 0;
		int tempRows = 0;
		int midRow = 0, midCol = 0;
		double lat = 0, lon = 0;
		
		float backgroundValue=0;
		System.out.println("backgroundValue="+backgroundValue);
		
		System.out.println("toaFileName="+toaFileName);
		File fTemp1=new File(toaFileName);
		if (fTemp1.exists()){
			System.out.println("TOA File already exists.........");
			return;
		}
		GeneralClass genClass=new GeneralClass();
		String []fNames={tifFileName};
		Vector prdInfo=genClass.createVec(fNames);
		ProductInfo pi=(ProductInfo)prdInfo.get(0);
		System.gc();
		System.out.println(" 444444444444444444444444 Free Memory="+Runtime.getRuntime().freeMemory() / 1024 / 1024+" total memory="+Runtime.getRuntime().totalMemory()/1024/1024);
		noOfRows=pi.scans;
		noOfCols=pi.pixs;
		xScale=pi.res;
		// A zero row resolution means the pixels are square, so the column resolution is reused.
		yScale=pi.resy!=0?pi.resy:pi.res;
		ulLon=pi.ulVal[0];
		ulLat=pi.ulVal[1];
		String mapProjection=pi.projection;
		String datum=pi.Datum;
		stdPar1=pi.stdPar1;
		stdPar2=pi.stdPar2;
		originLat=pi.orgPar;
		originLon=pi.meridian;
		falseEast=pi.falseEast;
		falseNorth=pi.falseNorth;
		System.out.println("noOfRows="+noOfRows+" noOfCols="+noOfCols+" xScale="+xScale+" yScale="+yScale+" ulLon="+ulLon+" ulLat="+ulLat);
		System.out.println("mapProjection="+mapProjection+" datum="+datum);
		System.out.println("stdPar1="+stdPar1+" stdPar2="+stdPar2+" originLat="+originLat+" originLon="+originLon+" falseEast="+falseEast+" falseNorth="+falseNorth);
		System.out.println("MaxDN val="+ob.maxDN);
		
		// Tile counts use integer division and the leftover rows and columns are folded into the
		// last strip and last tile; with 1050 rows, nLineChops is 5, remainingRows is 50 and the
		// last strip is 250 rows tall.
		int centerPixel = noOfCols / 2;
		nLineChops=noOfRows/segLen;
		nPixChops=noOfCols/segLen;
		remainingRows=noOfRows-nLineChops*segLen;
		remainingCols=noOfCols-nPixChops*segLen;
		System.out.println("centerPixel="+centerPixel+" nLineChops="+nLineChops+" nPixChops="+nPixChops+" remainingRows="+remainingRows+" remainingCols="+remainingCols);
		System.gc();
		System.out.println("Free Memory="+Runtime.getRuntime().freeMemory() / 1024 / 1024+" total memory="+Runtime.getRuntime().totalMemory()/1024/1024);
		float cnt;
		TiffCreation createTiff=new TiffCreation();
		
		// The output has one band per processed input band.
		createTiff.initTiff(toaFileName, noOfCols, noOfRows, noOfBands,4);
		startRow=0;
		// Two extra steps are added to the tile count, and half the bar's range is spread over the
		// total; each tile and each finished strip then advances the bar by scaleCnt.
		cnt=nLineChops*nPixChops;
		cnt=cnt+2;
		float scaleCnt=(progBar.getMaximum()/2-progBar.getMinimum())/cnt;
		cnt=progBar.getMinimum();
		progBar.setValue((int)cnt);
		for(int tempLineChop=0;tempLineChop<nLineChops;tempLineChop++){
			System.out.println("Processing tempLineChop="+tempLineChop);
			tempRows=segLen;
			startCol=0;
			if (tempLineChop==nLineChops-1){
				tempRows=tempRows+remainingRows;
			}
			for (int tempPixelChop=0;tempPixelChop<nPixChops;tempPixelChop++){
				int tempCols=segLen;
				if (tempPixelChop==nPixChops-1){
					tempCols=tempCols+remainingCols;
				}
				// Reads every band of the tile at once as shorts, indexed [band][row][column]
				// relative to the tile's corner.
				short subsetImageData[][][]=pi.tf.getFullResShortValues(tempCols, tempRows, startCol, startRow,pi.imgFile, 0, (int)pi.maxgray);
				midRow=startRow+tempRows/2;
				midCol=startCol+tempCols/2;
				// Map coordinates of the tile centre grow eastward with the column and fall
				// southward with the row from the upper-left corner.
				double mapX=ulLon+midCol*xScale;
				double mapY=ulLat-midRow*yScale;
				double []lgtLat=pi.tf.pR.getMtrsToLatLgt(mapX, mapY);
				lon=lgtLat[0];
				lat=lgtLat[1];
				
				// Adds the scan time of the centre row; dividing by 3.6e6 turns a row count times
				// intg_time in milliseconds into hours, so if intg_time were 2, row 1800 adds
				// 0.001 hours.
				double time = this.sceneStartTime
						+ (midRow * ob.intg_time)/3.6e6;
				//time in hrs
				double sun_zenith = ob.calSunZenith(lat, lon, dop_dd, dop_mm,dop_yyyy, time);
				// The zenith angle is converted to radians before Math.cos uses it.
				sun_zenith = ob.getRadians(sun_zenith);
				
				//Do band wise processing...
				for(int tempBand=0;tempBand<noOfBands;tempBand++){
					// Reflectance factor pi times d squared over ESUN times cos of the zenith; one
					// value serves the whole tile, so the sun angle varies only from tile to tile.
					double tempValue=Math.PI*this.earthSunDistance*this.earthSunDistance/(this.ESUN[tempBand]*Math.cos(sun_zenith));
					float windowData[][]=new float[tempRows][tempCols];
					for(int i=0;i<tempRows;i++){
						for(int j=0;j<tempCols;j++){
							windowData[i][j]=subsetImageData[tempBand][i][j];
							// Counts are clamped into the range 0 to maxDN before scaling, so bad
							// values cannot go past full-scale radiance.
							if (windowData[i][j]<0){
								windowData[i][j]=0;
							}
							else if (windowData[i][j]>this.ob.maxDN){
								windowData[i][j]=this.ob.maxDN;
							}
							// A count of 1023 with maxDN 1023 and satrad 50.0973 becomes radiance
							// 50.0973, which is then multiplied by the reflectance factor.
							if (windowData[i][j]!=0){
								windowData[i][j]=(float)(this.satrad[tempBand]*windowData[i][j]/ob.maxDN);
								windowData[i][j]=(float)(windowData[i][j]*tempValue);
							}
							else{
								// Zero counts stay at the background value instead of being
								// scaled.
								windowData[i][j]=backgroundValue;
							}
						}
					}
					// Each band of the tile is written separately at the tile's row and column
					// offset.
					createTiff.writeData(windowData, startRow, tempRows, startCol, tempCols, tempBand);
					windowData=null;
				}
				startCol+=tempCols;
				cnt=cnt+scaleCnt;
				progBar.setValue((int)cnt);
			}
			startRow+=tempRows;
			cnt=cnt+scaleCnt;
			progBar.setValue((int)cnt);
		}
		double resy=pi.res;
		if (pi.resy!=0){
			resy=pi.resy;
		}
		// The georeferencing call is chosen by substring match on the projection name, geographic
		// first, then UTM with zone and hemisphere letter, and otherwise the conic parameter set.
		if (pi.projection.contains("Geo")){
			createTiff.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy,
				pi.ulVal[0], pi.ulVal[1]);
		}
		else if (pi.projection.contains("UTM")){
			char []temp=pi.hSphere.toCharArray();
			createTiff.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy,
					pi.ulVal[0], pi.ulVal[1], pi.zone, temp[0]);
		}
		else {
			System.out.println("LCC  .....****="+pi.meridian);
			createTiff.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy,
					pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
		}
		
		// Ends with the bar at its maximum whatever fraction the tile steps reached.
		cnt=progBar.getMaximum();
		progBar.setValue((int)cnt);
		createTiff=null;
		System.gc();
	}

	/**
	 * Takes no progress bar and overwrites the toaFileName field with the "_DN.tif" name, so a
	 * later generateOutputImages on this object writes to that name instead.
	 */
	public void generateOutputImagesDN() {
		System.out
				.println("************************************************************Inside generateOutputImages() ************************************************************");

		double xScale = 0;
		double yScale = 0;
		double ulLon = 0;
		double ulLat = 0; // Upper left corner coordinate
		double stdPar1 = 0;
		double stdPar2 = 0;// upper &lower standard parallels
		double originLat = 0;
		double originLon = 0;// Center of the projection
		double falseEast = 0, falseNorth = 0;// False eastings & northings
		int startCol = 0, startRow = 0;
		int segLen = 200;
		int nLineChops = 0, nPixChops = 0, remainingRows = 0, remainingCols = 0;
		int tempRows = 0;
		int midRow = 0, midCol = 0;
		double lat = 0, lon = 0;
		
		float backgroundValue=0;
		System.out.println("backgroundValue="+backgroundValue);
		
		// Keeps everything before the last ".tif"; "scene.tif" gives "scene_DN.tif".
		toaFileName=tifFileName.substring(0, tifFileName.lastIndexOf(".tif"))+"_DN.tif";
		System.out.println("toaFileName="+toaFileName);
		File fTemp1=new File(toaFileName);
		// An existing output file is left unchanged and nothing is computed.
		if (fTemp1.exists()){
			System.out.println("File already exists.........");
		}
		else{
			GeneralClass genClass=new GeneralClass();
			String []fNames={tifFileName};
			Vector prdInfo=genClass.createVec(fNames);
			ProductInfo pi=(ProductInfo)prdInfo.get(0);
			System.gc();
			System.out.println(" 444444444444444444444444 Free Memory="+Runtime.getRuntime().freeMemory() / 1024 / 1024+" total memory="+Runtime.getRuntime().totalMemory()/1024/1024);
			noOfRows=pi.scans;
			noOfCols=pi.pixs;
			xScale=pi.res;
			yScale=pi.resy!=0?pi.resy:pi.res;
			ulLon=pi.ulVal[0];
			ulLat=pi.ulVal[1];
			String mapProjection=pi.projection;
			String datum=pi.Datum;
			stdPar1=pi.stdPar1;
			stdPar2=pi.stdPar2;
			originLat=pi.orgPar;
			originLon=pi.meridian;
			falseEast=pi.falseEast;
			falseNorth=pi.falseNorth;
			System.out.println("noOfRows="+noOfRows+" noOfCols="+noOfCols+" xScale="+xScale+" yScale="+yScale+" ulLon="+ulLon+" ulLat="+ulLat);
			System.out.println("mapProjection="+mapProjection+" datum="+datum);
			System.out.println("stdPar1="+stdPar1+" stdPar2="+stdPar2+" originLat="+originLat+" originLon="+originLon+" falseEast="+falseEast+" falseNorth="+falseNorth);
			
			int centerPixel = noOfCols / 2;
			nLineChops=noOfRows/segLen;
			nPixChops=noOfCols/segLen;
			remainingRows=noOfRows-nLineChops*segLen;
			remainingCols=noOfCols-nPixChops*segLen;
			System.out.println("centerPixel="+centerPixel+" nLineChops="+nLineChops+" nPixChops="+nPixChops+" remainingRows="+remainingRows+" remainingCols="+remainingCols);
			System.gc();
			System.out.println("Free Memory="+Runtime.getRuntime().freeMemory() / 1024 / 1024+" total memory="+Runtime.getRuntime().totalMemory()/1024/1024);
			
			TiffCreation createTiff=new TiffCreation();
			
			// The reverse output holds a single band.
			createTiff.initTiff(toaFileName, noOfCols, noOfRows, 1,1);
			startRow=0;
			for(int tempLineChop=0;tempLineChop<nLineChops;tempLineChop++){
				System.out.println("Processing tempLineChop="+tempLineChop);
				tempRows=segLen;
				startCol=0;
				if (tempLineChop==nLineChops-1){
					tempRows=tempRows+remainingRows;
				}
				for (int tempPixelChop=0;tempPixelChop<nPixChops;tempPixelChop++){
					int tempCols=segLen;
					if (tempPixelChop==nPixChops-1){
						tempCols=tempCols+remainingCols;
					}
					// Reads the input as floats so scaled values pass in without truncation.
					float subsetImageData[][][]=pi.tf.getFullResFloatValues(tempCols, tempRows, startCol, startRow,pi.imgFile, 0, (int)pi.maxgray);
					midRow=startRow+tempRows/2;
					midCol=startCol+tempCols/2;
					double mapX=ulLon+midCol*xScale;
					double mapY=ulLat-midRow*yScale;
					double []lgtLat=pi.tf.pR.getMtrsToLatLgt(mapX, mapY);
					lon=lgtLat[0];
					lat=lgtLat[1];
					
					double time = this.sceneStartTime
							+ (midRow * ob.intg_time)/3.6e6;
					//time in hrs
					double sun_zenith = ob.calSunZenith(lat, lon, dop_dd, dop_mm,dop_yyyy, time);
					sun_zenith = ob.getRadians(sun_zenith);
					
					//Only the first band is processed
					int tempBand=0;
					double tempValue=Math.PI*this.earthSunDistance*this.earthSunDistance/(this.ESUN[tempBand]*Math.cos(sun_zenith));
					short windowData[][]=new short[tempRows][tempCols];
					
					for(int i=0;i<tempRows;i++){
						for(int j=0;j<tempCols;j++){
							// Cells equal to the background value are treated as no-data and
							// copied through.
							if (subsetImageData[tempBand][i][j]!=backgroundValue){
								// Inverts the forward scaling, count = value times maxDN over
								// satrad times the reflectance factor, then casts to short, which
								// drops the fractional part.
								windowData[i][j]=(short)(subsetImageData[tempBand][i][j]*ob.maxDN/(float)(satrad[tempBand]*tempValue));
								if (windowData[i][j]==65535)
									windowData[i][j]=0;
							}
							else{//Novalue
								windowData[i][j]=(short)(backgroundValue);
							}
						}
					}
					createTiff.writeData(windowData, startRow, tempRows, startCol, tempCols, 0);
					windowData=null;
					startCol+=tempCols;
				}
				startRow+=tempRows;
			}
			// Georeferencing follows the same projection choice as the forward path.
			double resy=pi.res;
			if (pi.resy!=0){
				resy=pi.resy;
			}
			if (pi.projection.contains("Geo")){
				createTiff.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy,
					pi.ulVal[0], pi.ulVal[1]);
			}
			else if (pi.projection.contains("UTM")){
				char []temp=pi.hSphere.toCharArray();
				createTiff.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy,
						pi.ulVal[0], pi.ulVal[1], pi.zone, temp[0]);
			}
			else {
				System.out.println("LCC  .....****="+pi.meridian);
				createTiff.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy,
						pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
			}
			
			
			createTiff=null;
			
			System.gc();
		}
		
		
	}

	/**
	 * Collects the row-major flat index scan * pixels + pix of each cell equal to checkValue; with
	 * pixels 10, the cell at scan 2, pix 3 gives 23.
	 */
	public Vector createIndexVector(int imgData[][],int scanLines,int pixels,int checkValue){
		Vector indexVec=new Vector();
		for(int scan=0;scan<scanLines;scan++){
			for(int pix=0;pix<pixels;pix++){
				if (imgData[scan][pix]==checkValue){
					indexVec.add(new Integer(scan*pixels+pix));
				}
			}
		}
		return indexVec;
	}
	/**
	 * Same as the int version but with exact float equality, so a NaN checkValue never matches.
	 */
	public Vector createIndexVector(float imgData[][],int scanLines,int pixels,float checkValue){
		Vector indexVec=new Vector();
		for(int scan=0;scan<scanLines;scan++){
			for(int pix=0;pix<pixels;pix++){
				if (imgData[scan][pix]==checkValue){
					indexVec.add(new Integer(scan*pixels+pix));
				}
			}
		}
		return indexVec;
	}
	/**
	 * Prints each element on its own line with its index.
	 */
	public void printArray(int arr[]){
		for(int i=0;i<arr.length;i++){
			System.out.println("i="+i+" "+arr[i]);
		}
	}
	public void printArray(float arr[]){
		for(int i=0;i<arr.length;i++){
			System.out.println("i="+i+" "+arr[i]);
		}
	}
	
	public void printArray(double arr[]){
		for(int i=0;i<arr.length;i++){
			System.out.println("i="+i+" "+arr[i]);
		}
	}
	
}
