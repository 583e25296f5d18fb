/*
 * Reads and writes the same properties in XML form by overriding the load and store hooks; the
 * encoding field is used only when saving.
 */
package com.ralnotra.common.util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlConfig extends FileConfig {
	private String XmlEncoding="GBK";
	public XmlConfig(File cfile) {
		super(cfile);
	}
	public void setXmlEncoding(String encoding) {
		this.XmlEncoding = encoding;
	}
	protected void load( InputStream in ) throws Exception {
		p.loadFromXML(in);
	}

	protected void store( OutputStream out , String comment ) throws Exception {
		p.storeToXML(out, comment,this.XmlEncoding );
	}
	
}
