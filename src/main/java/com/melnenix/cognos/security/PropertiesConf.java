/*
 * Loads cognosSecurity.properties from the classpath once, when the class is first used, and
 * serves its values. getProperty rejects a null or empty key and a missing or empty value with
 * PropertyNotFoundException, so callers never get null; values are not trimmed.
 */
package com.melnenix.cognos.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesConf {
	private static PropertiesConf conf = new PropertiesConf();
	
	private Properties properties = new Properties();
	
	private PropertiesConf() {
		init();
	}

	private void init() {
		InputStream in =  AbstractCognosExportUtility.class.getResourceAsStream("/cognosSecurity.properties");
		try {
			properties.load(in);
		} catch (IOException e) {
			// A read error is only printed, which leaves the properties empty, so each lookup then
			// reports its key as not found.
			System.err.println(e);
		}
	}

	public static String getProperty(String key) throws PropertyNotFoundException {
		String val = "";
		if (key == null || "".equalsIgnoreCase(key))
			throw new PropertyNotFoundException("Key " + key + " is not valid.");
		
		val = conf.properties.getProperty(key);
		if (val == null)
			throw new PropertyNotFoundException("Key " + key + " not found.");
		if ("".equalsIgnoreCase(val))
			throw new PropertyNotFoundException("value for " + key + " is blank.");
		return val;
	}
}
