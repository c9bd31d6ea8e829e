/*
 * Holds the metadata of one satellite image product, with helpers that fill it and derive geometry
 * from it. The constructor calls flushData to set defaults, and readTiff hands the file and this
 * object to TiffFinal, which fills the header fields, then labels the format from two TIFF checks.
 * computeParams fits forward and inverse coefficient sets from the five control points.
 * getMapsCoveredNewSingle and isMainMap use the inverse sets with pixs and scans to pick the map
 * sheet that covers the image. So computeParams must run after the points and sizes are set and
 * before the map search.
 */
import Utils.Utilities;

import java.awt.Polygon;
import java.io.File;
import java.sql.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProductInfo {
	String fileSep;
	String source;
	String QCFlag;
	String pr5flag;
	String proCode;
	String reqId;
	String satCode;
	String senCode;
	String dop;
	String fileformat;
	String imageFormat;
	String sceneType;
	int orbit;
	int path;
	int row;
	int bands;
	int bytesP;
	int pixs;
	int scans;
	int totVol;
	int presentVol;
	String[] bandNosInVol;
	String[] totBandnos;
	String[] presentBandnos;
	int scene;
	int satShift;
	Date updateDate;
	Date dopDate;
	Date genDate;
	String cdcode = "";
	int cdno = 0;
	int recLen;
	String pcode;
	String maskcode = "N";
	String subId;
	boolean mergedFlag = false;
	/**
	 * Five control points kept as parallel arrays: geographic lat/lon and their matching image
	 * line/pixel.
	 */
	double[] imgLat = new double[5];
	double[] imgLon = new double[5];
	double[] imgLin = new double[5];
	double[] imgPix = new double[5];
	double lookangle = 0.00005;
	double cenlat;
	double[] ulVal = new double[2];
	double[] lrVal = new double[2];
	double meridian = 0.0;
	double orgPar = 0.0;
	double falseEast = 0.0;
	double falseNorth = 0.0;
	double stdPar1 = 0.0;
	double stdPar2 = 0.0;
	/**
	 * Default ellipsoid semi-axes, restored by every flushData call.
	 */
	double rmajor = 6377276.3;
	double rminor = 6356075.4;
	String projection;
	String Datum;
	String ellipsoid;
	String hSphere = "N";
	String projectionId;
	String datumId;
	String ellipsoidId;
	int zone;
	String imgFile = "";
	String fDir = "";
	String passtype = "";
	double res = 0.0;
	double resy = 0.0;
	String[] imageFiles;
	float ovrscale;
	float maxgray;
	String mainMap;
	int compression;
	int retValue;
	int rqyear;
	int sampleDimension;
	int rqno;
	int prno;
	int fileHead;
	int prefix;
	int novols;
	String coOrdSystem;
	String proDesc;
	String satId;
	String senId;
	String volno;
	boolean outFlag;
	double[] scnMtrX = new double[5];
	double[] scnMtrY = new double[5];
	double[] pc;
	double[] pcInv;
	double[] pr;
	double[] prInv;
	String[] labStr;
	String[] mapsCovA;
	String[] mapsCov;
	Utilities u;
	/**
	 * Filled into this object by readTiff through getHeaderInfo.
	 */
	TiffFinal tf = new TiffFinal();
	String satCode_spec;
	String senCode_spec;
	String dop_spec;
	String bandsUsed_spec;
	int orbit_spec;
	int path_spec;
	int row_spec;
	Date dopDate_spec;
	Vector satelliteIdDet;
	Vector satelliteDet;
	Vector[] sensorIdDet;
	Vector[] sensorDet;
	Vector productCodesVec;
	Vector cdCodesVec;
	Vector projectionIdVec;
	Vector projectionNameVec;
	Vector datumIdVec;
	Vector datumNameVec;
	Vector spheroidIdVec;
	Vector spheroidNameVec;
	String proType = "";	// production type
	String processingLevel = "";
	String imagingMode = "";
	String ses_str_seg_sce = "";

	/**
	 * flushData runs first so every field has its default before u is created; most helpers below
	 * need u.
	 */
	public ProductInfo() { 
		flushData();
		u = new Utilities();
	}

	/**
	 * Restores defaults and allocates fresh control-point arrays instead of clearing the old ones.
	 * Fields not assigned here, such as lrVal, resy, outFlag and the id strings, keep their values
	 * across a reset.
	 */
	public void flushData() {
		fileSep = File.separator;
		source = "";
		proCode = "";
		reqId = "";
		satCode = "";
		senCode = "";
		dop = "";
		fileformat = ""; 
		imageFormat = "";
		sceneType = " ";
		orbit = 0;
		path = 0;
		row = 0;
		bands = 0;
		totBandnos = null;
		presentBandnos = null;
		bytesP = 1;
		pixs = 0;
		scans = 0;
		totVol = 0;
		presentVol = 0;
		bandNosInVol = null;
		scene = 0;
		satShift = 0;
		QCFlag = "Q";
		pr5flag = "N";
		mergedFlag = false;
		updateDate = null;
		dopDate = null;
		genDate = null;
		cdcode = "";
		cdno = 0;
		recLen = 0;
		pcode = "";
		maskcode = "N";
		subId = "";
		imgLat = new double[5];
		imgLon = new double[5];
		imgLin = new double[5];
		imgPix = new double[5];
		scnMtrX = new double[5];
		scnMtrY = new double[5];
		for (int i = 0; i < 5; i++) {
			imgLat[i] = 0.0;
			imgLon[i] = 0.0;
			imgLin[i] = 0.0;
			imgPix[i] = 0.0;
			scnMtrX[i] = 0.0;
			scnMtrY[i] = 0.0;
		}
		lookangle = 0.00005;
		cenlat = 0.0;
		ulVal = new double[2];
		for (int i = 0; i < 2; i++) {
			ulVal[i] = 0.0;

		}
		meridian = 0.0;
		orgPar = 0.0;
		falseEast = 0.0;
		falseNorth = 0.0;
		stdPar1 = 0.0;
		stdPar2 = 0.0;
		rmajor = 6377276.3;
		rminor = 6356075.4;
		projection = "NoPr";
		Datum = "";
		ellipsoid = "";
		hSphere = "N";
		zone = -1;
		imgFile = "";
		fDir = ""; 
		passtype = "PLD"; 
		res = 0.0;
		imageFiles = new String[1];
		ovrscale = 0.00F; 
		maxgray = 255.00F;
		mainMap = "";
		compression = 0; 
		rqyear = 0;
		sampleDimension = 0;
		rqno = 0;
		prno = 0;
		fileHead = 0;
		prefix = 0;
		novols = 0;
		coOrdSystem = "";
		proDesc = "";
		satId = "";
		senId = "";
		volno = "";
		pc = null; 
		pcInv = null;
		pr = null;
		prInv = null;
		labStr = null;
		mapsCovA = null; 
		mapsCov = null; 
		satCode_spec = "";
		senCode_spec = "";
		dop_spec = "";
		dopDate_spec = null; 
		orbit_spec = 0;
		path_spec = 0; 
		row_spec = 0; 
		bandsUsed_spec = "";
		proType = "";
		processingLevel = "";
		imagingMode = "";
		ses_str_seg_sce = "";
	}

	/**
	 * Takes the last element returned by u.getStringArray for the separator and matches its prefix
	 * case-sensitively against five spellings. For example, a name ending in IMAGERY.TIF gives
	 * "IMAGERY", BAND1.TIF gives "BAND", and any other name gives null.
	 */
	public String getFilenameBase(String fname) {
		System.out.println("fname==="+fname+" "+fileSep);
		String [] str2=u.getStringArray(fname,fileSep);
		if(str2[str2.length-1].startsWith("IMAGERY"))
			return "IMAGERY";
		else if(str2[str2.length-1].startsWith("Imagery"))
			return "Imagery";
		else if(str2[str2.length-1].startsWith("imagery"))
			return "imagery";
		else if(str2[str2.length-1].startsWith("BAND"))
		    return "BAND";
		else if(str2[str2.length-1].startsWith("band"))
		    return "band";
		else return null;   
	}

	/**
	 * Returns the second '.'-separated token, so "scene.tif" gives "tif" but "a.b.tif" gives "b".
	 * A name with no dot throws NoSuchElementException.
	 */
	public String getExtension(String fname) {
		String str=null;
		StringTokenizer st1 = new StringTokenizer(fname,".");
		for(int i=0;i<2;i++)
			str=st1.nextToken();
		return str;
	}

	/**
	 * Sets imgFile first, then reads header fields only when isTiffFile accepts the file. A
	 * projection found by getProjection makes it GeoTif whatever the 270 flag says. Without one it
	 * is StdTif if the 270 flag is set, otherwise GenTif.
	 */
	public boolean readTiff(String imgFile) {
		this.imgFile = imgFile;
		boolean status = tf.isTiffFile(imgFile);
		if(!status){
			System.out.println("Not a Tiff file");
		}else {
			System.out.println(".................***"+tf);
			tf.getHeaderInfo(imgFile,this);
			System.out.println("TiffHeader Info after");
			boolean status270 = tf.getFlag270(imgFile);
			System.out.println("status227700="+status270);
			boolean statusPro = tf.getProjection(imgFile);
			System.out.println("status270"+status270+" "+statusPro);
			if(status270 && !statusPro)
			    imageFormat="StdTif";
			else if(!statusPro)
				imageFormat ="GenTif";
			else imageFormat="GeoTif";				
			System.out.println("imageFormat="+imageFormat);
			for(int i=0;i<imgLat.length;i++){
					System.out.println("&&&&&&&&&&&&&imglat="+imgLat[i]+" "+imgLon[i]);
			}
		}	    
		System.out.println("Status ***********="+status);
		return status;
	}

	public void printProdInfo() {
		System.out.println(" bands = " + bands + "  totBandnos = "
				+ totBandnos.length);
		System.out.println(" bytesP = " + bytesP + " pixs = " + pixs
				+ " scans=" + scans + " resolution=" + res);
		System.out.println("imgLat = " + imgLat[0] + " " + imgLat[1] + " "
				+ imgLat[2] + " " + imgLat[3] + " " + imgLat[4]);
		System.out.println("imgLon = " + imgLon[0] + " " + imgLon[1] + " "
				+ imgLon[2] + " " + imgLon[3] + " " + imgLon[4]);
		System.out.println("imgLin = " + imgLin[0] + " " + imgLin[1] + " "
				+ imgLin[2] + " " + imgLin[3] + " " + imgLin[4]);
		System.out.println("imgLat = " + imgPix[0] + " " + imgPix[1] + " "
				+ imgPix[2] + " " + imgPix[3] + " " + imgPix[4]);
		System.out.println("lookangle=" + lookangle + " cenlat = " + cenlat
				+ " ulVal = " + ulVal[0] + " " + ulVal[1]);
		System.out.println("meridian=" + meridian + " orgPar=" + orgPar
				+ " falseEast=" + falseEast + " falseNorth=" + falseNorth);
		System.out.println("stdPar1=" + stdPar1 + " stdPar2=" + stdPar2
				+ " rmajor=" + rmajor + " rminor =" + rminor);
		System.out.println(" projection=" + projection + " " + projectionId
				+ " Datum=" + Datum + " " + datumId + " ellipsoid="
				+ ellipsoid + " " + ellipsoidId);
		System.out.println("hSphere=" + hSphere + " zone=" + zone
				+ " imgFile=" + imgFile + " fDir=" + fDir);
		System.out.println("sampleDimension=" + sampleDimension);
	}

	/**
	 * Parses a fixed-width degrees-minutes-seconds string whose last character is the hemisphere.
	 * When inFlg is true the layout is DDDMMSS.SSS, e.g. "0772530.000E" gives 77 + 25/60 + 30/3600
	 * = 77.425, and W negates it. Otherwise the layout is DDMMSS.SSS, e.g. "122015.500N" gives 12
	 * + 20/60 + 15.5/3600 ≈ 12.3376, and S negates it.
	 */
	public double getValueOfCoord(String inStr, boolean inFlg) {
		String hemisphere = null;
		int minutes = 0;
		double seconds = 0.0;
		double outVal;
		if (inFlg) {
			hemisphere = inStr.substring(inStr.length() - 1, inStr.length()).trim();
			int degrees = Integer.parseInt(inStr.substring(0, 3).trim());
			minutes = Integer.parseInt(inStr.substring(3, 5).trim());
			seconds = Double.parseDouble(inStr.substring(5, 11).trim());
			outVal = degrees + minutes / 60.0 + seconds / 3600.0;
			if (hemisphere.equals("W"))
				outVal = -outVal;
		} else {
			hemisphere = inStr.substring(inStr.length() - 1, inStr.length()).trim();
			int degrees = Integer.parseInt(inStr.substring(0, 2).trim());
			minutes = Integer.parseInt(inStr.substring(2, 4).trim());
			seconds = Double.parseDouble(inStr.substring(4, 10).trim());
			outVal = degrees + minutes / 60.0 + seconds / 3600.0;
			if (hemisphere.equals("S"))
				outVal = -outVal;
		}
		return outVal;

	}

	/**
	 * Returns x,y pairs for the corners (1,1), (imgW,1), (imgW,imgH), (1,imgH), then the centre.
	 * The centre uses integer division, so imgW 101 gives 50.
	 */
	public double[] getSceneCoordinates(int imgW, int imgH) {
		double[] outVal = new double[10];
		outVal[6] = 1;
		outVal[3] = 1;
		outVal[1] = 1;
		outVal[0] = 1;
		outVal[2] = outVal[4] = imgW;
		outVal[5] = outVal[7] = imgH;
		outVal[8] = imgW / 2;
		outVal[9] = imgH / 2;
		return outVal;
	}

	/**
	 * Interleaves the five control points as lat,lon pairs in coord.
	 */
	public String getMapsCoveredNewSingle() {

		double[] coord = new double[10];
		double[] mapCord = new double[10];
		boolean mapMainFlag = false;
		int k = 0;
		int imgSize = 0;
		for (int i = 0; i < 5; i++) {
			coord[k] = imgLat[i];
			coord[k + 1] = imgLon[i];
			k += 2;
		}
        // The longitude difference of the first two points picks the sheet scale. 0.25 to under 1
        // gives 1, above 0.125 to under 0.25 gives 2, and anything else, including exactly 0.125
        // or 1 and above, gives 0. For example 0.3 gives 1.
        double sclSize=imgLon[1] - imgLon[0];
        System.out.println("  sclSize = "+sclSize);
		if (sclSize >= 0.25 && sclSize < 1) imgSize = 1; else
		if (sclSize < 0.25 && sclSize > 0.125) imgSize = 2; else imgSize = 0;
		String[] mps = u.getMapArrayNew(coord, imgSize);
		System.out.println("  no. of maps covered = " + mps.length+"  scl = "+sclSize+"   diff = "+(sclSize)+" imgSize = "+imgSize);
		// The first candidate sheet that passes isMainMap wins. Null or "NoMap" entries are
		// skipped, and when none pass, mainMap becomes "FLOAT".
		for (int i = 0; i < mps.length; i++) {
			if (mps[i] == null || mps[i].equals("NoMap"))
				continue;
			else {
				System.out.println("  mps[i] = " + mps[i]+"  i = "+i+"  scl = "+imgSize);
				mapCord = u.getCoOrdinates(mps[i], imgSize);
				System.out.println("   mapcoord completed...");
				mapMainFlag = isMainMap(mapCord, coord);
				System.out.println("   mps[i] = " + mps[i]+"  mapMainFlag = "+mapMainFlag);
				if (mapMainFlag) {
					mainMap = mps[i];
					return mainMap;
				}
			}

		}
		mainMap = "FLOAT";
		return mainMap;

	}
	
	/**
	 * Tests whether a map sheet lies mostly inside the image. Each of the first four corner pairs
	 * of mapCord goes through pcInv and prInv, with the second value of the pair passed first. The
	 * result is truncated to int and tested against the pixel rectangle (1,1)-(pixs,scans). The
	 * sheet counts as main when three or four corners fall inside. Polygon.contains excludes
	 * points on the right and bottom edges.
	 */
	public boolean isMainMap(double[] mapCord, double[] coord) {
		double[] tmpxy = new double[2];
		boolean[] allFlag = new boolean[4];
		int flagCount = 0, j = 0;
        int[] x = new int[4];
		int[] y = new int[4];
	    x[0] = 1; y[0] = 1; x[1] = pixs; y[1] = 1;
		x[2] = pixs; y[2] = scans; x[3] = 1; y[3] = scans;		
		Polygon p = new Polygon(x, y, 4);
		for (int i = 0; i < 4; i++) {			
			tmpxy = u.computeLatLonCursor(mapCord[j + 1], mapCord[j],pcInv, prInv);
			allFlag[i] = p.contains((int)tmpxy[0], (int)tmpxy[1]);
            if(allFlag[i]) flagCount++;
			j += 2;
		}
 System.out.println("   allFlag[0] = "+allFlag[0]+"  allFlag[1] = "+allFlag[1]+"  allFlag[2] = "+allFlag[2]+"  allFlag[3] = "+allFlag[3]);
		if (flagCount == 4 || flagCount==3) {
			return true;
		}
		else return false;		
	}

	/**
	 * Returns the text after the first ':' of the first entry that starts with str, with further
	 * pieces joined without a separator and trimmed. startsWith also matches longer keys with the
	 * same prefix, and no match gives "".
	 */
	public String getStringFromCDINFO(String str, String[] pd) {
		String outval = "";
		for (int i = 0; i < pd.length; i++) {
			if (pd[i].startsWith(str)) {
				String[] str1 = u.getStringArray(pd[i], ":");
				for (int j = 1; j < str1.length; j++)
					outval += str1[j];
				return outval.trim();
			}
		}
		return outval;
	}

	/**
	 * Same lookup as getStringFromCDINFO, but pieces are split on '='.
	 */
	public String getStringFromMETA(String str, String[] pd) {
		String outval = "";
		for (int i = 0; i < pd.length; i++) {
			if (pd[i].startsWith(str)) {
				String[] str1 = u.getStringArray(pd[i], "=");
				for (int j = 1; j < str1.length; j++)
					outval += str1[j];
				return outval.trim();
			}
		}
		return outval;
	}

	/**
	 * Rebuilds the path without its last element and ends it with the separator, so the result can
	 * be joined directly to a file name.
	 */
	public String getFileDirectory(String imgfile) {
		String outString = null;
		String[] str2 = u.getStringArray(imgfile, fileSep);
		for (int i = 0; i < str2.length - 1; i++) {
			if (i == 0)
				outString = str2[i];
			else
				outString += fileSep + str2[i];

		}
		outString += fileSep;
		return outString;
	}

	/**
	 * Searches src for the first file ending in "TIF" or "tif", in listFiles order. If a directory
	 * comes before a match, the search descends into it and returns its result without looking at
	 * later entries. It returns null when nothing matches.
	 */
	public String getImageFile(String src) {
		String compareStr = null;
		String comStrL = null;
		String inStr = null;
		String filePath = src;
		File ip = new File(src+fileSep);
		System.out.println("  proCode = "+proCode);
		compareStr = "TIF";
		comStrL = "tif";			
		File[] files = ip.listFiles();
		for (int i = 0; i < files.length; i++) { 
			System.out.println("  files[i] = "+files[i].toString());
			if (files[i].isFile()) {
				if (files[i].toString().trim().endsWith(compareStr)
						|| files[i].toString().trim().endsWith(comStrL)) { //*TIF
					inStr = files[i].toString().trim();
					return inStr;
				}
			} else {
				filePath = files[i].toString().trim() + fileSep;
				inStr = getImageFileOrtho(filePath);
				return inStr;
			}
		}
		return inStr;
	}
	
	/**
	 * Same search as getImageFile, applied recursively to each subdirectory it descends into.
	 */
	public String getImageFileOrtho(String src) {
		String compareStr = null;
		String comStrL = null;
		String inStr = null;		
			compareStr = "TIF";
			comStrL = "tif";						
		String filePath = src;
System.out.println("   filepath = "+filePath);
		File ip = new File(filePath);
		File[] files = ip.listFiles();
System.out.println("   filepath = "+filePath+"  files.length = "+files.length);
		for (int i = 0; i < files.length; i++) { 
System.out.println("  files[i] = "+files[i].toString());
			if (files[i].isFile()) {
				if (files[i].toString().trim().endsWith(compareStr)
						|| files[i].toString().trim().endsWith(comStrL)) { //*TIF
					inStr = files[i].toString().trim();  
					return inStr;
				}
			} else {
				filePath = files[i].toString().trim() + fileSep;
				inStr = getImageFileOrtho(filePath);
				return inStr;
			}
		}
		return inStr;
	}	
	
	/**
	 * Copies the control points and fits four coefficient sets with u.ReverseParams. pc and pr
	 * take lon,lat first and pixel,line as targets, with the last argument 0 or 1. pcInv and prInv
	 * swap those roles, and isMainMap relies on them.
	 */
	public void computeParams() {
       double[] vx=new double[5];
       double[] vy=new double[5];
       double[] glat=new double[5];
       double[] glon=new double[5];
       for(int i=0;i<5;i++){
           glat[i]=imgLat[i]; glon[i]=imgLon[i];
           vx[i]=imgPix[i]; vy[i]=imgLin[i];
       } 
	   pc=u.ReverseParams(glon,glat,vx,vy,0);
	   pr=u.ReverseParams(glon,glat,vx,vy,1);
	   pcInv=u.ReverseParams(vx,vy,glon,glat,0);
	   prInv=u.ReverseParams(vx,vy,glon,glat,1);
	}

	/**
	 * Left-pads p with zeros to size characters, so p=7 with size 3 gives "007". A value already
	 * at least size long is returned unchanged.
	 */
	public String makeString(int p, int size) {
		String t = p + "";
		String outStr = "";
		if (t.length() < size) {
			for (int i = 0; i < size - t.length(); i++)
				outStr += 0;
		}
		outStr = outStr + t;
		return outStr;

	}
}
