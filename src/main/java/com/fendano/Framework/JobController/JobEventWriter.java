/*
 * Records job events through the job event service, each tagged with source JobProcessor, level
 * INFO and the current time. The plain overload adds no link. The others attach a URL link, either
 * one per dimension error file or one per error file in a list.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class JobEventWriter {
	
	private JobEventService jobEventService = JobEventServiceProvider.getJobEventService();
	
	/**
	 * Write job event without error file
	 * @param jobId
	 * @param message
	 */
	public void writeEvent(Integer jobId, String message) {
		// Passing null leaves the resource link and its type unset.
		writeEvent(jobId, message, null);
	}
	
	/**
	 * Write job event for specified error file
	 * @param jobId
	 * @param message
	 * @param errorFileUrl
	 */
	public void writeEvent(Integer jobId, String message, String errorFileUrl) {
		JobEvent jobEvent = new JobEvent();
		jobEvent.setJobId(jobId);
		jobEvent.setEventSource("JobProcessor");
		jobEvent.setDate(new Date());
		jobEvent.setLevel("INFO");

		jobEvent.setMessage(message);
		if (errorFileUrl != null) {
			jobEvent.setResourceLink(errorFileUrl);
			jobEvent.setResourceLinkType("URL");
		}
		jobEventService.addJobEvent(jobEvent);
	}
	
	/**
	 * Keys are error file URLs and values are dimension names. Each entry yields one event, for
	 * example the message Errors for dimension: Supplier linked to that entry's URL.
	 */
	public void writeEventsForDimensionErrorFiles(Integer jobId, Map<String, String> errUrlToDimensionNameMap) {
		for (Map.Entry<String, String> e : errUrlToDimensionNameMap.entrySet()) {
			String dimensionName = e.getValue();
			String errorUrl = e.getKey();
			String msg = "Errors for dimension: " + dimensionName;
			this.writeEvent(jobId, msg, errorUrl);
		}
	}
	
	/**
	 * Every URL gets its own event with the same fixed message; an empty list writes nothing.
	 */
	public void writeEventsForErrorFiles(Integer jobId, List<String> errFileUrls) {
		for (String errorUrl : errFileUrls) {
			String msg = "Job produced error file.";
			this.writeEvent(jobId, msg, errorUrl);
		}
	}
}
