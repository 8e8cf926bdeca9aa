/*
 * Reads the release, load and runid attribute values from the first lines of a GTLF file. run
 * fills the three fields, and the getters then return them, or null for any value not found.
 */
package weblogic.coconutx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import weblogic.qa.frame.gtlf.util.xml.XMLProcessingRuntimeException;

public class GTLFHeaderParser {
	private String load = null;
	private String release = null;
	private String runid = null;

	private static int MAX_LINES = 50;

	public void run(File gtlfFile) {
		//Get the GTLF File.
		int lineCounter = 0;
		boolean done = false;

		try {
			String line = null;
			BufferedReader reader = new BufferedReader(new FileReader(gtlfFile));
			// Scanning stops after at most MAX_LINES lines or as soon as all three values are set;
			// a later line that mentions the same word can replace a value.
			while( lineCounter++ < MAX_LINES && !done && (line = reader.readLine()) != null ) {
				// Testing indexOf > 0 ignores a word found at column 0.
				if (line.indexOf("release") > 0) {
					//Get the value for this attribute.
					release = getAttrVal(line,"release");
				} 
				if (line.indexOf("runid") > 0) {
					//Get the value for this attribute.
					runid = getAttrVal(line, "runid");
				}
				if (line.indexOf("load") > 0) {
					//Get the value for this attribute.
					load = getAttrVal(line, "load");
				}
				done = (release!=null) && (load!=null) && (runid!=null);
			}
			reader.close();
		}
		catch (Exception ex) {
			throw new XMLProcessingRuntimeException(ex);	
		}
	}

	private String getAttrVal(String line, String token) {
		// Takes the text between the first pair of double quotes after the first occurrence of
		// token, provided = follows it: for release="r1" load="l2" it returns r1. If anything but
		// = follows that first occurrence, it returns null.
		int startPos = line.indexOf(token) + token.length();
		line = line.substring(startPos).trim();
		if(line.startsWith("=")) {
			line = line.substring(line.indexOf("\"")+1);
			line = line.substring(0,line.indexOf("\""));
			return line;
		} else 
		return null;
	}

	private String getAttrVal(String line) {
		int equalsIndex = line.indexOf("=");
		String quotedVal = line.substring(equalsIndex+1).trim();
		String s = quotedVal.substring(1);
		int offset = 1;
		if (s.charAt(s.length()-1) == '>')
			offset = 2;
		return s.substring(0, s.length()-offset);
	}

	public String getLoad() {
		return load;
	}

	public String getRelease() {
		return release;
	}

	public String getRunid() {
		return runid;
	}

	public String toString() {
		return "release: "+getRelease()+" load: "+getLoad()+" runid "+getRunid();
	}

	private void setLoad(String string) {
		load = string;
	}

	private void setRelease(String string) {
		release = string;
	}

	private void setRunid(String string) {
		runid = string;
	}

	public static void main(String[] args) {
		GTLFHeaderParser parser = new GTLFHeaderParser();
		parser.run(new File(args[0]));
		System.out.println(parser.toString());
	}
}
