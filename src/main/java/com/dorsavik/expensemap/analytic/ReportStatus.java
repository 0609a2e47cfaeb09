package com.dorsavik.expensemap.analytic;

/**
 * This is an enumeration of the different statuses that a report can be in
 */
public enum ReportStatus {

    /**
     * <p>
     * The report status is not applicable.
     * </p>
     */
    NOT_APPLICABLE,

    /**
     * <p>
     * The state when the report has been submitted by the user and the report execution needs to be submitted to the job queue and
     * the engine needs to pick up the job and run
     * </p>
     */
    SUBMITTED,

    /**
     * <p>
     * The state when the engine picks up the job for execution and while it is in progress
     * </p>
     */
    RUNNING,

    /**
     * <p>
     * The state when a report cannot be executed because no more rows or bytes available in the account
     * </p>
     */
    EXPIRED,

    /**
     * <p>
     * The state when the report execution fails for a technical reason.
     * </p>
     */
    FAILED,

    /**
     * <p>
     * The state when the engine finishes the execution successfully
     * </p>
     */
    COMPLETED,

    /**
     * <p>
     * The data about a job that is needed to monitor it has already been deleted possibly because those jobs have expired
     * </p>
     */
    MISSING,

    /**
     * <p>
     * This would be used to indicate explicit cancel request from front-end user
     * </p>
     */
    CANCELED,

    /**
     * This is used to indicate unknown state of report
     */
    UNKNOWN,

    /**
     * This is used to indicate invalid state of the report, and usually carrying some additional information
     */
    INVALID;

    /**
     * Returns the string value of the current instance
     *
     * @return the constant name
     */
    public String getStringValue() {
        // Returns the constant identifier, so renaming a constant changes any value stored or
        // compared through this method.
        return name();
    }

    /**
     * Returns the key to be used for retrieving the localized string values for the current instance
     *
     * @return Returns the resource key.
     */

    public String getResourceKey() {
        // Key is built from the constant name, for example COMPLETED gives
        // "ui.label.status.COMPLETED"; a renamed or added constant needs a matching resource
        // entry.
        return "ui.label.status." + name();
    }
}
