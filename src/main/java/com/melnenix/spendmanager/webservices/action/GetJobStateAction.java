/*
 * Looks up jobs either by a single job id or by a cube id. The job id wins when both are set, and
 * a request with neither is rejected. Both paths return a list, so callers handle one or many jobs
 * the same way.
 */
package com.melnenix.spendmanager.webservices.action;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;

import java.util.ArrayList;
import java.util.List;

public class GetJobStateAction {

    private JobService jobService = JobServiceProvider.getJobService();

    public GetJobsResponseMsg run(GetJobsRequestMsg request) {

        List<JobData> jobs = new ArrayList<JobData>();

        if (request.getJobId() != null) {

            JobData jobData = jobService.findJob(request.getJobId());

            // A job id that matches nothing yields an empty list rather than an error.
            if (jobData != null) {
                jobs.add(jobData);
            }

        } else if (request.getCubeId() != null) {

            JobQuery jQ = new JobQuery();
            // Child jobs are not excluded, so the cube query does not filter them out of the
            // result.
            jQ.setExcludeChildJobs(false);
            jQ.setAppLevelId(request.getCubeId());
            jobs = jobService.findJobs(jQ);

        } else {
            throw new IllegalArgumentException("Please specify cubeId or jobId");
        }

        GetJobsResponseMsg response = new GetJobsResponseMsg();
        response.setJobs(jobs);
        // The cube id is echoed as sent even on the job-id path, where it may be null.
        response.setCubeId(request.getCubeId());

        return response;

    }

}
