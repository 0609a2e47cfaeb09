// Stand-in for org.plinthos.shared.gateway.commands.request.RequestDetails of the PlinthOS server,
// which no registry serves: the state of one request held by a gateway, as listed in a
// FindResponse. Only the members the parts call.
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
}
