/*
 * Answers a job-event query. It takes the job id from the request and rejects a missing one, then
 * fetches that job's events from the event service. The id is returned together with the event
 * list.
 */
package com.melnenix.spendmanager.webservices.action;

import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsResponseMsg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class GetJobEventsAction {

	private JobEventService jobEventService = JobEventServiceProvider.getJobEventService();

	
	public GetJobEventsResponseMsg run(GetJobEventsRequestMsg request) {
        
		// The service result always replaces this initial empty list.
		List<JobEvent> jobEvents = new ArrayList<JobEvent>();
		
		Integer jobId = request.getJobId();
		// A null id makes Spring's Assert throw IllegalArgumentException here, so the event
		// service is never called without an id.
		Assert.notNull(jobId, "jobId is required");
		
		jobEvents  = jobEventService.getEvents(jobId);
		
		GetJobEventsResponseMsg response = new GetJobEventsResponseMsg();
		response.setJobId(jobId);
		response.setJobEvents(jobEvents);
		
		return response;
		
	}
	

}
