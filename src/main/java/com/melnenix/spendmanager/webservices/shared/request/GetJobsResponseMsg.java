/*
 * Carries the jobs returned by a query along with the cube id it concerns; the job list starts
 * empty, not null.
 */
package com.melnenix.spendmanager.webservices.shared.request;

import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.ArrayList;
import java.util.List;

public class GetJobsResponseMsg extends Response {

	private static final long serialVersionUID = -6057804848952321390L;

	private List<JobData> jobs = new ArrayList<JobData>();
	private String cubeId;

	public GetJobsResponseMsg() {
		super();
	}

	public String getCubeId() {
		return cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public List<JobData> getJobs() {
		return jobs;
	}

	public void setJobs(List<JobData> jobs) {
		this.jobs = jobs;
	}

	/**
	 * Returns null instead of throwing when the list is null or the index is past its end, e.g.
	 * index 2 on a two-item list; a negative index still reaches get and throws.
	 */
	public JobData getJob(int index) {
		if ((jobs != null) && (jobs.size() > index)) {
			return jobs.get(index);
		} else {
			return null;
		}
	}
}
