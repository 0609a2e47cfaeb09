/*
 * Job service facade over the JobServer singleton, the job event service and the lock service.
 * Most methods pass straight through to JobServer, while removeJob, cancelJob,
 * notifyAboutJobStatusChange and isJobRunning add logic. Removal walks composite jobs depth-first,
 * removing children before the parent, then deletes the parent's record, its events and its locks.
 * Cancelling stamps a cancel-request date on a job and its direct children. Status notifications
 * from outside the job are written as external changes and log an ERROR event on failure.
 */
package com.melnenix.spendmanager.coreservices.jobs;

import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.server.JobServer;
import com.melnenix.spendmanager.coreservices.lockservice.LockService;
import com.melnenix.spendmanager.coreservices.lockservice.LockServiceProvider;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class JobServiceImpl implements JobService {

	private static final Logger logger = Logger.getLogger(JobServiceImpl.class);
	
	private JobServer jobServer;
	private JobEventService eventService;
	private LockService lockService;
	
	public JobServiceImpl() {
		this.jobServer = JobServer.getInstance();
		this.eventService = JobEventServiceProvider.getJobEventService();
		this.lockService = LockServiceProvider.getLockService();
	}
	
	public JobData findJob(Integer jobId) {
		return jobServer.findJob(jobId);
	}

	public Integer submitJob(JobRequest jobRequest) {
		return jobServer.submitJob(jobRequest);
	}

	public List<JobData> findJobs(JobQuery query) {
		return jobServer.findJobs(query);
	}

	public void saveJobProperty(Integer jobId, String name, String value) {
		jobServer.saveJobProperty(jobId, name, value);
	}

	/**
	 * A missing job is logged and ignored. A running job, or a running descendant of a composite
	 * job, stops the call with CannotRemoveRunningJobException.
	 */
	public void removeJob(Integer jobId) throws CannotRemoveRunningJobException {
		JobData jobData = jobServer.findJob(jobId);
		if( jobData == null ) {
			logger.info("job doesn't exist: jobId=" + jobId);
			return;
		}
		if( jobData.isRunning() ) {
			String errMsg = "Can't remove running job. Try to cancel it first: jobId=" + jobId;
			logger.info(errMsg);
			throw new CannotRemoveRunningJobException(errMsg);
		}
		if( jobData.isCompositeJob() ) {
			List<JobData> children = jobServer.findChildJobs(jobId);
			for( JobData child : children ) {
				try {
					// The recursion handles nested composites, so grandchildren are removed before
					// the child job that owns them.
					removeJob(child.getJobId());
				} catch (CannotRemoveRunningJobException e) {
					String errMsg = "Failed to remove child job (jobId=" + child.getJobId() + ") " +
							        "for parent job (jobId=" + jobId + ") " +
							        "because child job is in RUNNING state";
					logger.info(errMsg + ": ", e);
					// Rethrows with a message naming both ids, so the parent itself is not
					// removed.
					throw new CannotRemoveRunningJobException(errMsg);
				}
			}			
		}
		// The record, events and locks are cleared only after the loop has handled every child.
		jobServer.removeJob(jobId);
		eventService.removeJobEvents(jobId);
		lockService.releaseJobLocks(jobId);		
	}

	/**
	 * Only records a cancel-request date; nothing here stops the job. A missing job is logged and
	 * ignored. If the parent already has a cancel request, neither it nor its children get a new
	 * date.
	 */
	public void cancelJob(Integer jobId, String appLevelStatus) {
		JobData jobData = jobServer.findJob(jobId);
		if( jobData == null ) {
			logger.info("job doesn't exist: jobId=" + jobId);
			return;
		}		
		if( !jobData.isCancelRequested() ) {
			jobServer.updateCancelRequestDate(jobId, new Date(), appLevelStatus);
		}
		if( jobData.isCompositeJob() ) {
			// Only direct children are stamped; no recursion into nested composites.
			List<JobData> children = jobServer.findChildJobs(jobId);
			for( JobData child : children ) {
				if( !jobData.isCancelRequested() ) {
					jobServer.updateCancelRequestDate(child.getJobId(), new Date(), appLevelStatus);
				}
			}
		}		
	}
	
	public List<JobData> findChildJobs(Integer parentJobId) {
		return jobServer.findChildJobs(parentJobId);
	}

	public void notifyAboutJobStatusChange(Integer jobId, 
			                               String jobStatus,
			                               String statusMessage,
			                               String appLevelStatus) {
		// True marks the change as coming from outside the job, unlike JobExecutionContextImpl,
		// which passes false.
		boolean externalStatusChange = true;
		jobServer.updateJob(jobId, 
				            jobStatus, 
				            statusMessage, 
				            appLevelStatus,
				            externalStatusChange);
		if( "FAILED".equals(jobStatus) && statusMessage != null ) {
			writeJobEvent(jobId, "ERROR", statusMessage);
		} 		
	}
	
	private void writeJobEvent(Integer jobId, String eventLevel, String message) {
		JobEvent e = new JobEvent();
		e.setJobId(jobId);
		e.setEventSource("JobProcessor");
		e.setDate(new Date());
		e.setLevel(eventLevel);
		e.setMessage(message);
		eventService.addJobEvent(e);
	}	
	
	/**
	 * True only when the job exists and reports itself running; a missing job counts as not
	 * running.
	 */
	public boolean isJobRunning(Integer jobId) {
		JobData jobData = findJob(jobId);
		boolean result = true;
		if( jobData == null ) {
			result = false;
		}else if( !jobData.isRunning() ) {
			result = false;
		}
		return result;
	}

	public void updateAppLevelId(Integer jobId, String value) {
		jobServer.updateAppLevelId(jobId, value);
	}
}
