package com.ralnotra.common.util;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PropConfig extends FileConfig {
	private static Logger logger = null;
	public static Logger getLogger() {
		if(logger == null) { 
			logger = LogManager.getRootLogger(); 
		}
		return logger;
	}
	public static Logger getLogger(String name) {
		if(logger == null) { 
			logger = LogManager.getLogger(name); 
		}
		return logger;
	}		
	
	public static PropConfig getConfig( File cfile) {
		
		PropConfig config =  new PropConfig(cfile);
		return config;
		
	}
	
	public PropConfig(File cfile) {
		super( cfile);

	}
	
	/**
	 * 取 key 所对应的整型值
	 * @param key: 支持配置 Key 表达式: 如:  a.b
	 * @return 返回整数类型值
	 */ 
	public int getInteger( String key) {
		String value= getString  ( key );
		if( value == null || value.trim().length() == 0) {
			return 0;
		}
		else
			return Integer.parseInt(value);
	}
	
	/**
	 * 取 key 所对应的双精度类型值
	 * @param key: 支持配置 Key 表达式: 如:  a.b
	 * @return 返回双精度类型值
	 */
	public double getDouble( String key) throws Exception {
		String value= getString  ( key );
		if( value == null || value.trim().length() == 0) {
			return 0;
		}
		else
			return Double.parseDouble(value);
	}
	
	/**
	 * 取 key 所对应的长整型值
	 * @param key: 支持配置 Key 表达式: 如:  a.b
	 * @return 返回长整型值
	 */
	public long getLong( String key) throws Exception{
		String value= getString  ( key );
		if( value == null || value.trim().length() == 0) {
			return 0;
		}
		else
			return Long.parseLong(value);
	}
	
	/**
	 * 取 key 所对应的 boolean 类型值
	 * @param key: 支持配置 Key 表达式: 如:  a.b
	 * @return 返回 boolean 型的值
	 */
	public boolean getBoolean(String key) 
	{
		
		String boolStr = getString ( key );
		if ( (boolStr == null) || (boolStr.length() == 0) )
		{
			return false;
		}
		else if ( boolStr.equals("true") || boolStr.equals("1") )
		{
			return true;
		}
		return false;
	}

    /**
     * 设置PropExp的String配置值
     * @param key
     * @param val
     */
	public void setString(String key, String val )
	{
		p.setProperty(key , val );
		return ;
	}
    /**
     * 返回PropExp的String配置值
     * @param key
     * @return
     */
	public String getString0(String key) {
		return this.p.getProperty(key);
	}
	
	public static  FileConfig getConfig(String s ) {
		return PropConfig.getConfig_2(s);
	}
	
	public static  PropConfig getConfig_2(String filename) {
		File file = new File(filename);
		return PropConfig.getConfig(file);
		
	}
	
}
