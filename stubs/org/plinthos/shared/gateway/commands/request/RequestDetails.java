// Stand-in for org.plinthos.shared.gateway.commands.request.RequestDetails of the PlinthOS server,
// which no registry serves: the state of one request held by a gateway, as listed in a
// FindResponse. Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.request;

import java.util.Date;

public class RequestDetails {

    private String requestId;
    private String status;
    private String statusMessage;
    private String progressMessage;
    private Date submitDate;
    private Date completionDate;
    private boolean cancelRequested;
    /**
     * Estimated time to completion.
     */
    private double etc;
    /**
     * The response data that the task set (XML), or null.
     */
    private String responseData;

    public String getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public Date getSubmitDate() {
        return submitDate;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public double getEtc() {
        return etc;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    public void setEtc(double etc) {
        this.etc = etc;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
