/*
 * Loads a plain-text metadata file of key=value lines into the public fields of one object.
 * parseMeta reads the file line by line, splits each line on '=', trims the pieces and matches the
 * first piece case-insensitively against a fixed set of keys, parsing the second piece as text,
 * int or double. Lines with unknown keys are ignored, and a key seen twice keeps its last value.
 * Fields no key maps to keep their defaults.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class ParseTiffMetaFile {
	
	/**
	 * path and row start at 0 and stay 0 when the file has no Path or Row line.
	 */
	public int path			=0;
	public int row			=0;
	public int noBands;
	public int imageWidth;
	public int imageHeight;
	public int bytesPerPixel;
	
	public String satId;
	public String sensor;
	public String subScene;
	public String dop;
	public String projection;
	public String ellipsoid;
	public String datum;
	public String sceneStartTime;
	
	public double sunElevationAngle;
	public double ulMapX;
	public double ulMapY;
	public double scaleX;
	public double scaleY;
	public double semiMajorAxis;
	public double semiMinorAxis;
	public double originLatitude;
	public double originLongitude;
	public double standardParallel1;
	public double standardParallel2;
	public double falseEasting;
	public double falseNorthing;

	/**
	 * Runs the parser once on a fixed local file and discards the result.
	 */
	public static void main(String args[]) throws Exception{

		ParseTiffMetaFile meta=new ParseTiffMetaFile();
		meta.parseMeta("D:\\awifs\\97-53d-BAND_META.txt");
	}
	
	public void parseMeta(String metaFile) throws Exception{
		
		String[] tokens;
		try (BufferedReader br=new BufferedReader(new FileReader(metaFile))) {
		
		String line="";
		
		while((line=br.readLine())!=null){
			
			// StringTokenizer drops empty pieces, so every recognised key needs a value after '='
			// for tokens[1] to exist.
			StringTokenizer st1 = new StringTokenizer(line, "=");
			tokens = new String[st1.countTokens()];
			int count1 = 0;

			while (st1.hasMoreTokens()) {

				tokens[count1++] = st1.nextToken().trim();
			}
			
			
			// Blank lines, or lines made only of '=' characters, give zero tokens and are skipped.
			if (tokens.length == 0)
				continue;
			if (tokens[0].equalsIgnoreCase("SatID")) {
				satId=tokens[1].trim();
			} else if (tokens[0].equalsIgnoreCase("Sensor")) {
				sensor=tokens[1].trim();
			} else if (tokens[0].equalsIgnoreCase("Path")) {
				
				path=Integer.parseInt(tokens[1]);
				
			} else if (tokens[0].equalsIgnoreCase("Row")) {
				
				row=Integer.parseInt(tokens[1]);
			} else if (tokens[0].equalsIgnoreCase("SubScene")) {
				
				subScene=tokens[1];
				
			} else if (tokens[0].equalsIgnoreCase("DateOfPass")) {
				
				dop=tokens[1];
				
			} else if (tokens[0].equalsIgnoreCase("SceneStartTime")) {
				
				// Only the second space-separated word of the value is kept, so "A B" stores "B"
				// and the value needs at least two words.
				st1 = new StringTokenizer(tokens[1], " ");
				String []tokens_temp = new String[st1.countTokens()];
				
			    count1 = 0;

				while (st1.hasMoreTokens()) {

				tokens_temp[count1++] = st1.nextToken().trim();
				}
				
				sceneStartTime=tokens_temp[1];
			} else if (tokens[0].equalsIgnoreCase("SunElevationAtCenter")) {
				
				// A value that does not parse throws NumberFormatException out of parseMeta, and
				// try-with-resources still closes the reader.
				sunElevationAngle=Double.parseDouble(tokens[1]);
			} else if (tokens[0].equalsIgnoreCase("NoOfBands")) {
				
				noBands=Integer.parseInt(tokens[1]);
				
			}
			else if (tokens[0].equalsIgnoreCase("ProdULMapX")) {
				
				ulMapX=Double.parseDouble(tokens[1]);
			}
			else if (tokens[0].equalsIgnoreCase("ProdULMapY")) {
				
				ulMapY=Double.parseDouble(tokens[1]);
				
			}
			else if (tokens[0].equalsIgnoreCase("ImageWidth")) {
				
				imageWidth=Integer.parseInt(tokens[1]);
				
			}
			else if (tokens[0].equalsIgnoreCase("ImageHeight")) {
				
				imageHeight=Integer.parseInt(tokens[1]);
				
			}
			else if (tokens[0].equalsIgnoreCase("BytesPerPixel")) {
				
				bytesPerPixel=Integer.parseInt(tokens[1]);
				
			}
			else if (tokens[0].equalsIgnoreCase("OutputResolutionAlong")) {
				
				// Along-track resolution goes to scaleX and across-track resolution goes to
				// scaleY.
				scaleX=Double.parseDouble(tokens[1]);
				
			}
			else if (tokens[0].equalsIgnoreCase("OutputResolutionAcross")) {
				
				scaleY=Double.parseDouble(tokens[1]);
				
			}
	
		}
		}
		
		
	}
}
