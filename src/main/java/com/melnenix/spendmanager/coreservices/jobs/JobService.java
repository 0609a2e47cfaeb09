package com.melnenix.spendmanager.coreservices.jobs;

import java.util.List;

/**
 * Job service allows to manage job execution.
 */
public interface JobService {
	public JobData findJob(Integer jobId);

	public List<JobData> findChildJobs(Integer parentJobId);

	public List<JobData> findJobs(JobQuery query);

	// Job creation/scheduling/removal methods

    public Integer submitJob(JobRequest jobRequest);

    public void cancelJob(Integer jobId, String userId);

    /**
     * Throws CannotRemoveRunningJobException when the job is still running.
     */
    public void removeJob(Integer jobId) throws CannotRemoveRunningJobException;

    /**
     * is called by job upon initial job creation and after that every time when job state changes.
     *
     * @param jobId job id
     * @param jobStatus job status
     * @param appLevelStatus app level status
     * @param statusMessage job status message
     */
    public void notifyAboutJobStatusChange(Integer jobId, String jobStatus,
             String appLevelStatus, String statusMessage);

    /**
     *
     * @param jobId job id
     * @param name property name
     * @param value property value.
     */
    public void saveJobProperty(Integer jobId, String name, String value);

    /**
     * Provides mechanism to determine if specific job is running or not.
     * The implementation of this interface should implement efficient way to determine if job is running
     * based on application specific structures. Alternatively it can use standard way of checking job status.
     *
     * @param jobId job identifier
     * @return true if job is running
     * @throws IllegalArgumentException
     *             if job with this id does not exist or not supported by the
     *             job service.
     */
    boolean isJobRunning(Integer jobId);

    /**
     * Assigns new appLevelId property to the job with given ID.
     *
     * @param jobId job identifier
     * @param appLevelId application specific id.
     */
    void updateAppLevelId(Integer jobId, final String appLevelId);
}
