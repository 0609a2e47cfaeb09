/*
 * Housekeeping for the job server. It removes old, complete top-level jobs in capped batches,
 * releases locks held by complete or missing jobs, and on server startup marks as FAILED the jobs
 * still recorded as RUNNING that meet the rules in shouldFailOnServerStartup. Every action goes
 * through the JobServer passed in, and lock and event services come from their providers. A
 * failure to remove one job is logged and skipped, so the rest of the batch goes on.
 */
package com.melnenix.spendmanager.coreservices.jobs.controller;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.server.JobServer;
import com.melnenix.spendmanager.coreservices.jobs.util.JobServerParameters;
import com.melnenix.spendmanager.coreservices.lockservice.Lock;
import com.melnenix.spendmanager.coreservices.lockservice.LockQuery;
import com.melnenix.spendmanager.coreservices.lockservice.LockService;
import com.melnenix.spendmanager.coreservices.lockservice.LockServiceProvider;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

class JobCleaner {

	private static final Logger logger = Logger.getLogger(JobCleaner.class);	
	
	private JobServer server;
	private JobEventService eventService;
	private LockService lockService;
	
	public JobCleaner(JobServer jobServer) {
		this.server = jobServer;
		this.eventService = JobEventServiceProvider.getJobEventService();
		this.lockService = LockServiceProvider.getLockService();
	}
	
	/**
	 * Now minus ageInDays calendar days, keeping the time of day; e.g. 30 gives this same time 30
	 * days ago.
	 */
	private Date getCutoffDate(int ageInDays) {
		Calendar c = GregorianCalendar.getInstance();
		c.add(Calendar.DATE, -ageInDays);
		return c.getTime();
	}	
	
	/**
	 * Lists jobs in a complete status, filtered by the cutoff as the query's to-end-date, and
	 * returns how many were actually removed, never more than maxCleanupAtATime.
	 */
	public int removeEligibleJobs(int ageInDays, int maxCleanupAtATime) {
		JobQuery query = new JobQuery();
		Date cutoffDate = getCutoffDate(ageInDays);
		query.setToEndDate(cutoffDate);
		query.addJobStatuses(JobStatus.getCompleteStatuses());
		// Only top-level jobs are listed, so each removal is made by a parent id.
		query.setExcludeChildJobs(true);
		int removedJobCount = 0;		
		for( JobData j : server.findJobs(query)) {
			// With a cap of 0 nothing is removed. Failed removals don't count toward the cap, so a
			// cap of 100 with 3 failures can try 103 jobs.
			if( removedJobCount >= maxCleanupAtATime ) {
				break;
			}			
			try {
				server.removeJob(j.getJobId());
				removedJobCount++;
			} catch (Exception logOnly) {
				logger.info("Failed to remove job with jobId=" + j.getJobId() + ": ", logOnly);
			}
		}		
		return removedJobCount;
	}
	
	public void lockCleanup() {
		// cleanup locks (e.g. we found some jobs COMPLETE but they left locks behind)
		LockQuery allLocksQuery = new LockQuery();
		// An empty LockQuery is used to list every lock.
		List<Lock> locks = lockService.findLocks(allLocksQuery);
		for( Lock lock : locks ) {
			JobData jobData = server.findJob(lock.getJobId());
			
			if( jobData != null ) {
				if( jobData.isComplete() ) {
					Integer jobId = jobData.getJobId();
					// This releases all of the job's locks, so a job listed with several locks is
					// released once per lock.
					lockService.releaseJobLocks(jobId );
					String msg = "Job is COMPLETE but it left some locks behind (jobId=" + jobId + "). Releasing job locks.";
					logger.info(msg);
				}
			}else{
				lockService.releaseJobLocks(lock.getJobId());
				String msg = "Job does not exist - but it left some locks behind (jobId=" + lock.getJobId() + "). Releasing job locks.";
				logger.info(msg);				
			}
		}
	}
	
	/**
	 * Fails RUNNING jobs, children included, that shouldFailOnServerStartup accepts, and writes an
	 * INFO event for each one.
	 */
	public void failEligibleJobsOnServerStartup() {
		JobQuery query = new JobQuery();
		query.setExcludeChildJobs(false);
		query.addJobStatus("RUNNING");
		List<JobData> jobs = server.findJobs(query);
		
		JobServerParameters parms = JobServerParameters.getInstance();
		String values = parms.getPROPERTY_FAILEXTERNALJOBSONSTARTUP_JOBIDS();
		// The configured value is split on commas, and entries are matched exactly against each
		// job's type. They are not trimmed, so "A, B" yields "A" and " B".
		List<String> failEligibleExternalJobsOnServerStartup = Arrays.asList(values.split(","));

		for( JobData j : jobs ) {
			if( shouldFailOnServerStartup(j, failEligibleExternalJobsOnServerStartup) ) {
				String message = "Marked Failed on server startup.";
				server.updateJob(j.getJobId(), "FAILED", message, null, false);
				writeJobEvent(j.getJobId(), message);
			}
		}
	}
	
	/**
	 * A running composite job fails only when it has no children. A running simple job fails
	 * unless it is externally managed and its type is absent from the list.
	 */
	private boolean shouldFailOnServerStartup(JobData j, List<String> failEligibleExternalJobsOnServerStartup) {
		boolean needToFailThisJob = false;
		if( j.isRunning() ) {
			if( j.isCompositeJob() ) {
				if( server.findChildJobs(j.getJobId()).isEmpty() ) {
					// mark running composite jobs without any child jobs as FAILED
					needToFailThisJob = true;
				}
			}else if( !j.isExternallyManaged() || failEligibleExternalJobsOnServerStartup.contains(j.getJobType()) ) {
				// failing only non-external jobs or external jobs that are explicitly set for fail
				needToFailThisJob = true;
			}
		}
		return needToFailThisJob;		
	}
	
	private void writeJobEvent(Integer jobId, String message) {
		JobEvent e = new JobEvent();
		e.setJobId(jobId);
		// These events come from "JobController" at INFO level, unlike the ERROR events that
		// status updates write.
		e.setEventSource("JobController");
		e.setDate(new Date());
		e.setLevel("INFO");
		e.setMessage(message);
		eventService.addJobEvent(e);
	}	
}
