/*
 * Derives solar geometry and timing for a satellite scene: a Julian day from a calendar date, the
 * Earth–Sun distance from a day-indexed table, the scene start time, and the solar zenith from
 * position and time. processTiff strings these together, reading scene size and resolution through
 * GeneralClass, then storing the start time, zenith and distance in instance fields. The month
 * tables that init fills are shared by all methods, so the constructor must run init before any
 * lookup, and calcJulianDay rewrites the February entry on each call.
 */
import java.util.StringTokenizer;

public class AtmCorr_Calculations
{
	int julianDay=0;
	double PI = Math.PI;
	/**
	 * esd_julday and esd_dist are parallel arrays, so entry i of the distance table belongs to day
	 * i of the day table; both hold 26 entries.
	 */
	int monthdays[],esd_julday[];
	double esd_dist[];
	int bands = 4;
	public double altitude= 720000; //altitude in meters
	String months[];
	public double intg_time=9.96;//integration time in milliseconds
	double scale_factor = 1000;
	int NoPixels = 0;
	double SceneCenterTime =  0; //in hours
	int scanLines = 0;
	int pixels = 0;
	public int maxDN = 1023;
	public double ESUN[];
	double xResolution = 0,yResolution;
	double sceneStartTime = 0;
	double sunZenith=0;
	double earthSunDistance=0;
	String subScene;
	
	public AtmCorr_Calculations()
	{
		init();
	}
	
	public void init()
	{
		// The day table runs in ascending order, which calcESD needs for its bracketing search.
		esd_julday = new int[]{1,15,32,46,60,74,91,106,121,135,152,166,182,196,213,227,242,258,274,288,305,319,335,349,365,366};
		esd_dist = new double[]{0.9832,0.9836,0.9853,0.9878,0.9909,0.9945,0.9993,1.0033,1.0076,1.0109,1.0140,1.0158,1.0167,1.0165,1.0149,1.0128,1.0092,1.0057,1.0011,0.9972,0.9925,0.9892,0.9860,0.9843,0.9833,0.9833};
		monthdays = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
		months = new String[]{"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
	}
	
	public int getMonthNo(String monthStr)
	{
		for(int i=0;i<months.length;i++)
		{
			if(months[i].equalsIgnoreCase(monthStr))
			{
				return i+1;
			}
		}
		return -1;		
	}
	
	//Calculate the earth sun distance corresponding to a julian day
	public double calcESD(int julianDay)
	{
		double esd = 0;		
		// Stops one short of the end so that i+1 always indexes a valid entry; a day outside 1 to
		// 366 matches nothing and returns 0.
		for(int i=0;i<esd_dist.length-1;i++)
		{
			if(julianDay == esd_julday[i])
			{
				esd = esd_dist[i];
				break;
			}
			else if(julianDay == esd_julday[i+1])
			{
				esd = esd_dist[i+1];
				break;
			}
			else if(julianDay > esd_julday[i] && julianDay < esd_julday[i+1])
			{
				// Linear interpolation between the two bracketing entries, e.g. day 53 lies
				// between 46 (0.9878) and 60 (0.9909), giving 0.9878 + (0.0031/14)*7 ≈ 0.98935.
				esd = esd_dist[i] + ((esd_dist[i+1] - esd_dist[i])/(esd_julday[i+1] - esd_julday[i]))*(julianDay - esd_julday[i]);
				break;
			}
		}
		System.out.println("esd="+esd);
		return esd;
	}
	
	//Calculate the julian day from date
	public int calcJulianDay(int date,int month,int year)
	{
		int tempDay = 0;		
		// Any year divisible by 4 counts as a leap year, and the February length is written into
		// the shared monthdays array.
		if(year % 4 == 0)
		{
			monthdays[1]=29;
		}
		else
		{
			monthdays[1]=28;
		}
		
		if(month==1)
		{
			tempDay=date;	
		}
		else
		{
			// Adds the lengths of all earlier months, e.g. 31 December 2011 gives 334 + 31 = 365.
			for(int i=0;i<(month-1);i++)
			{
				tempDay+=monthdays[i];
			}
			tempDay+=date;
		}
		return tempDay;
	}
	
	//Calculate scene start time assuming that the center time will be same as the middle time of the tiff file
	public double getSceneStartTime(int scanLines, double hms)
	{
		double stTime=0;
		// Half the scan lines times the per-line time in milliseconds, converted to hours; 6000
		// lines give 3000 * 9.96 / 3600000 ≈ 0.0083 h. Integer division makes an odd count such as
		// 6001 also count 3000 lines.
		double hs=(((scanLines/2)*intg_time)/3600000);
		stTime=hms-hs;
		return stTime;
	}
	
	//Get cut row and column for process scenes for sub scene.
	public int[] getCutPixLine(int path, int row)
	{
		// Three values per known path and row pair; any other pair returns all zeros.
		int[] cutPixs = new int[3];
		if(path==9 && row==12)
		{
			cutPixs[0] = 1500;
			cutPixs[1] = 1000;
			cutPixs[2] = 1000;
		}
		else if(path==9 && row==13)
		{
			cutPixs[0] = 1100;
			cutPixs[1] = 250;
			cutPixs[2] = 500;
		}
		else if(path==9 && row==14)
		{
			cutPixs[0] = 1500;
			cutPixs[1] = 500;
			cutPixs[2] = 500;
		}
		else if(path==10 && row==12)
		{
			cutPixs[0] = 1500;
			cutPixs[1] = 500;
			cutPixs[2] = 500;
		}
		else if(path==10 && row==13)
		{
			cutPixs[0] = 1200;
			cutPixs[1] = 200;
			cutPixs[2] = 200;
		}
		else if(path==10 && row==14)
		{
			cutPixs[0] = 1200;
			cutPixs[1] = 200;
			cutPixs[2] = 200;
		}
		else if(path==11 && row==13)
		{
			cutPixs[0] = 1000;
			cutPixs[1] = 1500;
			cutPixs[2] = 600;
		}
		else if(path==11 && row==14)
		{
			cutPixs[0] = 1100;
			cutPixs[1] = 600;
			cutPixs[2] = 600;
		}
		return cutPixs;
	}

	public float getRadians(float degrees)
	{
		return (float) (degrees * PI / 180f);
	}

	public double getRadians(double degrees)
	{
		return degrees * PI / 180;
	}

	public float getDegrees(float radians)
	{
		return (float) (radians * 180f / PI);
	}

	public double getDegrees(double radians)
	{
		return radians * 180 / PI;
	}
	
	public double calSunZenith(double lat, double lgt,int date, int month, int year, double timeInHrs) {
		double zenith = 0;
		// Also overwrites the julianDay field as a side effect.
		julianDay = calcJulianDay(date,month,year);

		int hh = (int) timeInHrs;
		// Rounds the time to whole minutes, so 10.5 h becomes 10 h 30 min.
		int mins = (int)Math.round(((timeInHrs - hh) * 60));
		double localTime = hh + mins / 60.0;
		
		// Position in the year in degrees, using a 365.25-day year plus the fraction of the
		// current day.
		double fractional_year = (360.0 / 365.25) * ((julianDay) + localTime  / 24f);
		fractional_year = getRadians(fractional_year);
		
		double sunDeclination = 0.396372 - 22.91327 * Math.cos(fractional_year) + 4.02543
				* Math.sin(fractional_year) - 0.387205 * Math.cos(2 * fractional_year) + 0.051967
				* Math.sin(2 * fractional_year) - 0.154527 * Math.cos(3 * fractional_year) + 0.084798
				* Math.sin(3 * fractional_year);

		double timeCorrection = 0.004297 + 0.107029 * Math.cos(fractional_year) - 1.837877
				* Math.sin(fractional_year) - 0.837378 * Math.cos(2 * fractional_year) - 2.340475
				* Math.sin(2 * fractional_year);

		// Each hour from noon is 15 degrees; longitude and the time correction shift it, and the
		// result is wrapped into -180 to 180.
		double solarHorAngle = (localTime - 12) * 15 + lgt + timeCorrection;
		
		if (solarHorAngle > 180) {
			solarHorAngle -= 360;
		}
		if (solarHorAngle < -180) {
			solarHorAngle += 360;
		}

		lgt = getRadians(lgt);
		lat = getRadians(lat);
		sunDeclination = getRadians(sunDeclination);
		solarHorAngle = getRadians(solarHorAngle);

		// The value computed here is the cosine of the zenith angle; it is clamped to [-1, 1] so
		// that rounding error cannot make acos return NaN.
		double cosSolarHorAngle = Math.sin(lat) * Math.sin(sunDeclination)
				+ Math.cos(lat) * Math.cos(sunDeclination)
				* Math.cos(solarHorAngle);
		
		if (cosSolarHorAngle > 1) {
			cosSolarHorAngle = 1;
		}
		if (cosSolarHorAngle < -1) {
			cosSolarHorAngle = -1;
		}

		zenith = getDegrees(Math.acos(cosSolarHorAngle));
		return zenith;
	}
	
	public void processTiff(String tifFileName, int path, int row, String dop, double sceneCenterTime_hms,double sunElevation)
	{
		System.out.println("Inside processTiff()**************************"+tifFileName);
		GeneralClass g = new GeneralClass();		
		ProductInfo pi = g.createPI(tifFileName);
		scanLines = pi.scans;
		pixels = pi.pixs;
		this.xResolution = pi.res;
		this.yResolution = pi.resy;
		
		sceneStartTime = getSceneStartTime(scanLines, sceneCenterTime_hms);
		// Zenith is 90 degrees minus the elevation, kept in radians.
		sunZenith = getRadians(90-sunElevation);
		
		// Expects dop in the form day-MON-year, split on '-'; a month name not found in the table
		// only prints a message, and processing goes on with -1.
		StringTokenizer st1 = new StringTokenizer(dop, "-");
		String[] tempStr=new String[st1.countTokens()];
		int count1=0;
		while(st1.hasMoreTokens())
		{
			tempStr[count1++]=st1.nextToken().trim();
		}
		int dd = Integer.parseInt(tempStr[0]);
		int mm = getMonthNo(tempStr[1]);
		if (mm == -1)
		{
			System.out.println("Invalid month.....");
		}
		int year = Integer.parseInt(tempStr[2]);
		julianDay = calcJulianDay(dd, mm, year);
		earthSunDistance = calcESD(julianDay);		
		double[] l1Percent=new double[pi.bands];		
		for(int band = 0;band<pi.bands;band++)
		{
			// Simplifies to 0.01 * cos²(zenith) / (π * distance), and the value is the same for
			// every band.
			l1Percent[band] = 0.01*(earthSunDistance)*(Math.cos(sunZenith))*(Math.cos(sunZenith))/(PI*earthSunDistance*earthSunDistance);
		}
	}	
	
	//Look up the sensor view angle at the pixel matching the given latitude and longitude
	float getViewAngle(float tempLat, float tempLong,float[][] latArr, float[][] longArr, float[][] senZenArr,int imageHeight,int imageWidth)
	{
		float vangle = 90;
		int midRow=0, midCol=0;
		// Skips a 5-pixel border so that the neighbours at i±1 and j±1 are always in range; if
		// several pixels match, the last one wins.
		for(int i=5;i<imageHeight-5;i++)
		{
			for(int j=5;j<imageWidth-5;j++)
			{
				if(tempLat<=latArr[i-1][j-1] && tempLat>=latArr[i+1][j+1] && tempLong>=longArr[i-1][j-1] && tempLong<=longArr[i+1][j+1])
				{
					midRow=i;
					midCol=j;
				}
			}
		}
		if(midRow!=0 && midCol!=0)
		{
			// The view-angle grid is indexed by the row and column divided by 3; 90 is returned
			// when no pixel matched.
			vangle=senZenArr[midRow/3][midCol/3];
		}
		return vangle;
	}
	
	public static void main(String args[])
	{
		AtmCorr_Calculations ob = new AtmCorr_Calculations();
		System.out.println("Julian Day="+ob.calcJulianDay(31, 12, 2011));
		System.out.println("esd dist="+ob.calcESD(53));
	}
	
	
}
