/*
 * Answers a child-job query. It reads the parent job id from the request and rejects a missing
 * one, then asks the job service from the provider for that parent's child jobs. The id is echoed
 * back alongside the list in the response.
 */
package com.melnenix.spendmanager.webservices.action;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsResponseMsg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class GetChildJobStatesAction {

	private JobService jobService = JobServiceProvider.getJobService();

	
	public GetChildJobsResponseMsg run(GetChildJobsRequestMsg request) {
        
		// This empty list is always replaced by the service result, so it never reaches the
		// response itself.
		List<JobData> jobs = new ArrayList<JobData>();
		
		Integer parentJobId  = request.getParentJobId();
		// Spring's Assert throws IllegalArgumentException with this message when the id is null,
		// before the job service is queried.
		Assert.notNull(parentJobId, "parentJobId is required");
		
		jobs = jobService.findChildJobs(parentJobId);
		
		GetChildJobsResponseMsg response = new GetChildJobsResponseMsg();
        response.setParentJobId(parentJobId);
        response.setChildJobs(jobs);
		
		return response;
	}
	

}
