package com.ralnotra.common.pack;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of every pack: holds the encoding used to turn the pack into bytes, and the storage and
 * transfer members. The key/value members are overridden by PackKV; a pack that holds no keys,
 * such as BytePack, does not support them.
 */
public abstract class Pack {

	private String encoding = "GBK";

	public String getEncoding() {
		return encoding;
	}

	/**
	 * A null encoding, as given for XML without a declaration, keeps the current one.
	 */
	public void setEncoding(String encoding) {
		if (encoding != null) {
			this.encoding = encoding;
		}
	}

	// Transfering functions
	abstract byte[] toBytes() throws Exception;

	// Storage functions
	protected abstract void load(InputStream in) throws Exception;

	public abstract void saveToFile(OutputStream out) throws Exception;

	public void saveToFile(String fileName) throws Exception {
		OutputStream out = new FileOutputStream(fileName);
		try {
			saveToFile(out);
		} finally {
			out.close();
		}
	}

	// Key/value functions
	public void set(String name, XmlAttr attr) {
		throw unsupported();
	}

	public void set(String name, XmlCdata data) {
		throw unsupported();
	}

	protected void set(String name, String[] val) throws Exception {
		throw unsupported();
	}

	protected void setObj(String name, PackObj obj) throws Exception {
		throw unsupported();
	}

	protected void setObj(String name, PackObj[] objs) throws Exception {
		throw unsupported();
	}

	public void set(String name, Object val) throws Exception {
		throw unsupported();
	}

	protected XmlAttr getStringAttr(String name) throws Exception {
		throw unsupported();
	}

	public XmlCdata getStringCdata(String name) throws Exception {
		throw unsupported();
	}

	protected double getDouble(String name) throws Exception {
		throw unsupported();
	}

	protected boolean getBoolean(String name) throws Exception {
		throw unsupported();
	}

	protected <T> T getObj(String key, Class<T> objClass) throws Exception {
		throw unsupported();
	}

	protected <T> T[] getObjArray(String key, Class<T> objClass) throws Exception {
		throw unsupported();
	}

	private UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException(getClass().getName() + " holds no keys");
	}
}
