/*
 * Holds one task's state as reported by a grid node: its ids, status text, messages, dates, a
 * numeric etc value, the cancel flag and the decoded result data. SAGridNodeCommunicationProxy
 * fills it from a find response. ZPortServiceImpl builds one holding only the id and a status when
 * no task matches.
 */
package com.melnenix.service.zport;

import java.util.Date;

public class RemoteTaskState {  
    private String remoteNodeRequestId;

    /**
     * Copied from the node's status, but replaced by "CANCELED" when a cancel was requested, or
     * set to "MISSING" when the node finds no such task.
     */
    private String remoteTaskStatus;
    private String statusMessage;
    private String progressMessage;
    private Date submitDate;
    private Date completionDate;
    private double etc;
    private boolean cancelRequested;
    /**
     * Decoded from the node's response XML; null when that XML is null or empty.
     */
    private RemoteTaskData taskResult;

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

    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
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
