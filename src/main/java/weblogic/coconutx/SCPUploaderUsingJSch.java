/*
 * Uploads one or more local files over SFTP using JSch with password authentication. A caller sets
 * the connection and path properties, then calls sftpFile for localFileName or sftpFiles for the
 * names added to localFileNames. Each call opens a fresh session and channel in init, copies
 * through copyFile, and disconnects in close from a finally block. For every file, copyFile
 * returns to the remote home directory, enters baseRemoteDir and then each segment of
 * targetRemoteDir, creating missing segments, before writing the file under its bare name.
 */
package weblogic.coconutx;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Uploads files via SFTP.
 */
public class SCPUploaderUsingJSch {
    
    /**
     * Created by init on each upload call and released by close, so nothing carries over between
     * calls.
     */
    private JSch           jsch    = null;
    private Session        session = null;
    private ChannelSftp channel = null;
    
    /**
     * Applied to both the session connect and the channel connect.
     */
    private static final int CONNECTION_TIMEOUT = 10*1000; // in ms
    
    // Properties
    private String       username = "";
    private String       hostname = "";
    private String       password = "";
    private String  localFileName = "";
    private List   localFileNames = new ArrayList();
    private String      remoteDir = "";
    private int              port = 22;
    private boolean         trust = false;
    private String    baseRemoteDir = "";
    private String  targetRemoteDir = "";
    private String     fileSeparator = System.getProperty("file.separator", "/");

    public String getUsername() {
        return this.username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getHostname() {
        return this.hostname;
    }
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    
    public String getPassword() {
        return this.password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocalFileName() {
        return this.localFileName;
    }
    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getRemoteDir() {
        return this.remoteDir;
    }
    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public String getBaseRemoteDir() {
        return this.baseRemoteDir;
    }
    public void setBaseRemoteDir(String baseRemoteDir) {
        this.baseRemoteDir = baseRemoteDir;
    }

    public String getTargetRemoteDir() {
        return this.targetRemoteDir;
    }
    public void setTargetRemoteDir(String targetRemoteDir) {
        this.targetRemoteDir = targetRemoteDir;
    }

    public int getPort() {
        return this.port;
    }
    public void setPort(int port) {
        this.port = port;
    }


    public boolean isTrust(){
        return this.trust;
    }
    public void setTrust(boolean trust) {
        this.trust = trust;
    }

    public void addToLocalFileNames(String fName) {
        this.localFileNames.add (fName);
    }

    public void removeFromLocalFileNames(String fName) {
        this.localFileNames.remove (fName);
    }

    private void init() throws JSchException {
        jsch = new JSch();
        
        session = jsch.getSession(username, hostname, port);
        session.setPassword(password);
        // With trust set, JSch accepts host keys it does not already know instead of refusing the
        // connection.
        if (trust)
            session.setConfig("StrictHostKeyChecking", "no");

	// we only want password authentication
	session.setConfig("PreferredAuthentications", "password");
        
        // The session must be connected before openChannel can open the sftp channel.
        session.connect(CONNECTION_TIMEOUT);
        
        channel = (ChannelSftp)session.openChannel("sftp");


        System.out.println ("Connecting to " + hostname + "...");
        channel.connect(CONNECTION_TIMEOUT);
        System.out.println("Initialized channel and session successfully.");
    }

    private void close() {
        // Each object is checked before it is disconnected, so close also works when init failed
        // partway and left one of them null or unconnected.
        if (channel != null && channel.isConnected())
            channel.disconnect();
        if (session != null && session.isConnected())
            session.disconnect();
        System.out.println("Disconnected channel and session successfully.");
    }

    private void copyFile (String fName) throws Exception {
        File localFile = new File (fName);
        if (localFile.exists() && localFile.isFile()) {
            String fileName = localFile.getName();
            
            // change dir, from the home directory for every file
            channel.cd(channel.getHome());
            if (baseRemoteDir != null && !(baseRemoteDir.trim().equals(".")) && ! baseRemoteDir.trim().equals(""))
                channel.cd(baseRemoteDir);

            if (targetRemoteDir != null && !(targetRemoteDir.trim().equals(".")) && ! targetRemoteDir.trim().equals("")) {
                // Splitting on "/" drops the leading slash, so "/t3/t4" becomes t3 and then t4
                // below the base directory rather than an absolute path.
                StringTokenizer stz = new StringTokenizer(targetRemoteDir.trim(), "/");
                while(stz.hasMoreTokens()) {
                    String dir = stz.nextToken();
                    if (dir.length() == 0)
                        continue;

                    // A failed cd is taken to mean a missing directory. If mkdir or the second cd
                    // also fails, the exception leaves copyFile and ends the whole upload call.
                    try {
                        channel.cd(dir);
                        System.out.println ("Moved into remote directory '" + dir + "'");
                    }
                    catch (Exception e) {
                        // make dir
                        channel.mkdir(dir);
                        channel.cd(dir);

                        System.out.println ("Created remote directory '" + dir + "' and moved into it");
                    }
                }
            }

            FileInputStream in = new FileInputStream (localFile);
            try {
                // The remote name is the local file's bare name, written into the directory just
                // entered.
                channel.put(in, fileName);
            } finally {
                // Closed in finally so the local file handle is released even if put throws.
                in.close();
            }
            System.out.println ("Remote copy of file '" + fileName + "' was successful");
        }
        else {
            // A missing local file is only reported; the session stays open and later files are
            // still sent.
            System.out.println ("Could not copy the file '" + fName + "' as it does not exist.");
        }
    }

    public void sftpFile() throws Exception {
        try {
            init();
            copyFile (localFileName);
        } finally {
            close();
        }
    }

    /**
     * All files share one session. The remote directory changes are repeated per file, starting
     * from the home directory.
     */
    public void sftpFiles() throws Exception {
        try {
            init();
            int fileCount = this.localFileNames.size();
            for (int i=0; i<fileCount; i++) {
                // A failure on any file stops the loop, and close still runs in finally.
                copyFile ((String)localFileNames.get(i));
            }
        } finally {
            close();
        }
    }

    /**
     * Returns the stack trace of an exception as a string.
     *
     * @param e The Exception We want Its Trace
     *
     * @return The Stack Trace of the Exception as a String
     */
    public String getStackTrace (Throwable e) {
        StringWriter stringWriter = new StringWriter();
        // printStackTrace writes the full trace, including causes, into the StringWriter.
        e.printStackTrace(new PrintWriter(stringWriter));

        return stringWriter.toString();
    }

    public String getProperPath (String path) {
        return (new File(path).getAbsolutePath());
    }

    public String getFileProperties (String filePath) {
        try {
            File f = new File (filePath);
            // File.length returns 0 for a missing file, so such a path gives "0. File does not
            // exist".
            return f.length() + ". File " + (f.exists() ?
                    "exists" : "does not exist");
        }
        catch (Exception e) {
            return e.toString();
        }
    }

    
    public static void main(String[] args) {

        SCPUploaderUsingJSch uploader = new SCPUploaderUsingJSch();
      try {
        uploader.setHostname("sftp-test.example");
        uploader.setUsername("uploaduser");
        uploader.setPassword("<password>");
        uploader.setLocalFileName("gtlf.xml");
        uploader.setTrust(true);

         uploader.setBaseRemoteDir ("/tmp/test");
         uploader.setTargetRemoteDir("/t3/t4");
        
        uploader.sftpFile();

        uploader.setLocalFileName("non-existent.xml");
        // This call opens its own session even though the file is missing, and it only prints a
        // message.
        uploader.sftpFile();
        
        System.out.println ("Upload completed.");

        uploader.setTargetRemoteDir("/t5");
        // localFileNames is separate from localFileName, so sftpFiles sends only the three names
        // added here, into t5 below the base directory.
        uploader.addToLocalFileNames("gtlf.xml");
        uploader.addToLocalFileNames("non-existent.xml");
        uploader.addToLocalFileNames("scp-gtlf-upload.xml");
        uploader.sftpFiles();
        System.out.println ("Uploads completed.");
      }
      catch (Exception e) {
        System.out.println("Exception in SCPUploaderUsingJSch : \n" + uploader.getStackTrace(e));
      }
    }
}
