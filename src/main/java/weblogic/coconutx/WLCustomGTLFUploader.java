package weblogic.coconutx;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import weblogic.coconutx.email.EMailMessage;
import weblogic.coconutx.email.Mailer;
import weblogic.coconutx.validator.refresh;

/*
 * Custom Uploader for WebLogic Server tests
 *
 * - Upload of the GTLF file is done via SFTP.
 * - No upload of associated log files.
 * - Validation is optional, and by default, it is executed unless turned off.
 *
 * The following SYSTEM PROPERTIES are read:
 *
 *   notify              => e-mail addresses written into the GTLF file and used for
 *                          the validation failure notification; can be empty.
 *   testmgr.release     => the release used for validation; taken from the GTLF file
 *                          when not set.
 *   testmgr.ftphost     => The host to upload to; the default host is used when not set.
 *   testmgr.uploadURL   => The URL for doing the remote import.
 *   testmgr.basedir     => The uploads directory on the remote system.
 *   testmgr.verbose     => Set to "true" to turn on verbose logging. Default is "true".
 *   testmgr.autoTriage  => passed on to the import URL.
 *   testmgr.validate    => Set to "false" to disable validation. Default is "true".
 *   testmgr.envfile     => If present, also validate using this environment file.
 *   testmgr.branch      => used in the subject of the failure notification.
 *   testmgr.testruntype => used in the subject of the failure notification.
 *   testmgr.validate.remove-valid-values-file
 *                       => If true, remove the downloaded valid values file. Default: true
 */
public class WLCustomGTLFUploader
{
  public static String lsep = System.getProperty("line.separator");
  // property to delete validValues file after validation
  public static String DELETE_VALID_VALUES_FILE_SYS_PROP = "testmgr.validate.remove-valid-values-file";
  public static String DEFAULT_DELETE_VALID_VALUES_FILE = "true";

  /*
   * Timestamp format used in the name of the downloaded valid values file.
   */
  private static final SimpleDateFormat dateFormat =
      new SimpleDateFormat("_yy_MMM_d_H_mm_ss_S");

  private static final int BUFFER_LENGTH = 1024;
  private static final int RETRIES = 3;

  private static String FTP_HOST_PROPERTY = "testmgr.ftphost";
  public static String UPLOAD_URL_PROPERTY = "testmgr.uploadURL";
  public static String AUTOTRIAGE_PROPERTY = "testmgr.autoTriage";
  public static String BASEDIR_PROPERTY = "testmgr.basedir";

  private static String VERBOSE_PROPERTY = "testmgr.verbose";
  private static boolean beVerbose = true;

  private static String DEFAULT_FTP_HOST = "scp-upload.example";
  private static String DEFAULT_FTP_USER = "<FTP_USER>";
  private static String DEFAULT_FTP_PASSWORD = "<FTP_PASSWORD>";
  private static String DEFAULT_UPLOAD_URL =
    "http://import-host.example:7001/uploader/importGTLF.jsp";
  private static String DEFAULT_BASEDIR = "/scratch/sapphire/uploads";

  public static final String NOTIFICATION_EMAIL = "notificationEmail";

  private static String BRANCH_PROPERTY = "testmgr.branch";
  private static String TESTRUNTYPE_PROPERTY = "testmgr.testruntype";
  private static String BTLOGDIR_PROPERTY = "testmgr.btlogdir";

  public static final String NOTIFY_USERS = "notify";

  public static final String RELEASE_PROPERTY = "testmgr.release";
  public static final String VALIDATION_PROPERTY = "testmgr.validate";
  public static final String ENVVALIDATION_PROPERTY = "testmgr.envfile";

  public static final String DEFAULT_VALIDATION = "true";

  /** Extension of the validation report file. */
  public static final String REPORT_EXTENSION = ".report";

  /** Message to be displayed if the Uploader is invoked without any arguments. */
  public static final String HELP_MESSAGE =
    lsep +
    "Typical Usage:"+ lsep +lsep +
    "java weblogic.coconutx.WLCustomGTLFUploader \\" + lsep +
    "  -Dnotify=user1@mail.example,user2@mail.example \\" + lsep +
    "  -Dtestmgr.release=[Acadia]* \\" + lsep +
    "  [-Dtestmgr.ftphost=import-host.example] \\" + lsep +
    "  [-Dtestmgr.basedir=/export/weblogic/weblogic/config/toucan/uploads] \\" +lsep +
    "  [-Dtestmgr.verbose=[true]|false] default true\\" +  lsep +
    "  <gtlf-file>" +  lsep +  lsep +
    "  * has to match release set in TestManager. " +  lsep +  lsep +
    "  -- OR (more involved) -- " + lsep +
    "java \\" +  lsep +
    "  -Dtestmgr.release=Acadia \\" +  lsep +
    "  [-Dtestmgr.load=10] \\" + lsep +
    "  [-Dtestmgr.runid=lynwood_01_Nov_5_17_33_37_550_R960] \\" + lsep +
    "  [-Dtestmgr.validate=true] \\" +  lsep +
    "  [-Dnotify=user1@mail.example,user2@mail.example] \\" +  lsep +
    "  [-Dtestmgr.branch=src \\" +  lsep +
    "  [-Dtestmgr.testruntype=functest \\" +  lsep +
    "  [-Dtestmgr.btlogdir=\\\\results-share.example\\results\\release\\qafunctest \\" +  lsep +
    "  [-Dtestmgr.ftphost=import-host.example] \\" + lsep +
    "  [-Dtestmgr.envfile=environment.xml] \\" + lsep +
    "  [-Dtestmgr.basedir=/export/weblogic/weblogic/config/toucan/uploads] \\" + lsep +
    "  weblogic.coconutx.WLCustomGTLFUploader \\" +  lsep +
    "  xdriver.gtlf.xml \\" + lsep + lsep +
    lsep +
    " Set these system properties to control validator settings:"+ lsep +lsep +
    "  -D" + WLGTLFValidValuesGen.HOST_SYS_PROP + " (default is " +
      "valid-values.example" + ")"+lsep +
    "  -D" + WLGTLFValidValuesGen.PORT_SYS_PROP + " (default is " +
      WLGTLFValidValuesGen.DEFAUL_PORT + ")" + lsep +
    "  -D" + WLGTLFValidValuesGen.URL_SYS_PROP + " (default is " +
      WLGTLFValidValuesGen.DEFAULT_URL + ")" + lsep +
    "  -D" + DELETE_VALID_VALUES_FILE_SYS_PROP + " (default is " +
      DEFAULT_DELETE_VALID_VALUES_FILE + ")" + lsep + lsep +
    "Although not recommended, you may disable GTLF validation by " +
    lsep + "setting -D" + VALIDATION_PROPERTY + "=false" + lsep ;

  /**
   * Performs GTLF validation and upload.
   *
   * @param args CL arguments; only the first one (the gtlf filename) is uploaded
   */
  public static void main(String args[]) {
    // Argument(s) must be given.
    if (args.length < 1) {
      System.out.println(HELP_MESSAGE);
      return;
    }

    // Every failure, including a failed validation, is caught and only logged, so it never
    // propagates out of main.
    try {
      run(args);
    } catch (Throwable thr) {
      forceLog(thr);
    }
  }

  public static void run(String args[]) throws Exception {

    // A first argument of "--" skips validation and upload entirely; only the note about extra
    // arguments below can still be logged.
    if (!args[0].equals("--")) {

      String verbose = System.getProperty(VERBOSE_PROPERTY);
      if (verbose != null) {
        System.out.println(VERBOSE_PROPERTY + " existed and is " + verbose);
        // Any value other than "true" (in any case) turns verbose logging off; when the property
        // is unset, it stays on.
        beVerbose = Boolean.valueOf(verbose).booleanValue();
      }

      String validate = System.getProperty(VALIDATION_PROPERTY);
      if (validate == null) {
        validate = DEFAULT_VALIDATION;
      }

      // Only "true" (in any case) enables validation, so "yes" or a typo disables it just like
      // "false".
      if ("true".equalsIgnoreCase(validate)) {
        forceLog("GTLF validation enabled");
        boolean valid = validate(args[0]);
        if (!valid) {
          // Throwing here stops the run before the GTLF file is changed or uploaded.
          throw new Exception("Validation failed.");
        }
        forceLog("Validation successful, starting upload...");
      }

      String ftphost = System.getProperty(FTP_HOST_PROPERTY);
      if (ftphost == null || ftphost.equals("")
           || ftphost.startsWith("import-host") || ftphost.startsWith("legacy-host")) {
        // hosts with these prefixes are redirected to the default upload host
        ftphost = DEFAULT_FTP_HOST;
      }
      String uploadURL = System.getProperty(UPLOAD_URL_PROPERTY);
      if (uploadURL == null || uploadURL.equals("")) {
        // not used for the upload -- leave it as defaults anyway
        uploadURL = DEFAULT_UPLOAD_URL;
      }
      String basedir = System.getProperty(BASEDIR_PROPERTY);
      if (basedir == null || basedir.equals("")) {
        basedir = DEFAULT_BASEDIR;
      }
      String targetDir = getTargetDirectory(args[0]);
      String notifyUsers = System.getProperty(NOTIFY_USERS);
      // A blank list is normalised to "", so the user-list block written into the GTLF file is
      // empty.
      if (notifyUsers == null || notifyUsers.trim().equals("")) {
        notifyUsers = "";
      }

      // The GTLF file is always appended to before the upload, so running this twice on the same
      // file adds a second info block.
      uploadGTLF(args[0], ftphost, basedir, targetDir, notifyUsers);
    }

    // uploading of associated log files is not supported
    if (args.length > 1) {
      log("Uploading of associated log files is not supported by this class.  If you need this feature, please contact the FMW QA Tools Team at tools-team@mail.example.");
    }

  }

  /**
   * parse the GTLF file and form the "targetDir"
   * which will be the release/load/runid and upload destination
   * directory on remote host
   */
  public static String getTargetDirectory(String gtlfFileName) {
    // Example: release "A", load "10" and runid "R1" give "/A/10/R1". A null part is skipped, so a
    // header with none of them gives "".
    String targetDir = "";

    GTLFHeaderParser parser = new GTLFHeaderParser();
    parser.run(new File(gtlfFileName));
    String rel = parser.getRelease();
    String load = parser.getLoad();
    String runid = parser.getRunid();

    if (rel != null) {
      targetDir += "/" + rel;
    }
    if (load != null) {
      targetDir += "/" + load;
    }
    if (runid != null) {
      targetDir += "/" + runid;
    }

    // "///" arises only when all three values are present but empty; that case returns null, while
    // all-null returns "".
    if (targetDir.equals("///")) {
      return null;
    } else {
      return targetDir;
    }
  }

  /**
   * Appends the users to notify and the host name to the GTLF file
   * and uploads it via SFTP to the given host, below the given
   * base and target directories.
   */
  public static void uploadGTLF(String gtlfFileName, String ftphost,
      String basedir, String targetDir, String notifyUsers)
      throws Exception {

    log("Upload of GTLF file \"" + gtlfFileName + "\" to " + ftphost + " via scp now starting...");

    File f = new File(gtlfFileName);
    if (f.exists() && f.isFile()) {

      // add some info to the GTLF file:
      // (a) email addresses to notify
      // (b) name of host
      boolean append = true;
      // The file is opened in append mode, so the GTLF file itself is changed on disk before it is
      // sent.
      FileWriter fw =  new FileWriter(gtlfFileName, append);

      fw.write("<!-- ADDITIONAL INFO INSERTED BY UPLOADER\n");
      fw.write("::BEGINUSERLIST::\n");
      // No newline is written after the users or the host name, so "a@x" produces
      // "a@x::ENDUSERLIST::" on one line.
      fw.write(notifyUsers);
      fw.write("::ENDUSERLIST::\n");
      fw.write("::BEGINHOSTNAME::\n");
      fw.write(ftphost);
      fw.write("::ENDHOSTNAME::\n");
      fw.write("-->\n");

      // Closing flushes the appended block to disk before the uploader reads the file.
      fw.close();

      SCPUploaderUsingJSch uploader = new SCPUploaderUsingJSch();
      uploader.setHostname(ftphost);
      uploader.setUsername(DEFAULT_FTP_USER);
      uploader.setPassword(DEFAULT_FTP_PASSWORD);
      uploader.setLocalFileName(gtlfFileName);
      uploader.setTrust(true);
      uploader.setBaseRemoteDir(basedir);
      uploader.setTargetRemoteDir(targetDir);
      try{
          uploader.sftpFile();
      }catch(Exception e){
          System.out.println("Error uploading the file:\n"+uploader.getStackTrace(e));
          // The stack trace is printed here and the exception is rethrown, so callers still see
          // the failure.
          throw e;
      }
      log("Upload done!");
    } else {
      throw new Exception("The GTLF file does not exist: " + gtlfFileName);
    }
  }

  /**
   * Uses the default host and base directory, a null target directory and an empty user list.
   */
  public static void uploadGTLF(String gtlfFileName)
      throws Exception {

    uploadGTLF(gtlfFileName, DEFAULT_FTP_HOST,
               DEFAULT_BASEDIR, null, "");
  }

   /**
    * Only SocketException is retried, immediately and without delay; any other exception ends the
    * loop at once. retries must be at least 1, because with 0 or less the count never equals it
    * and socket errors are retried without end.
    */
   public static void importGTLF(String gtlfFileName, String uploadURL,
      String targetdir, int retries) throws Exception {

    boolean flag = true;
    int count = 0;
    while (flag) {
      try {
        importGTLF(gtlfFileName, uploadURL, targetdir);
        flag = false;
      } catch (SocketException se) {
        count++;
        if (count == retries) {
          System.out.println("Failed to import File in "+RETRIES+" attempts.");
          System.out.println("There is problem with the network. Please retry it sometime later");
          throw se;
        } else {
          System.out.println("Connection Reset Exception: "+se.getMessage());
          System.out.println("Try to import the file again.");
        }
      }
    }

  }


  /**
   * performs an import via remote uploader URL (old style)
   */
  public static void importGTLF(String gtlfFileName, String uploadURL,
      String targetdir) throws Exception {

    log("GTLF import of uploaded files will now begin, thru uploadURL ...");

    File f = new File(gtlfFileName);
    if (f.exists() && f.isFile()) {

      StringBuffer urlbuf = new StringBuffer();
      // targetdir must not be null, since URLEncoder.encode needs a string.
      urlbuf.append(uploadURL).append("?")
          .append("dir=").append(URLEncoder.encode(targetdir, "UTF-8"))
          .append("&file=").append(URLEncoder.encode(f.getName(), "UTF-8"));

      String autoTriage = System.getProperty(AUTOTRIAGE_PROPERTY);
      if (autoTriage != null) {
        // The autoTriage value is appended as given, without encoding, so it must already be
        // URL-safe.
        urlbuf.append("&autoTriage=").append(autoTriage);
      }

      String urlstr = urlbuf.toString();

      forceLog("Connecting to: " + urlstr);

      URL url = null;
      HttpURLConnection urlconn = null;
      InputStream is = null;
      InputStreamReader isr = null;
      BufferedReader reader = null;
      char[] buffer = new char[BUFFER_LENGTH];
      int readCount = 0;
      StringBuffer outbuf = new StringBuffer();

      try {
        url = new URL(urlstr);
        urlconn = (HttpURLConnection)url.openConnection();
        urlconn.connect();
        is = urlconn.getInputStream();
        isr = new InputStreamReader(is);
        reader = new BufferedReader(isr);
        while ((readCount = reader.read(buffer)) > 0) {
          outbuf.append(buffer, 0, readCount);
        }
      } catch (Exception ex) {
        System.out.println("Error Connecting to URL: " + urlstr);
        throw ex;
      } finally {
        // Streams are closed in reverse order of opening, and close errors are swallowed so they
        // cannot replace an exception thrown in the try block.
        if (reader != null) {try {reader.close();} catch (Exception e) {}};
        if (isr != null) {try {isr.close();} catch (Exception e) {}};
        if (is != null) {try {is.close();} catch (Exception e) {}};
        if (urlconn != null) {try {urlconn.disconnect();} catch (Exception e) {}};
      }
      log("Done connecting and reading data");
      String status = outbuf.toString();
      forceLog("IMPORT STATUS" + lsep + status);
    } else {
      throw new Exception("The GTLF file does not exist: " + gtlfFileName);
    }
  }

  /**
   * this variant uses the default upload URL and base directory
   */
  public static void importGTLF(String gtlfFileName)
      throws Exception {

    // DEFAULT_BASEDIR is passed as the dir parameter of the import URL.
    importGTLF(gtlfFileName, DEFAULT_UPLOAD_URL, DEFAULT_BASEDIR);
  }

  /**
   * this variant allows the user to set verbose logging
   */
  public static void importGTLF(String gtlfFileName, String uploadURL,
      String targetdir, boolean verbose) throws Exception {

    // This sets the static flag, so the chosen verbosity stays in effect for all later calls in
    // this JVM.
    beVerbose = verbose;
    importGTLF(gtlfFileName, uploadURL, targetdir);
  }

  /**
   * Validates the specified GTLF file.
   */
  public static boolean validate(String gtlfFilename) throws Exception {
    // Check for existence of the GTLF.
    File gtlfFile = new File(gtlfFilename);
    if (!(gtlfFile.exists() && gtlfFile.isFile())) {
      forceLog("Could not find GTLF file : " + gtlfFile.getAbsolutePath());
      return false;
    }

    String rel = System.getProperty(RELEASE_PROPERTY);

    // have to get the release from file if it is not specified in system properties.
    if (rel == null) {
        GTLFHeaderParser headerParser = new GTLFHeaderParser();
        headerParser.run(gtlfFile);
        rel = headerParser.getRelease();
        if (rel == null || rel.trim().length() == 0) {
          forceLog("The \"release\" attribute (attribute of \"test-log\") must be set in the GTLF file.");
        return false;
       }
    }

    // Optional environment file to validate against as well.
    File envFile = null;
    String envFileName = System.getProperty(ENVVALIDATION_PROPERTY);
    if (envFileName != null) {
      envFile = new File(envFileName);
      if (!(envFile.exists() && envFile.isFile())) {
        forceLog("Could not find environment file : " + envFile.getAbsolutePath());
        return false;
      }
    }

    // Retrieve the valid values file from Sapphire.
    File validParamsFile = new File("valid-values" + dateFormat.format(new Date()) + ".xml");
    String args[] = {rel, validParamsFile.toString()};
    // refresh is expected to write the file; its presence is checked below instead of relying on
    // this call.
    refresh.main(args);

    if(Boolean.valueOf(System.getProperty(DELETE_VALID_VALUES_FILE_SYS_PROP, DEFAULT_DELETE_VALID_VALUES_FILE)).booleanValue()) {
      // This is registered before the existence and content checks, so with the default "true" the
      // file is deleted at JVM exit on every path.
      validParamsFile.deleteOnExit();
    }

    if(!(validParamsFile.exists() && validParamsFile.isFile())) {
      forceLog("Could not find validvaluesfile file : " + validParamsFile.getAbsolutePath());
      return false;
    }

    String validParamsContents = readValidParamsContents(validParamsFile);
    // A download containing the GenAppException marker is an error response, not valid values;
    // null contents also count as improper.
    if(isValidParamsFileImproper(validParamsContents)) {
      String errMsg = fetchExceptionMessageFromValidParamsFile(validParamsContents);
      forceLog("Valid Params file downloaded from sapphire contains following error : " + errMsg);
      return false;
    }

    // Create the PrintStream for the report file logging.
    File reportFile = new File(gtlfFile.getAbsolutePath() + REPORT_EXTENSION);
    // The report sits next to the GTLF file with ".report" appended and is overwritten on each
    // run.
    PrintStream ps = new PrintStream(new FileOutputStream(reportFile));

    forceLog("Validating...");
    boolean valid = false;
    if (envFile == null) {
        valid = WLCustomGTLFValidator.validate(gtlfFile, validParamsFile, ps);
    } else {
        valid = WLCustomGTLFValidator.validate(gtlfFile, new File[] {validParamsFile, envFile}, ps);
    }
    // The stream must be closed before sendErrorMail reads the report back.
    ps.close();

    if (!valid) {
      String msg = "Validation failed - " + lsep + lsep;
      msg += "  See " + reportFile.getAbsolutePath() + " for error details.";
      msg += lsep;
      forceLog(msg);

      // Notify the users of the problem.
      sendErrorMail(gtlfFilename, reportFile);
    }

    return valid;
  }

  private static String readValidParamsContents(File file) throws IOException {

    FileInputStream fis = null;
    BufferedInputStream bis = null;
    byte b[] = new byte[BUFFER_LENGTH];
    StringBuffer sb = new StringBuffer();
    try {
      fis = new FileInputStream(file);
      bis = new BufferedInputStream(fis);
      int readCount;
      while((readCount = bis.read(b)) != -1) {
        // Each chunk is decoded on its own with the platform charset, so a multi-byte character
        // split across a chunk boundary may not decode intact; the marker searched for is ASCII.
        sb.append(new String(b, 0, readCount));
      }
      return sb.toString();
    } catch(IOException ex) {
      throw ex;
    } finally {
      bis.close();
      fis.close();
    }
  }

  /**
   * Returns true for null, as well as for any text that contains the marker.
   */
  private static boolean isValidParamsFileImproper(String output) {
    // for improper ValidParams File This String should exist
    if(output != null && output.indexOf("sapphire.core.GenAppException") == -1) {
        return false;
    }
    return true;
  }

  /**
   * Returns the marker's line, starting at the marker, plus the line after it. For example, "x
   * sapphire.core.GenAppException: bad\n at y\n..." gives "sapphire.core.GenAppException: bad\n at
   * y". This is only called once the marker is known to be present.
   */
  private static String fetchExceptionMessageFromValidParamsFile(String output) {

    // for improper ValidParams File following String should exist
    StringBuffer sb = new StringBuffer();

    if(output == null) {
      return "Sapphire returned empty valid-values File.";
    }
    int index = output.indexOf("sapphire.core.GenAppException");
    int indexLineSep = output.indexOf('\n', index);
    if (indexLineSep == -1) indexLineSep = output.length();
    int indexNextLineSep = output.indexOf('\n', indexLineSep+1);
    if (indexNextLineSep == -1) indexNextLineSep = output.length();
    sb.append(output.substring(index, indexLineSep));
    sb.append(output.substring(indexLineSep, indexNextLineSep));
    return sb.toString();
  }

  /**
   * Prints only when verbose is on; forceLog always prints.
   */
  private static void log(Object msg) {
    if (beVerbose) {
      forceLog(msg);
    }
  }

  private static void forceLog(Object msg) {
    UploaderUtils.log(msg);
  }

  /**
   * send an error email to interested parties just in case
   * there was a validation problem; this method is called from validate
   */
  private static void sendErrorMail(String gtlfFileName, File reportFile) {

    // Notify is read again here, and the whole value, trimmed, goes to addTo as a single string.
    String to = System.getProperty(NOTIFY_USERS);
    if (to == null || "".equals(to.trim())) {
      System.out.println("No notification e-mail will be sent since -Dnotify was not set or was set to an empty String.");
      return;
    }
    String branch = System.getProperty(BRANCH_PROPERTY);
    String testruntype = System.getProperty(TESTRUNTYPE_PROPERTY);
    try {
      StringBuffer buf = new StringBuffer();
      BufferedReader reader = new BufferedReader(new FileReader(reportFile));
      String line = null;
      while((line = reader.readLine()) != null) {
        buf.append(line+"\n");
      }
      reader.close();

      String hostName = InetAddress.getLocalHost().getHostName();

      // Example: branch "src", run type "functest", host "h" and file "x.xml" give "SAPPHIRE: GTLF
      // Upload Failure for src functest from h (x.xml)".
      String subject = "SAPPHIRE: GTLF Upload Failure";
      if (branch != null && !"".equals(branch.trim())) {
        subject = subject + " for " + branch;
      }
      if (testruntype != null && !"".equals(testruntype.trim())) {
        subject = subject + " " + testruntype;
      }
      subject = subject + " from " + hostName + " (" + gtlfFileName + ")";

      StringBuffer body = new StringBuffer();
      body.append("<html><head>");
      body.append("<style type=\"text/css\">");
      body.append("p {\tfont-family: Verdana, Arial, Helvetica, sans-serif; font-size: 12px; }");
      body.append("</style></head>");
      body.append("<body><p><h3>GTLF UPLOAD FAILED</h3>");
      body.append("<p><strong>GTLF File : </strong>").append(gtlfFileName);
      body.append("<p><strong>CAUSE: </strong>").append(lsep).append("Failed to upload ").append(gtlfFileName).append(" with the following error: ").append(lsep);
      // The report lines are inserted into the HTML unescaped, and their line breaks are plain
      // newlines.
      body.append(lsep).append(buf.toString()).append(lsep);

      body.append("<p><strong>CONTACT: </strong>This is an autogenerated mail. PLEASE DO NOT REPLY. For doubts / information, please contact the <a href=\"mailto:tools-dev@mail.example\">Tools</a> team.");
      body.append("</body>");
      body.append("</html>");

      EMailMessage msg = new EMailMessage();
      msg.sendAsHTML();
      msg.setFrom("noreply@mail.example");
      msg.addTo(to.trim());
      msg.setSubject(subject);
      msg.appendToBody(body.toString());

      Mailer.sendMail(msg);

      System.out.println("Notification e-mail for GTLF upload failure sent to '" + to.trim() + "'");
    }
    catch(Exception ex) {
      System.out.println("Exception while trying to send notification e-mail for GTLF upload failure.");
      ex.printStackTrace();
    }
  }
}
