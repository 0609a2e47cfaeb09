/*
 * Request message for querying jobs, holding two optional values, a cube id and a job id, each
 * null unless a caller sets it.
 */
package com.melnenix.spendmanager.webservices.shared.request;

public class GetJobsRequestMsg extends Request {

	private static final long serialVersionUID = 8959907388199753539L;
	
	private String cubeId;
	private Integer jobId;

	public GetJobsRequestMsg() {
		super();
	}

	public String getCubeId() {
		return cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}
	
	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
}
