package weblogic.coconutx.validator;

import weblogic.coconutx.WLCustomGTLFValidValuesGen;

/**
 * Wrapper class which calls weblogic.coconutx.WLCustomGTLFValidValuesGen. 
 * 
 * Please see weblogic.coconutx.WLCustomGTLFValidValuesGen for more
 * information and documentation.
 * 
 */
public class refresh
{
	// class-global constant(s)
	public static String sep = System.getProperty("line.separator");
	
	// DESCRIPTION
	public static String DESCRIPTION =
		"This utility allows you to refresh your valid-values file." + sep +
		"That file contains all valid parameter names and values that may" + sep +
		"occur in a GTLF log file." + sep +
		"The valid-values file is required for using the GTLF file " +
		"validator" + sep +
		"(weblogic.coconutx.validator.validate).";
	
	// PARAMETERS
	public static String PARAMETERS =
		"These Parameters are required to run:" + sep +
		"  - release [=Silversword|Acadia|Other]. The release for which you want a" + sep +
		"      a valid-values file." + sep +
		"  - filename [=name]. File to which to write the valid values " +
		"information.";
	
	// USE_WHEN
	public static String USE_WHEN =
		"Typically, you need to use this utility when:" + sep +
		"  - You want to run the GTLF validator for the first time." + sep +
		"  - Your valid-values file is out of sync with the data in Sapphire.";
	
	// USAGE
	public static String USAGE =
		"java weblogic.coconutx.validator.refresh <release> <filename>";
	
	// EXAMPLE
	public static String EXAMPLE =
		"java weblogic.coconutx.validator.refresh Acadia valid-values.xml";
	
	/**
	 * Refreshes valid values based on configured Sapphire data.
	 * Main method executes WLCustomGTLFValidValuesGen.main(String[]).
	 * 
	 * @param args String[].
	 */
	public static void main(String[] args) throws Exception 
	{
		/* Check that user has specified required arguments */
		if ( args.length < 2 ) 
		{
			// Fewer than two arguments prints the help text and returns without running the
			// generator; extra arguments are passed through unchanged.
			String help =
				sep + "[Usage] " + USAGE + sep + sep +
				PARAMETERS + sep + sep +
				"[Example] " + EXAMPLE + sep + sep +
				"[Description] " + DESCRIPTION + sep + sep +
				USE_WHEN + sep;
			System.out.println( help );
			
			return;
		}
		
		// All arguments, release and filename first, are passed as given to the generator, which
		// does the real work.
		WLCustomGTLFValidValuesGen.main(args);
		
	}//end: main //
	
}
