package weblogic.coconutx;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes test logs: the GTLF example of the design, with some of its text replaced. */
public class TestLogs {

    /** replacements: pairs of text to find and text to put in its place */
    public static File write(Path dir, String name, String... replacements) throws Exception {
        String log;
        // Read from the test classpath, so good-gtlf.xml has to be a test resource.
        try (InputStream in = TestLogs.class.getResourceAsStream("/good-gtlf.xml")) {
            log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (int i = 0; i < replacements.length; i += 2) {
            // Text that is not in the log throws, so a change to the resource cannot turn a
            // replacement into a silent no-op.
            if (!log.contains(replacements[i])) {
                throw new IllegalArgumentException("not in the log: " + replacements[i]);
            }
            // Replaces every occurrence. Pairs are applied in order, each on the result of the one
            // before.
            log = log.replace(replacements[i], replacements[i + 1]);
        }
        return Files.writeString(dir.resolve(name), log).toFile();
    }

    /** The runid of the log, the last folder of release/load/runid. */
    public static final String RUN_FOLDER = "Acadia/10/lynwood_01_Nov_5_17_33_37_550_R960";
}
