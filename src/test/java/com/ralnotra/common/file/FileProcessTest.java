/*
 * Drives whole files through ProcessorBuilder and the processor. Each test writes a GBK data file
 * to a temporary directory, builds a layout string, runs it, and inspects what the Keep dispose
 * stored. Keep.RECORDS is static and shared, so it is cleared before each test and again between
 * runs within one test. The tests cover delimited and fixed-length bodies, head and env values,
 * line ranges and patterns, the fail policy's count, build failures and DataWriter.
 */
package com.ralnotra.common.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnotra.common.file.impl.ProcessorBuilder;
import com.ralnotra.common.file.impl.ProcessorImpl;
import com.ralnotra.common.file.spi.DataDispose;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileProcessTest {

    /** Keeps the body fields, the session's mchname and the env's batch of every record. */
    public static class Keep implements DataDispose {
        /**
         * Static because the builder creates its own Keep by reflection, leaving the test no
         * instance to read from.
         */
        static final List<Map<String, Object>> RECORDS = new ArrayList<Map<String, Object>>();

        public void init(Map<String, Object> params) {
        }

        public void doDispose(DataRecord record, Context content) {
            Map<String, Object> kept = new LinkedHashMap<String, Object>();
            for (String key : new String[] {"k1", "k2", "k3", "k4", "k5", "k6", "id", "name", "amt"}) {
                if (record.getFieldValue("body." + key) != null)
                    kept.put(key, record.getFieldValue("body." + key));
            }
            if (content.getValue("session.mchname") != null)
                kept.put("mchname", content.getValue("session.mchname"));
            if (content.getValue("env.batch") != null)
                kept.put("batch", content.getValue("env.batch"));
            // The context holds another DataRecord under dataRecord.0. Its id is kept only when it
            // is a different object from the record passed in; the fixed-length test expects 0001
            // and then 0002.
            DataRecord first = (DataRecord) content.getTemp("dataRecord.0");
            if (first != record)
                kept.put("first.id", first.getFieldValue("body.id"));
            RECORDS.add(kept);
        }

        public void close() {
        }
    }

    @TempDir
    Path dir;

    @BeforeEach
    void clear() {
        Keep.RECORDS.clear();
    }

    /**
     * Wraps a single framework aliased a, with Keep always as its dispose; the arguments go into
     * the framework's attributes, its children and the build object's attributes.
     */
    static String layout(String frameworkAttrs, String inner, String buildAttrs) {
        return "<filePacket><fileFramework alias=\"a\" " + frameworkAttrs + ">" + inner
                + "<buildObject dataDispose=\"" + Keep.class.getName() + "\" " + buildAttrs + "/>"
                + "</fileFramework></filePacket>";
    }

    static final String DELIMITED = "<bodyDefine index=\"0\" key=\"k1\"/>"
            + "<bodyDefine index=\"1\" key=\"k2\" defineType=\"int\"/>";

    static final String DELIMITER = "lineParseProxy=\"com.ralnotra.common.file.spi.impl.DelimiterProxy\"";

    /**
     * Overwrites data.txt on each call, and closes the processor in finally even when run throws.
     */
    Processor run(String layout, String data, Properties properties) throws Exception {
        File file = dir.resolve("data.txt").toFile();
        Files.write(file.toPath(), data.getBytes("GBK"));
        FilePacket packet = FilePacket.strToBean(layout);
        Processor processor = ProcessorBuilder.build(packet.getFileFrameworkByAlias("a"), file);
        try {
            processor.run(properties);
        } finally {
            processor.close();
        }
        return processor;
    }

    @Test
    void delimitedFileReachesTheDispose() throws Exception {
        // The head pattern puts the key flag before a capture of non-space text, so the line
        // MCH:shop01 gives mchname shop01.
        String layout = layout("headPatterFormat=\"{0}(\\S+){1}\" bodyStartFlag=\"^BEGIN\" bodyEndFlag=\"^END\"",
                "<headDefine name=\"mchname\" keyFlag=\"MCH:\"/>"
                        + "<bodyDefine index=\"0\" key=\"k1\"/>"
                        + "<bodyDefine index=\"1\" key=\"k2\" defineType=\"int\"/>"
                        + "<bodyDefine index=\"2\" key=\"k3\" defineType=\"double\"/>"
                        + "<bodyDefine index=\"3\" key=\"k4\" defineType=\"date8\"/>"
                        + "<bodyDefine index=\"4\" key=\"k5\" defineType=\"double-suffix-symbol\"/>"
                        + "<bodyDefine index=\"5\" key=\"k6\" defineType=\"long\"/>",
                DELIMITER + " splitflag=\";\"");
        Properties env = new Properties();
        env.setProperty("batch", "B7");
        // Only the two lines between BEGIN and END become records, and the trailer is not one. The
        // conversions: 1,234 to int 1234; 12.5- to -12.5; 8+ to 8.0; 9,000,000,004 to a long
        // beyond the int range.
        run(layout, "MCH:shop01\nBEGIN\na;1,234;2.5;20240131;12.5-;9,000,000,004\nb;7;3;20231201;8+;1\nEND\ntrailer\n", env);

        assertEquals(2, Keep.RECORDS.size());
        Map<String, Object> first = Keep.RECORDS.get(0);
        assertEquals("a", first.get("k1"));
        assertEquals(1234, first.get("k2"));
        assertEquals(2.5, first.get("k3"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240131"), first.get("k4"));
        assertEquals(-12.5, first.get("k5"));
        assertEquals(9000000004L, first.get("k6"));
        assertEquals("shop01", first.get("mchname"));
        assertEquals("B7", first.get("batch"));
        assertEquals(8.0, Keep.RECORDS.get(1).get("k5"));
    }

    @Test
    void bodyLineRangesAndIgnoreAndMatchPatterns() throws Exception {
        String layout = layout("bodyStartLine=\"2\" bodyEndLine=\"5\"",
                "<ignoreLine>^#</ignoreLine><matchLine>^[a-z]</matchLine>" + DELIMITED, DELIMITER);
        run(layout, "head|0\na|1\n#b|2\nX|3\nc|4\nd|5\n", new Properties());

        assertEquals(2, Keep.RECORDS.size());
        assertEquals("a", Keep.RECORDS.get(0).get("k1"));
        assertEquals("c", Keep.RECORDS.get(1).get("k1"));
    }

    @Test
    void bodyFlagsMarkTheBody() throws Exception {
        String layout = layout("bodyStartFlag=\"^BEGIN\" bodyEndFlag=\"^END\"", DELIMITED, DELIMITER);
        // Each BEGIN and END pair opens a new body, so both blocks give a record, while x and y
        // outside them are skipped.
        run(layout, "x|9\nBEGIN\na|1\nEND\ny|8\nBEGIN\nb|2\nEND\n", new Properties());

        assertEquals(2, Keep.RECORDS.size());
        assertEquals(1, Keep.RECORDS.get(0).get("k2"));
        assertEquals(2, Keep.RECORDS.get(1).get("k2"));
    }

    @Test
    void fixedLengthRecordOfTwoLines() throws Exception {
        String layout = layout("",
                "<bodyDefine line=\"0\" index=\"0\" key=\"id\" startPoint=\"0\" endPoint=\"4\"/>"
                        + "<bodyDefine line=\"0\" index=\"1\" key=\"name\" startPoint=\"4\" endPoint=\"10\"/>"
                        + "<bodyDefine line=\"1\" index=\"0\" key=\"amt\" defineType=\"double\" startPoint=\"2\" endPoint=\"8\"/>"
                        + "<props><prop key=\"bodysize\" value=\"2\"/></props>",
                "lineParseProxy=\"com.ralnotra.common.file.spi.impl.FixedLengthProxy\"");
        // With bodysize 2, each record spans two lines. Points read as start inclusive and end
        // exclusive: characters 2 to 8 of A:  12.50 are "  12.5", giving 12.5.
        run(layout, "0001alice \nA:  12.50\n0002bob   \nA:   3.00\n", new Properties());

        assertEquals(2, Keep.RECORDS.size());
        assertEquals(12.5, Keep.RECORDS.get(0).get("amt"));
        assertEquals("0001", Keep.RECORDS.get(0).get("first.id"));
        assertEquals("0002", Keep.RECORDS.get(1).get("first.id"));
        assertEquals(3.0, Keep.RECORDS.get(1).get("amt"));
    }

    @Test
    void failingLinesAreToleratedUpToTheConfiguredCount() throws Exception {
        // The policy prop names an exception class and a count, here allowing one
        // AnalysisException.
        String tolerant = layout("", DELIMITED, DELIMITER
                + " failProcessPolicyProp=\"com.ralnotra.common.file.AnalysisException:1\"");
        // b|x fails because k2 is not an int; with one failure allowed, a and c still reach the
        // dispose.
        run(tolerant, "a|1\nb|x\nc|3\n", new Properties());
        assertEquals(2, Keep.RECORDS.size());
        assertEquals("c", Keep.RECORDS.get(1).get("k1"));

        Keep.RECORDS.clear();
        // The second bad line exceeds the allowance of one, so the run stops at c|y with only a
        // kept. The AnalysisException arrives wrapped as the cause.
        FileProcessException stop = assertThrows(FileProcessException.class,
                () -> run(tolerant, "a|1\nb|x\nc|y\nd|4\n", new Properties()));
        assertInstanceOf(AnalysisException.class, stop.getCause());
        assertEquals(1, Keep.RECORDS.size());

        Keep.RECORDS.clear();
        // With no policy prop, no failure is tolerated, so the run stops at b|x.
        assertThrows(FileProcessException.class,
                () -> run(layout("", DELIMITED, DELIMITER), "a|1\nb|x\nc|3\n", new Properties()));
        assertEquals(1, Keep.RECORDS.size());

        ProcessorImpl noPolicy = (ProcessorImpl) ProcessorBuilder.build(
                FilePacket.strToBean(layout("", DELIMITED, DELIMITER)).getFileFrameworkByAlias("a"), dir.resolve("data.txt").toFile());
        // With no policy object at all, run throws the AnalysisException itself.
        noPolicy.setFailProcessPolicy(null);
        assertThrows(AnalysisException.class, () -> noPolicy.run(new Properties()));
        noPolicy.close();
    }

    @Test
    void aLayoutNamingAMissingClassIsNotBuilt() throws Exception {
        // no.Such cannot be loaded, so build fails before any data file is touched.
        FilePacket packet = FilePacket.strToBean(layout("", DELIMITED, "lineParseProxy=\"no.Such\""));
        BuildProcessorException e = assertThrows(BuildProcessorException.class,
                () -> ProcessorBuilder.build(packet.getFileFrameworkByAlias("a"), dir.resolve("x").toFile()));
        assertInstanceOf(ClassNotFoundException.class, e.getCause());
    }

    @Test
    void dataWriterWritesAndAppends() throws Exception {
        String name = dir.resolve("out.txt").toString();
        // write replaces the content and append adds to it. appendLine also adds the platform line
        // separator, and the text is read back as UTF-8.
        DataWriter.write(name, "one");
        DataWriter.append(name, "-two");
        DataWriter.appendLine(name, "-three");
        assertEquals("one-two-three" + System.lineSeparator(),
                new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8));
        DataWriter.write(name, "new");
        assertEquals("new", new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8));
    }
}
