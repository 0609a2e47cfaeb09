/*
 * Builds the cube database service by loading a fixed implementation class name through reflection
 * and instantiating it, returning a new instance on each call; any loading or instantiation
 * failure is logged and rethrown as a RuntimeException.
 */
package com.melnenix.spendmanager.components.cube.spi.database;

import org.apache.log4j.Logger;

public class CubeDatabaseServiceProvider {
	private final static Logger log = Logger.getLogger(CubeDatabaseServiceProvider.class);

	public static CubeDatabaseService getCubeDatabaseService() {
		final String servicePath = "com.melnenix.spendmanager.components.cube.database.CubeDatabaseServiceImpl"; 
				
		Object service = null;
		try {
			service = Class.forName(servicePath).newInstance();
		} catch (Exception e) {
			final String msg = "Cannot load cube database service '" + servicePath + "': ";
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		} 
		return (CubeDatabaseService)service;
	}
}
