/*
 * Tests round-trip beans through JSONPack, the DOM-based XmlPack, XmlPack4j, the fixed-width
 * BytePack, and the transaction packs built on XML. Bean carries each field kind the converters
 * map: strings, numbers, BigDecimal, boolean, arrays, a nested object and an array of them. fill
 * and assertBean set and check the same values, so every format is measured against one fixture.
 * XmlBean extends it with an attribute, a CDATA text and a recursive parts array. The remaining
 * tests build documents by path, serialise and parse them, then read texts, attributes and
 * repeated groups back.
 */
package com.ralnotra.common.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackTest {

    /**
     * Nested element type, used both as a single field and as an array element of Bean.
     */
    public static class Item extends PackObj {
        public String code;
        public int qty;
    }

    public static class Bean extends PackObj {
        public String name;
        public int count;
        public long big;
        public double rate;
        public boolean flag;
        public BigDecimal amt;
        public String[] tags;
        public Item item;
        public Item[] items;
    }

    /**
     * The XmlAttr field is written as an attribute of the element, as the "<root version=" check
     * shows. XmlCdata becomes a CDATA section, and parts nests the same type to test recursion.
     */
    public static class XmlBean extends Bean {
        public XmlAttr version;
        public XmlCdata note;
        public XmlBean[] parts;
    }

    static Item item(String code, int qty) {
        Item item = new Item();
        item.code = code;
        item.qty = qty;
        return item;
    }

    static <T extends Bean> T fill(T bean) {
        // Commas, quotes and braces must be escaped or survive unchanged in every format the
        // fixture passes through.
        bean.name = "Lee, \"Ann\" {alice}";
        bean.count = 42;
        bean.big = 1234567890123L;
        bean.rate = 2.5;
        bean.flag = true;
        bean.amt = new BigDecimal("12.5");
        bean.tags = new String[] {"x", "y"};
        bean.item = item("c1", 1);
        bean.items = new Item[] {item("c2", 2), item("c3", 3)};
        return bean;
    }

    static void assertBean(Bean bean) {
        assertEquals("Lee, \"Ann\" {alice}", bean.name);
        assertEquals(42, bean.count);
        assertEquals(1234567890123L, bean.big);
        assertEquals(2.5, bean.rate);
        assertTrue(bean.flag);
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, which
        // would make "12.5" and "12.50" differ; either scale passes after the round trip.
        assertEquals(0, new BigDecimal("12.5").compareTo(bean.amt));
        assertArrayEquals(new String[] {"x", "y"}, bean.tags);
        assertEquals("c1", bean.item.code);
        assertEquals(1, bean.item.qty);
        assertEquals(2, bean.items.length);
        assertEquals("c3", bean.items[1].code);
        assertEquals(3, bean.items[1].qty);
    }

    static XmlBean xmlBean() {
        XmlBean bean = fill(new XmlBean());
        bean.version = new XmlAttr("v2");
        bean.note = new XmlCdata("a <b> & c");
        XmlBean leaf = new XmlBean();
        leaf.name = "tea";
        leaf.note = new XmlCdata("total < 100 & due");
        // The single outer part has no fields set and only holds the leaf, so the round trip goes
        // two levels deep and includes a nearly empty bean.
        bean.parts = new XmlBean[] {new XmlBean()};
        bean.parts[0].parts = new XmlBean[] {leaf};
        return bean;
    }

    static void assertXmlBean(XmlBean back) {
        assertBean(back);
        assertEquals("v2", back.version.getString());
        assertEquals("a <b> & c", back.note.getString());
        assertEquals(1, back.parts.length);
        assertEquals("total < 100 & due", back.parts[0].parts[0].note.getString());
    }

    /**
     * JUnit creates a new temporary directory for each test method and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void jsonRoundTrip() throws Exception {
        JSONPack pack = new JSONPack();
        pack.Converter().put(fill(new Bean()));
        // The pack is written out with toString and parsed back from that text, so this checks the
        // text form and not an in-memory copy.
        assertBean(new JSONPack(pack.toString()).Converter().toObj(Bean.class));

        String file = dir.resolve("bean.json").toString();
        pack.saveToFile(file);
        JSONPack loaded = new JSONPack();
        loaded.Converter().load(file);
        assertBean(loaded.Converter().toObj(Bean.class));

        Bean kept = new Bean();
        kept.name = "keep";
        // toObj on an existing object sets only the fields present in the JSON; name keeps "keep"
        // and count becomes 5.
        new JSONPack("{\"count\":5}").Converter().toObj(kept);
        assertEquals("keep", kept.name);
        assertEquals(5, kept.count);

        JSONPack streamed = new JSONPack();
        // The JSON is split across two streams, so load must keep reading to the end of all input
        // rather than stop after the first chunk.
        streamed.load(new SequenceInputStream(new ByteArrayInputStream("{\"count\":".getBytes()),
                new ByteArrayInputStream("5}".getBytes())));
        // getString returns the number as its text "5".
        assertEquals("5", streamed.getString("count"));
    }

    @Test
    void xmlRoundTripThroughDom() throws Exception {
        XmlPack pack = new XmlPack("root");
        pack.Converter().put(xmlBean());
        String xml = pack.toXMLString();
        // The document is passed as the failure message so a mismatch shows the whole XML. The raw
        // < and & stay unescaped inside the CDATA section.
        assertTrue(xml.contains("<root version=\"v2\">"), xml);
        assertTrue(xml.contains("<![CDATA[a <b> & c]]>"), xml);

        assertXmlBean(XmlPack.parserXml(xml).Converter().toObj(XmlBean.class));
    }

    @Test
    void xmlByPathThroughDom() throws Exception {
        XmlPack pack = new XmlPack("root");
        // setText creates the missing elements a and b along the path. setAttr then sets k on the
        // b element that now exists.
        pack.setText("a/b/c", "v");
        pack.setAttr("a/b", "k", "1");
        pack.setText("n", new Object[] {"p", "q"}, "2", 1);
        pack.setText("m", "99");
        pack.findXmlPack("a").setText("state", "paid");
        // After parsing, getChildren("a", "b") has length 1, so createXmlPackSingle does not add a
        // second b when one already exists.
        pack.createXmlPackSingle("a/b");
        pack.setText("t", new Object[] {"u", "v"});
        // findXmlPack returns null for a missing path and does not create it.
        assertNull(pack.findXmlPack("no/such"));
        XmlPack parsed = XmlPack.parserXml(pack.toXMLString());
        assertEquals(1, parsed.getChildren("a", "b").getLength());
        assertArrayEquals(new String[] {"u", "v"}, parsed.getStringArray("t"));
        assertEquals("v", parsed.getText("a/b/c"));
        assertEquals("1", parsed.getAttr("a/b", "k"));
        // In this pack a missing element reads as null; the transaction packs below read as ""
        // instead.
        assertNull(parsed.getText("a/x"));
        assertEquals("paid", parsed.getText("a/state"));
        assertArrayEquals(new String[] {"p", "q"}, parsed.getTexts4Cnt("n", null, 1));
        // The same call that returns {"p","q"} for n throws NumberFormatException for m, which
        // holds only the plain text "99".
        assertThrows(NumberFormatException.class, () -> parsed.getTexts4Cnt("m", null, 1));

        XmlPack plain = XmlPack.parserXml("<a><b>x</b></a>");
        // A document parsed from text without a declaration reports GBK as its encoding.
        assertEquals("GBK", plain.getEncoding());
        assertTrue(plain.toXMLString().contains("<b>x</b>"));
    }

    @Test
    void xmlRoundTripAndPathsThroughJdom() throws Exception {
        // The same fixture and path steps run through XmlPack4j. Here getChildren gives a
        // collection measured with size() rather than getLength().
        XmlPack4j pack = new XmlPack4j("root");
        pack.Converter().put(xmlBean());
        assertXmlBean(XmlPack4j.parserXml(pack.toXMLString()).Converter().toObj(XmlBean.class));

        XmlPack4j paths = new XmlPack4j("root");
        paths.setText("a/b/c", "v");
        paths.setAttr("a/b", "k", "1");
        paths.setText("n", new Object[] {"p", "q"}, "2", 1);
        paths.findXmlPack("a").setText("state", "paid");
        paths.createXmlPackSingle("a/b");
        paths.setText("t", new Object[] {"u", "v"});
        assertNull(paths.findXmlPack("no/such"));
        XmlPack4j parsed = XmlPack4j.parserXml(paths.toXMLString());
        assertEquals(1, parsed.getChildren("a", "b").size());
        assertArrayEquals(new String[] {"u", "v"}, parsed.getStringArray("t"));
        assertEquals("1", parsed.getAttr("a/b", "k"));
        assertEquals("paid", parsed.getText("a/state"));
        assertArrayEquals(new String[] {"p", "q"}, parsed.getTexts4Cnt("n", null, 1));
        // setElement moves the pack's current element, so "c" is read relative to a/b. Passing
        // null restores paths relative to the root.
        parsed.setElement(parsed.findNode("a/b"));
        assertEquals("v", parsed.getText("c"));
        parsed.setElement(null);
        assertEquals("v", parsed.getText("a/b/c"));
    }

    /**
     * A plain class, not a PackObj; BytePack maps its fields through the field list given to
     * Converter.
     */
    public static class Fixed {
        public int id;
        public String name;
        public BigDecimal amt;
    }

    @Test
    void fixedWidthBytesRoundTrip() throws Exception {
        Fixed bean = new Fixed();
        bean.id = 42;
        bean.name = "bob";
        bean.amt = new BigDecimal("12.50");
        BytePack pack = new BytePack();
        // The list pairs each field with a width in bytes, 6 + 10 + 9 = 25, which the next line
        // checks. id 42 becomes "000042", name starts at 6, and amt "000012.50" starts at 16.
        pack.Converter("id,6,name,10,amt,9").put(bean);
        byte[] bytes = pack.toBytes();
        assertEquals(25, bytes.length);
        assertEquals("000042bob", new String(bytes, 0, 9, "GBK"));
        // After "bob" the rest of the name's 10 bytes are zero bytes, not spaces.
        assertEquals(0, bytes[9]);
        assertEquals("000012.50", new String(bytes, 16, 9, "GBK"));

        Fixed back = new BytePack(bytes).Converter("id,6,name,10,amt,9").toObj(Fixed.class);
        assertEquals(42, back.id);
        assertEquals("bob", back.name);
        assertEquals(new BigDecimal("12.50"), back.amt);

        // A null name still takes up its 10 bytes, so amt stays at offset 16.
        bean.name = null;
        BytePack gap = new BytePack();
        gap.Converter("id,6,name,10,amt,9").put(bean);
        assertEquals("000012.50", new String(gap.toBytes(), 16, 9, "GBK"));

        BytePack text = new BytePack();
        // appendString without a width stores the whole string, and getString gives it back.
        text.appendString("李四");
        assertEquals("李四", text.getString());
        BytePack streamed = new BytePack();
        streamed.load(new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()),
                new ByteArrayInputStream("cd".getBytes())));
        assertEquals("abcd", streamed.getString());

        Fixed blank = new Fixed();
        blank.id = 7;
        // Six spaces in the id field leave the existing id of 7 unchanged. The name keeps its
        // trailing spaces, so space padding is not trimmed.
        new BytePack("      carol     000001.00".getBytes("GBK")).Converter("id,6,name,10,amt,9").toObj(blank);
        assertEquals(7, blank.id);
        assertEquals("carol     ", blank.name);
        // The input ends after the name: 6 bytes of id and 4 of name. id becomes 9, name is the 4
        // bytes present, and the missing amt causes no exception.
        new BytePack("000009dave".getBytes("GBK")).Converter("id,6,name,10,amt,9").toObj(blank);
        assertEquals(9, blank.id);
        assertEquals("dave", blank.name);
    }

    @Test
    void transactionXmlPacks() throws Exception {
        OLXmlPack sale = OLXmlPack.createPack(OLXmlPack.TxnId.SALE);
        sale.setXmlText(OLXmlPack.PAN, "6222020000000001");
        sale.setXmlText(OLXmlPack.TR_AMT, "100");
        sale.setXmlText(OLXmlPack.G_ID, new Object[] {"g1", "g2"}, "2");
        OLXmlPack rsp = OLXmlPack.parserPack(sale.toXMLString());
        // The SALE id comes back from the parsed XML as the text "2". RC was never set and reads
        // as "".
        assertEquals("2", rsp.getXmlText(OLXmlPack.TXN_ID));
        assertEquals("6222020000000001", rsp.getXmlText(OLXmlPack.PAN));
        assertEquals("", rsp.getXmlText(OLXmlPack.RC));
        assertArrayEquals(new String[] {"g1", "g2"}, rsp.getXmlTexts(OLXmlPack.G_ID, null));
        // An empty transaction id gives null instead of a pack.
        assertNull(OLXmlPack.createPack(""));

        XmlApPack ap = XmlApPack.createPack();
        ap.setXmlText("head/code", "0000");
        ap.setXmlAttr("head/code", "type", "rc");
        ap.setXmlText("g", new Object[] {"x", "y"}, "2");
        byte[] bytes = ap.toXMLString().getBytes("GBK");
        // parserPack takes an offset and a length. Parsing the second copy at offset bytes.length
        // shows it reads only that range.
        XmlApPack fromBytes = XmlApPack.parserPack(bytes, 0, bytes.length);
        assertEquals("0000", fromBytes.getXmlText("head/code"));
        // Passing an attribute name to getXmlText reads the attribute rather than the element
        // text.
        assertEquals("rc", fromBytes.getXmlText("head/code", "type"));
        assertEquals("", fromBytes.getXmlText("head/none"));
        byte[] twice = (ap.toXMLString() + ap.toXMLString()).getBytes("GBK");
        assertEquals("0000", XmlApPack.parserPack(twice, bytes.length, bytes.length).getXmlText("head/code"));
        XmlApPack fromText = XmlApPack.parserPack(ap.toXMLString());
        assertArrayEquals(new String[] {"x", "y"}, fromText.getTexts("g", null));
    }

    @Test
    void olderXmlPack() throws Exception {
        XmlPack_old pack = new XmlPack_old();
        // initPacket returns 0 on success, both when given a root name and when parsing from a
        // stream.
        assertEquals(0, pack.initPacket("ap"));
        pack.setText("head/code", "0000");
        pack.setText("n", new Object[] {"a", "b"}, "2", 1);
        assertEquals("0000", pack.getText("head/code"));
        assertEquals("", pack.getText("head/none"));

        XmlPack_old parsed = new XmlPack_old();
        assertEquals(0, parsed.initPacket(new ByteArrayInputStream(pack.toXMLString().getBytes("GBK"))));
        assertEquals("0000", parsed.getText("head/code"));
        assertArrayEquals(new String[] {"a", "b"}, parsed.getTexts("n", null, 1));
    }
}
