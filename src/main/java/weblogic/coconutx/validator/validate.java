/*
 * Works as the command-line entry for checking a GTLF file. With fewer than two arguments it
 * prints help text built from the static strings above, joined with the platform line separator.
 * With two or more it passes every argument unchanged to WLCustomGTLFValidator.main.
 */
package weblogic.coconutx.validator;

import weblogic.coconutx.WLCustomGTLFValidator;

/**
 * Wrapper class which calls weblogic.coconutx.WLCustomGTLFValidator. 
 * 
 * Please see weblogic.coconutx.WLCustomGTLFValidator for more
 * information and documentation.
 * 
 */
public class validate
{
	// class-global constant(s)
	public static String sep = System.getProperty("line.separator");
	
	// USAGE
	public static String USAGE =
		"java weblogic.coconutx.validate.validator <gtlf-file> \\" + sep +
		"  <valid-values-file> [generated-report-file]";
	
	// PARAMETERS
	public static String PARAMETERS =
		"These Parameters are required to run:" + sep +
		"  - gtlf-file [=filename]. The GTLF file you want to validate." + sep +
		"  - valid-values-file [=filename]. The file containing the valid values" + sep +
		"      allowed in your GTLF file." + sep +
		"      Run 'java weblogic.coconutx.validator.refresh' for more " +
		"information." + sep + sep +
		"Optional parameters:" + sep +
		"  - generated-report-file [=filename]. Validator writes to file " +
		"specified," + sep +
		"      instead of standard out.";
	
	// EXAMPLE
	public static String EXAMPLE =
		"java weblogic.coconutx.validator.validate mygtlf.xml valid-values.xml \\" + sep +
		"  report.txt";
	
	// DESCRIPTION
	public static String DESCRIPTION =
		"Use this utility to validate a GTLF log file before uploading it into Sapphire. " + sep +
		"The validator will notice and report problems with your GTLF file," +
		" such as:" + sep +
		"  - incorrect xml." + sep +
		"  - missing information that is required (for example a blank " +
		"testunit)." + sep +
		"  - incorrect values (OS set to Windows2000 instead of Windows_2000)." + sep +
		"  - misspelled parameter names." + sep +
		"  - unrecognized environments." + sep + sep +
		"If validation fails, Sapphire will not be able to process your log " +
		"file correctly." + sep +
		"Before validating, make sure you have an up-to-date valid-values " +
		"file." + sep +
		"Use weblogic.coconutx.validator.refresh to refresh your valid-values" +
		" file. " + sep +
		"(Run 'java weblogic.coconutx.validator.refresh' for more information).";
	
	/**
	 * Validates the specified GTLFFile against a valid-values source.
	 * Main method executes WLCustomGTLFValidator.main(String[]).
	 * 
	 * @param args String[].
	 */
	public static void main(String[] args) throws Exception 
	{
		/* Check that user has specified required arguments */
		if ( args.length < 2 ) 
		{
			// Each bracketed label is followed by a line separator, so every section's text starts
			// on its own line, unlike the single-line labels in refresh.
			String help =
				sep + "[Usage] " + sep + USAGE + sep + sep +
				PARAMETERS + sep + sep +
				"[Example] " + sep + EXAMPLE + sep + sep +
				"[Description] " + sep + DESCRIPTION + sep;
			System.out.println( help );
			
			// Returning without an exception leaves the validator unrun and ends main normally,
			// with the help text as the only output.
			return;
		}
		
		// The whole array goes through unchanged, so an optional third argument (the report file)
		// reaches the validator. Any exception it throws leaves main, because main declares throws
		// Exception.
		WLCustomGTLFValidator.main(args);
		
	}//end: main //
	
}
