/*
 * Validates job events and passes them to a JobEventDao, which inserts, counts, reads and deletes
 * them by jobId. The DAO is built over the job controller's data source.
 */
package com.melnenix.spendmanager.coreservices.jobs.events;

import com.melnenix.spendmanager.coreservices.jobs.util.JobControllerDataSourceProvider;

import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Implementation of JobEventService, based on JDBC data source
 * 
 */
public class JdbcJobEventServiceImpl implements JobEventService {

	private static final Logger logger = Logger.getLogger(JdbcJobEventServiceImpl.class);

	private JobEventDao dao = null;

	/**
	 * Returns a new instance on every call, so each caller gets its own DAO over the data source
	 * the provider returns.
	 */
	public static JdbcJobEventServiceImpl getInstance() {
		return new JdbcJobEventServiceImpl();
	}
	
	private JdbcJobEventServiceImpl() {
		logger.info("created SDM Job event service");
		DataSource ds = JobControllerDataSourceProvider.getDataSource();
		dao = new JobEventDao(ds);
	}
	
	@Override
	public void addJobEvent(JobEvent e) {
		// A null jobId is rejected before anything reaches the DAO. A null date is replaced with
		// the current time on the caller's own event object.
		if (e.getJobId() == null) {
			throw new RuntimeException("Invalid job event - jobId is null");
		}
		if (e.getDate() == null) {
			e.setDate(new Date());
		}
		logger.debug("Adding job event for jobId=" + e.getJobId());
		dao.insertJobEvent(e);
	}

	public void addJobEvents(List<JobEvent> events) {
		// Stops at the first event that throws, after the events before it have already been
		// passed to the DAO.
		for (JobEvent e : events) {
			addJobEvent(e);
		}
	}

	public Integer getEventCount(Integer jobId) {
		return dao.findJobEventCount(jobId);	
	}

	public List<JobEvent> getEvents(Integer jobId) {
		return dao.findJobEvents(jobId);
	}

	@Override
	public void removeJobEvents(Integer jobId) {
		logger.debug("Removing all job events for jobId=" + jobId);	
		dao.deleteJobEvents(jobId);
	}
}
