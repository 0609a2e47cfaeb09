/*
 * Singleton that loads classpath properties files into one shared Properties table and reloads a
 * file whenever its fileChanged callback fires, registering each file with FileMonitor at a 300000
 * ms interval. Keys from every file merge into the same table, and a later load overwrites equal
 * keys. Keys missing from a reload keep their old values. getProperty with a file name loads that
 * file and starts monitoring it the first time it is seen.
 */
package com.dorsavik.expensemap.framework.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class EmPropertyReader implements FileChangeListener {

	private static final ClassLogger logger = ClassLogger.getInstance(EmPropertyReader.class.getName());

	private static long FILE_RECHECK_INTERVAL = 300000;

	private static Properties emproperties;
	
	private static EmPropertyReader _reader = new EmPropertyReader();
	
	
	private EmPropertyReader() {		
		
	}
	
	/**
	 * The shared table is created on the first call, and since the constructor is private, every
	 * instance method runs after this.
	 */
	public static synchronized EmPropertyReader getInstance() {
		if (null == emproperties){
			emproperties = new Properties();
		}
		return _reader;
	}
	
	public void initialize (String fileName) throws IOException {

		loadProperties(fileName);
		FileMonitor.getInstance().addFileChangeListener (_reader, fileName, FILE_RECHECK_INTERVAL);
	}


	public String getProperty (String fileName, String key){

		if (!FileMonitor.getInstance().isCurrentlyMonitored (_reader, fileName) ){
			synchronized(this){
				try {
					loadProperties(fileName);
					FileMonitor.getInstance().addFileChangeListener (_reader, fileName, FILE_RECHECK_INTERVAL);
				} catch (Exception ex) {
					logger.error ("fileChanged" , "Error reloading properties file - "+fileName, ex);				
				}
			}
		}

		return emproperties.getProperty(key);
	}


	public String getProperty ( String key) {
		return emproperties.getProperty(key);
	}

	private synchronized void loadProperties (String filename) throws IOException {

		logger.info("Attempting to load properties file - "+filename);

		// getResourceAsStream resolves the name relative to this class's package unless it starts
		// with '/'; a missing resource is only logged, not thrown.
		final InputStream in = EmPropertyReader.class.getResourceAsStream(filename);
		try {
			if (in != null) {
				emproperties.load(in);
				
				for (Enumeration enums = emproperties.keys(); enums.hasMoreElements();) {
		            String key = (String) enums.nextElement();
		            logger.debug("loadProperties", " Key="+key+" Value="+
		            		emproperties.getProperty(key));
		        }
			} else {
				logger.info("loadProperties - Cannot find the file " + filename);
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {
			}
		}
	}


	@Override
	public void fileChanged(String fileName) {
		try{
			loadProperties(fileName);
		}catch (IOException e){
			logger.error ("fileChanged" , "Error reloading properties file - "+fileName, e);
		}
	}
}
