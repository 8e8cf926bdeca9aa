/*
 * Uploads local files to an FTP server through sun.net.ftp.FtpClient, driven either by
 * command-line flags or by callers that set the public fields directly. run calls open,
 * transferFiles and close in that order. open turns the names in files2, or a listing of srcdir,
 * into the File list in files, then connects and logs in. transferFiles switches to binary mode,
 * enters basedir and then each segment of targetdir, creating any that are missing, and streams
 * each file under its bare name. The proceedWithUpload flag set by open makes the later steps do
 * nothing when there is nothing to send.
 */
package weblogic.coconutx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import sun.net.ftp.FtpClient;

public class FtpUploader {

  // Class specific constants
  private static String HELP_MESSAGE = null;
  private static final int DEFAULT_PORT = 21;


  // Member variables
  public String username;
  public String password;
  public String basedir = null;
  public String targetdir = null;
  public String srcdir = null;
  public String host;
  public String verbose;
  /**
   * Static, so a -verbose flag parsed for one instance changes logging for every instance in the
   * JVM; log checks it and forceLog ignores it.
   */
  public static boolean beVerbose = true;
  public int port = DEFAULT_PORT;
  /**
   * Rebuilt by open from files2 or srcdir; it holds File objects, while files2 holds the raw names
   * given with -file.
   */
  public List files = new ArrayList();
  public List files2 = new ArrayList();
  /**
   * Used only to split targetdir into remote directory segments, whatever the local platform's
   * separator is.
   */
  public String fileSeparator = "/"; // this is for ftp
  /**
   * Limit in bytes; transferFiles skips larger files, and Long.MAX_VALUE means no limit.
   */
  public long maxFileSize = Long.MAX_VALUE;

  // internal stuff
  public CoconutFtpClient client = null;
  /**
   * Set by open; when false, transferFiles and close return at once without touching the client.
   */
  private boolean proceedWithUpload = true;

  // Help message
  static {
    String lsep = System.getProperty("line.separator");
    HELP_MESSAGE = new StringBuffer()
      .append("Typical Usage").append(lsep)
      .append("java coconut.utils.FtpUploader \\").append(lsep)
      .append("  -host hostname \\").append(lsep)
      .append("  -port port \\").append(lsep)
      .append("  -username username \\").append(lsep)
      .append("  -password password \\").append(lsep)
      .append("  -basedir dir \\").append(lsep)
      .append("  -targetdir dir \\").append(lsep)
      .append("  -srcdir dir \\").append(lsep)
      .append("  -maxfilesizekb size \\").append(lsep)
      .append("  -file file1 \\").append(lsep)
      .append("  -file file2 \\").append(lsep)
      .append("  -file file3 \\").append(lsep)
      .append("  -file ...").append(lsep)
      .append("").append(lsep)
      .append("The only mandatory things are").append(lsep)
      .append("  hostname, username, password").append(lsep)
      .toString();
  }

  /**
   * Provides a Simple Way to FTP Files to a host.
   *
   * @param args The User Inputs or Params
   */
  public static void main(String[] args) {
    // With no arguments, prints usage and exits with status 0 without connecting.
    if (args.length == 0) {
      System.out.println(HELP_MESSAGE);
      System.exit(0);
    }
    try {
      FtpUploader uploader = extractFromCmdLine(args);
      uploader.run();
      System.exit(0);
    }
    catch (Throwable thr) {
      // Any failure, including a non-numeric port or size, is logged unconditionally and ends the
      // process with exit status -1.
      forceLog(thr);
      System.exit(-1);
    }
  }

  /**
   * Extract data from command-line
   */
  public static FtpUploader extractFromCmdLine(String[] args) throws Exception {
    FtpUploader uploader = new FtpUploader();
    // Each recognised flag consumes the following argument through ++i. Unrecognised arguments are
    // ignored, and a repeated flag overwrites the earlier value, except -file, which accumulates.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-host")) {
        uploader.host = args[++i];
      }
      else if (args[i].equals("-port")) {
        uploader.port = Integer.parseInt(args[++i]);
      }
      else if (args[i].equals("-username")) {
        uploader.username = args[++i];
      }
      else if (args[i].equals("-password")) {
        uploader.password = args[++i];
      }
      else if (args[i].equals("-basedir")) {
        uploader.basedir = args[++i];
      }
      else if (args[i].equals("-targetdir")) {
        uploader.targetdir = args[++i];
      }
      else if (args[i].equals("-srcdir")) {
        uploader.srcdir = args[++i];
      }
      else if (args[i].equals("-verbose")) {
        uploader.verbose = args[++i];
        // Boolean.valueOf yields true only for "true" in any letter case, so any other value
        // silences log output.
        beVerbose = Boolean.valueOf(uploader.verbose).booleanValue();
      }
      else if (args[i].equals("-file")) {
        uploader.files2.add(args[++i]);
      }
      else if (args[i].equals("-maxfilesizekb")) {
        // The size is taken in units of 1000 bytes: -maxfilesizekb 500 gives a limit of 500000
        // bytes.
        uploader.maxFileSize = 1000L * Integer.parseInt(args[++i]);
      }
    }
    return uploader;
  }

  /**
   * Opening client connection
   */
  public void open() throws Exception {
    this.proceedWithUpload = true;

    // Cleared first so that calling open again on the same instance does not add duplicates.
    this.files.clear();
    
    File srcFile = null;

    if (this.srcdir != null) {
      srcFile = new File(this.srcdir);
      if (!srcFile.isDirectory())
        throw new Exception("The srcdir file must be a directory");

      // The directory listing is used only when no -file names were given; it is not recursive and
      // takes regular files only.
      if (this.files2 == null || this.files2.size() == 0) {
        File[] lfiles = srcFile.listFiles();
        for (int i=0; i<lfiles.length; i++) {
          File f = lfiles[i];
          if (f.isFile()) {
            log ("The file "+f+" was added [from dir listing]");
            this.files.add(f);
          }
        }
      }
    }
    if (this.files2 != null && this.files2.size() > 0) {
      int sz = this.files2.size();
      for (int i=0; i<sz; i++) {
        File f = null;
        // Names are resolved against srcdir when it is set, otherwise against the working
        // directory or as absolute paths.
        if (this.srcdir == null)
          f = new File((String)this.files2.get(i));
        else
          f = new File(this.srcdir, (String)this.files2.get(i));

        if (f.exists() && f.isFile()) {
          log ("The file "+f+" was added [as specified]");
          this.files.add(f);
        }
        else {
          // Missing or non-file entries are reported even when not verbose, and they are dropped
          // rather than failing the run.
          forceLog ("The file "+f+" was not added [not a file or not exists]");
        }
      }
    }
    
    // there are no files to upload - don't proceed any further
    if (this.files.size() == 0) {
      this.proceedWithUpload = false;
      forceLog("There are no files to be uploaded - nothing will happen");
    }
    
    // Returning here leaves client null, which close also checks.
    if (! this.proceedWithUpload) {
      return;
    }
    
    // connect
    client = new CoconutFtpClient();    
    // Connection and login happen only after at least one file is known to exist.
    client.openServer(host, port);
    log("FTP Client created - connected to: "+host+" at port "+port);

    client.login(username, password);    
    log("loglogged in");
  }

  /**
   * Uploading files
   */
  public void transferFiles() throws Exception {
    if (! proceedWithUpload) {
      return;
    }
    
    // Binary mode keeps the file bytes unchanged in transfer.
    client.binary();    

    // change directory to the Global Path
    if (basedir != null && !(basedir.trim().equals("."))) {
      client.cd(basedir);
      log("changed remote directory to: "+basedir);
    }
    else {
      log("No need to change remote directory");
    }
    // Each segment of targetdir is entered in turn below basedir; for "r1/l2/x3" the client enters
    // or creates r1, then l2, then x3. A null value or "." stays in place.
    if (targetdir != null && !(targetdir.trim().equals("."))) {
      StringTokenizer stz = new StringTokenizer(targetdir.trim(), fileSeparator);
      while(stz.hasMoreTokens()) {
        String dir = stz.nextToken();
        if (dir.length() == 0)
          continue;
        client.cdBestEffort(dir);
        log("moved into remote directory, making it if necessary: "+dir);
      }
    }
    else {
      log("No need to change remote directory further");
    }

    // File Transfer begins
    int sz = this.files.size();
    // Totals every listed file, including those later skipped for size, so the logged percentage
    // stays below 100 when any file is skipped.
    long totalfsize = 0;
    long previousPercentage = 0;
    long transferredFileSize = 0;

    for (int i=0; i<sz; i++) {
      File f = (File)this.files.get(i);
      totalfsize += f.length();
    }
    for (int i=0; i<sz; i++) {
      File f = (File)this.files.get(i);
      log("Writing File: "+f);

      long fsize = f.length();

      if (fsize > maxFileSize) {
        forceLog ("File size is too big: "+(fsize/1000)+"KB. Max: "+(maxFileSize/1000)+"KB");
        forceLog ("Skipping File: "+f);
        continue;
      }

      // Only the bare name is sent, so the file lands in the current remote directory whatever its
      // local path.
      String fName = f.getName();

      ///////////////////////
      // Upload Connection //
      ///////////////////////

      // open the output stream
      OutputStream os = null;
      BufferedOutputStream bos = null;

      InputStream is = null;
      BufferedInputStream bis = null;

      try {
        os = client.put(fName);
        bos = new BufferedOutputStream(os);

        is = new FileInputStream(f);
        bis = new BufferedInputStream(is);

        byte[] buffer = new byte[1024];
        int readCount = 0;

        // read returns -1 at end of file, which ends the loop. transferredFileSize runs across all
        // files, so progress covers the whole batch.
        while ((readCount = bis.read(buffer)) > 0 ) {
          bos.write(buffer, 0, readCount);
          transferredFileSize += readCount;          
          previousPercentage = printUploadedSize(transferredFileSize, totalfsize, previousPercentage);
        }
        // Pushes the buffered tail to the data connection before the streams are closed in
        // finally.
        bos.flush();

        // Pauses one second after each file; an interrupt is ignored.
        try { Thread.sleep(1000); }catch(InterruptedException ie){};

        forceLog("Done writing File: "+f);
      }
      finally {
        // Input is closed before output. A failing close is only logged, so the loop goes on with
        // the next file, but a failure during the copy itself still propagates after this cleanup
        // and stops the batch.
        try {
          if (bis != null) bis.close();
          if (is != null) is.close();

          if (bos != null) bos.close();
          if (os != null) os.close();

          forceLog("Closed I/O Streams Successfully.");
        } catch (IOException ioe) {
          forceLog("Error closing I/O Connection. " + ioe);
        }
      }
    }
  }

  private long printUploadedSize(long transferredSize, long totalSize, long previousCount){
    // Progress is counted in tenths: with 2600 of 5000 bytes sent, 2600*10/5000 = 5, logged as
    // 50%. A line is logged only when the tenth changes, and the new count is returned for the
    // caller to pass back on the next call.
    int uploadedCount = (int)( transferredSize * 10L /totalSize );
    if ( uploadedCount == previousCount  ) {
      return previousCount;
    }
    log( "Upload " + (uploadedCount*10) + "% Completed." );
    return uploadedCount;
  }


  /**
   * Closing client connection
   */
  public void close() throws Exception {
    // Does nothing if open never connected; clearing the flag afterwards makes a second call a
    // no-op.
    if (! proceedWithUpload || client == null) {
      return;
    }
    client.closeServer();
    log("Closed the ftp connection");
    proceedWithUpload = false;
  }  

  /**
   * Log message unless beVerbose is false
   */
  private static void log(Object msg) {
    if (beVerbose) {
      UploaderUtils.log(msg);
    }
  }

  /**
   * Log message always
   */
  private static void forceLog(Object msg) {
    UploaderUtils.log(msg);
  }

  /**
   * close runs in finally, so the connection is released even when a transfer throws.
   */
  public void run() throws Exception {
    try {
      open();
      transferFiles();
    }
    finally {
      close();
    }
  }
  
  /**
   * Adds directory creation and a cd-or-create step to FtpClient, used when walking targetdir.
   */
  public static class CoconutFtpClient extends FtpClient {

    // mkdir
    public void mkdir(String remoteDirectory) throws IOException {
      // issueCommandCheck, inherited from FtpClient, sends the raw MKD command, and its failure
      // propagates to the caller.
      issueCommandCheck("MKD " + remoteDirectory);
    }
    
    public void mkdirForce(String remoteDirectory) throws IOException {
      // Same command as mkdir, but every exception is swallowed, so an existing directory or any
      // other failure goes unnoticed.
      try {
        issueCommandCheck("MKD " + remoteDirectory);
      }
      catch (FileNotFoundException fnfe) {
        // just in case the dir already exists..
        // do nothing
      }
      catch (Exception e) {
        // just in case the dir already exists..
        // do nothing
      }
    }

    // Moves into the directory, creating it first if it does not exist
    public void cdBestEffort(String remoteDirectory) throws IOException {
      boolean success = false;
      // Any exception from cd counts as a missing directory. The mkdir and cd that follow are not
      // guarded, so their failures reach transferFiles.
      try {
        cd(remoteDirectory);
        success = true;
      }
      catch(Exception exc) {}
      
      if (! success) {
        mkdir (remoteDirectory);
        cd(remoteDirectory);
      }
    }
  }
}
