/*
 * Carries the result of a child-job query: the parent job's id alongside the list of job data for
 * its children, both filled in by whoever builds the response.
 */
package com.melnenix.spendmanager.webservices.shared.request;

import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.ArrayList;
import java.util.List;

public class GetChildJobsResponseMsg extends Response {

	private static final long serialVersionUID = -7590558168739924939L;

	private Integer parentJobId = null;
	/**
	 * Starts as an empty list rather than null, so readers can iterate or append without a check,
	 * though the setter can still replace it with null.
	 */
	private List<JobData> childJobs = new ArrayList<JobData>();

	public GetChildJobsResponseMsg() {
		super();
	}

	public Integer getParentJobId() {
		return parentJobId;
	}

	public void setParentJobId(Integer parentJobId) {
		this.parentJobId = parentJobId;
	}

	public List<JobData> getChildJobs() {
		return childJobs;
	}

	public void setChildJobs(List<JobData> childJobs) {
		this.childJobs = childJobs;
	}
}
