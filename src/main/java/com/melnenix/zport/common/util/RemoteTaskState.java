/*
 * Plain mutable holder for one remote task's status fields and decoded result, filled in by
 * SAGridNodeCommunicationProxy.getTaskStatus from a find response.
 */
package com.melnenix.zport.common.util;

/**
 * The RemoteTaskState holds the state of the
 * corresponding task on a remote grid node.
 *
 */
public class RemoteTaskState {

	private String remoteNodeRequestId;
	/**
	 * Copied from the node's status, but replaced by CANCELED in getTaskStatus whenever a cancel
	 * was requested.
	 */
	private String remoteTaskStatus;
	private String statusMessage;
	private String progressMessage;
	private java.util.Date submitDate;
	private java.util.Date completionDate;
	/**
	 * Estimated time to complete as reported by the node; zero until set.
	 */
	private double etc;
	/**
	 * Mirrors the node's cancel-requested flag and is set together with the CANCELED status
	 * override.
	 */
	private boolean cancelRequested;

	/**
	 * Decoded from the node's response data; null when that data was null or empty.
	 */
	private RemoteTaskData taskResult;


	public RemoteTaskState(){
		super();
	}

	public String getRemoteNodeRequestId() {
		return remoteNodeRequestId;
	}

	public void setRemoteNodeRequestId(String remoteNodeRequestId) {
		this.remoteNodeRequestId = remoteNodeRequestId;
	}

	public String getRemoteTaskStatus() {
		return remoteTaskStatus;
	}

	public void setRemoteTaskStatus(String remoteTaskStatus) {
		this.remoteTaskStatus = remoteTaskStatus;
	}

	public RemoteTaskData getTaskResult() {
		return taskResult;
	}

	public void setTaskResult(RemoteTaskData taskResult) {
		this.taskResult = taskResult;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getProgressMessage() {
		return progressMessage;
	}

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	public java.util.Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(java.util.Date submitDate) {
		this.submitDate = submitDate;
	}

	public java.util.Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(java.util.Date completionDate) {
		this.completionDate = completionDate;
	}

	public double getEtc() {
		return etc;
	}

	public void setEtc(double etc) {
		this.etc = etc;
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	public void setCancelRequested(boolean cancelRequested) {
		this.cancelRequested = cancelRequested;
	}
	
}
