/*
 * Base for converters that move an object's field values into a serialized pack and back, and that
 * load or save that pack through files. Subclasses supply toObj, put and the stream forms of load
 * and saveToFile. The file forms here open the stream, delegate to the subclass and close the
 * stream. fmtDouble is a format string that subclasses may use for double values.
 */
package com.ralnotra.common.pack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**<b>类名: </b>obj转字节包抽象类<br/>
 * <b>类说明: </b>obj转字节包抽象类，用于转换json,kv,xml,元字节包<br/>
 *
 */
public abstract class Convert2Obj {

    String fmtDouble = "%1$f";
    public void setFmtDouble(String fmt){
        fmtDouble = fmt;
    }

    public <T> T toObj(Class<T> type) throws Exception{
        // The type needs an accessible no-argument constructor.
        T tran = type.newInstance();

        toObj(tran);

        return tran;
    }
    public abstract Object toObj(Object tran) throws Exception;
    public abstract void put(Object tran) throws Exception;

    public void load(String filename) {
        load(new File(filename));
    }
    public void load(File cfile) {
        try {
            if (cfile == null) {
                return;
            }

            if(!cfile.exists()){
                return;
            }

            // Missing files and files under two bytes are skipped silently. Any exception while
            // reading is printed rather than thrown, so callers cannot tell a failed load from an
            // empty one.
            if (cfile.length() < 2) {
                return;
            }

            BufferedInputStream in = new BufferedInputStream(new FileInputStream(cfile));
            load(in);
            in.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    protected abstract void load(InputStream in) throws Exception;

    public void saveToFile(String filename) throws Exception {
        saveToFile(new File(filename), false);
    }

    public void saveToFile(File cfile, boolean isAppend) throws Exception {
        if (cfile == null) {
            return;
        }

        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(cfile, isAppend));
        saveToFile(out);
        // In append mode each saved record is followed by a newline, so repeated saves to one file
        // come out one per line.
        if (isAppend)
            out.write('\n');
        out.close();
    }

    public abstract void saveToFile(OutputStream out) throws Exception ;

}
