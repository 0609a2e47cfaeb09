package com.melnenix.spendmanager.coreservices.jobs;

/**
 * Execution context provided by job environment to actual job.
 *
 */
public interface JobExecutionContext {
    /**
     * Allows to access information about Job being executed
     *
     * @return data of the job being executed
     */
    JobData getJobDetails();

    /**
     * Updates job state with new job status and allows to set application level specific status.
     *
     * @param jobStatus job status
     * @param appStatus app level status.
     */
    void updateJobStatus(String jobStatus, String appStatus);

    /**
     * Updates job state with new job status and allows to set application level specific status.
     * In addition, job status message will be set to provided value.
     *
     * @param jobStatus job status
     * @param appStatus app level status.
     * @param statusMessage new status message.
     */
    void updateJobStatus(String jobStatus, String appStatus, String statusMessage);

    /**
     * Updates job state with new job status and application level status,
     * reporting the throwable that caused it.
     *
     * @param jobStatus job status
     * @param appStatus app level status.
     * @param t Throwable caused job failure.
     */
    void updateJobStatus(String jobStatus, String appStatus, Throwable t);
    
    
    /**
     * Saves job specific property
     *
     * @param name job property name
     * @param value job property value
     */
    public void saveJobProperty(String name, String value);

    /**
     * Sets application specific identifier for the job.
     * Application can use this job identifier at any time after this method
     * has been invoked to associate job identifier with application specific
     * value. Alternatively, application can use any other means to generate
     * identifier for the job.
     *
     * @param appLevelId
     *            application level id for the job
     */
    public void updateAppLevelId(String appLevelId);

}
