package com.melnenix.viewer.dashboards.common.valueobjects;

public enum ReportStatus {
	
	/**
	 * Used when no PDF request has been submitted, so no queue state applies.
	 */
	NOT_APPLICABLE, // Dummy status when PDF is not being submitted
	SUBMITTED, // in Q.
	RUNNING,
    
	EXPIRED, // expired waiting for execution
    FAILED,
    COMPLETED, // completed
    MISSING, // missing from the queue
    CANCELED, // someone canceled waiting to execute
    UNKNOWN, // some other state
    INVALID,
    STALE;
    
    /**
     * Returns the constant name, so the text matches valueOf for the reverse lookup.
     */
    public String getStringValue(){
        return this.name();
    }

}
