/*
 * Appends XML-escaped text and attributes to a StringBuilder. Both formatting helpers go through
 * encode, which replaces the five markup characters with entities and copies every other character
 * unchanged.
 */
package com.ralnotra.common.xml;

/**
 * Html/Xml
 */
public class HtmlUtils {

    /**
     * A null value writes nothing, so optional attributes simply vanish; otherwise a leading
     * space, the escaped name and the escaped quoted value are appended, e.g. title with value a"b
     * appends  title="a&quot;b".
     */
    public static void formatAttribe(StringBuilder xml, String attribeName, String attribeValue) {
        if (attribeValue != null) {
            xml.append(' ');
            HtmlUtils.encode(attribeName, xml);
            xml.append('=');
            xml.append('"');
            HtmlUtils.encode(attribeValue, xml);
            xml.append('"');
        }
    }

    public static final void encode(String s, StringBuilder buf) {
        // Null and empty input append nothing, so the String overload returns an empty string for
        // both.
        if (s == null || s.length() == 0) {
            return;
        }
        // prev is the start of the run not yet copied, so unescaped runs are copied in bulk. "a<b"
        // appends "a", then "&lt;", then "b".
        int prev = 0;
        for (int i = 0, slen = s.length(); i < slen; i++) {
            String replace = null;
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    replace = "&lt;";
                    break;
                case '>':
                    replace = "&gt;";
                    break;
                case '\"':
                    replace = "&quot;";
                    break;
                case '\'':
                    replace = "&apos;";
                    break;
                case '&':
                    replace = "&amp;";
                    break;
            }// end switch
            if (replace != null) {
                buf.append(s, prev, i);
                buf.append(replace);
                prev = i + 1;
            }
        }// end for
        // Copies the tail after the last escaped character, or the whole string when nothing was
        // escaped.
        if (prev < s.length()) {
            buf.append(s, prev, s.length());
        }
    }

    public static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        encode(s, sb);
        return sb.toString();
    }

    public static void formatText(StringBuilder xml, String text) {
        if (text != null) {
            HtmlUtils.encode(text, xml);
        }
    }
}
