package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.coreservices.jobs.CompositeJobController;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStateModification;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobType;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives a fixed chain of child jobs. The subclass list sets the order, and child states are
 * matched to that list by job type.
 */
abstract class DataEnrichmentReviewCompositeJobController implements
		CompositeJobController {

	protected DataEnrichmentReviewCompositeJobController() {
	}

	/**
	 * 
	 * @return ordered list of child job types. Derived classes should implement
	 *         this.
	 */
	protected abstract List<String> getOrderedChildJobTypes();

	/**
	 * Do nothing in base
	 */
	public void onChildJobComplete(JobData compositeJobState,
			JobData childJobState) {
	}

	/**
	 * 
	 * <b>Preconditions</b>: virtual function getOrderedChildJobTypes should
	 * return an ordered list of all the possible child jobs
	 * 
	 * Compare job-types received from getOrderedChildJobTypes and
	 * childJobStates. find the last child job
	 * 
	 * @return request for the next child job, or null if none should be run
	 */
	public JobRequest getNextJob(JobData compositeJobState,
			List<JobData> childJobStates) {
		// Get the ordered list of child jobs
		List<String> orderedChildJobTypes = getOrderedChildJobTypes();

		// Each slot holds the state for that position's job type, or null if that child has not
		// been created yet. The slot list is always as long as the type list.
		List<JobData> orderedChildJobStates = getOrderedChildJobStates(
				orderedChildJobTypes, childJobStates);

		/*
		 * If the child job state has not been created for a child job, null will
		 * be returned for that job type. So the last non-null child job state is
		 * the one for the current child job
		 */

		int currentChildJobIndex = -1;
		int n = orderedChildJobStates.size();
		// The scan stops at the first gap, so a state for a later type that sits after a missing
		// one is ignored. With states [A, B, null], the index is 1.
		for (int i = 0; i < n; ++i) {
			if (orderedChildJobStates.get(i) != null)
				currentChildJobIndex = i;
			else {
				// No more
				break;
			}
		}

		JobData currentChildJobState = null;
		String nextChildJobType = null;

		if (currentChildJobIndex >= 0) {
			currentChildJobState = orderedChildJobStates
					.get(currentChildJobIndex);
		}

		// Since the job type of the next child job is just after the current
		// child job in the pre-defined order
		int nextChildJobTypeIndex = currentChildJobIndex + 1;

		// If the last child in the list already has a state, the index goes past the end and no
		// further type is chosen. Example: 3 types with index 2 gives next index 3, which is not
		// below the size of 3.
		if (nextChildJobTypeIndex < orderedChildJobTypes.size()) {
			nextChildJobType = orderedChildJobTypes
					.get(nextChildJobTypeIndex);
		} else {
			// There are no more child jobs to send
			nextChildJobType = null;
		}

		// A null current state means nothing has run yet, so the first type is returned. With an
		// empty type list the next type is null and no request is made.
		String nextJobType = evaluateChildJob(currentChildJobState, nextChildJobType);

		// Prepare the next child job
		JobRequest childJobRequest = null;

		if (nextJobType != null) {
			// The sequence number is one more than the number of existing child states, counting
			// states that do not match any listed type. Example: 2 children gives sequence 3.
			Integer jobSequenceWithinParent = childJobStates.size() + 1;
			Map<String, String> childJobProperties = new HashMap<String, String>();

			childJobRequest = createRequestForChildJob(compositeJobState,
					nextChildJobType, jobSequenceWithinParent,
					childJobProperties);
		}

		return childJobRequest;
	}

	private List<JobData> getOrderedChildJobStates(
			List<String> orderedChildJobTypes, List<JobData> childJobStates) {
		// Separate the child job states into ordered list
		List<JobData> orderedChildJobStates = new ArrayList<JobData>();
		for (String jobType : orderedChildJobTypes) {
			JobData state = findJobState(childJobStates, jobType);
			orderedChildJobStates.add(state);
		}
		return orderedChildJobStates;
	}

	private JobData findJobState(List<JobData> jobStates, String jobType) {
		JobData matchedJobState = null;

		for (JobData jobState : jobStates) {
			// If several states share a type, the first one in the list wins. A state whose job
			// type is null throws here.
			if (jobState.getJobType().equals(jobType)) {
				matchedJobState = jobState;
				break;
			}
		}

		return matchedJobState;
	}

	/**
	 * The registry is fetched when the controller is constructed, so the job service provider must
	 * be ready before any subclass is created.
	 */
	private JobTypeRegistry jobTypeRegistry = JobServiceProvider
			.getJobTypeRegistry();

	private JobRequest createRequestForChildJob(JobData compositeJobState,
			String childJobTypeId, Integer jobSequenceWithinParent,
			Map<String, String> childJobProperties) {
		JobRequest childJobRequest = new JobRequest();

		// findJobType must know this type; the name lookup below assumes a non-null result.
		JobType childJobType = jobTypeRegistry.findJobType(childJobTypeId);

		childJobRequest.setJobType(childJobTypeId);
		// The child copies its description, app-level id and user from the composite. The parent
		// id ties it to the composite.
		childJobRequest.setJobDescription(compositeJobState.getJobDescription());
		childJobRequest.setJobName(childJobType.getName());
		childJobRequest.setParentJobId(compositeJobState.getJobId());
		childJobRequest.setJobSequenceWithinParent(jobSequenceWithinParent);
		childJobRequest.setAppLevelId(compositeJobState.getAppLevelId());
		childJobRequest.setUserId(compositeJobState.getUserId());

		childJobRequest.setProperties(childJobProperties);

		return childJobRequest;
	}

	private String evaluateChildJob(JobData lastChildJobState,
			String nextChildJobType) {
		//Determine the next job that should run based the current child job state.
		//If the next job should not be run, return null. If the next job must be run, the job type 
		//is returned. If strict mode is used and if the child job is partially_comlete, then no other 
		//jobs will be sent

		String nextJobType = null;

		// In strict mode, a PARTIALLY_COMPLETE last child stops the chain even if it also counts
		// as a success.
		if (lastChildJobState != null
				&& "PARTIALLY_COMPLETE"
						.equals(lastChildJobState.getAppLevelStatus())
				&& this.useStrictMode())
			// if strict mode is used, no more jobs will be sent if any of the
			// child jobs is partially complete
			return null;

		// Any state not matched by these checks also leaves the next type null, so only success or
		// no state moves the chain forward.
		if (lastChildJobState == null) {
			nextJobType = nextChildJobType;
		} else if (lastChildJobState.isSuccess()) {
			nextJobType = nextChildJobType;
		} else if (lastChildJobState.isFailed()) {
			//If a child job fails, we will not run any other jobs
			nextJobType = null;
		} else if (lastChildJobState.isRunning()) {
			nextJobType = null;
		} else if (lastChildJobState.isPending()) {
			nextJobType = null;
		} else if (lastChildJobState.isCanceled()) {
			nextJobType = null;
		}

		return nextJobType;
	}

	public JobStateModification updateJobState(JobData compositeJobState,
			List<JobData> childJobStates) {
		JobStateModification jobStateModification = new JobStateModification();

		String statusMessage = null;
		String nextCompositeJobStatus = null;
		String nextAppLevelCompositeJobStatus = null;

		List<String> orderedChildJobTypes = getOrderedChildJobTypes();
		List<JobData> orderedChildJobStates = getOrderedChildJobStates(
				orderedChildJobTypes, childJobStates);

		JobData currentChildJobState = null;
		// This checks every known child, not just the current one, so an earlier partial result
		// still affects the composite status.
		boolean partiallyCompleteExists = partiallyCompleteExists(orderedChildJobStates);

		// Find the most recent child job state
		int n = orderedChildJobStates.size();
		for (int i = 0; i < n; ++i) {
			if (orderedChildJobStates.get(i) != null)
				currentChildJobState = orderedChildJobStates.get(i);
			else {
				// No more
				break;
			}
		}

		// With no child state yet, both statuses are PENDING and no message is set.
		if (currentChildJobState == null) {
			// No child job state exists yet
			nextCompositeJobStatus = "PENDING";
			nextAppLevelCompositeJobStatus = "PENDING";
		} else if (partiallyCompleteExists && this.useStrictMode()) {
			/*
			 * if strict mode is used, set composite job status and composite
			 * appLevelJobStatus to FAILED when any child job is partially
			 * complete.
			 */
			nextAppLevelCompositeJobStatus = "FAILED";
			// Strict mode turns any partial child into a failure of the whole composite,
			// overriding the current child's status.
			nextCompositeJobStatus = "FAILED";

			statusMessage = "Job failed because there is PARTIALLY_COMPLETE child job.";
		} else {
			nextAppLevelCompositeJobStatus = currentChildJobState
					.getAppLevelStatus();
			// A SUCCESS from the latest child is reported as PARTIALLY_COMPLETE when any earlier
			// child was partial. Other app-level statuses pass through unchanged.
			if (nextAppLevelCompositeJobStatus != null
					&& nextAppLevelCompositeJobStatus
							.equals("SUCCESS")) {
				/*
				 * Determine the appLevelStatus of the composite job since all
				 * of the currently available child jobs have had a successful
				 * run
				 */
				if (partiallyCompleteExists)
					nextAppLevelCompositeJobStatus = "PARTIALLY_COMPLETE";
			}

			// Until the current child completes, the composite reports RUNNING even when that
			// child is pending. A completed child's job status is copied as-is.
			if (currentChildJobState.isComplete())
				nextCompositeJobStatus = currentChildJobState.getJobStatus();
			else
				nextCompositeJobStatus = "RUNNING";
		}

		jobStateModification
				.setAppLevelStatus(nextAppLevelCompositeJobStatus);
		jobStateModification.setJobStatus(nextCompositeJobStatus);
		jobStateModification.setStatusMessage(statusMessage);

		return jobStateModification;
	}

	private boolean partiallyCompleteExists(List<JobData> states) {
		int n = states.size();
		for (int i = 0; i < n; ++i) {
			JobData jd = states.get(i);
			if (jd != null
					&& jd.getAppLevelStatus() != null
					&& jd.getAppLevelStatus().equals(
							"PARTIALLY_COMPLETE"))
				return true;
		}
		return false;
	}

	/**
	 * This method can be overridden to enable strict mode
	 */
	protected boolean useStrictMode() {
		return false;
	}
	
}
