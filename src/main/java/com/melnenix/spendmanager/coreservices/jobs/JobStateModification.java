/*
 * Holds the job status, app-level status and message for a pending update, and decides whether the
 * update would change a job by comparing only the two statuses against a current JobData. The
 * status message is stored but never takes part in the comparison.
 */
package com.melnenix.spendmanager.coreservices.jobs;

/**
 *  Used for examining, and storing information about updates to be made to a
 * job state.
 * 
 */
public class JobStateModification {

    private String jobStatus;
    
    private String appLevelStatus;
    private String statusMessage;
    
    public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getJobStatus() {
        return jobStatus;
    }
    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }
    public String getAppLevelStatus() {
        return appLevelStatus;
    }
    public void setAppLevelStatus(String appLevelStatus) {
        this.appLevelStatus = appLevelStatus;
    }
    /**
     * Each status is compared null-tolerantly: a null here counts as a change only when the
     * current value is non-null. For example, "RUNNING" against a current null gives equals false,
     * so it reports a change. jobState itself must be non-null.
     */
    public boolean isDifferentFromJobState( JobData jobState ) {

        String currentJobStatus = jobState.getJobStatus();
        String currentAppLevelStatus = jobState.getAppLevelStatus();

        boolean changeInJobStatus = false;
        if( this.jobStatus == null ) {
            if ( currentJobStatus != null ) {
                changeInJobStatus = true;
            }
        } else {
            changeInJobStatus = !this.jobStatus.equals(currentJobStatus);
        }

        boolean changeInAppLevelStatus = false;
        if( this.appLevelStatus == null ) {
            if ( currentAppLevelStatus != null ) {
                changeInAppLevelStatus = true;
            }
        } else {
            changeInAppLevelStatus = !this.appLevelStatus.equals(currentAppLevelStatus);
        }

        return changeInJobStatus || changeInAppLevelStatus;
    }
}
