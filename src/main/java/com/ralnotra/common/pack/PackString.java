/*
 * Holds one raw string and parses it anew on each call into a number or a boolean; null or blank
 * text maps to a default instead of an error. XmlAttr and XmlCdata extend it.
 */
package com.ralnotra.common.pack;

import java.math.BigDecimal;

public class PackString {
	protected String attrStr;
	protected PackString(String val)
	{
		attrStr = val;
	}
	public String getString()
	{
		return attrStr;
	}

	/**
	 * Unlike the other numeric getters, blank text gives null instead of zero. Otherwise the text
	 * is parsed as a double and then converted, so "12.5" becomes 12.5.
	 */
	public BigDecimal getBigDecimal() throws Exception
	{
		String value = getString();
		if (value == null || value.trim().length() == 0)
		{
			return null;
		}
		BigDecimal big = new BigDecimal(Double.parseDouble(value));
		return big;
	}

	public int getInteger() throws Exception
	{
		String value = getString();
		if (value == null || value.trim().length() == 0)
		{
			return 0;
		}
		return Integer.parseInt(value);
	}


	public double getDouble() throws Exception
	{
		String value = getString();
		if (value == null || value.trim().length() == 0)
		{
			return 0;
		}
		return Double.parseDouble(value);
	}

	public long getLong() throws Exception
	{
		String value = getString();
		if (value == null || value.trim().length() == 0)
		{
			return 0;
		}
		return Long.parseLong(value);
	}

	public boolean getBoolean() throws Exception
	{
		String boolStr = getString();
		if (boolStr == null || boolStr.length() == 0)
		{
			return false;
		}
		if (boolStr.equals("true") || boolStr.equals("1"))
		{
			return true;
		}
		return false;
	}
}
