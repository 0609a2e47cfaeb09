/*
 * Lazily loads /db.properties from the classpath root into one shared instance and answers key
 * lookups from it, returning null for keys that are absent.
 */
package com.melnenix.cubesetup.util;

import java.io.InputStream;
import java.util.Properties;

class PropertiesUtils {

	private static PropertiesUtils propertiesUtils;
	private Properties properties = new Properties();
	private PropertiesUtils() throws Exception{
		loadProperties();
	}


	public static PropertiesUtils getInstance() throws Exception{
		// No instance is stored if loading throws, so the next call tries to load again.
		if(propertiesUtils == null){
			propertiesUtils = new PropertiesUtils();
		}
		return propertiesUtils;
	}

	private void loadProperties() throws Exception{
		try {
			InputStream in =  UpdateCMDDUtil.class.getResourceAsStream("/db.properties");
			
			properties.load(in);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getProperty(String key){
		return properties.getProperty(key);
	}

}
