/*
 * Carries a job's outcome: its ids, a status string, human-readable details and progress text.
 * DefaultGridJobStatusEvaluator fills the status from the constants below, and BaseGridJob reads
 * the details when it completes the job.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

public class GridJobResult {

    private String gridJobId;
    private String clientId;
    private String status;
    private String statusDetails;
    private String progressInfo;

    /**
     * The status strings are lowercase, but the is-methods compare ignoring case, so a status such
     * as 'FAILED' set elsewhere still reads as failed.
     */
    public final static String STATUS_SUCCESS = "success";

    public final static String STATUS_FAILED = "failed";
    
    public final static String STATUS_RUNNING = "running";
    
    public final static String STATUS_EXPIRED = "expired";
    
    public final static String STATUS_CANCELED = "canceled";

    /**
     * Each is-check returns false when the status is null, since equalsIgnoreCase(null) is false,
     * so a fresh result answers false to all five.
     */
    public boolean isRunning()
    {
        return STATUS_RUNNING.equalsIgnoreCase(status);
    }
    
    public boolean isFailed()
    {
        return STATUS_FAILED.equalsIgnoreCase(status);
    }

    public boolean isSuccess()
    {
         return STATUS_SUCCESS.equalsIgnoreCase(status);
    }
    
    public boolean isCanceled()
    {
         return STATUS_CANCELED.equalsIgnoreCase(status);
    }
    
    public boolean isExpired()
    {
         return STATUS_EXPIRED.equalsIgnoreCase(status);
    }

    public String getProgressInfo() {
        return progressInfo;
    }

    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGridJobId() {
        return gridJobId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGridJobId(String gridJobId) {
        this.gridJobId = gridJobId;
    }
}
