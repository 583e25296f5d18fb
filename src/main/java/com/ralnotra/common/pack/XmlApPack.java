/*
 * Wraps an XmlPack whose root name and encoding the caller chooses, defaulting to "ap" and GBK,
 * and adds attribute access and parsing from a byte range. Building a tree never throws here: a
 * null or empty root name, or a failing XmlPack constructor, leaves the wrapper without a tree.
 * The attribute and multi-value methods then return null or do nothing. Element text follows the
 * same empty-value rules as OLXmlPack.
 */
package com.ralnotra.common.pack;

public class XmlApPack
{
	static final String EmptyStr = "";
	public static XmlApPack createPack()
	{
		XmlApPack pack = new XmlApPack("ap", "GBK");
		return pack;
	}
	
	public static XmlApPack createPack(String rootName, String encoding)
	{
		XmlApPack pack = new XmlApPack(rootName, encoding);
		return pack;
	}
	
	/**
	 * Parses length bytes of xmldata starting at offset, passing no explicit encoding; a null
	 * parse result gives null.
	 */
	public static XmlApPack parserPack(byte[] xmldata, int offset, int length) throws Exception 
	{
		XmlPack pack = null;
		pack = XmlPack.parserXml(xmldata, offset, length);
		if (pack != null)
		{
			return new XmlApPack(pack);
		}else{
			return null;
		}
	}
	
	public static XmlApPack parserPack(String xml) throws Exception 
	{
		return parserPack(xml, "GBK");
	}
	
	public static XmlApPack parserPack(String xml, String encoding) throws Exception
	{
		XmlPack pack = null;
		pack = XmlPack.parserXml(xml, encoding);
		if (pack != null)
		{
			return new XmlApPack(pack);
		}else{
			return null;
		}
	}
	
	
	public XmlApPack(XmlPack rspPack)
	{
		pack = rspPack;
	}
	
	public XmlPack getXmlPack()
	{
		return pack;
	}
	
	public String toXMLString() throws Exception
	{
		return pack.toXMLString();
	}
	
	public String toXMLStringRaw() throws Exception
	{
		return pack.toStringRaw();
	}
	
	private XmlPack pack = null;
	
	private XmlApPack(String rootName, String encoding)
	{
		pack = initXmlPack(rootName, encoding);
	}
	
	/**
	 * Returns null for a null or empty root name, and also when the XmlPack constructor throws,
	 * after printing the stack trace, so the failure never reaches the caller.
	 */
	private XmlPack initXmlPack(String rootName, String encoding)
	{
		try
		{
			if (rootName == null || rootName.length() == 0)
			{
				return null;
			}
			XmlPack pack = new XmlPack(rootName, encoding);
			return pack;
		}catch(Exception exp)
		{
			exp.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Expects a tree to be present; if construction failed, this method and getXmlText throw
	 * NullPointerException.
	 */
	public void setXmlText(String path, String text)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		pack.setText(path, text);
		return;
	}

	public String getXmlText(String path)
	{
		String text = null;
		text = pack.getText(path);
		if (text == null || text.length() == 0)
		{
			return EmptyStr;
		}else{
			return text;
		}
	}
	
	public void setXmlText(String path, Object[] texts, String text)
	{
		if (texts == null || texts.length == 0)
		{
			return;
		}
		if (text == null || text.length() == 0)
		{
			text = null;
		}
		pack.setText(path, texts, text, 1);
		return;
	}
	
	/**
	 * Reads an attribute, not element text, by delegating to XmlPack.getAttr. It returns null
	 * instead of "" when there is no tree or no path.
	 */
	public String getXmlText(String path, String attrName)
	{
		if ((pack == null) || (path == null))
		{
			return null;
		}
		return pack.getAttr(path, attrName);
	}
	
	public String[] getTexts(String path, String cnt_key)
	{
		if ((pack == null) || (path == null))
		{
			return null;
		}
		return pack.getTexts4Cnt(path, cnt_key, 1);
	}
	
	public void setXmlAttr(String path, String attrName, String val)
	{
		if ((pack == null) || (path == null))
		{
			return;
		}
		pack.setAttr(path, attrName, val);
	}

	public static final int PATH_FMT_FIELD = 0;
}
