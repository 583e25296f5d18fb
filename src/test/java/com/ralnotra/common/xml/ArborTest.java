/*
 * Checks that Arbor fills plain Java beans from XML, and checks the escaping helpers in HtmlUtils.
 * The XML attributes and child elements reach the beans' setters, and nested elements get their
 * objects from create methods. Each bean's finished callback writes to the shared EVENTS list, so
 * the tests can check the order of calls. Entity resolution, an attribute with no setter, and the
 * HTML encoding helpers are each checked on their own.
 */
package com.ralnotra.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnotra.common.xml.arbor.Arbor;
import com.ralnotra.common.xml.arbor.ArborException;
import com.ralnotra.common.xml.arbor.LifecycleListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ArborTest {

    /**
     * Static and shared by both bean classes, so a test clears it before parsing.
     */
    static final List<String> EVENTS = new ArrayList<String>();

    public static class Shop implements LifecycleListener {
        String name;
        String city;
        List<Item> items = new ArrayList<Item>();

        public void setName(String name) {
            this.name = name;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * The item is added before it is returned, so the list keeps the document order.
         */
        public Item createItem() {
            Item item = new Item();
            items.add(item);
            return item;
        }

        /**
         * Records the item count seen when the shop finishes.
         */
        public void finished() {
            EVENTS.add("shop " + items.size());
        }
    }

    public static class Item implements LifecycleListener {
        String code;
        int qty;

        public void setCode(String code) {
            this.code = code;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public void finished() {
            EVENTS.add("item " + code);
        }
    }

    @Test
    void xmlIsMappedOntoBeans() throws Exception {
        EVENTS.clear();
        Shop shop = new Shop();
        // The qty is given once as the attribute "2" and once as the child element text "5", and
        // both reach setQty as ints.
        ArborXmlUtil.buildObject(shop, "<shop name=\"s1\"><item code=\"a\" qty=\"2\"/>"
                + "<item code=\"b\"><qty>5</qty></item><city>Xi'an</city></shop>");
        assertEquals("s1", shop.name);
        assertEquals("Xi'an", shop.city);
        assertEquals(2, shop.items.size());
        assertEquals(2, shop.items.get(0).qty);
        assertEquals(5, shop.items.get(1).qty);
        // Both items finish before the shop that encloses them.
        assertEquals("[item a, item b, shop 2]", EVENTS.toString());
    }

    @Test
    void entitiesResolveFromTheClasspathAndMissingSettersFail() throws Exception {
        String xml = "<!DOCTYPE shop PUBLIC \"-//shop//EN\" \"greeting.dtd\"><shop name=\"&who;\"/>";
        Arbor arbor = new Arbor();
        // Maps the DTD's public id to a classpath resource that defines the entity.
        arbor.setEntityMapping("-//shop//EN", "/com/ralnotra/common/xml/greeting.dtd");
        Shop shop = new Shop();
        arbor.process(shop, new InputSource(new StringReader(xml)));
        assertEquals("world", shop.name);
        Shop unmapped = new Shop();
        ArborXmlUtil.buildObject(unmapped, xml);
        // Without the mapping, the entity does not expand to "world".
        assertNotEquals("world", unmapped.name);

        // Shop has no owner setter.
        assertThrows(ArborException.class, () -> ArborXmlUtil.buildObject(new Shop(), "<shop owner=\"x\"/>"));
    }

    @Test
    void htmlAndXmlEscaping() {
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &apos;d&apos;", HtmlUtils.encode("a<b> & \"c\" 'd'"));
        assertEquals("", HtmlUtils.encode(null));
        StringBuilder sb = new StringBuilder("<x");
        HtmlUtils.formatAttribe(sb, "title", "1<2");
        // A null value appends nothing.
        HtmlUtils.formatAttribe(sb, "none", null);
        assertEquals("<x title=\"1&lt;2\"", sb.toString());
    }
}
