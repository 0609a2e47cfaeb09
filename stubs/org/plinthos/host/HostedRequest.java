// Part of the stand-in PlinthOS host (see PlinthosHost): one request that the host keeps in memory,
// its state as a find lists it, and the context through which its running task reports back and
// sees a cancel.
package org.plinthos.host;

import java.util.Date;

import org.plinthos.shared.gateway.commands.request.RequestDetails;
import org.plinthos.shared.plugin.PlinthosTaskContext;

class HostedRequest implements PlinthosTaskContext {

    final String requestId;
    final String correlationId;
    final String type;
    final String requestData;
    final Date submitDate = new Date();

    private String status = "SUBMITTED";
    private String statusMessage;
    private String progressMessage;
    private String results;
    private double etc;
    private boolean cancelRequested;
    private Date completionDate;

    HostedRequest(String requestId, String correlationId, String type, String requestData) {
        this.requestId = requestId;
        this.correlationId = correlationId;
        this.type = type;
        this.requestData = requestData;
    }

    /**
     * Marks the request running, unless a cancel came first; false when it is not to run.
     */
    synchronized boolean start() {
        if (!"SUBMITTED".equals(status)) {
            return false;
        }
        status = "RUNNING";
        return true;
    }

    /**
     * Ends the request with the status its task's returned text stands for.
     */
    synchronized void finish(String status, String message) {
        this.status = status;
        if (statusMessage == null) {
            statusMessage = message;
        }
        completionDate = new Date();
    }

    /**
     * Asks a cancel: a queued request ends CANCELED at once, a running one sees the flag.
     * False when the request has already ended.
     */
    synchronized boolean cancel() {
        if ("SUBMITTED".equals(status)) {
            cancelRequested = true;
            finish("CANCELED", "Canceled before it started");
            return true;
        }
        if ("RUNNING".equals(status)) {
            cancelRequested = true;
            return true;
        }
        return false;
    }

    synchronized String getStatus() {
        return status;
    }

    synchronized RequestDetails toDetails(boolean includeResponseData) {
        RequestDetails details = new RequestDetails();
        details.setRequestId(requestId);
        details.setStatus(status);
        details.setStatusMessage(statusMessage);
        details.setProgressMessage(progressMessage);
        details.setSubmitDate(submitDate);
        details.setCompletionDate(completionDate);
        details.setCancelRequested(cancelRequested);
        details.setEtc(etc);
        if (includeResponseData) {
            details.setResponseData(results);
        }
        return details;
    }

    public synchronized boolean isTaskCancelled() {
        return cancelRequested;
    }

    public synchronized void setEtc(double etc) {
        this.etc = etc;
    }

    public synchronized void setResults(String results) {
        this.results = results;
    }

    public synchronized void setProgressMessage(String message) {
        this.progressMessage = message;
    }

    public synchronized void setStatusMessage(String message) {
        this.statusMessage = message;
    }
}
