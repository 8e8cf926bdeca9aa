/*
 * Reads the run's identity (load, release, run id) and FTP settings from system properties, fills
 * an FtpUploader with them plus the file names given as arguments, then starts the upload. main
 * shows the usage text when no arguments are given; otherwise it calls run, exits 0 on success,
 * and logs any throwable and exits -1.
 */
package weblogic.coconutx;

public class WLCustomFtpUploader 
{
  private static String HELP_MESSAGE = null;

  static
  {
    String lsep = System.getProperty("line.separator");
    HELP_MESSAGE =
      "Typical Usage" + lsep +
      "java \\" + lsep +
      "  -Dtestmgr.load=10 \\" + lsep +
      "  -Dtestmgr.release=Acadia \\" + lsep +
      "  -Dtestmgr.runid=testhost_01_Nov_5_17_33_37_550_R960 \\" + lsep +
      "  [-Dtestmgr.ftphost=ftphost.example] \\" + lsep +
      "  [-Dtestmgr.basedir=/export/home/ftp/sapphire_toucan_logfiles] \\" + lsep +
      "  [-Dtestmgr.user=ftpuser] \\" + lsep +
      "  [-Dtestmgr.pass=password] \\" + lsep +
      "  weblogic.coconutx.WLCustomFtpUploader \\" + lsep +
      "  [xdriver.log xdriver.debug ...] " + 
      lsep +
      "" + lsep;
  }

  // System properties that tell the uploader where to upload the files.
  private static String FTP_HOST_PROPERTY = "testmgr.ftphost";
  private static String BASEDIR_PROPERTY  = "testmgr.basedir";
  private static String FTP_USER_PROPERTY = "testmgr.user";
  private static String FTP_PASS_PROPERTY = "testmgr.pass";

  private static String DEFAULT_FTP_HOST = "ftphost.example";
  private static String DEFAULT_FTP_USER = "ftpuser";
  private static String DEFAULT_FTP_PASSWORD = "CHANGE_ME";
  private static String DEFAULT_BASEDIR = "/export/home/ftp/sapphire_toucan_logfiles";

  public static void main(String[] args)
  {
    // With no arguments the process exits with status 0 and uploads nothing.
    if(args.length < 1)
    {
      System.out.println(HELP_MESSAGE);
      System.exit(0);
    }

    try
    {
      run(args);
      System.exit(0);
    }
    catch(Throwable thr )
    {
        // For a Throwable, UploaderUtils.log also prints its stack trace, here to standard output.
        UploaderUtils.log(thr);
      System.exit(-1);
    }
  }

  public static void run(String[] args) throws Exception
  {
    run(args, 0, args.length);
  }

  /**
   * Queues arguments from beginIndx (inclusive) to endIndx (exclusive); equal indexes queue none.
   */
  public static void run(String[] args, int beginIndx, int endIndx) throws Exception
  {
    String load    = System.getProperty("testmgr.load");
    String rel     = System.getProperty("testmgr.release");
    String runid   = System.getProperty("testmgr.runid");

    // Whitespace-only values count as unset, but values are not trimmed when used, so surrounding
    // spaces still reach targetdir.
    if(load              == null ||
        load.trim().length()  == 0 ||
        rel              == null ||
        rel.trim().length() == 0 ||
        runid            == null ||
        runid.trim().length() == 0 )
	    {
	      throw new Exception("Load, release and run id must be set using -D on the command line");
	    }
	
	    // Empty host or basedir falls back to the default, whereas user and password (163–164)
	    // fall back only when the property is absent, so an empty value is passed on.
	    String ftphost = System.getProperty(FTP_HOST_PROPERTY);
	    if(ftphost == null || ftphost.equals(""))
	      ftphost = DEFAULT_FTP_HOST;
	
	    String basedir  = System.getProperty(BASEDIR_PROPERTY);
	    if(basedir == null || basedir.equals(""))
	      basedir = DEFAULT_BASEDIR;
	
	    FtpUploader ftpUploader = new FtpUploader();
	    ftpUploader.username  = System.getProperty(FTP_USER_PROPERTY, DEFAULT_FTP_USER);
	    ftpUploader.password  = System.getProperty(FTP_PASS_PROPERTY, DEFAULT_FTP_PASSWORD);
	    ftpUploader.host       = ftphost;
	    ftpUploader.basedir    = basedir;
	    // For example, release Acadia, load 10 and run id R1 give "Acadia/10/R1".
	    ftpUploader.targetdir  = rel+"/"+load+"/"+runid;
	    ftpUploader.maxFileSize = 500000000L; /* FTP no more than 500 MB per file */
	    ftpUploader.srcdir = null;
	
	    for(int i= beginIndx; i<endIndx; i++)
	    {
	      ftpUploader.files2.add(args[i]);
	    }
	
	    ftpUploader.run();
    }
}
