/*
 * Logs each request and builds a new MySQLCubeDAOImpl for the given cube name on every call, with
 * no caching.
 */
package com.melnenix.analytics.model.dao;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

public class CubeDAOFactory {
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(CubeDAOFactory.class);

	public static CubeDAO getCubeDAO(String cubeName) {
		LOGGER.info("Entering getCubeDAO() for " + cubeName);
		return new MySQLCubeDAOImpl(cubeName);
	}
}
