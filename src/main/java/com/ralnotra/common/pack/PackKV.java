/*
 * Serves as the abstract base for packs that hold flat name and value strings; subclasses provide
 * storage, loading from a stream and writing to a stream. Each typed getter here reads through
 * getString and parses the result, so a subclass only has to supply strings. The XML attribute,
 * CDATA and string-array setters print a message and drop the value, and the attribute and CDATA
 * getters return null. Converter lazily binds one ConvertKV to the pack.
 */
package com.ralnotra.common.pack;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public abstract class PackKV extends Pack
{
	/**
	 * Created on the first Converter call and reused after that, so callers of Converter share one
	 * instance.
	 */
	ConvertKV convert = null;
	public ConvertKV Converter()
	{
		if (convert == null)
		{
			convert = new ConvertKV(this);
		}
		return convert;
	}
	/**
	 * Empty by default; subclasses may override these hooks.
	 */
	protected void before(){};
	protected void after(){};

	// Setting functions
	public abstract  void set(String name, String val) throws Exception;

	@Override
	public void set(String name, XmlAttr attr)
	{
		System.out.println("not support setType=XmlAttr");
	}

	@Override
	public void set(String name, XmlCdata data)
	{
		System.out.println("not support setType=XmlCdata");
	}

	@Override
	protected void set(String name, String[] val) throws Exception
	{
		System.out.println("not support setType=String[]'");
	}

	@Override
	protected abstract  void setObj(String name, PackObj obj) throws Exception;
	@Override
	protected abstract  void setObj(String name, PackObj[] objs) throws Exception;
	/**
	 * Stores val.toString() through the string setter, so a null val throws NullPointerException
	 * before any subclass code runs.
	 */
	@Override
	public void set(String name, Object val) throws Exception
	{
		set(name, val.toString());
	}

	// Getting functions
	public abstract  String getString(String name) throws Exception;

	protected abstract  String[] getStringArray(String name) throws Exception;
	@Override
	protected XmlAttr getStringAttr(String name) throws Exception {
		return null;
	}

	@Override
	public XmlCdata getStringCdata(String name) throws Exception {
		return null;
	}

	protected BigDecimal getBigDecimal(String name) throws Exception
	{
		Double value = getDouble(name);
		if (value == null)
		{
			return null;
		}
		BigDecimal big = new BigDecimal(value);
		return big;
	}

	/**
	 * A null or blank value gives 0. Anything else goes to Integer.parseInt untrimmed, so " 5"
	 * throws NumberFormatException, while getDouble accepts it.
	 */
	protected int getInteger(String name) throws Exception
	{
		String value = getString(name);
		if (value == null || value.trim().length() == 0)
		{
			return 0;
		}
		return Integer.parseInt(value);
	}

	@Override
	protected double getDouble(String name) throws Exception
	{
		String value = getString(name);
		if (value == null || value.trim().length() == 0)
		{
			return 0;
		}
		return Double.parseDouble(value);
	}

	protected long getLong(String name) throws Exception
	{
		String value = getString(name);
		if (value == null || value.trim().length() == 0)
		{
			return 0;
		}
		return Long.parseLong(value);
	}

	/**
	 * Only an exact "true" or "1" gives true; "TRUE", "yes" and an unset field all give false.
	 */
	@Override
	protected boolean getBoolean(String name) throws Exception
	{
		String boolStr = getString(name);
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

	@Override
	protected abstract <T> T getObj(String key, Class<T> objClass) throws Exception;
	@Override
	protected abstract <T> T[] getObjArray(String key, Class<T> objClass) throws Exception;

	// Transfering functions
	@Override
	byte[] toBytes() throws Exception
	{
		return toString().getBytes(getEncoding());
	}

	// Storage functions
	@Override
	protected abstract void load(InputStream in) throws Exception;
	/**
	 * FileOutputStream creates or truncates the named file before the subclass writes to it.
	 */
	@Override
	public void saveToFile(String fileName) throws Exception
	{
		FileOutputStream fout = new FileOutputStream(fileName);
		saveToFile(fout);
		fout.flush();
		fout.close();
	}
	@Override
	public abstract void saveToFile(OutputStream out) throws Exception;
}
