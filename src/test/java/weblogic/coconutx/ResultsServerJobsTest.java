package weblogic.coconutx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ResultsServer;
import standin.StandIns;
import weblogic.coconutx.validator.refresh;

/** refresh and WLGTLFUploader's import against the results-server stand-in. */
class ResultsServerJobsTest {

    @TempDir
    static Path files;

    static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        server = ResultsServer.start(8080, files.toFile(), StandIns.VALID_VALUES_FOLDER);
        System.setProperty("testmgr.validate.host", "localhost");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        System.clearProperty("testmgr.validate.host");
    }

    static final PrintStream STDOUT = System.out;

    @AfterEach
    void restoreOut() {
        System.setOut(STDOUT);
    }

    @Test
    void refreshWritesTheValidValuesFileOfTheRelease() throws Exception {
        File written = files.resolve("vv.xml").toFile();
        refresh.main(new String[] {"Acadia", written.getPath()});
        String served = Files.readString(new File(StandIns.VALID_VALUES_FOLDER, "Acadia-gtlf-valid-values.xml").toPath());
        assertEquals(served.trim(), Files.readString(written.toPath()));
    }

    @Test
    void refreshOfAnUnknownReleaseReportsThe404() {
        ConnectException e = assertThrows(ConnectException.class,
            () -> refresh.main(new String[] {"Unknown", files.resolve("none.xml").toString()}));
        assertTrue(e.getMessage().startsWith("404 Not found: /gtlfValidValues/Unknown-gtlf-valid-values.xml"));
    }

    @Test
    void localUploadCopiesTheLogAndPrintsTheImportStatus() throws Exception {
        Path target = Files.createDirectories(files.resolve("imports"));
        File log = TestLogs.write(files, "log.xml");
        WLGTLFUploader uploader = new WLGTLFUploader();
        uploader.importURL = "http://localhost:8080/uploader/importGTLF.jsp";
        uploader.targetdirwithgtlf = target.toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        uploader.run(log.getPath());
        assertEquals(log.length(), Files.size(target.resolve("log.xml")));
        assertTrue(out.toString().contains("IMPORT STATUS" + System.lineSeparator()
            + "Imported log.xml (" + log.length() + " bytes)"), out.toString());
    }
}
