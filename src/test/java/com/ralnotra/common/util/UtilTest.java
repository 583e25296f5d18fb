/*
 * Tests cover the utility classes: property and XML config files, card number and PIN encryption,
 * DES, conversion of a card-bin spreadsheet to text, fixed-width formatting and reading, number
 * and byte conversions, argument binding, XOR MAC and named message queues. Files are written to a
 * JUnit temporary directory. System.out is swapped only around printObj and restored in a finally
 * block.
 */
package com.ralnotra.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

class UtilTest {

    @TempDir
    Path dir;

    public static class Settings {
        public String host;
        public int port;
        public String[] name;
    }

    @Test
    void propertiesAreLoadedReadFilledAndSaved() throws Exception {
        File file = dir.resolve("app.properties").toFile();
        // The file mixes a value with spaces around it, an indexed array in name.0 and name.1, a
        // number beyond int range, and a flag written as 1.
        Files.write(file.toPath(), "host = example \nport=8080\nname.0=a\nname.1=b\nbig=12345678901\non=1\n".getBytes());

        FileConfig config = FileConfig.getConfig(file.getPath());
        // getString returns the value without the space that followed it in the file.
        assertEquals("example", config.getString("host"));
        // The converter collects name.0 and name.1 into the String[] field in index order.
        Settings settings = config.Converter().toObj(Settings.class);
        assertEquals("example", settings.host);
        assertEquals(8080, settings.port);
        assertArrayEquals(new String[] {"a", "b"}, settings.name);

        config.set("host", "other");
        config.saveConfig("saved");
        assertEquals("other", FileConfig.getConfig(file.getPath()).getString("host"));
        // Saving into a directory that does not exist throws IOException.
        assertThrows(IOException.class, () -> config.saveConfig(dir.resolve("none/app.properties").toFile(), "lost"));

        PropConfig prop = PropConfig.getConfig(file);
        assertEquals(8080, prop.getInteger("port"));
        assertEquals(12345678901L, prop.getLong("big"));
        // getBoolean is true for "1" and false for a text that is not a boolean.
        assertTrue(prop.getBoolean("on"));
        assertFalse(prop.getBoolean("host"));

        File xmlFile = dir.resolve("app.xml").toFile();
        XmlConfig xml = FileConfig.getXmlConfig(xmlFile.getPath());
        xml.set("host", "xml-host");
        xml.saveConfig("xml");
        // The XML file is read as GBK, and it must contain an entry element with a key attribute
        // holding the value.
        assertTrue(new String(Files.readAllBytes(xmlFile.toPath()), "GBK").contains("<entry key=\"host\">xml-host</entry>"));
        assertEquals("xml-host", FileConfig.getXmlConfig(xmlFile.getPath()).getString("host"));
    }

    @Test
    void cardNumbersAndPinsAreEncrypted() throws Exception {
        String pan16 = "6222020000000001";
        String enc16 = CryptUtil.encPan(pan16);
        // An encrypted 16-digit number keeps its length, differs from the input and decrypts back.
        assertEquals(16, enc16.length());
        assertNotEquals(pan16, enc16);
        assertEquals(pan16, CryptUtil.decPan(enc16));

        String pan19 = "6222020000000000019";
        String enc19 = CryptUtil.encPan(pan19);
        // The 19-digit number keeps its first three digits in clear. A 12-digit number also
        // round-trips.
        assertTrue(enc19.startsWith("622"));
        assertEquals(pan19, CryptUtil.decPan(enc19));
        assertEquals("622202000001", CryptUtil.decPan(CryptUtil.encPan("622202000001")));

        String pin = CryptUtil.encPasswd("123456", pan16);
        assertEquals("123456", CryptUtil.decPasswd(pin, pan16));
        // encPasswdA gives 16 upper-case hex digits and matches encPasswd when case is ignored.
        String pinA = CryptUtil.encPasswdA("123456", pan16);
        assertTrue(pinA.matches("[0-9A-F]{16}"), pinA);
        assertTrue(pinA.equalsIgnoreCase(pin));

        // MD5Encode returns the digest as lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtil.MD5Encode("abc"));
        // SSDes is checked against one fixed key, plaintext and ciphertext, in both directions,
        // with case ignored.
        assertTrue("85E813540F0AB405".equalsIgnoreCase(SSDes.encHexStr("0123456789ABCDEF", "133457799BBCDFF1")));
        assertTrue("0123456789ABCDEF".equalsIgnoreCase(SSDes.decHexStr("85E813540F0AB405", "133457799BBCDFF1")));
    }

    @Test
    void desEncryptsStringsAndBytes() throws Exception {
        JDes des = new JDes("k3y-1234");
        // The string form works on one 8-character block: "123456789" comes back as "12345678",
        // and "1234" comes back filled with F to "1234FFFF". The 16-byte array round-trips
        // unchanged.
        assertEquals("12345678", des.decryptStr(des.encryptStr("123456789")));
        assertEquals("1234FFFF", des.decryptStr(des.encryptStr("1234")));
        byte[] data = "any bytes at all".getBytes();
        assertArrayEquals(data, des.decrypt(des.encrypt(data)));
    }

    @Test
    void cardBinSheetBecomesATextFile() throws Exception {
        File xls = dir.resolve("bins.xls").toFile();
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet sheet = book.createSheet("bin", 0);
        // Four title rows come first, and the data starts at row index 4. None of the title text
        // appears in the output.
        for (int row = 0; row < 4; row++)
            sheet.addCell(new Label(0, row, "title " + row));
        String[][] rows = {
            {"工商银行(01020000)", "牡丹卡", "16", "2", "622202", "2", "借记卡"},
            {"某银行(0102)", "错卡", "16", "2", "622203", "2", "借记卡"},
            {"建设银行（01050000）", "龙卡", "16", "2", "(1)622700\n436742-436743", "2", "贷记卡"}};
        // Each data value goes to the column index listed at the same position.
        int[] cols = {0, 1, 8, 11, 13, 14, 15}; // A B I L N O P
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < cols.length; c++)
                sheet.addCell(new Label(cols[c], 4 + r, rows[r][c]));
        book.write();
        book.close();

        File txt = dir.resolve("bins.txt").toFile();
        new CardBinExcel().convertToTxt(xls.getPath(), txt.getPath());
        // The bank name and the 8-digit code are split out of the cell, with both ASCII and
        // full-width parentheses. The row whose code has only four digits produces no line.
        // "(1)622700" gives 1622700 with length 17, and the range 436742-436743 expands into two
        // lines. The sixth field is 01 for the debit row and 02 for the credit row.
        assertEquals(Arrays.asList(
                "622202|2|16|01020000|工商银行|01|牡丹卡",
                "1622700|2|17|01050000|建设银行|02|龙卡",
                "436742|2|16|01050000|建设银行|02|龙卡",
                "436743|2|16|01050000|建设银行|02|龙卡"),
                Files.readAllLines(txt.toPath(), Charset.defaultCharset()));
    }

    @Test
    void fixedWidthFieldsAreFormattedAndRead() {
        // "5d" right-aligns in 5 places, "05d" pads with zeros, and "-5d" left-aligns. "*100"
        // multiplies before formatting, so 12.5 becomes 1250.00. "6l" keeps all nine digits, "2v"
        // writes a 2-digit length before the text, and "5s" pads on the right.
        assertEquals("   42", FmtUtil.formatInt("5d", 42));
        assertEquals("00042", FmtUtil.formatInt("05d", 42));
        assertEquals("42   ", FmtUtil.formatInt("-5d", 42));
        assertEquals("   12.50", FmtUtil.formatDouble("8.2f", 12.5));
        assertEquals(" 1250.00", FmtUtil.formatDouble("8.2f*100", 12.5));
        assertEquals("123456789", FmtUtil.formatLong("6l", 123456789L));
        assertEquals("03abc", FmtUtil.formatString("2v", "abc"));
        assertEquals("ab   ", FmtUtil.formatString("5s", "ab"));

        FmtUtil.FieldFmt var = new FmtUtil.FieldFmt();
        var.fmtString = "2v";
        // The two length digits "03" are read first, then three characters, which leaves currPos
        // at 2 + 3 = 5, where the next field starts.
        assertEquals("abc", FmtUtil.readString(var, "03abcxx"));
        assertEquals(5, var.currPos);
        FmtUtil.FieldFmt amt = new FmtUtil.FieldFmt();
        amt.fmtString = "6.2f*100";
        // " 12.50" is read within the width of 6 and then multiplied by 100, giving 1250.0.
        assertEquals(1250.0, FmtUtil.readDouble(amt, " 12.50"));
        FmtUtil.FieldFmt num = new FmtUtil.FieldFmt();
        num.fmtString = "4d";
        // Only the first 4 characters, "  17", are read; the rest is ignored.
        assertEquals(Integer.valueOf(17), FmtUtil.readInt(num, "  17rest"));

        // The quote character keeps "b,c" as one item, and the empty item between two commas is
        // kept.
        assertEquals(Arrays.asList("a", "b,c", "", "d"), FmtUtil.splitStr("a,\"b,c\",,d", ",", "\""));
        // 29 February 2024 is a valid leap day. Text that does not fit the pattern gives null
        // instead of an exception.
        Date date = FmtUtil.readDate("yyyyMMdd", "20240229");
        assertEquals("2024-02-29", FmtUtil.formatDate("yyyy-MM-dd", date));
        assertEquals(null, FmtUtil.readDate("yyyyMMdd", "bad"));
    }

    /**
     * Fields are set through setters; the flags "-Name" and "-City" select setName and setCity.
     */
    public static class Args {
        String name;
        String city;

        public void setName(String name) {
            this.name = name;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * A getter-only class: printObj prints name=[bob] and leaves out getNone, which returns null.
     */
    public static class Bean {
        public String getName() {
            return "bob";
        }

        public String getNone() {
            return null;
        }
    }

    @Test
    void numbersLengthsArgumentsAndXorMac() throws Exception {
        // INT_ASC writes zero-padded decimal digits, so 123 in 4 becomes "0123". INT_BIN writes
        // most significant byte first, so 300 = 0x012C becomes {0x01, 0x2C}.
        assertArrayEquals("0123".getBytes(), CommUtil.Num2Bytes(123, CommUtil.INT_ASC, 4));
        assertArrayEquals(new byte[] {0x01, 0x2c}, CommUtil.Num2Bytes(300, CommUtil.INT_BIN, 2));
        assertEquals(300, CommUtil.parserNum(new byte[] {0x01, 0x2c}, CommUtil.INT_BIN));
        // 51000 is 0xC738, and in 4 bytes the byte 0xC7 has its top bit set, so the round trip
        // also checks that bytes are read as unsigned.
        assertEquals(51000, CommUtil.parserNum(CommUtil.Num2Bytes(51000, CommUtil.INT_BIN, 4), CommUtil.INT_BIN));
        assertEquals(123, CommUtil.parserNum("0123".getBytes(), CommUtil.INT_ASC));

        Args args = new Args();
        CommUtil.initArgsObj(new String[] {"run", "-Name", "bob", "-City", "x"}, 1, args);
        assertEquals("bob", args.name);
        assertEquals("x", args.city);

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            CommUtil.printObj(new Bean());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("name=[bob]"), printed.toString());
        assertFalse(printed.toString().contains("none"));

        // XOR in 2-byte blocks with the short last block padded by 0: 01^03^06 = 04 and 02^04^00 =
        // 06, printed as hex "0406".
        assertEquals("0406", StrUtil.genXorMac(new byte[] {1, 2, 3, 4, 6}, 2));
        // Bytes are XORed pairwise, 1^2 = 3 and 2^3 = 1, and the longer array's extra byte 7 is
        // kept as it is.
        assertArrayEquals(new byte[] {3, 1, 7}, StrUtil.xor(new byte[] {1, 2}, new byte[] {2, 3, 7}));
    }

    @Test
    void namedMessageQueues() throws Exception {
        // A queue must first be created with initMsgQ; addMsg returns false for a name that was
        // never initialised.
        assertTrue(MsgQueue.initMsgQ("orders"));
        assertTrue(MsgQueue.addMsg("orders", "m1"));
        assertEquals("m1", MsgQueue.getMsgBlock("orders"));
        assertFalse(MsgQueue.addMsg("no-such-queue", "m2"));
    }
}
