package com.melnenix.spendmanager.coreservices.jobs.events;

import com.melnenix.spendmanager.coreservices.jobs.util.JobSqlMapConfigurer;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Data access object for job events
 * 
 */
class JobEventDao {

	private DataSource ds = null;
	private PlatformTransactionManager tm = null;
	
	/**
	 * Constructor;
	 * 
	 * @param ds
	 */
	JobEventDao(DataSource ds) {
		this.ds = ds;
		DataSourceTransactionManager tm = new DataSourceTransactionManager();
		tm.setDataSource(ds);
		this.tm = tm;
	}
	
	/**
	 * Inserts job event into the database.
	 * 
	 * @param jobEvent
	 */
	public void insertJobEvent(JobEvent jobEvent) {
		// A fresh template is built for every call from the data source given at construction.
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		sqlMapTemplate.insert("insertJobEvent", jobEvent);
	}
	
	/**
	 * Returns a list of all events for a given job
	 */
	public List<JobEvent> findJobEvents(Integer jobId) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		List<JobEvent> jobEvents = sqlMapTemplate.queryForList(
				"findJobEvents", jobId);
		return jobEvents;
	}

	/**
	 * Finds number of events for given jobId.
	 */
	public int findJobEventCount(Integer jobId) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		// The count query must return an Integer; a null result would fail with a
		// NullPointerException on unboxing.
		return ((Integer) sqlMapTemplate.queryForObject(
				"findJobEventCount", jobId)).intValue();
	}
	
	/**
	 * Deletes all events for given jobId.
	 * @param jobId
	 */
	public void deleteJobEvents(Integer jobId) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		sqlMapTemplate.delete("deleteJobEvents", jobId);
	}

	/**
	 * The transaction manager set up in the constructor is not used here, so each statement runs
	 * on its own.
	 */
	private SqlMapClientTemplate getSqlMapClientTemplate() {
		return JobSqlMapConfigurer.createSqlMapClientTemplate(ds);
	}	
}
