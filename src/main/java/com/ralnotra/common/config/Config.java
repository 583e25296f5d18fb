package com.ralnotra.common.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from config.properties on the classpath. A JVM system property of the same
 * name takes precedence.
 */
public class Config {

	private static Properties props = null;

	public static String getProperty(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		return load().getProperty(key);
	}

	private static synchronized Properties load() {
		if (props == null) {
			Properties p = new Properties();
			try {
				InputStream in = Config.class.getClassLoader().getResourceAsStream("config.properties");
				if (in != null) {
					p.load(in);
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException("config.properties cannot be read", e);
			}
			props = p;
		}
		return props;
	}
}
