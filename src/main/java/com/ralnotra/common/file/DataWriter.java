/*
 * Thin wrapper over a buffered file writer: open or openAppend chooses truncate or append, the
 * write methods buffer text, and close flushes it to the file. The static helpers run that whole
 * open-write-close sequence for a single string.
 */
package com.ralnotra.common.file;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class DataWriter {
    BufferedWriter buffWriter = null;

    /**
     * Creates the file or truncates an existing one; it or openAppend must run before any write.
     */
    public void open(String filename) throws Exception {
        this.buffWriter = new BufferedWriter(new FileWriter(filename));
    }

    public void openAppend(String filename) throws Exception {
        this.buffWriter = new BufferedWriter(new FileWriter(filename, true));
    }

    public void write(String str) throws Exception {
        this.buffWriter.write(str);
    }

    public void writeLine(String str) throws Exception {
        this.buffWriter.write(str);
        // newLine adds the platform line separator, which is not always a bare newline.
        this.buffWriter.newLine();
    }

    public void close() throws Exception {
        // Does nothing when neither open method was ever called.
        if (this.buffWriter != null) {
            this.buffWriter.flush();
            this.buffWriter.close();
        }
    }

    void append(String str) throws Exception {
        this.buffWriter.append(str);
    }

    public static void write(String filename, String str) throws Exception {
        DataWriter dw = new DataWriter();
        dw.open(filename);
        dw.write(str);
        dw.close();
    }

    public static void append(String filename, String str) throws Exception {
        DataWriter dw = new DataWriter();
        dw.openAppend(filename);
        dw.write(str);
        dw.close();
    }

    public static void appendLine(String filename, String str)
            throws Exception {
        DataWriter dw = new DataWriter();
        dw.openAppend(filename);
        dw.writeLine(str);
        dw.close();
    }
}
