/*
 * Accepts directory entries whose whole name fits a fixed pattern, and logs each name it is
 * offered at debug level.
 */
package com.melnenix.usage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This file is the implementation of the file filter class.
 * 
 */

class ProcessorFileNameFilter implements FilenameFilter {

	private Logger logger = Logger.getLogger(ProcessorFileNameFilter.class);
	
	
	private static Pattern FILE_PATTERN = Pattern.compile("usagelogs.xml.*");

	@Override
	public boolean accept(File dir, String name) {
		logger.debug("File Name during Search : " + name);
		// The full name must fit the pattern, so usagelogs.xml.1 passes and old_usagelogs.xml
		// fails.
		return FILE_PATTERN.matcher(name).matches();

	}

}
