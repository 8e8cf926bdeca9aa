package weblogic.coconutx;

/**
 * Uploads a log via sftp.
 * The following values must be set on the command line:
 *  -Dtestmgr.load=10
 *  -Dtestmgr.release=Acadia_120
 *  -Dtestmgr.runid=convoy_09_Aug_19_10_18_42_513_R960
 */
public class WLCustomScpUploader {

	private static String HELP_MESSAGE = null;
	static {
		String lsep = System.getProperty("line.separator");

		HELP_MESSAGE =
		  "Typical Usage"
		+ lsep + "java \\"
		+ lsep + "  -Dtestmgr.load=10 \\"
		+ lsep + "  -Dtestmgr.release=Acadia \\"
		+ lsep + "  -Dtestmgr.runid=lynwood_01_Nov_5_17_33_37_550_R960 \\"
		+ lsep + "  [-Dtestmgr.ftphost=uploads.example] \\"
		+ lsep + "  [-Dtestmgr.basedir=/export/home/ftp/sapphire_toucan_logfiles] \\"
		+ lsep + "  weblogic.coconutx.WLCustomScpUploader \\"
		+ lsep + "  [xdriver.log xdriver.debug ...] "
		+ lsep + ""
		+ lsep;
	}

	/**
	 * With no file arguments only the usage is printed. Any failure in run is logged and
	 * swallowed, so the exit status does not reflect a failed upload.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println(HELP_MESSAGE);
			return;
		}

		try {
			run(args);
		} catch (Throwable thr) {
			UploaderUtils.log(thr);
		}
	}

	public static void run(String[] args) throws Exception {
		run(args,0,args.length);
	}
	
	/**
	 * Uploads args[beginIndx] up to but not including args[endIndx]. The load, release and run id
	 * checks run before any connection is made.
	 */
	public static void run(String[] args,int beginIndx,int endIndx) throws Exception {
		String load = System.getProperty("testmgr.load");
		String rel = System.getProperty("testmgr.release");
		String runid = System.getProperty("testmgr.runid");

		if (load == null || load.trim().length() == 0
				|| rel == null || rel.trim().length() == 0
				|| runid == null || runid.trim().length() == 0)
			throw new Exception("Load, release and run id must be set using -D on the command line");
		
		// Default ftp creds to use
		String ftphost = System.getProperty(WLCustomScpUploader.FTP_HOST_PROPERTY);
		// An unset or empty host or basedir falls back to the default. A whitespace-only value is
		// kept as given, because there is no trim here.
		if (ftphost == null || ftphost.equals("")) {
			ftphost = WLCustomScpUploader.DEFAULT_FTP_HOST;
		}

		String basedir = System.getProperty(WLCustomScpUploader.BASEDIR_PROPERTY);
		if (basedir == null || basedir.equals("")) {
			basedir = WLCustomScpUploader.DEFAULT_BASEDIR;
		}
	
		SCPUploaderUsingJSch sftpUploader = new SCPUploaderUsingJSch();
		sftpUploader.setUsername(WLCustomScpUploader.DEFAULT_FTP_USER);
		sftpUploader.setPassword(WLCustomScpUploader.DEFAULT_FTP_PASSWORD);
		sftpUploader.setHostname(ftphost);
		sftpUploader.setBaseRemoteDir(basedir);
		// For example, release Acadia, load 10 and run id r1 give the target "/Acadia/10/r1".
		sftpUploader.setTargetRemoteDir("/" + rel + "/" + load + "/" + runid);
		sftpUploader.setTrust(true);
		for (int i = beginIndx; i < endIndx; i++) {
			sftpUploader.addToLocalFileNames(args[i]);
		}

		// upload files
		sftpUploader.sftpFiles();
		
	}
	
   
   // Username to store files under on the ftp site.
   private static String DEFAULT_FTP_USER = "uploader";

   // Password for the ftp site.
   private static String DEFAULT_FTP_PASSWORD = "<password>";

   // Basedir on the server to upload files to.
   private static String DEFAULT_BASEDIR = "/export/home/ftp/sapphire_toucan_logfiles";

   // Default FTP host
   private static String DEFAULT_FTP_HOST = "uploads.example";

   // System property to read for getting the ftp host to use
   private static String FTP_HOST_PROPERTY = "testmgr.ftphost";

   // System property to read for getting the base dir to use
   private static String BASEDIR_PROPERTY = "testmgr.basedir";
   
}
