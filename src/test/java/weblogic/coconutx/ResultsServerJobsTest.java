package weblogic.coconutx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ResultsServer;
import standin.StandIns;
import weblogic.coconutx.validator.refresh;

/** refresh, WLGTLFValidValuesGen's login and the imports against the results-server stand-in. */
class ResultsServerJobsTest {

    @TempDir
    static Path files;

    static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        server = ResultsServer.start(8080, files.toFile(), StandIns.VALID_VALUES_FOLDER);
        // Cleared again in stop, because system properties outlive the test class.
        System.setProperty("testmgr.validate.host", "localhost");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        System.clearProperty("testmgr.validate.host");
    }

    @Test
    void refreshWritesTheValidValuesFileOfTheRelease() throws Exception {
        File written = files.resolve("vv.xml").toFile();
        refresh.main(new String[] {"Acadia", written.getPath()});
        String served = Files.readString(new File(StandIns.VALID_VALUES_FOLDER, "Acadia-gtlf-valid-values.xml").toPath());
        // The written file must equal the served one with surrounding whitespace trimmed.
        assertEquals(served.trim(), Files.readString(written.toPath()));
    }

    @Test
    void refreshOfAnUnknownReleaseReportsThe404() {
        ConnectException e = assertThrows(ConnectException.class,
            () -> refresh.main(new String[] {"Unknown", files.resolve("none.xml").toString()}));
        // A 404 must surface as a ConnectException starting with the status and the requested
        // path, which shows the URL is built from the release name plus -gtlf-valid-values.xml.
        assertTrue(e.getMessage().startsWith("404 Not found: /gtlfValidValues/Unknown-gtlf-valid-values.xml"));
    }

    @Test
    void validValuesGenPostsTheLoginFormEncoded() throws Exception {
        List<String> forms = new ArrayList<String>();
        ResultsServer results = new ResultsServer(files.toFile(), StandIns.VALID_VALUES_FOLDER);
        // A second server on 8081 records each POST body and then passes the exchange to the same
        // ResultsServer handler, so the job's download still succeeds while its login form is
        // captured.
        HttpServer login = HttpServer.create(new InetSocketAddress(8081), 0);
        login.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                forms.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            }
            results.handle(exchange);
        });
        login.start();
        // The password holds &, +, %, a space and a non-ASCII letter, and each of these corrupts
        // the form unless it is URL-encoded as UTF-8.
        String[] settings = {"testmgr.validate.port", "8081", "testmgr.validate.url", "/gtlfValidValues/",
            "username", "u", "password", "p&ss+w%rd \u00e9", "release", "Acadia"};
        try {
            for (int i = 0; i < settings.length; i += 2) {
                System.setProperty(settings[i], settings[i + 1]);
            }
            WLGTLFValidValuesGen.run(files.resolve("vv-login.xml").toString());
        } finally {
            login.stop(0);
            // Cleared in finally so that the login settings, above all the port, don't reach other
            // tests.
            for (int i = 0; i < settings.length; i += 2) {
                System.clearProperty(settings[i]);
            }
        }
        Map<String, String> form = new HashMap<String, String>();
        // The first POST body is decoded pair by pair; the whole map is compared, so no field
        // other than j_username and j_password may be sent, and decoding must give back the exact
        // values.
        for (String pair : forms.get(0).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        assertEquals(Map.of("j_username", "u", "j_password", "p&ss+w%rd \u00e9"), form);
    }

    @Test
    void localUploadCopiesTheLogAndPrintsTheImportStatus() throws Exception {
        Path target = Files.createDirectories(files.resolve("imports"));
        File log = TestLogs.write(files, "log.xml");
        // started as the README starts it, without -Dtestmgr.islocal
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Dtestmgr.targetdirwithgtlf=" + target, "-Dtestmgr.importURL=http://localhost:8080/uploader/importGTLF.jsp",
            "@java.args", "weblogic.coconutx.WLGTLFUploader", log.getPath()).redirectErrorStream(true).start();
        // Stderr is merged into stdout and the output is read fully before waitFor, so the child
        // can't block on a full pipe and a failure message shows everything the child printed.
        String out = new String(java.getInputStream().readAllBytes());
        assertEquals(0, java.waitFor(), out);
        // The copy in the target folder must have the log's full length.
        assertEquals(log.length(), Files.size(target.resolve("log.xml")));
        // The status heading and the imported file's name and byte count are expected on
        // consecutive lines.
        assertTrue(out.contains("IMPORT STATUS" + System.lineSeparator()
            + "Imported log.xml (" + log.length() + " bytes)"), out);

        // into the log's own folder: the log stays whole
        WLGTLFUploader uploader = new WLGTLFUploader();
        uploader.importURL = "http://localhost:8080/uploader/importGTLF.jsp";
        // The log is uploaded again, this time into the folder it already sits in; the length
        // check afterwards shows the log was not truncated by the copy.
        uploader.targetdirwithgtlf = files.toString();
        uploader.run(log.getPath());
        assertEquals(Files.size(target.resolve("log.xml")), log.length());
    }

    @Test
    void aFailedImportFailsTheCustomUploadersImport() throws Exception {
        File log = TestLogs.write(files, "log.xml");
        // With "missing" as the last argument, the import must throw FileNotFoundException rather
        // than pass the failure over.
        assertThrows(FileNotFoundException.class, () -> WLCustomGTLFUploader.importGTLF(log.getPath(),
            "http://localhost:8080/uploader/importGTLF.jsp", "missing"));
    }
}
