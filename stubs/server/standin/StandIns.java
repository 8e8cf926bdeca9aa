/*
 * Stand-in launcher: starts, on this machine, the servers that the programs talk to, and leaves
 * them running. Usage: StandIns <files-folder> [http-port]
 *  - the results-server stand-in (ResultsServer) on the http port, 8080 by default, serving the
 *    valid-values files in stubs/valid-values;
 *  - an FTP server (Apache FtpServer) on port 21 and an SFTP server (Apache MINA SSHD) on port 22,
 *    both over the files folder, taking the logins that the programs use;
 *  - an SMTP server (GreenMail) on port 25, which shows each message it receives.
 * The tests start the same servers in-process through the static methods.
 */
package standin;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class StandIns {

    public static final File VALID_VALUES_FOLDER = new File("stubs/valid-values");

    /** The FTP logins of the programs: WLCustomFtpUploader's, and anonymous (no password). */
    private static final String[][] FTP_ACCOUNTS = {
        {"ftpuser", "CHANGE_ME"},
        {"anonymous", null},
    };

    /** The SFTP logins of WLCustomGTLFUploader, WLCustomScpUploader and SCPUploaderUsingJSch. */
    private static final Map<String, String> SFTP_ACCOUNTS = new HashMap<String, String>();
    static {
        SFTP_ACCOUNTS.put("<FTP_USER>", "<FTP_PASSWORD>");
        SFTP_ACCOUNTS.put("uploader", "<password>");
        SFTP_ACCOUNTS.put("uploaduser", "<password>");
    }

    public static FtpServer startFtp(int port, File filesFolder) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String[] account : FTP_ACCOUNTS) {
            BaseUser user = new BaseUser();
            user.setName(account[0]);
            user.setPassword(account[1]);
            user.setHomeDirectory(filesFolder.getAbsolutePath());
            user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
            users.save(user);
        }
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    public static SshServer startSftp(int port, File filesFolder) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator(
            (user, password, session) -> password.equals(SFTP_ACCOUNTS.get(user)));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(filesFolder.getAbsoluteFile().toPath()));
        server.start();
        return server;
    }

    public static GreenMail startSmtp(int port) {
        GreenMail greenMail = new GreenMail(new ServerSetup(port, null, ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        return greenMail;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: StandIns <files-folder> [http-port]");
            return;
        }
        File filesFolder = new File(args[0]);
        filesFolder.mkdirs();
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;

        ResultsServer.start(httpPort, filesFolder, VALID_VALUES_FOLDER);
        System.out.println("Results server on port " + httpPort + ", valid-values files in " + VALID_VALUES_FOLDER);
        startFtp(21, filesFolder);
        System.out.println("FTP server on port 21 over " + filesFolder);
        startSftp(22, filesFolder);
        System.out.println("SFTP server on port 22 over " + filesFolder);
        GreenMail greenMail = startSmtp(25);
        System.out.println("SMTP server on port 25");

        int shown = 0;
        while (true) {
            if (greenMail.waitForIncomingEmail(60000, shown + 1)) {
                MimeMessage[] messages = greenMail.getReceivedMessages();
                for (; shown < messages.length; shown++) {
                    System.out.println("Mail to " + InternetAddress.toString(messages[shown].getAllRecipients())
                        + ": " + messages[shown].getSubject());
                }
            }
        }
    }
}
