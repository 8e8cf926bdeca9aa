/*
 * Tests WLCustomGTLFValidator and ValidValuesReader on the example log, edited through TestLogs,
 * against the stub valid-values file of one release. validate runs the validator with a report
 * stream that buffers every problem line, so each test can assert on the exact text; a valid log
 * must leave that buffer empty.
 */
package weblogic.qa.frame.gtlf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import weblogic.coconutx.TestLogs;
import weblogic.coconutx.WLCustomGTLFValidator;
import weblogic.coconutx.validator.ValidValuesReader;
import weblogic.qa.frame.gtlf.util.ParamWrapper;

class GTLFValidationTest {

    /**
     * A relative path, so these tests expect the project root as the working directory.
     */
    static final File VALID_VALUES = new File("stubs/valid-values/Acadia-gtlf-valid-values.xml");

    @TempDir
    Path dir;

    /**
     * JUnit creates a new instance for each test, so this buffer starts empty every time; only a
     * test that validates twice needs to reset it.
     */
    ByteArrayOutputStream report = new ByteArrayOutputStream();

    boolean validate(File log, File... validValues) throws Exception {
        return WLCustomGTLFValidator.validate(log, validValues, new PrintStream(report, true));
    }

    @Test
    void validLogPassesWithEmptyReport() throws Exception {
        // the second result inherits hierarchylevel, hierarchyvalue and the compulsory
        // os, javav and bitrange from the header
        assertTrue(validate(TestLogs.write(dir, "log.xml"), VALID_VALUES));
        assertEquals("", report.toString());
    }

    @Test
    void everyMistakeIsReported() throws Exception {
        // Each pair removes or rewrites one line. Dropping bitrange from the header leaves it
        // missing in both results, which inherit header params. A blank testunit counts as missing
        // after trim, and the other edits give a bad option, an unknown name and an impossible
        // date.
        File log = TestLogs.write(dir, "log.xml",
            "<param name=\"bitrange\" value=\"32\"/>", "",
            "<param name=\"testunit\" value=\"jms.basic\"/>",
                "<param name=\"testunit\" value=\" \"/><param name=\"os\" value=\"Windows2000\"/>",
            "<param name=\"duration\" value=\"12\"/>",
                "<param name=\"durration\" value=\"12\"/><param name=\"startdate\" value=\"2006-13-45 17:33:37\"/>");
        assertFalse(validate(log, VALID_VALUES));
        String text = report.toString();
        for (String mistake : new String[] {"\"testunit\" with value \" \" is required",
                "\"os\" with value \"Windows2000\" is not one of",
                "\"durration\" with value \"12\" is not a valid param name",
                "\"startdate\" with value \"2006-13-45 17:33:37\" does not match",
                "test-result 1: param \"bitrange\" with value \"null\" is required",
                "test-result 2: param \"bitrange\" with value \"null\" is required"}) {
            assertTrue(text.contains(mistake), mistake + " in " + text);
        }
    }

    @Test
    void compulsoryHeaderParamIsRequiredInTheHeader() throws Exception {
        File log = TestLogs.write(dir, "log.xml", "<param name=\"config\" value=\"single server\"/>", "");
        assertFalse(validate(log, VALID_VALUES));
        // The whole report must be this single line: removing config fails only the header, and
        // nothing is reported for the results.
        assertEquals("header: param \"config\" with value \"null\" is required", report.toString().trim());
    }

    @Test
    void malformedXmlFailsWithTheParsersMessage() throws Exception {
        // Removing the closing root tag makes the file unparseable; the validator is expected to
        // report this rather than throw.
        File log = TestLogs.write(dir, "log.xml", "</test-log>", "");
        assertFalse(validate(log, VALID_VALUES));
        assertTrue(report.toString().startsWith("XML parsing of GTLF file failed:"));
        assertTrue(report.toString().contains("XML document structures must start and end"));
    }

    @Test
    void readsParamsInsideLogentryAndBothCompulsoryLists() throws Exception {
        ValidValuesReader reader = new ValidValuesReader();
        reader.loadValidParams(new FileInputStream(VALID_VALUES));
        Map header = reader.getValidHeaderParamsMap();
        Map result = reader.getValidResultParamsMap();
        // The 17 header params and the 7 options for os come from the stub file, so editing that
        // file changes these numbers.
        assertEquals(17, header.size());
        // The same name can be required in one list and optional in the other: type is compulsory
        // only in the header, os only in results.
        assertTrue(((ParamWrapper)header.get("type")).required);
        assertFalse(((ParamWrapper)result.get("type")).required);
        assertTrue(((ParamWrapper)result.get("os")).required);
        assertFalse(((ParamWrapper)header.get("os")).required);
        assertEquals(7, ((ParamWrapper)header.get("os")).legalValues.size());
        assertEquals("yyyy-MM-dd HH:mm:ss", ((ParamWrapper)header.get("startdate")).format);
    }

    @Test
    void environmentFileAddsItsParams() throws Exception {
        File envFile = Files.writeString(dir.resolve("env.xml"), "<valid-values><param name=\"envfamily2\">"
            + "<option value=\"linux-x86\"/></param></valid-values>").toFile();
        // envfamily2 is added to the first result; the release file alone doesn't know it, so the
        // first run fails and the run with the environment file passes.
        File log = TestLogs.write(dir, "log.xml", "<test-result>",
            "<param name=\"envfamily2\" value=\"linux-x86\"/><test-result>");
        assertFalse(validate(log, VALID_VALUES));
        // Cleared so that the second run's report, shown if it fails, holds only its own lines.
        report.reset();
        assertTrue(validate(log, VALID_VALUES, envFile), report.toString());
    }
}
