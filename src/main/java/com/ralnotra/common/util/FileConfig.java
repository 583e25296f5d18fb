/*
 * Wraps a java.util.Properties table that is loaded from a file in the constructor and written
 * back by saveConfig. The load and store hooks do the actual parsing and writing, so a subclass
 * can change the file format while keeping the same lookup and save path. Both hooks work on the
 * shared field p, which the constructor always creates before any load.
 */
package com.ralnotra.common.util;

import com.ralnotra.common.pack.PackKV;
import com.ralnotra.common.pack.PackObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Properties;

public class FileConfig extends PackKV {

	Properties p ;
	File configfile;

	public static FileConfig getConfig(String fileName ) {
		File cfile = new File(fileName);
		
		FileConfig config =  new FileConfig(cfile);
		return config;
	}

	/**
	 * Returns the XML-backed subclass, so the same file is read with loadFromXML instead of the
	 * key=value format.
	 */
	public static XmlConfig getXmlConfig(String fileName ) {
		File cfile = new File(fileName);
		
		XmlConfig config =  new XmlConfig(cfile);
		return config;		
	}
	
	public FileConfig( File cfile) {
		try {
			this.configfile = cfile;
			p = new Properties();
			// A null, missing or shorter-than-10-byte file leaves p empty rather than failing. Any
			// load error is printed and swallowed, so a caller cannot tell an unreadable file from
			// an empty one.
			if(this.configfile == null) return;
			if(this.configfile.exists() == false) return;
			if(this.configfile.length() < 10) return;
			FileInputStream is = new FileInputStream(this .configfile);
			try {
				this.load( is);
			}finally {
				is.close();
			}
		}catch(Exception exp) {
			exp.printStackTrace();
		}
	}
	
	/**
	 * Hook called from the constructor; subclasses override it to change the input format.
	 */
	protected void load( InputStream in ) throws Exception {
		p.load(in);
	}
	
	public void saveConfig(String comment) throws Exception {
		this.saveConfig(this.configfile, comment);
	}
	
	@Override
	public void saveToFile(OutputStream out) throws Exception {
		store(out, "");
	}

	public void saveConfig(File configFile, String comment) throws Exception {
		FileOutputStream out=null;
		try{
			// A null target is silently ignored. Other errors are printed, rethrown, and the
			// stream is still closed in finally.
			if(configFile == null) return;
			
			out = new FileOutputStream( configFile);
			store( out , comment );
		}catch(Exception exp) {
			exp.printStackTrace();
			throw exp;
		}finally {
			if(out != null) out.close();
		}
	}
	
	protected void store( OutputStream out , String comment ) throws Exception {
		p.store(out, comment);
	}
	
	public String toString() {
		return p.toString();
	}
	public void set(String key, String val) {
		p.setProperty(key, val);
	}

	public String getString(String key) {

		String value= p.getProperty(key );
		if(value == null) return null;
		return value.trim();
	}
	
	/**
	 * Collects name.0, name.1, … and stops at the first missing index. With keys a.0, a.1 and a.3,
	 * only two values are returned.
	 */
	protected String[] getStringArray(String name) {
		String key = name +".0";
		int len=0;
		LinkedList<String> ll = new LinkedList<String>();
		while( p.containsKey(key) ) {
			ll.add(p.getProperty(key) );
			len++;
			key = name +"."+len;
		}
		String[] val= new String[ ll.size() ];
		ll.toArray(val);
		return val;
	}
	
	@Override
	protected void setObj(String name, PackObj val)throws Exception {

	}

	@Override
	protected void setObj(String name, PackObj[] val)throws Exception {

	}

	@Override
	protected <T> T getObj(String name, Class<T> type)throws Exception {
		return null;
	}

	@Override
	protected <T> T[] getObjArray(String name, Class<T> type)throws Exception {
		return null;
	}


}
