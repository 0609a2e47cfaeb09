/*
 * Wraps one job for an executor. Its call runs the job, always returns null and lets no exception
 * out. The flow is a start notification, then execute, then, in a finally block, cleanup and
 * release of the job's locks, both skipped for externally managed jobs. A failure in execute is
 * logged and the job is marked FAILED in the job server. Failures in notification, status update,
 * cleanup and lock release are each logged and swallowed, so the later steps still run.
 */
package com.melnenix.spendmanager.coreservices.jobs.controller;

import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.server.JobServer;
import com.melnenix.spendmanager.coreservices.lockservice.LockService;
import com.melnenix.spendmanager.coreservices.lockservice.LockServiceProvider;
import com.melnenix.spendmanager.framework.notification.NotificationService;
import com.melnenix.spendmanager.framework.notification.NotificationServiceProvider;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class JobCallableTask implements Callable<Void> {

	private static final Logger logger = Logger.getLogger(JobCallableTask.class);
	
	private JobData jobInfo  = null;
	private JobServer jobServer = JobServer.getInstance();
	private Job jobImpl = null;
	private NotificationService notificationService;
	
	public JobCallableTask(JobData jobInfo, Job jobImpl) {
		this.jobInfo  = jobInfo;
		this.jobImpl = jobImpl;
		this.notificationService = NotificationServiceProvider.getService();
	}

	private void run() {
		Integer jobId = jobInfo.getJobId();
		try {
			// A failing notification service must not keep the job from running.
			try{
				notificationService.jobStart(jobId);
			}catch(Throwable logOnly){
				logger.error("Error while calling notification service for job start.", logOnly);
			}
			
			jobImpl.execute();
				
		} catch (Throwable t) {
			logger.error("Job threw unhandled exception (jobId=" + jobId + ").", t);
			try {
				// mark the job as FAILED
				String statusMessage = "Job threw unhandled exception: " + t.getMessage();
				String appLevelStatus = null; // don't change current app level status
				jobServer.updateJob(jobId, 
						            "FAILED", 
						            statusMessage, 
						            appLevelStatus, 
						            false);
			} catch (Throwable ignore) {
				logger.error("Failed to update job status to FAILED after job threw unhandled exception. jobId=" + jobId, ignore);
			}
		} finally {
			try {			
				// Externally managed jobs are neither cleaned up nor have their locks released
				// when this task ends.
				if( !jobInfo.isExternallyManaged() ) {
					jobImpl.cleanup();
				}
			} catch (Throwable ignore) {
				logger.error("Failed to cleanup after job jobId=" + jobId, ignore);
			}
			// A separate try, so a cleanup failure still lets the locks be released.
			try {
				if( !jobInfo.isExternallyManaged() ) {
					removeLocks();
				}
			} catch (Throwable ignore) {
				logger.error("Failed to release locks after job jobId=" + jobId, ignore);
			}
		}
	}

	private void removeLocks() {
		LockService lockService = LockServiceProvider.getLockService();
		lockService.releaseJobLocks(jobInfo.getJobId());
	}
	
	@Override
	public Void call() throws Exception {
		run();
		// Returns null as Void; the job's outcome is kept in the job server, not returned to the
		// executor.
		return null;
	}	
}
