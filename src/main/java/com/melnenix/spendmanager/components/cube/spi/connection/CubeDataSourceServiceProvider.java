/*
 * Supplies a CubeDataSourceService by reflectively instantiating a fixed implementation class
 * name, making a fresh instance on every call.
 */
package com.melnenix.spendmanager.components.cube.spi.connection;

import org.apache.log4j.Logger;

public class CubeDataSourceServiceProvider {

	private static final Logger log = Logger.getLogger(CubeDataSourceServiceProvider.class);

	public static CubeDataSourceService getCubeDataSourceService() {
		Object service = null;
		String servicePath = "com.melnenix.spendmanager.components.cube.connection.CubeDataSourceServiceImpl";
		try {
			// Any failure to load or construct the class is logged and rethrown as a
			// RuntimeException, so callers never receive null.
			service = Class.forName(servicePath).newInstance();
		} catch (final Exception e) {
			final String msg = "Failed to create service: '" + servicePath + "': ";
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		}

		return (CubeDataSourceService) service;
	}

	private static boolean isRunningOnGrid() {
		return false;
	}
}
