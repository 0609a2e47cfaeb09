package com.melnenix.spendmanager.coreservices.jobs;

import java.util.List;

/**
 * Defines Controller Interface for implementing Composite Job
 *
 */
public interface CompositeJobController {
    /**
     * event called after child job completes its execution
     * @param parentJobState job state of parent Job
     * @param childJobState job state of just completed child job.
     *
     */
    void onChildJobComplete(JobData parentJobState, JobData childJobState);

    /**
     * Returns the request for the next child to submit, or null when no child should run now.
     */
    JobRequest getNextJob(JobData parentJobState, List<JobData> childJobStates);

    /**
     * Derives the parent's job status and application level status from the current child states.
     */
    JobStateModification updateJobState(JobData parentJobState, List<JobData> childJobStates);
}
