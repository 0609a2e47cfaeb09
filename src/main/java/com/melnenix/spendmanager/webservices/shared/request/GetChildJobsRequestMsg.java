package com.melnenix.spendmanager.webservices.shared.request;

/**
 * Request for the direct children of one parent job, identified only by parentJobId.
 */
public class GetChildJobsRequestMsg extends Request {

	private static final long serialVersionUID = -1635418750612392191L;

	/**
	 * Boxed so that an unset id stays null rather than reading as zero.
	 */
	private Integer parentJobId;

	/**
	 * Container for all parameters used to query for a job's children.
	 */
	public GetChildJobsRequestMsg() {
		super();
	}

	public Integer getParentJobId() {
		return parentJobId;
	}

	public void setParentJobId(Integer parentJobId) {
		this.parentJobId = parentJobId;
	}
}
