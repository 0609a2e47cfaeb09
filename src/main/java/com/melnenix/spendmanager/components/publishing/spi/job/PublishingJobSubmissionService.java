package com.melnenix.spendmanager.components.publishing.spi.job;

import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;

/**
 * defines the methods necessary for submitting a job to the on-demand publishing service.
 *
 */
public interface PublishingJobSubmissionService {


    /**
     * submits the publishing request for processing.
     *
     * @param request - data required to perform a publishing request.
     * @param queueName - the queue name responsible for publishing a cube.
     *
     * @return the jobId as Integer.
     */
    public Integer submitPublishingJob(CubePublishingRequestData request, String queueName);



}
