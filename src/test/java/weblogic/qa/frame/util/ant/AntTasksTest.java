package weblogic.qa.frame.util.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ResultsServer;
import standin.StandIns;
import weblogic.coconutx.TestLogs;

/** The targets of example/build.xml, run through Ant's engine. */
class AntTasksTest {

    /**
     * Static, so one folder serves as the root of every server for the whole class, and every
     * test's uploads land in the same tree.
     */
    @TempDir
    static Path files;

    /**
     * Instance field, so each test gets a fresh folder for its own logs.
     */
    @TempDir
    Path local;

    static HttpServer results;
    static FtpServer ftp;
    static SshServer sftp;

    @BeforeAll
    static void start() throws Exception {
        results = ResultsServer.start(8080, files.toFile(), StandIns.VALID_VALUES_FOLDER);
        ftp = StandIns.startFtp(21, files.toFile());
        sftp = StandIns.startSftp(22, files.toFile());
        System.setProperty("testmgr.ftphost", "localhost");
    }

    @AfterAll
    static void stop() throws Exception {
        results.stop(0);
        ftp.stop();
        sftp.stop(true);
        // the properties that the example's tasks set
        for (String name : new String[] {"testmgr.ftphost", "testmgr.validate", "testmgr.validate.host",
                "testmgr.uploadURL", "notify", "testmgr.basedir", "testmgr.associated-gtlf", "testmgr.pass"}) {
            System.clearProperty(name);
        }
    }

    /**
     * The values are set as user properties before the build file is parsed, so a property element
     * in build.xml cannot override gtlf or logs. The build file path is relative, so the tests
     * must run from the project root.
     */
    void runExample(String target, File gtlf) {
        Project project = new Project();
        project.init();
        project.setUserProperty("gtlf", gtlf.getPath());
        project.setUserProperty("logs", local.toString());
        ProjectHelper.configureProject(project, new File("example/build.xml"));
        project.executeTarget(target);
    }

    @Test
    void gtlfFileLandsInItsFolderOverSftp() throws Exception {
        runExample("upload-gtlf", TestLogs.write(local, "log.xml"));
        String landed = Files.readString(files.resolve(TestLogs.RUN_FOLDER).resolve("log.xml"));
        assertTrue(landed.contains("::BEGINUSERLIST::\ndev@mail.example::ENDUSERLIST::"), landed);
    }

    @Test
    void logFilesLandInReleaseLoadRunidOverFtp() throws Exception {
        Files.writeString(local.resolve("server.log"), "server");
        runExample("upload-logs", TestLogs.write(local, "log.xml"));
        assertEquals("server", Files.readString(files.resolve(TestLogs.RUN_FOLDER).resolve("server.log")));
    }

    /**
     * The task is built without an Ant project. The validate host and base directory therefore go
     * in as system properties, and only the GTLF file is set on the task.
     */
    @Test
    void leftOutAttributesLeaveTheUploadersOwnSettings() throws Exception {
        System.setProperty("testmgr.validate.host", "localhost");
        System.setProperty("testmgr.basedir", "/");
        SapphireGTLFUploaderTask task = new SapphireGTLFUploaderTask();
        task.setGtlfFile(TestLogs.write(local, "plain.xml"));
        task.execute();
        assertTrue(Files.exists(files.resolve(TestLogs.RUN_FOLDER).resolve("plain.xml")));
    }

    @Test
    void aMissingGtlfFileFailsBothTargets() {
        File missing = local.resolve("missing.xml").toFile();
        for (String target : new String[] {"upload-gtlf", "upload-logs"}) {
            // Both targets must fail before any upload, with the same message naming the absolute
            // path.
            BuildException e = assertThrows(BuildException.class, () -> runExample(target, missing));
            assertEquals("Cannot find GTLF File: " + missing.getAbsolutePath(), e.getMessage());
        }
    }
}
