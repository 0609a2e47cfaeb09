package com.melnenix.viewer.admin.sysmgmt.util;

import com.melnenix.spendmanager.framework.database.idgenerator.IdGenerator;

import javax.sql.DataSource;

/**
 * This singleton class
 * generates unique USAGE_REPORTS_META ID. The IDs are incremental
 * 
 *
 */

public class UsageIdGenerator {

	private static UsageIdGenerator instance = null;

	/**
	 * Instance of IdGenerator. The method 'getNextId' of this object gives
	 * unique ID.
	 */
	private IdGenerator idGenerator;

	/**
	 * Returns an instance of UsageIdGenerator and configures datasource and
	 * sql statement.
	 * 
	 * @return UsageIdGenerator instance.
	 */
	public static synchronized UsageIdGenerator getInstance(DataSource ds) {
		// The first caller's data source wins; data sources passed on later calls are ignored.
		if (instance == null) {
			instance = new UsageIdGenerator(ds);

		}
		return instance;
	}

	/**
	 * Constructor.
	 */
	private UsageIdGenerator(DataSource dataSource) {
		// The starting point comes from the highest existing report_id, so ids continue above rows
		// already in the table.
		idGenerator = new IdGenerator(dataSource, "USAGE_REPORTS_META_ID",
				"USAGE_REPORTS_META", 1, 1,
				"select max(report_id) from USAGE_REPORTS_META");
	}

	/**
	 * Returns a unique ID. The returned IDs are unique and incremental.
	 * 
	 * 
	 * @return the unique ID as int.
	 * 
	 */
	public int getNextId() {

		// Locks the shared generator so two threads never receive the same id.
		synchronized (idGenerator) {
			return idGenerator.getNextId();
		}
	}
}
