/*
 * Gives a running job its link to the job server. It holds the job's JobData, which setJobDetails
 * must supply before any update method, because each one reads the job id from it. Status updates,
 * property saves and app-level id changes go to JobServer by that id. Status changes made here are
 * flagged as internal, and a FAILED status with a message also writes an ERROR event through the
 * job event service.
 */
package com.melnenix.spendmanager.coreservices.jobs;

import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.server.JobServer;

import java.util.Date;

import org.apache.commons.lang.exception.ExceptionUtils;

public class JobExecutionContextImpl implements JobExecutionContext {

	private JobServer jobServer;
	private JobEventService eventService;
	private JobData jobData;
	
	//########################
	//### Initialization methods
	//########################
	public JobExecutionContextImpl(JobServer jobServer) {
		this.jobServer = jobServer;
		this.eventService = JobEventServiceProvider.getJobEventService();
	}	
	
	public void setJobDetails(JobData jobData) {
		this.jobData = jobData;
	}
	
	//########################
	//### JobExecutionContext methods
	//########################	
	public JobData getJobDetails() {
		return jobData;
	}

	public void updateJobStatus(String jobStatus, String appLevelStatus) {
		// This path passes a null status message, so it never writes an event, even for FAILED.
		updateJobStatus(jobStatus, null, appLevelStatus);
	}
	/**
	 * Turns a throwable into a status message: the message of its deepest cause when
	 * ExceptionUtils finds one, else the throwable's own message. Unlike the three-string
	 * overload, appLevelStatus is the second argument here.
	 */
	public void updateJobStatus(String jobStatus,
			                    String appLevelStatus,
			                    Throwable t) {
		String rootCauseMessage = "";
		if( ExceptionUtils.getRootCause(t) != null ) {
			rootCauseMessage = ExceptionUtils.getRootCause(t).getMessage();
		}else{
			rootCauseMessage = t.getMessage();
		}
		updateJobStatus(jobStatus, rootCauseMessage, appLevelStatus);
	}
	public void updateJobStatus(String jobStatus, 
			                    String statusMessage, 
			                    String appLevelStatus) {
		Integer jobId = jobData.getJobId();
		boolean externalStatusChange = false;
		// False marks the change as reported by the job itself;
		// JobServiceImpl.notifyAboutJobStatusChange passes true for outside changes.
		jobServer.updateJob(jobId, 
				            jobStatus, 
				            statusMessage, 
				            appLevelStatus,
				            externalStatusChange);		
		// Only FAILED with a non-null message writes an event, e.g. FAILED with "timeout" logs
		// ERROR "timeout", while FAILED with null logs nothing.
		if( "FAILED".equals(jobStatus) && statusMessage != null ) {
			writeJobEvent(jobData.getJobId(), "ERROR", statusMessage);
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
	
	public void saveJobProperty(String name, String value) {
		Integer jobId = jobData.getJobId();
		jobServer.saveJobProperty(jobId, name, value);		
		// Reloads the job so that getJobDetails returns data that includes the property just
		// saved.
		jobData = jobServer.findJob(jobId);
	}

	public void updateAppLevelId(String value) {
		Integer jobId = jobData.getJobId();
		jobServer.updateAppLevelId(jobId, value);
	}
}
