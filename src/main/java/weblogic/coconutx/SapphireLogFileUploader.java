/*
 * Uploads log files named on the command line to an FTP server, into a remote path built as
 * release/load/runid. createData takes those three values either from the header of the GTLF file
 * named by testmgr.associated-gtlf or from required system properties. The connection settings
 * come from optional properties with defaults. upload copies everything into an FtpUploader and
 * runs it.
 */
package weblogic.coconutx;

import java.io.File;
import java.io.PrintStream;

/**
 * Uploads log files via FTP into a release/load/runid directory.
 *
 */
public class SapphireLogFileUploader {
	public static final String PREFIX = "testmgr.";
	public static final String BASEDIR_PROPERTY = "testmgr.basedir";
	public static final String FTP_HOST_PROPERTY = "testmgr.ftphost";
	public static final String GTLF_PROPERTY = "testmgr.associated-gtlf";
	public static final String FTP_USER_PROPERTY = "testmgr.user";
	public static final String FTP_PASS_PROPERTY = "testmgr.pass";
	public static final String LOAD_PROPERTY = "testmgr.load";
	public static final String RELEASE_PROPERTY = "testmgr.release";
	public static final String RUNID_PROPERTY = "testmgr.runid";

	private static String DEFAULT_FTP_HOST     = "logs-ftp.example";
	private static String DEFAULT_FTP_USER     = "anonymous";
	private static String DEFAULT_FTP_PASSWORD = "";
	private static String DEFAULT_BASEDIR      = "";

	/**
	 * Plain holder passed from createData to upload; fileNamesToUpload must be set before upload
	 * reads it.
	 */
	private static class Data {
		private String user = null;
		private String password = null;
		private String basedir = null;
		private String host = null;
		private String load = null;
		private String release = null;
		private String runid = null;
		private String[] fileNamesToUpload = null;

		/**
		 * The password is shown as **** when set and as null otherwise; the file names are left
		 * out.
		 */
		public String toString() {
			return new StringBuffer()
					.append("host: "    ).append(getHost()    )
					.append(" user: "   ).append(getUser()    )
					.append(" basedir: ").append(getBasedir() )
					.append(" password: ").append(getPassword() == null ? null : "****")
					.append(" release: ").append(getRelease() )
					.append(" load: "   ).append(getLoad()    )
					.append(" runid: "  ).append(getRunid()   )
					.toString();
		}

		private void setUser(String user) {
			this.user = user;
		}

		private String getUser() {
			return this.user;
		}

		private void setPassword(String password) {
			this.password = password;
		}

		private String getPassword() {
			return this.password;
		}

		private void setBasedir(String basedir) {
			this.basedir = basedir;
		}

		private String getBasedir() {
			return this.basedir;
		}

		private void setHost(String host) {
			this.host = host;
		}

		private String getHost() {
			return this.host;
		}

		private void setLoad(String load) {
			this.load = load;
		}

		private String getLoad() {
			return this.load;
		}

		private void setRelease(String release) {
			this.release = release;
		}

		private String getRelease() {
			return this.release;
		}

		private void setRunid(String runid) {
			this.runid = runid;
		}

		private String getRunid() {
			return this.runid;
		}

		private void setFileNamesToUpload(String[] fileNamesToUpload) {
			this.fileNamesToUpload = fileNamesToUpload;
		}

		private String[] getFileNamesToUpload() {
			return fileNamesToUpload;
		}
	}

	private static class MissingRequiredPropertyException extends RuntimeException {
		private MissingRequiredPropertyException(String inArgName) {
			// The message names the missing system property in -D form, for example
			// "-Dtestmgr.release needs to be set".
			super( new StringBuffer()
					.append("-D")
					.append( inArgName)
					.append(" needs to be set").toString());
		}
	}

	private static class Logger {
		private PrintStream writer=null;
		public Logger(PrintStream in) {
			this.writer = in;
		}
		/**
		 * Both methods print unconditionally to the same stream.
		 */
		public void logln(String s) {
			writer.println(s);
		}
		public void debugln(String s) {
			writer.println(s);
		}
	}

	private Logger logger = new Logger(System.out);

	/**
	 * Provides a Simple Way to FTP Files to a host.
	 * 
	 * @param args  The User Inputs or Params
	 */
	public static void main(String[] args) throws Exception {
		// Properties are checked first, so a missing one throws before any file is looked at or
		// any connection is made.
		Data data = createData();
		// Every argument is a file path; no flags are parsed.
		data.setFileNamesToUpload(args);
		new SapphireLogFileUploader().upload(data);
	}

	/**
	 * Creates the data from: the associated gtlf,
	 * if it is set.  Otherwise it just assumes the 
	 * following settings are passed through on the 
	 * command line:
	 * -Dtestmgr.release
	 * -Dtestmgr.load
	 * -Dtestmgr.runid
	 */
	private static Data createData() {
		Data data = new Data();

		// When the GTLF property is set, the three release properties are not consulted, and
		// values missing from the header stay null.
		if (isSet( GTLF_PROPERTY)) {
			GTLFHeaderParser headerParser = new GTLFHeaderParser();
			headerParser.run( new File(System.getProperty(GTLF_PROPERTY)));
			data.setRelease(headerParser.getRelease());
			data.setLoad( headerParser.getLoad());
			data.setRunid( headerParser.getRunid());
		} else {
			data.setRelease(failIfNotSet( RELEASE_PROPERTY));
			data.setLoad(failIfNotSet( LOAD_PROPERTY));
			data.setRunid( failIfNotSet( RUNID_PROPERTY));
		}
		data.setUser(System.getProperty(FTP_USER_PROPERTY, DEFAULT_FTP_USER));
		data.setPassword(System.getProperty(FTP_PASS_PROPERTY, DEFAULT_FTP_PASSWORD));
		data.setHost(System.getProperty(FTP_HOST_PROPERTY, DEFAULT_FTP_HOST));
		data.setBasedir(System.getProperty(BASEDIR_PROPERTY, DEFAULT_BASEDIR));

		return data;
	}

	public void upload(Data data) throws Exception {
		logger.debugln(data.toString());

		FtpUploader ftpUploader = new FtpUploader();

		ftpUploader.username  = data.getUser();
		ftpUploader.password  = data.getPassword();
		ftpUploader.host      =       data.getHost();
		ftpUploader.basedir   =    data.getBasedir();
		// StringBuffer appends a null value as the text null, so a missing value gives a path
		// segment named null. With release r1, load l2 and runid x3, the path is r1/l2/x3.
		ftpUploader.targetdir = new StringBuffer()
								.append(data.getRelease())
								.append("/")
								.append(data.getLoad())
								.append("/")
								.append(data.getRunid())
								.toString();
		// FtpUploader compares raw byte lengths against this value.
		ftpUploader.maxFileSize = 500000000; // 500 MB max each file
		// With no source directory, each name is resolved against the working directory or taken
		// as absolute.
		ftpUploader.srcdir = null;
		for( int i=0; i<data.getFileNamesToUpload().length; i++) {
			ftpUploader.files2.add( data.getFileNamesToUpload()[i]);
		}

		// run connects only if at least one named file exists, and it closes the connection in
		// finally.
		ftpUploader.run();
	}

	private static boolean isSet(String sysPropName) {
		return ( System.getProperty(sysPropName) != null );
	}

	/**
	 * Returns the property's value, or throws MissingRequiredPropertyException when it is absent.
	 */
	private static String failIfNotSet(String sysPropName) {
		if (!isSet(sysPropName)) {
			throw new MissingRequiredPropertyException(sysPropName);
		}
		return System.getProperty(sysPropName);
	}
}
