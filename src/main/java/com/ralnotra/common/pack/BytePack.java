/*
 * Keeps a growing byte buffer of fixed-width text fields. The append methods write strings in the
 * pack's encoding and numbers as zero-padded decimal text, each with a stated byte width. The read
 * methods take len bytes at a time through buffer.get and decode them with getEncoding(); the
 * numeric reads also trim and parse them. ConvertFmt calls these reads and writes once per field
 * in its listed order, so that order is the byte layout.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.BytesBuilder;
import com.ralnotra.common.util.ConvertUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
* <b>类名: </b>执行包转换类<br/>
* <b>类说明: </b>执行包转换类<br/>
*
*/
public class BytePack extends Pack {
    BytesBuilder buffer = null;
    private ConvertFmt convert;
    public BytePack() {
        buffer = new BytesBuilder();
    }

    public BytePack(byte[] buff) {
        buffer = new BytesBuilder(buff);
    }

    public BytePack(int limit) {
        buffer = new BytesBuilder(limit);
    }

    /**
     * Only the first call builds the converter. Later calls return that same converter and ignore
     * their fmt, so a new layout has to be set through setFmtField on the returned object.
     */
    public ConvertFmt Converter(String fmt) {

        if (convert==null){
            convert = new ConvertFmt(this, fmt); 
        }
        return convert;
    }


    protected void load(InputStream in) throws Exception {
        byte[] tmp = ConvertUtil.readAll(in);
        append(tmp, tmp.length);
    }

    public void saveToFile(OutputStream out) throws Exception {
        out.write(toBytes());
    }

    public void appendString(String str) throws Exception{
        // The width is the encoded byte count, not the character count, so multibyte characters
        // count in full. A null string gives width 0, and the two-argument form then writes
        // nothing.
        appendString(str, str == null ? 0 : str.getBytes(getEncoding()).length);
    }
    
    public void appendString(String str, int len) throws Exception {
        if (str == null) {
            return;
        }
        buffer.append(str.getBytes(getEncoding()), len);
    }

    public void appendString(int x, int len) {

        // The format pads with zeros to len characters: 42 with len 5 gives "00042". The bytes use
        // the platform default charset, not getEncoding().
        String str = String.format("%1$0" + len + "d", x);
        buffer.append(str.getBytes(), len);
    }

    public void appendString(long x, int len) {

        String str = String.format("%1$0" + len + "d", x);
        if (str == null) {
            str = "";
        }
        buffer.append(str.getBytes(), len);
    }

    public void appendString(BigDecimal x, int len) {
        // The width len counts the point and the scale() fraction digits: 12.5 with len 8 gives
        // "000012.5".
        String str = String.format("%1$0" + len + "." + x.scale() + "f", x);
        buffer.append(str.getBytes(), len);
    }


    public Integer getStr2Int(int len) throws IOException {
        String x = readStrTrim(len);
        if (x == null || x.length() == 0) {
            return null;
        }
        return Integer.parseInt(x);
    }

    public Long getStr2Long(int len) throws IOException {
        String x = readStrTrim(len);
        if (x == null || x.length() == 0) {
            return null;
        }
        return Long.parseLong(x);
    }

    public BigDecimal getStr2Decimal(int len) throws IOException {
        String x = readStrTrim(len);
        if (x == null || x.length() == 0) {
            return null;
        }
        // Built from the text, so "12.50" keeps its two decimals.
        return new BigDecimal(x);
    }

    public String getCString(int len) throws IOException {
        byte[] buff = buffer.get(len);
        int pos = 0;
        for (pos = 0; pos < len; pos++) {
            if (buff[pos] == 0) {
                break;
            }
        }
        // Text ends at the first zero byte or after len bytes, whichever comes first: with len 4
        // and the bytes 'A', 'B', 0, 0 the result is "AB".
        return new String(buff, 0, pos, getEncoding());
    }

    public String readStrTrim(int len) throws IOException {
        String value = getString(len);
        if(value != null){
            // String.trim strips every char up to U+0020, so zero-byte padding goes along with
            // spaces. " 0042 " reaches getStr2Int as "0042" and parses to 42.
            value = value.trim();
        }
        return value;
    }

    public String getString(int len) throws IOException {
        byte[] bytes = getByte(len);
        return new String(bytes, getEncoding());
    }



    public void append(byte[] tmp, int len) {
        buffer.append(tmp, len);

    }

    public byte[] getByte(int len) {
        return buffer.get(len);
    }

    public byte[] toBytes() {
        return buffer.toBytes();
    }
    public BytesBuilder getBuffer() {
        return buffer;
    }

    public String getString() throws Exception {

        return buffer.toString(getEncoding());
    }



}
