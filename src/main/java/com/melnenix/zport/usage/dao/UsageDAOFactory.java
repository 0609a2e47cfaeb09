/*
 * Builds a UsageReportDAO whose implementation is handed a new database connection opened from the
 * caller's connection string.
 */
package com.melnenix.zport.usage.dao;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;

public class UsageDAOFactory {

	public static UsageReportDAO getUsageDAO(String connectionString) throws ZPortException {
		return new UsageReportDAOImpl(ZPortDBUtil.getConnectionFromConnectionString(connectionString));
	}
}
