/*
 * Runs a delimited file through a DBDisposeTemplate subclass that inserts into an in-memory H2
 * table, and checks from a separate connection when rows become visible. The JDBC settings and the
 * commit options are set as system properties and cleared after each test. setUp drops and
 * recreates the pay table, so no rows carry over from one test to the next.
 */
package com.ralnotra.common.file.spi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnotra.common.file.Context;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.DisposeException;
import com.ralnotra.common.file.FilePacket;
import com.ralnotra.common.file.FileProcessException;
import com.ralnotra.common.file.Processor;
import com.ralnotra.common.file.impl.ProcessorBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBDisposeTemplateTest {

    /** Inserts id and name; a record named "skip" is left out. */
    public static class PayDispose extends DBDisposeTemplate {
        @Override
        protected Object[] build(DataRecord record, Context content) {
            // noContinue leaves out only this record: carol, which comes after it, is still
            // stored.
            if ("skip".equals(record.getFieldValue("body.name")))
                noContinue();
            return new Object[] {record.getFieldValue("body.id"), record.getFieldValue("body.name")};
        }
    }

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
     * checking connection sees what the dispose committed.
     */
    static final String URL = "jdbc:h2:mem:dispose;DB_CLOSE_DELAY=-1";

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // The dispose's connection settings are set as system properties and cleared again in
        // tearDown.
        System.setProperty("jdbc.url", URL);
        System.setProperty("jdbc.user", "sa");
        System.setProperty("jdbc.password", "");
        try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
            c.createStatement().execute("DROP TABLE IF EXISTS pay");
            c.createStatement().execute("CREATE TABLE pay (id INT PRIMARY KEY, name VARCHAR(20))");
        }
    }

    @AfterEach
    void tearDown() {
        for (String key : new String[] {"jdbc.url", "jdbc.user", "jdbc.password",
                "sspack.file.db.commitNum", "sspack.file.db.reconnect"})
            System.clearProperty(key);
    }

    Processor processor(String data, String failProp) throws Exception {
        Path file = dir.resolve("pay.txt");
        Files.write(file, data.getBytes("GBK"));
        FilePacket layout = FilePacket.strToBean("<filePacket><fileFramework alias=\"pay\">"
                + "<bodyDefine index=\"0\" key=\"id\" defineType=\"int\"/><bodyDefine index=\"1\" key=\"name\"/>"
                + "<props><prop key=\"insertSql\" value=\"INSERT INTO pay (id, name) VALUES (?, ?)\"/></props>"
                + "<buildObject lineParseProxy=\"com.ralnotra.common.file.spi.impl.DelimiterProxy\" dataDispose=\""
                + PayDispose.class.getName() + "\"" + (failProp == null ? "" : " failProcessPolicyProp=\"" + failProp + "\"")
                + "/></fileFramework></filePacket>");
        return ProcessorBuilder.build(layout.getFileFrameworkByAlias("pay"), file.toFile());
    }

    static List<String> rows() throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection(URL, "sa", "");
                ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM pay ORDER BY id")) {
            while (rs.next())
                rows.add(rs.getInt(1) + ":" + rs.getString(2));
        }
        return rows;
    }

    @Test
    void recordsAreStoredAndCommittedAtClose() throws Exception {
        Processor processor = processor("1|alice\n2|bob\n3|skip\n4|carol\n", null);
        processor.run(new Properties());
        // Nothing is committed during run here: the rows appear only once close has run.
        assertEquals(0, rows().size());
        processor.close();
        assertEquals(Arrays.asList("1:alice", "2:bob", "4:carol"), rows());
    }

    @Test
    void commitNumCommitsBeforeCloseWithOrWithoutReconnecting() throws Exception {
        // With commitNum 2, the first two rows are committed during run and the third only at
        // close, in both reconnect modes.
        System.setProperty("sspack.file.db.commitNum", "2");
        for (String reconnect : new String[] {"false", "true"}) {
            System.setProperty("sspack.file.db.reconnect", reconnect);
            // Called again so that each pass starts from an empty, newly created table.
            setUp();
            Processor processor = processor("1|a\n2|b\n3|c\n", null);
            processor.run(new Properties());
            assertEquals(2, rows().size());
            processor.close();
            assertEquals(3, rows().size());
        }
    }

    @Test
    void aBrokenConstraintRollsBackAndReachesTheFailPolicy() throws Exception {
        // The second row with id 1 breaks the primary key, and the one allowed DisposeException
        // lets the run go on. Only 2:b remains, so the first id 1 row is rolled back along with
        // the failing one.
        Processor processor = processor("1|a\n1|again\n2|b\n", "com.ralnotra.common.file.DisposeException:1");
        processor.run(new Properties());
        processor.close();
        assertEquals(Arrays.asList("2:b"), rows());

        // Without a policy prop, the duplicate stops the run with the DisposeException as cause.
        // The table still holds only 2:b after close, so neither 5 nor 6 was kept.
        Processor strict = processor("5|a\n5|again\n6|b\n", null);
        FileProcessException e = assertThrows(FileProcessException.class, () -> strict.run(new Properties()));
        assertInstanceOf(DisposeException.class, e.getCause());
        strict.close();
        assertEquals(Arrays.asList("2:b"), rows());
    }
}
