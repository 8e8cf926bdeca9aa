/*
 * Copies a GTLF log to its destination and then asks a remote servlet to import it. main fills the
 * public fields from testmgr.* system properties and calls run with the first argument. run
 * uploads and then imports, unless that argument is "--". The upload either copies the file into
 * targetdirwithgtlf or sends it with FtpUploader using the host, credentials and basedir fields.
 * The import sends a GET with dir and file query parameters and logs the servlet's reply. Both
 * steps read the fields directly, so the fields must be set before run.
 */
package weblogic.coconutx;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * This is used to upload an old GTLF log via ftp
 * and connect to a servlet for import of GTLF.
 */
public class WLGTLFUploader {

    /**
     * Line separator used to put the import status on its own line in the log.
     */
    private static String lsep = System.getProperty("line.separator");

    private static String HELP_MESSAGE = "No help available";

    /**
     * Base servlet URL; importGTLF appends the dir and file query string to it.
     */
    public String importURL = "";
    /**
     * Used both as the local copy destination and as the dir parameter sent to the import servlet.
     */
    public String targetdirwithgtlf = "";
    /**
     * True copies the file on the local file system; false sends it with FTP using the connection
     * fields below.
     */
    public boolean isLocal = true;
    public String host = null;
    public String username = null;
    public String password = null;
    public String basedir = null;
    public String targetdir = null;
    public String srcdir = null;
    /**
     * In run this flag only produces a log message; no validation is performed.
     */
    public boolean validate = false;

    /**
     * Run the GTLF uploader.
     * The following system properties must be set:
     * testmgr.validate=true|false
     * testmgr.importURL=<url to servlet to connect to to import>
     * testmgr.targetdirwithgtlf=<user toucan directory, like convoy_09_Mar_19_10_18_42_513_R960>
     * ... optional
     * testmgr.islocal=true|false
     * ... if above is false, the follow are required:
     * testmgr.host
     * testmgr.username
     * testmgr.password
     * testmgr.basedir
     * testmgr.targetdir
     * testmgr.srcdir
     */
    public static void main(String[] args) {
        // With no argument, main prints the help text and exits with status 0.
        if (args.length < 1) {
            System.out.println(HELP_MESSAGE);
            System.exit(0);
        }

        try {
            WLGTLFUploader upl = new WLGTLFUploader();
            
            // pass along properties for FTP or local-directory based copy
            upl.validate = "true".equals(System.getProperty("testmgr.validate"));
            upl.importURL = System.getProperty("testmgr.importURL");
            upl.targetdirwithgtlf = System.getProperty("testmgr.targetdirwithgtlf");
            // Defaults to true when the property is absent. The comparison is case-sensitive, so
            // "TRUE" or "yes" also select FTP mode.
            upl.isLocal = "true".equals(System.getProperty("testmgr.islocal", "true"));
            // The FTP fields are read only in remote mode; otherwise they stay null.
            if (!upl.isLocal) {
                upl.host = System.getProperty("testmgr.host");
                upl.username = System.getProperty("testmgr.username");
                upl.password = System.getProperty("testmgr.password");
                upl.basedir = System.getProperty("testmgr.basedir");
                upl.targetdir = System.getProperty("testmgr.targetdir");
                upl.srcdir = System.getProperty("testmgr.srcdir");
            }

            upl.run(args[0]);
            // Ends the JVM with status 0 once run returns, even if other threads are still
            // running.
            System.exit(0); // force exit
            
        } catch (Throwable thr) {
            // Any Throwable from reading properties, uploading or importing is logged and turned
            // into exit status -1.
            UploaderUtils.log(thr);
            System.exit(-1);
        }
    }


    public void run(String fName) throws Exception {
        // The argument "--" skips both steps, so nothing is uploaded or imported.
        if (!fName.equals("--")) {
            if (validate) {
                UploaderUtils.log("GTLF validation cannot be done");
            }
            // The upload runs before the import, so an exception during the upload prevents the
            // import request.
            uploadGTLF(fName);
            importGTLF(fName);
        }
    }

    public void uploadGTLF(String gtlfFileName) throws Exception {
        if (isLocal) {
            File f = new File(gtlfFileName);
            // The destination keeps only the source file's name. For example, logs/run1.xml is
            // copied to targetdirwithgtlf/run1.xml.
            File f2 = new File(targetdirwithgtlf, f.getName());
            UploaderUtils.copyFile(f, f2);
        } else {
            // use ftp upload to the proper directory
            UploaderUtils.log("Ftp Upload of GTLF files now starting ...");

            File f = new File(gtlfFileName);
            // Remote mode checks the file before any FTP work starts, so a bad path fails without
            // opening a connection.
            if (!f.exists() || !f.isFile()) {
                throw new Exception("The GTLF file does not exist: " + gtlfFileName);
            }
            FtpUploader ftpUploader = new FtpUploader();
            ftpUploader.username = username;
            ftpUploader.password = password;
            ftpUploader.host = host;
            ftpUploader.basedir = basedir;
            ftpUploader.targetdir = null; // a subdir, leave blank
            ftpUploader.srcdir = null;
            // The path is queued exactly as given on the command line.
            ftpUploader.files2.add(gtlfFileName);
            ftpUploader.run();
        }
    }

    public void importGTLF(String gtlfFileName) throws Exception {
        UploaderUtils.log("GTLF import of uploaded files will now begin, thru importURL ...");
        File f = new File(gtlfFileName);
            
        // The local file must still exist, although only its name is sent to the servlet.
        if (f.exists() && f.isFile()) {
            StringBuffer urlbuf = new StringBuffer();
            // URLEncoder turns '#' into %23 and a space into '+'. For example, dir "run#1" and
            // file "a b.xml" give importURL?dir=run%231&file=a+b.xml.
            urlbuf.append(importURL)
                .append("?")
                .append("dir=")
                .append(URLEncoder.encode(targetdirwithgtlf, "UTF-8"))
                .append("&file=")
                .append(URLEncoder.encode(f.getName(), "UTF-8"));
            String urlstr = urlbuf.toString();
            UploaderUtils.log("Connecting to: " + urlstr);
            // invoke servlet for import
            URL url = new URL(urlstr);
            HttpURLConnection urlconn = (HttpURLConnection)url.openConnection();
            // there is no post data
            urlconn.connect();
            // For an error status of 400 or above, HttpURLConnection throws an IOException here,
            // which reaches main's catch and exits with -1.
            InputStream is = urlconn.getInputStream();
            // The reply is decoded with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            char buffer[] = new char[1024];
            int readCount = 0;
            StringBuffer outbuf = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop; each chunk is appended up to
            // its count.
            while ((readCount=reader.read(buffer)) > 0) {
                outbuf.append(buffer, 0, readCount);
            }
            reader.close();
            isr.close();
            is.close();
            UploaderUtils.log("Done connecting and reading data");
            String status = outbuf.toString();
            // The reply body is only logged and never parsed, so a failure the servlet reports in
            // the body does not change the exit status.
            UploaderUtils.log("IMPORT STATUS" + lsep + status);
        } else {
            throw new Exception("The GTLF file does not exist: " + gtlfFileName);
        }
    }

}
