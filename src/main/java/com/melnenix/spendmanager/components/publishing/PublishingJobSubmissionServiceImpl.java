/*
 * Turns a cube publishing request into a job and submits it to the shared job service. The request
 * data is flattened into job properties. The job type's registered name becomes the description,
 * while the job name is a fixed text.
 */
package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionService;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobType;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistry;

public class PublishingJobSubmissionServiceImpl implements PublishingJobSubmissionService {
	
	/**
	 * Fetched once when the instance is created, so every submission from this instance goes to
	 * the same job service.
	 */
	private JobService jobService = JobServiceProvider.getJobService();
	
	
	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionService#submitPublishingJob(com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData, java.lang.String)
	 */
	@Override
	public Integer submitPublishingJob(CubePublishingRequestData requestData, String cubeId) {		
        //Lookup the JobType, which can be used to maintain a translated name.
        JobTypeRegistry jobTypeRegistry = JobServiceProvider.getJobTypeRegistry();
        JobType jobType = jobTypeRegistry.findJobType(AppJobType.JT_PublishCubeJob);
        String jobDescription = jobType.getName();
        
        //TODO: substitute with resource from message bundle
        String jobName = "Cube Publishing";
        
        JobRequest jobRequest = new JobRequest();
        jobRequest.setJobType(AppJobType.JT_PublishCubeJob);
        jobRequest.setProperties(CubePublishingRequestData.toMap(requestData));
        //TODO: should be name instead of id here.
        jobRequest.setCubeId(Integer.valueOf(cubeId));
        
        jobRequest.setJobName(jobName);
        jobRequest.setJobDescription(jobDescription);
        jobRequest.setUserId(requestData.getUserId());
        
        // Expiration and scheduled start dates are copied straight from the request, including
        // null values.
        jobRequest.setExpirationDate(requestData.getExpirationDate());
        
        jobRequest.setScheduledStartDate(requestData.getScheduledStartDate());
        
        // The key assigned by the job service is returned to the caller unchanged.
        Integer jobKey = jobService.submitJob(jobRequest);
        
		return jobKey;
	}

}
