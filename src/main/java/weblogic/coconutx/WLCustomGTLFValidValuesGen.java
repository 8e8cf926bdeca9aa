/*
 * Sets system properties for the validator connection and the release, then calls
 * WLGTLFValidValuesGen.run to write the valid values file under the given or default name.
 */
package weblogic.coconutx;

/**
 * WLCustomGTLFValidValuesGen sets default values for the WLGTLFValidValuesGen system
 * properties and generates the valid values file for the release given as the
 * first argument.
 */
public class WLCustomGTLFValidValuesGen
{
    public static void main(String args[]) throws Exception
    {
      if(args.length == 0)
      {
        UploaderUtils.log("Usage: java weblogic.coconutx.WLCustomGTLFValidValuesGen <release> [filename]");
        UploaderUtils.log("The release must be specified as the first parameter");
        // Without a release nothing is fetched; the process exits with status -1 before any
        // property is set.
        System.exit(-1);
      }

      String release = args[0];
      String fName = "gtlf-valid-values.xml";
      if(args.length > 1)
      {
        fName = args[1];
      }

      // Sapphire properties.
      String username = "<VALIDATOR_USER>";
      String password = "<VALIDATOR_PASSWORD>";
      String host = "valid-values.example";
      String port = "8080";

      String urlstr = "/gtlfValidValues/";
      String debug = "false";

      // URL, host and port keep any value already set with -D; only unset ones get these defaults.
      if(System.getProperty("testmgr.validate.url") == null) {
        System.setProperty("testmgr.validate.url", urlstr);
      }

      // Unlike the settings above, username, password and debug are always overwritten, whatever
      // the caller set.
      System.setProperty("username", username);
      System.setProperty("password", password);
      System.setProperty("debug", debug);

      if(System.getProperty("testmgr.validate.host") == null) {
        System.setProperty("testmgr.validate.host", host);
      }
      if(System.getProperty("testmgr.validate.port") == null) {
        System.setProperty("testmgr.validate.port", port);
      }

      // The release travels as a system property; run itself receives only the file name,
      // "gtlf-valid-values.xml" unless a second argument was given.
      System.setProperty("release", release);
      WLGTLFValidValuesGen.run(fName);
    }
}
