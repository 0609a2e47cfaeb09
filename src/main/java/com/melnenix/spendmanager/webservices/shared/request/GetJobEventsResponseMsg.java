package com.melnenix.spendmanager.webservices.shared.request;

import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a job-events query, echoing the job id next to the events recorded for it.
 */
public class GetJobEventsResponseMsg extends Response {

	private static final long serialVersionUID = 3105877624519340621L;

	private Integer jobId = null;

	/**
	 * Starts as an empty list rather than null, so a reply with no events carries an empty list.
	 * setJobEvents(null) replaces it.
	 */
	private List<JobEvent> jobEvents = new ArrayList<JobEvent>();

	public GetJobEventsResponseMsg() {
		super();
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public List<JobEvent> getJobEvents() {
		return jobEvents;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show in the reply.
	 */
	public void setJobEvents(List<JobEvent> jobEvents) {
		this.jobEvents = jobEvents;
	}
}
