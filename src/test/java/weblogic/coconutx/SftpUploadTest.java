package weblogic.coconutx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.jcraft.jsch.SftpException;
import com.sun.net.httpserver.HttpServer;

import standin.ResultsServer;
import standin.StandIns;

/** WLCustomGTLFUploader and WLCustomScpUploader over SFTP, and the validation-failure mail. */
class SftpUploadTest {

    @TempDir
    static Path files;

    @TempDir
    Path local;

    static HttpServer results;
    static SshServer sftp;
    static GreenMail smtp;

    @BeforeAll
    static void start() throws Exception {
        // Mailer takes the JVM-wide default session: point it at this machine
        Properties mail = new Properties();
        mail.put("mail.host", "localhost");
        // getDefaultInstance keeps the first properties it is given for the life of the JVM, so
        // this must run before anything else creates the default session.
        Session.getDefaultInstance(mail, null);
        results = ResultsServer.start(8080, files.toFile(), StandIns.VALID_VALUES_FOLDER);
        sftp = StandIns.startSftp(22, files.toFile());
        smtp = StandIns.startSmtp(25);
    }

    @AfterAll
    static void stop() throws Exception {
        results.stop(0);
        sftp.stop(true);
        smtp.stop();
    }

    @AfterEach
    void clearProperties() {
        for (String name : new String[] {"testmgr.validate.host", "testmgr.ftphost", "testmgr.basedir",
                "testmgr.validate", "testmgr.release", "notify", "testmgr.load", "testmgr.runid"}) {
            System.clearProperty(name);
        }
    }

    /**
     * notify is the recipient list; tests that expect no mail pass an empty string.
     */
    void uploadTo(String notify) {
        System.setProperty("testmgr.validate.host", "localhost");
        System.setProperty("testmgr.ftphost", "localhost");
        System.setProperty("testmgr.basedir", "/");
        System.setProperty("notify", notify);
    }

    @Test
    void validLogLandsWithTheUserListAndHostName() throws Exception {
        uploadTo("dev@mail.example");
        File log = TestLogs.write(local, "log.xml");
        WLCustomGTLFUploader.run(new String[] {log.getPath()});
        String landed = Files.readString(files.resolve(TestLogs.RUN_FOLDER).resolve("log.xml"));
        // The landed log keeps its content and gains a trailing XML comment that holds the notify
        // list and the host name between BEGIN and END markers.
        assertTrue(landed.endsWith("</test-log>\n<!-- ADDITIONAL INFO INSERTED BY UPLOADER\n::BEGINUSERLIST::\n"
            + "dev@mail.example::ENDUSERLIST::\n::BEGINHOSTNAME::\nlocalhost::ENDHOSTNAME::\n-->\n"), landed);
    }

    @Test
    void invalidLogIsNotUploadedAndItsReportIsMailed() throws Exception {
        uploadTo("dev@mail.example");
        // Replacing the os value with one outside its options makes validation fail.
        File log = TestLogs.write(local, "bad.xml", "value=\"Linux\"", "value=\"Windows2000\"");
        Exception e = assertThrows(Exception.class, () -> WLCustomGTLFUploader.run(new String[] {log.getPath()}));
        assertEquals("Validation failed.", e.getMessage());
        // Nothing may reach the run folder when validation fails.
        assertFalse(Files.exists(files.resolve(TestLogs.RUN_FOLDER).resolve("bad.xml")));
        // The report is written next to the local log as its name plus .report, and the same text
        // must be the body of the single mail sent to the notify list.
        String report = Files.readString(local.resolve("bad.xml.report"));
        assertTrue(report.contains("\"os\" with value \"Windows2000\" is not one of"), report);

        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertArrayEquals(InternetAddress.parse("dev@mail.example"), mails[0].getAllRecipients());
        assertTrue(((String)mails[0].getContent()).contains(report.trim()));
    }

    @Test
    void aFailedSftpUploadFailsTheRun() throws Exception {
        uploadTo("");
        System.setProperty("testmgr.basedir", "/missing");
        File log = TestLogs.write(local, "log.xml");
        // A basedir that doesn't exist on the server must fail the run with the SFTP error.
        assertThrows(SftpException.class, () -> WLCustomGTLFUploader.run(new String[] {log.getPath()}));
    }

    @Test
    void withoutValidationTheResultsServerIsNotAsked() throws Exception {
        uploadTo("");
        System.setProperty("testmgr.validate", "false");
        System.setProperty("testmgr.release", "NoValidValues");
        File log = TestLogs.write(local, "unchecked.xml");
        WLCustomGTLFUploader.run(new String[] {log.getPath()});
        assertTrue(Files.exists(files.resolve(TestLogs.RUN_FOLDER).resolve("unchecked.xml")));
    }

    @Test
    void wlCustomScpUploaderPutsFilesIntoReleaseLoadRunid() throws Exception {
        System.setProperty("testmgr.load", "10");
        System.setProperty("testmgr.release", "Acadia");
        System.setProperty("testmgr.runid", "run2");
        System.setProperty("testmgr.ftphost", "localhost");
        System.setProperty("testmgr.basedir", "/");
        File a = Files.writeString(local.resolve("a.log"), "first").toFile();
        File b = Files.writeString(local.resolve("b.debug"), "second").toFile();
        // A missing file sits between the two real ones, and both real files must still arrive.
        WLCustomScpUploader.run(new String[] {a.getPath(), local.resolve("missing.log").toString(), b.getPath()});
        assertEquals("first", Files.readString(files.resolve("Acadia/10/run2/a.log")));
        assertEquals("second", Files.readString(files.resolve("Acadia/10/run2/b.debug")));

        // without a basedir, too, every file goes into the same folder
        System.setProperty("testmgr.runid", "run3");
        // basedir "." is relative to the SFTP root, which here is the files folder, so the same
        // release/load/runid layout results.
        System.setProperty("testmgr.basedir", ".");
        WLCustomScpUploader.run(new String[] {a.getPath(), b.getPath()});
        assertEquals("second", Files.readString(files.resolve("Acadia/10/run3/b.debug")));
    }
}
