package weblogic.coconutx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ResultsServer;
import standin.StandIns;

/** The FTP uploads, against an FTP server over the files folder. */
class FtpUploadTest {

    /**
     * Static so that the one FTP server started in start serves it for every test; each test's own
     * inputs go in local instead.
     */
    @TempDir
    static Path files;

    @TempDir
    Path local;

    static FtpServer ftp;

    @BeforeAll
    static void start() throws Exception {
        // The tests that pass no -port rely on the server being on 21; the other-port case starts
        // its own server.
        ftp = StandIns.startFtp(21, files.toFile());
    }

    @AfterAll
    static void stop() {
        ftp.stop();
    }

    @AfterEach
    void clearProperties() {
        // Every property any test here sets, including testmgr.pass, which only the login-failure
        // case uses.
        for (String name : new String[] {"testmgr.load", "testmgr.release", "testmgr.runid",
                "testmgr.ftphost", "testmgr.basedir", "testmgr.associated-gtlf", "testmgr.pass"}) {
            System.clearProperty(name);
        }
    }

    File localFile(String name, int size) throws Exception {
        // The content is all zero bytes, so only the size matters: the oversize test sits at 1000
        // and 1001 bytes around the limit.
        return Files.write(local.resolve(name), new byte[size]).toFile();
    }

    void assertLanded(File file, String folder) throws Exception {
        // Files.mismatch returns -1 only for identical contents, and it throws when the remote
        // file is absent, so both arrival and integrity are checked.
        assertTrue(Files.mismatch(file.toPath(), files.resolve(folder).resolve(file.getName())) == -1,
            file.getName() + " in " + folder);
    }

    @Test
    void ftpUploaderSkipsOversizeAndMissingFilesAndUploadsTheRest() throws Exception {
        File small = localFile("small.log", 1000);
        File big = localFile("big.log", 1001);
        // The test expects big.log (1001 bytes) to be refused under -maxfilesizekb 1 and small.log
        // (exactly 1000) to pass, so the limit is taken as 1000 bytes. missing.log is listed first
        // to show that an absent file does not stop the later ones.
        FtpUploader.extractFromCmdLine(new String[] {"-host", "localhost", "-username", "ftpuser",
            "-password", "CHANGE_ME", "-targetdir", "r1/l2/7", "-srcdir", local.toString(),
            "-maxfilesizekb", "1", "-file", "missing.log", "-file", "big.log", "-file", "small.log"}).run();
        assertLanded(small, "r1/l2/7");
        assertFalse(new File(files.toFile(), "r1/l2/7/" + big.getName()).exists());
    }

    @Test
    void ftpUploaderReportsASrcdirThatIsNoFolder() {
        Exception e = assertThrows(Exception.class, () -> FtpUploader.extractFromCmdLine(new String[] {
            "-host", "localhost", "-srcdir", local.resolve("none").toString()}).run());
        // The message is matched exactly, so rewording it in the uploader breaks this test.
        assertEquals("The srcdir file must be a directory", e.getMessage());
    }

    @Test
    void ftpUploaderReachesAServerOnAnotherPort() throws Exception {
        Path otherFiles = Files.createDirectories(local.resolve("other"));
        // A second server on 2121 with its own folder, so the file can only arrive there if -port
        // is honoured.
        FtpServer other = StandIns.startFtp(2121, otherFiles.toFile());
        try {
            File file = localFile("a.log", 10);
            FtpUploader.extractFromCmdLine(new String[] {"-host", "localhost", "-port", "2121",
                "-username", "ftpuser", "-password", "CHANGE_ME", "-file", file.getPath()}).run();
            assertTrue(Files.exists(otherFiles.resolve("a.log")));
        } finally {
            // Stopped in finally so that a failed assertion does not leave port 2121 bound for
            // later tests.
            other.stop();
        }
    }

    @Test
    void wlCustomFtpUploaderUploadsIntoReleaseLoadRunid() throws Exception {
        File file = localFile("xdriver.log", 100);
        System.setProperty("testmgr.load", "10");
        System.setProperty("testmgr.release", "Acadia");
        System.setProperty("testmgr.runid", "run1");
        System.setProperty("testmgr.ftphost", "localhost");
        System.setProperty("testmgr.basedir", "/");
        // Release, load and runid nest as folders under basedir /, so the file is expected in
        // Acadia/10/run1.
        WLCustomFtpUploader.run(new String[] {file.getPath()});
        assertLanded(file, "Acadia/10/run1");

        // A wrong testmgr.pass must surface as an IOException carrying the server's 530 reply to
        // the failed login.
        System.setProperty("testmgr.pass", "wrong");
        IOException e = assertThrows(IOException.class, () -> WLCustomFtpUploader.run(new String[] {file.getPath()}));
        assertTrue(e.getMessage().startsWith("login as ftpuser: 530"), e.getMessage());
    }

    @Test
    void sapphireLogFileUploaderTakesTheFolderFromTheAssociatedLog() throws Exception {
        File file = localFile("server.log", 100);
        // Only the associated log and the host are set, so release, load and runid must come from
        // that log's params, hence TestLogs.RUN_FOLDER.
        System.setProperty("testmgr.associated-gtlf", TestLogs.write(local, "log.xml").getPath());
        System.setProperty("testmgr.ftphost", "localhost");
        SapphireLogFileUploader.main(new String[] {file.getPath()});
        assertLanded(file, TestLogs.RUN_FOLDER);
    }

    @Test
    void sapphireLogFileUploaderNeedsEachProperty() {
        System.setProperty("testmgr.load", "10");
        System.setProperty("testmgr.release", "Acadia");
        RuntimeException e = assertThrows(RuntimeException.class,
            () -> SapphireLogFileUploader.main(new String[] {"server.log"}));
        // load and release are set but runid is not, so the expected message names runid, the only
        // one of the three left unset.
        assertEquals("-Dtestmgr.runid needs to be set", e.getMessage());
    }

    @Test
    void wlGtlfUploaderUploadsByFtpAndImports() throws Exception {
        Files.createDirectories(files.resolve("incoming"));
        HttpServer results = ResultsServer.start(8080, files.toFile(), StandIns.VALID_VALUES_FOLDER);
        try {
            File log = TestLogs.write(local, "log.xml");
            WLGTLFUploader uploader = new WLGTLFUploader();
            // The fields are set directly rather than through properties; with isLocal false the
            // log is expected to travel by FTP into incoming, as assertLanded checks.
            uploader.isLocal = false;
            uploader.host = "localhost";
            uploader.username = "ftpuser";
            uploader.password = "CHANGE_ME";
            uploader.basedir = "incoming";
            uploader.targetdirwithgtlf = "incoming";
            uploader.importURL = "http://localhost:8080/uploader/importGTLF.jsp";
            uploader.run(log.getPath());
            assertLanded(log, "incoming");
        } finally {
            results.stop(0);
        }
    }
}
