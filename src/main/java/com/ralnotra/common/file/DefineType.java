/*
 * Fixed set of field types, each a numeric code and a name, that turn raw text into typed values.
 * converByName maps a configured name to a constant, and converValue parses a string according to
 * that constant's code, wrapping any parse failure in ValueFormatException.
 */
package com.ralnotra.common.file;

import java.text.SimpleDateFormat;

public class DefineType {
    private int code;
    private String name;

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Static parsers shared by every DATE8 and DATE10 conversion.
     */
    private static final SimpleDateFormat DATE8FORMAT = new SimpleDateFormat(
            "yyyyMMdd");

    private static final SimpleDateFormat DATE10FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static final DefineType STRING = new DefineType(0, "string");

    public static final DefineType INT = new DefineType(1, "int");

    public static final DefineType LONG = new DefineType(11, "long");

    public static final DefineType DOUBLE = new DefineType(2, "double");

    public static final DefineType DATE8 = new DefineType(3, "date8");

    public static final DefineType DATE10 = new DefineType(4, "date10");

    public static final DefineType DOUBLE_SUFFIX_SYMBOL = new DefineType(201,
            "double-suffix-symbol");

    private DefineType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Case-insensitive; null or any unrecognised name falls back to STRING rather than failing.
     */
    public static DefineType converByName(String name) {
        if ("string".equalsIgnoreCase(name))
            return STRING;
        if ("int".equalsIgnoreCase(name))
            return INT;
        if ("double".equalsIgnoreCase(name))
            return DOUBLE;
        if ("date8".equalsIgnoreCase(name))
            return DATE8;
        if ("date10".equalsIgnoreCase(name))
            return DATE10;
        if ("double-suffix-symbol".equalsIgnoreCase(name))
            return DOUBLE_SUFFIX_SYMBOL;
        if ("long".equalsIgnoreCase(name))
            return LONG;
        return STRING;
    }

    /**
     * Strips thousands separators: "1,234,567" becomes "1234567".
     */
    private String trimNumSplit(String value) {
        return value.replaceAll(",", "");
    }

    public Object converValue(String value)
            throws ValueFormatException {
        Object converValue = null;
        // Null input yields null for every type, with no exception.
        if (value == null) {
            return null;
        }
        try {
            // Dispatches on code, not name: INT with " 1,200 " trims to "1,200", strips to "1200"
            // and gives Integer 1200; STRING only trims.
            switch (this.code) {
            case 0:
                converValue = value.trim();
                break;
            case 1:
                converValue = Integer.valueOf(trimNumSplit(value.trim()));
                break;
            case 2:
                converValue = Double.valueOf(trimNumSplit(value.trim()));
                break;
            case 3:
                converValue = DATE8FORMAT.parse(value.trim());
                break;
            case 4:
                converValue = DATE10FORMAT.parse(value.trim());
                break;
            case 11:
                converValue = Long.valueOf(trimNumSplit(value.trim()));
                break;
            case 201:
                // the last character is the sign, moved to the front before parsing
                int suffix = value.length() - 1;
                String symbol = value.substring(suffix).trim();
                String newvalue = value.substring(0, suffix).trim();
                converValue = Double.valueOf(symbol + trimNumSplit(newvalue));
                break;
            default:
                throw new UnsupportedOperationException("\ufffd\ufffd\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + this.name);
            }
            return converValue;
        } catch (Exception e) {
            throw new ValueFormatException(value + " can not format by " + this.name, e);
        }
    }

    /**
     * Two instances are equal when their codes match; any other object falls back to identity
     * comparison.
     */
    public boolean equals(Object obj) {
        if ((obj instanceof DefineType)) {
            DefineType t = (DefineType) obj;
            if (t.getCode() == getCode())
                return true;
            return false;
        }
        return super.equals(obj);
    }
}
