package com.melnenix.usage.dao;

import java.util.Map;

/**
 * Persists usage events parsed from usage log files.
 */
public interface EventDAO {
	/**
	 * @param fileName
	 */
	void persistEvent(String fileName);

	/**
	 * @param map
	 */
	void insertData(Map<String, Object> map);
}
