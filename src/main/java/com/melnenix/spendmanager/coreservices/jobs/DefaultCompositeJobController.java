package com.melnenix.spendmanager.coreservices.jobs;

import com.melnenix.spendmanager.coreservices.jobs.registry.JobType;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DefaultCompositeJobController provides the default implementation for Composite Jobs.
 * It will use ordered collection of child jobs types to schedule child jobs. It will evaluate
 * completion status of the composite job based on the status of last child job scheduled for execution.
 *
 * It requires the child types to be specified by implementing class
 *
 */
abstract class DefaultCompositeJobController implements CompositeJobController {
    protected DefaultCompositeJobController() {
    }

    /**
     * Method should return list of job types (a.k.a action Ids) in the order in which they must be submitted to job infrastructure.
     * @return Collection of job types.
     */
    protected abstract List<String> getOrderedChildJobTypes();

    /**
     * This method is invoked after child job completes its execution.
     * This implementation has no provision for any specific implementation after the child job completes.
     *
     * @param parentJobState job state of parent Job
     * @param childJobState job state of just completed child job.
     */
    public void onChildJobComplete(JobData parentJobState, JobData childJobState) {
    }

    /**
     * Method determines next child job to be executed
     *
     * @param parentJobState parent job execution state
     * @param childJobStates child job execution states
     * @return request for the next job to be scheduled, or null if there is none
     */

    public JobRequest getNextJob(JobData parentJobState, List<JobData> childJobStates) {
        // 1. get current child job and its status from child job states
        List<String> orderedChildJobTypes = getOrderedChildJobTypes();
        // Slot i holds the first state whose type equals type i, or null when none has been
        // reported yet.
        List<JobData> orderedChildJobStates = getOrderedChildJobStates(orderedChildJobTypes, childJobStates);

        // The current child is the last one in the unbroken run of reported children from the
        // start. For types A, B, C with states for A and C only, the index is 0 (A), because B
        // breaks the run.
        int currentChildJobIndex = -1;
        for (int i = 0, n = orderedChildJobStates.size(); i < n; i++) {
            if (orderedChildJobStates.get(i) != null) {
                currentChildJobIndex = i;
            } else {
                break;
            }
        }

        JobData currentChildJobState = null;
        String nextChildJobType = null;
        // Stays null when no child has reported, so the first type is chosen next.
        if (currentChildJobIndex >= 0)
            currentChildJobState = orderedChildJobStates.get(currentChildJobIndex);

        // get next job type. If currentChildJobIndex corresponds to the last element, it will
        // make next index exceed list's size. This means next child is null (there is no next child).
        int nextChildJobTypeIndex = currentChildJobIndex + 1;
        if (nextChildJobTypeIndex < orderedChildJobTypes.size()) {
            nextChildJobType = orderedChildJobTypes.get(nextChildJobTypeIndex);
        } else {
            nextChildJobType = null;
        }

        // The type only passes through when the current child succeeded or no child exists yet;
        // any other status yields null.
        String nextJobType = evaluateChildJob(currentChildJobState, nextChildJobType);

        // if next job exists, we have to construct its job request.
        JobRequest childJobRequest = null;
        if (nextJobType != null) {
            // Counts every reported child, duplicates included, so three reported children give
            // sequence 4.
            Integer jobSequenceWithinParent = childJobStates.size() + 1;
            Map<String, String> childJobProperties = new HashMap<String, String>();
            // nextChildJobType is passed rather than nextJobType; both hold the same value here
            // because nextJobType is either that value or null.
            childJobRequest = createRequestForChildJob(parentJobState, nextChildJobType, jobSequenceWithinParent,
                    childJobProperties);
        }
        // if next job does not exists, nextJobRequest will be null

        return childJobRequest;
    }

    /**
     * Method is responsible for  ordering collection child job states to be in the same order as child job's types
     * @param orderedChildJobTypes ordered child types
     * @param childJobStates childStates
     * @return Ordered list of Child jobs
     */
    private List<JobData> getOrderedChildJobStates(List<String> orderedChildJobTypes,
                                                         List<JobData> childJobStates) {
        List<JobData> orderedChildJobStates = new ArrayList<JobData>();
        // Output has exactly one slot per configured type, in configured order, so its size always
        // equals the type list size.
        for (String jobType : orderedChildJobTypes) {
            // search for job state
            orderedChildJobStates.add(findJobState(childJobStates, jobType));
        }
        return orderedChildJobStates;
    }

    /**
     * Finds the first job state of the given job type.
     *
     * @param jobStates job states to search
     * @param jobType job type to look for
     * @return matching job state, or null if none matches
     */
    private JobData findJobState(List<JobData> jobStates, String jobType) {
        JobData matchedJobState = null;
        for (JobData jobState : jobStates) {
            // Every job state must have a non-null job type, or this comparison throws
            // NullPointerException.
            if (jobState.getJobType().equals(jobType)) {
                matchedJobState = jobState;
                break;
            }
        }
        return matchedJobState;
    }

    /**
     * Resolved once per controller instance when the instance is constructed.
     */
    private JobTypeRegistry jobTypeRegistry = JobServiceProvider.getJobTypeRegistry();

    /**
     * This method is responsible to creating job request for the next child job to execute
     * @param compositeJobState compositeJobState
     * @param childJobTypeId child job type id
     * @param jobSequenceWithinParent job sequence with in the Parent
     * @param childJobProperties properties of the child job
     * @return job request object
     */
    private JobRequest createRequestForChildJob(JobData compositeJobState, String childJobTypeId,
                                                Integer jobSequenceWithinParent,
                                                Map<String, String> childJobProperties) {
        JobRequest          childJobRequest = new JobRequest();
        // findJobType must return a type for every configured child id, because its name is read
        // below.
        JobType             childJobType = jobTypeRegistry.findJobType(childJobTypeId);

        childJobRequest.setJobType(childJobTypeId);
        // The child takes the parent's description, application level id and user, so children are
        // listed under the same owner.
        childJobRequest.setJobDescription(compositeJobState.getJobDescription());
        childJobRequest.setJobName(childJobType.getName());

        childJobRequest.setParentJobId(compositeJobState.getJobId());
        childJobRequest.setJobSequenceWithinParent(jobSequenceWithinParent);

        childJobRequest.setAppLevelId(compositeJobState.getAppLevelId());
        childJobRequest.setUserId(compositeJobState.getUserId());

        childJobRequest.setProperties(childJobProperties);

        // Null start and expiration dates are set explicitly on the child request.
        childJobRequest.setScheduledStartDate(null);
        childJobRequest.setExpirationDate(null);
        return childJobRequest;
    }

    /**
     * Decides from the state of the last child job whether the next child job may be scheduled.
     * When using strict mode, null is returned if the prior job completed with a state of Partially Complete.
     * @param lastChildJobState lastChild app status
     * @param nextChildJobType next child job type
     * @return job type
     */
    private String evaluateChildJob(JobData lastChildJobState, String nextChildJobType) {
        String nextJobType = null;
        // The partially complete check runs first, so in strict mode it stops progress even if
        // jobStatus is SUCCESS.
        if (lastChildJobState != null
                && "PARTIALLY_COMPLETE".equals(lastChildJobState.getAppLevelStatus())
                && useStrictMode()) {
            return null;
        }

        // if current job is available it means at least one child has already executed.
        if (lastChildJobState == null) {
            // No child has reported yet, so the first child (or null for an empty type list) is
            // scheduled.
            nextJobType = nextChildJobType;
        }
        else if (lastChildJobState.isSuccess()) {
            // job completed success - proceed
            nextJobType = nextChildJobType;
        }
        else if (lastChildJobState.isFailed()) {
            // job failed - do not proceed.
            nextJobType = null;
        }
        else if (lastChildJobState.isRunning()) {
            // job is running - don't proceed
            nextJobType = null;
        }
        else if (lastChildJobState.isPending()) {
            // job is pending - don't proceed
            nextJobType = null;
        }
        else if (lastChildJobState.isCanceled()) {
            // job is canceled - do not proceed
            nextJobType = null;
        }
        // Any status not handled above, including null, yields null and blocks the next child.
        return nextJobType;
    }

    /**
     * This method recalculates current status of composite job based on the status of its child jobs.
     *
     * @param parentJobState parent Job State
     * @param childJobStates list of child job states
     * @return object, containing status modifications which should be made to the job status.
     */
    public JobStateModification updateJobState(JobData parentJobState, List<JobData> childJobStates) {
        JobStateModification jobStateModification = new JobStateModification();

        String nextCompositeJobStatus = null;
        String nextAppLevelCompositeJobStatus = null;
        List<String> orderedChildJobTypes = getOrderedChildJobTypes();
        List<JobData> orderedChildJobStates = getOrderedChildJobStates(orderedChildJobTypes, childJobStates);
        // Looks at every slot, including children after a gap in the reported run.
        boolean partiallyCompleteExists = partiallyCompleteExists(orderedChildJobStates);
        JobData currentChildJobState = null;
        for (int i = 0, n = orderedChildJobStates.size(); i < n; i++) {
            if (orderedChildJobStates.get(i) != null) {
                currentChildJobState = orderedChildJobStates.get(i);
            } else {
                break;
            }
        }

        // Also reached when the first configured type has no state, even if later types have
        // states.
        if (currentChildJobState == null) {
            // this indicates that new child job is scheduled to execute and the first child did not report status yet.
            nextCompositeJobStatus = "PENDING";
            nextAppLevelCompositeJobStatus = "PENDING";
        } else if (partiallyCompleteExists && useStrictMode()) {
            nextAppLevelCompositeJobStatus = "FAILED";
            nextCompositeJobStatus = "FAILED";
        } else {
            nextAppLevelCompositeJobStatus = currentChildJobState.getAppLevelStatus();
            if (nextAppLevelCompositeJobStatus != null &&
                    nextAppLevelCompositeJobStatus.equals("SUCCESS") &&
                    partiallyCompleteExists) {
                // A later successful child does not hide an earlier partial result at application
                // level.
                nextAppLevelCompositeJobStatus = "PARTIALLY_COMPLETE";
            }
            if (currentChildJobState.isComplete()) {
                nextCompositeJobStatus = currentChildJobState.getJobStatus();
            } else {
                // Reports a non-complete child as RUNNING, so a PENDING child after the first also
                // shows RUNNING.
                nextCompositeJobStatus = "RUNNING";
            }
        }

        jobStateModification.setAppLevelStatus(nextAppLevelCompositeJobStatus);
        jobStateModification.setJobStatus(nextCompositeJobStatus);
        // In default implementation, we are not updating statusMessage.

        return jobStateModification;
    }

    private boolean partiallyCompleteExists(List<JobData> states) {
        for (int i = 0, n = states.size(); i< n; i++) {
            JobData jd = states.get(i);
            if (jd != null) {
                if (jd.getAppLevelStatus() != null && jd.getAppLevelStatus().equals("PARTIALLY_COMPLETE")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method determines if controller will operate in Strict mode or not.
     * In strict mode, a partially complete child job stops the parent job from proceeding
     * to the next child and marks the parent job as failed.
     *
     * In non-strict mode, a partially complete child does not stop the parent job
     * from executing its remaining children.
     * @return strict mode
     */
    protected boolean useStrictMode() {
        // Non-strict by default; subclasses override this to stop on partially complete children.
        return false;
    }
}
