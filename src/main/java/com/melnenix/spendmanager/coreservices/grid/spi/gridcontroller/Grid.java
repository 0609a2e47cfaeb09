package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.util.List;

/**
 * Entry point for submitting, cancelling and querying grid jobs by grid job id.
 */
public interface Grid {

    /**
     * Submits grid job for processing, optionally waiting for its completion.
     * <p>
     * Note that the given <code>GridJob</code> will be initialized as result of calling this method.
     *
     * @param job
     * @param executionTimeout job execution timeout in seconds
     * @param requestExpiration job request expiration in seconds
     * @param waitForCompletion whether to wait until the job completes
     * @param pollInterval interval between job status checks while waiting
     * @return grid job id
     */
    String executeJob(GridJob job, long executionTimeout, long requestExpiration, boolean waitForCompletion, long pollInterval ) throws GridException;

    /**
     * Submits grid job that will be processed asynchronously. The returned
     * result means that grid job was successfully submitted for processing.
     * <p>
     * Note that the given <code>GridJob</code> will be initialized as result of calling this method.
     *
     * @param job
     * @param executionTimeout job execution timeout in seconds
     * @param requestExpiration job request expiration in seconds
     * @return grid job id
     */
    String submitJob(GridJob job, long executionTimeout, long requestExpiration) throws GridException;

    /**
     * Cancels a job, which was launched by grid controller.
     *
     * @param gridJobId
     */
    void cancelJob( String gridJobId) throws GridException;

    /**
     * Returns status of the job that was launched by grid controller.
     *
     * @param gridJobId
     */
    GridJobResult getJobStatus(String gridJobId) throws GridException;

    /**
     * Returns tasks of job with given grid job id
     * @param gridJobId
     * @return GridJobTasks
     */
    List<TaskRequest> getTaskStatus(String gridJobId) throws GridException;

    /**
     * Returns status of the job that was launched by grid controller.
     *
     * @param clientUniqueId
     */
    GridJobResult getJobStatusForClientId(String clientUniqueId) throws GridException;
}
