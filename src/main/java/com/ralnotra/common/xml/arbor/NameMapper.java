/*
 * Turns XML element and attribute names into bean method names: elements into create methods,
 * attributes into set methods, and text into a fixed addText. The standard instance splits names
 * on underscore and hyphen and capitalizes each piece.
 */
package com.ralnotra.common.xml.arbor;

import java.util.StringTokenizer;

/**
 * 名字转换
 * 
 */
public abstract class NameMapper {

    /**
     * Package-level default built with the underscore and hyphen delimiters.
     */
    static final NameMapper STANDARD = new TokenizedNameMapper();

    static class TokenizedNameMapper extends NameMapper {

        private TokenizedNameMapper() {
        }

        /**
         * make a TokenizedNameMapper using the delim string specified.
         * 
         * @param tokenDelims the delim string used for converting from lower case to proper bean naming
         */
        public TokenizedNameMapper(String tokenDelims) {
            // Each character of tokenDelims is a separate delimiter; this overwrites the default
            // the field initializer already assigned.
            this.delims = tokenDelims;
        }

        private String delims = "_-";

        /**
         * 元素名转换 e.g. "xsl-stylesheet" -> "createXslStylesheet"
         */
        @Override
		public String mapElement(final String name) {
            return "create" + convert(name, delims);
        }

        /**
         * 属性名转换 e.g. "xsl-stylesheet" -> "setXslStylesheet"
         */
        @Override
		public String mapAttribute(final String name) {
            return "set" + convert(name, delims);
        }

        @Override
		public String mapText() {
            return "addText";
        }
    }

    public abstract String mapElement(final String name);

    public abstract String mapAttribute(final String name);

    public abstract String mapText();

    public static String capitalize(final String in) {
        // Only the first character is upper-cased and the rest is kept as is; an empty string
        // comes back unchanged.
        if (in.length() > 0) {
            final StringBuffer sb = new StringBuffer(in);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            return sb.toString();
        } else {
            return in;
        }
    }

    public static String convert(String input, String delims) {
        // Delimiters are dropped and runs of them yield no empty tokens, e.g. "max__row-count"
        // gives "MaxRowCount"; input with no delimiter only gets its first letter capitalized.
        final StringTokenizer strtok = new StringTokenizer(input, delims, false);
        final StringBuffer converted = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            converted.append(capitalize(strtok.nextToken()));
        }
        return converted.toString();
    }
}
