/*
 * Wraps one shared IdGenerator for the job table and hands out job ids to one caller at a time.
 */
package com.melnenix.spendmanager.coreservices.jobs.server;

import com.melnenix.spendmanager.framework.database.idgenerator.IdGenerator;

import javax.sql.DataSource;

/**
 * SDM version of an id generator. Handles max number queries.
 * 
 */
class JobIdGenerator {
	
	private static JobIdGenerator instance = null;
	private IdGenerator idGenerator;

	/**
	 * The instance is created on the first call, and the data source passed on later calls is not
	 * used.
	 */
	public static synchronized JobIdGenerator getInstance(DataSource ds) {
		if (instance == null) {
			instance = new JobIdGenerator(ds);
		}
		return instance;
	}
	
	private JobIdGenerator(DataSource dataSource) {
		idGenerator = new IdGenerator(dataSource, "JOB_ID", "job", 1, 1, "select max(id) from job");
	}
	
	public int getNextId() {
		synchronized(idGenerator) {
			int nextId = idGenerator.getNextId();
			return nextId;
		}
	}
}
