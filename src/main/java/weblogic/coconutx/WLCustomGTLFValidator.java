/*
 * Checks a GTLF document against the allowed parameters listed in one or more valid-values files.
 * main checks the arguments and that both files exist, then chooses System.out or a report file
 * for the detailed messages. It calls validate and exits with -1 when validation fails. validate
 * parses the GTLF file first, then merges the header and result maps of every valid-values file,
 * and runs the header check before the result check. A parse error in either input is printed to
 * the report stream and returned as false rather than thrown.
 */
package weblogic.coconutx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;

import weblogic.coconutx.validator.ValidValuesReader;
import weblogic.coconutx.validator.refresh;
import weblogic.qa.frame.gtlf.GTLFDocument;
import weblogic.qa.frame.gtlf.util.ParamValidator;

/**
 * Validates a GTLF file
 */
public class WLCustomGTLFValidator {

    /**
     * Platform line separator used to build every multi-line message in this class.
     */
    public static String sep = System.getProperty("line.separator");

    public static String HELP_MESSAGE = 
          "Typical Usage"

        + sep + "java weblogic.coconutx.WLCustomGTLFValidator <gtlf-file> \\"
        + sep + "  <valid-params-file> [generated-report-file]"
        + sep + " The gtlf file and the valid-params-file are required."
        + sep + ""
        + sep + "Send mail to support-list for help."
        + sep;

    public static String ERROR_REASONS =
          sep + "  This is due to one of the following:"
        + sep + "    - Incorrect data in your GTLF file"
        + sep + "    - valid-params-file is out of date"
        + sep + "      To fix, refresh your valid params file"
        + sep + "      For example: " + refresh.EXAMPLE
        + sep + "      (For more info, run 'java weblogic.coconutx.validator.refresh')"
        + sep;

	public static void main(String[] args) throws Exception {
		// Fewer than two arguments prints the usage text and exits with status 0, so a calling
		// script does not see a failure.
		if (args.length < 2) {
			System.out.println(HELP_MESSAGE);
			System.exit(0);
		}

		File gtlfFile = new File(args[0]);
		// A missing input file is logged and main returns normally, so the process still ends with
		// status 0.
		if (!gtlfFile.exists()) {
			UploaderUtils.log("Cannot find file: " + gtlfFile.getAbsolutePath() + sep);
			return;
		}

		File validParamsFile = new File (args[1]);
		if (!validParamsFile.exists()) {
			UploaderUtils.log("Cannot find file: " + validParamsFile.getAbsolutePath() + sep);
			return;
		}

		File reportFile = null;
		PrintStream outStream = System.out;
		// Only exactly three arguments redirect the report, so with four or more arguments the
		// report still goes to System.out.
		if (args.length == 3) {
			reportFile = new File(args[2]);
		    // FileOutputStream truncates any existing report file of the same name.
		    outStream = new PrintStream(new FileOutputStream(reportFile));
		}

		UploaderUtils.log("Starting Validation for gtlf-log: " + gtlfFile.getAbsolutePath());
		boolean valid = validate(gtlfFile, validParamsFile, outStream);
		String msg = "For gtlf-file " + gtlfFile.getAbsolutePath() + ": ";
		if (!valid) {
			msg += "Validation failed" + sep + ERROR_REASONS;
			if (reportFile != null)
				msg += sep + "  See " + reportFile.getAbsolutePath() + " for details" + sep;
			UploaderUtils.log(msg);
			// A failure ends the JVM with a non-zero status, so callers can detect it.
			System.exit(-1); // treat validation errors as errors
		} else {
			msg += "Validation succeeded" + sep;
			UploaderUtils.log(msg);
		}
	}

    /**
     * Single-file form that wraps the file in a one-element array for the overload below.
     */
    public static boolean validate(File gtlfFile, File validParamsFile, PrintStream reportStream) throws Exception {
        return validate(gtlfFile, new File[] { validParamsFile }, reportStream);
    }

    /**
     * Returns true only when both parse steps succeed and both the header and result checks pass,
     * and every diagnostic goes to reportStream.
     */
    public static boolean validate(File gtlfFile, File[] validParamsFiles, PrintStream reportStream) throws Exception {
        
        // These stay null until the first valid-values file is read, so an empty array reaches the
        // validators as null maps.
        Map validHeaderParams = null;
        Map validResultParams = null;

        GTLFDocument doc = null;
        try {
            // The GTLF document is parsed before any valid-values file is opened, so a malformed
            // log is reported on its own.
            doc = new GTLFDocument(gtlfFile);
        } catch (Exception e) {
            StringBuffer msg = new StringBuffer();
            msg.append("XML parsing of GTLF file failed:");
            msg.append(sep);
            msg.append(e.getMessage());
            msg.append(sep);
            reportStream.print(msg);
            return false;
        }

        try {
	        for (int i=0;i<validParamsFiles.length;i++) {
	        	ValidValuesReader reader = new ValidValuesReader();
	            // A missing or unreadable valid-values file throws here and is reported by the
	            // catch below as a parse failure.
	            reader.loadValidParams(new FileInputStream(validParamsFiles[i]));
	            // The first file's map becomes the accumulator and later files are merged with
	            // putAll. If two files define the same key, the later file's value wins.
	            if (validHeaderParams == null)
	            	validHeaderParams = reader.getValidHeaderParamsMap();
	            else
                    validHeaderParams.putAll(reader.getValidHeaderParamsMap());
	            if (validResultParams == null)
	            	validResultParams = reader.getValidResultParamsMap();
	            else
                    validResultParams.putAll(reader.getValidResultParamsMap());
	        }
        } catch (Exception e) {
            StringBuffer msg = new StringBuffer();
            msg.append("XML parsing of valid-values file failed:");
            msg.append(sep);
            msg.append(e.getMessage());
            msg.append(sep);
            reportStream.print(msg);
            return false;
        }

        // Header and results get separate validators, each with its own map, and both write to the
        // same report stream.
        ParamValidator headerValidator = new ParamValidator();
        headerValidator.setMessageWriter(reportStream);
        headerValidator.setValidParams(validHeaderParams);
        // On a header failure the method returns at once, so result messages are only produced
        // once the header passes.
        boolean headerOk = doc.validateHeader(headerValidator);
        if (!headerOk) {
        	return false;
        }
        
        ParamValidator resultValidator = new ParamValidator();
        resultValidator.setMessageWriter(reportStream);
        resultValidator.setValidParams(validResultParams);
        boolean resultsOk = doc.validateResults(resultValidator);
        if (!resultsOk) {
        	return false;
        }

        return true;

    }
	
}
