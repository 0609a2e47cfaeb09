/*
 * Central singleton for the job lifecycle: it creates job records, applies status changes, and
 * drives composite jobs through their child jobs, storing everything through a JobDao built from
 * the controller data source. submitJob inserts a PENDING record and, for types marked
 * execute-on-submit, prepares and runs the job at once. updateJob validates and applies status
 * changes and runs cleanup and notifications on completion. For a child job, updateJob hands the
 * change to the parent's CompositeJobController through runJobController, which can submit the
 * next child and feed a new parent state back into updateJob. Notification failures are logged and
 * never stop a state change.
 */
package com.melnenix.spendmanager.coreservices.jobs.server;

import com.melnenix.spendmanager.coreservices.jobs.CompositeJobController;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContextImpl;
import com.melnenix.spendmanager.coreservices.jobs.JobProperty;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStateModification;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobType;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistry;
import com.melnenix.spendmanager.coreservices.jobs.util.JobControllerDataSourceProvider;
import com.melnenix.spendmanager.coreservices.jobs.util.JobServerParameters;
import com.melnenix.spendmanager.framework.notification.NotificationService;
import com.melnenix.spendmanager.framework.notification.NotificationServiceProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class JobServer {

	private static final Logger logger = Logger.getLogger(JobServer.class);

	/**
	 * Created eagerly when the class loads, so the job type registry and data source providers
	 * must be usable before the first getInstance call; an exception in the constructor surfaces
	 * as a class initialization error.
	 */
	private static final JobServer instance = new JobServer();

	private JobTypeRegistry jobTypeRegistry;

	private JobDao dao;

	/**
	 * Field initializers run before the constructor body, so the notification service is obtained
	 * before the registry and the DAO.
	 */
	private NotificationService notificationService = NotificationServiceProvider.getService();

	public static JobServer getInstance() {
		return instance;
	}

	/**
	 * Initialize the JobServer by given job type registry bean and job controller data source.
	 * 
	 */
	private JobServer() {
		jobTypeRegistry = JobServiceProvider.getJobTypeRegistry();

		DataSource ds = JobControllerDataSourceProvider.getDataSource();
		dao = new JobDao(ds);

	}

	public void saveJobProperty(Integer jobId, String name, String value) {
		dao.saveJobProperty(jobId, name, value);

	}

	public List<JobData> findJobs(JobQuery query) {
		return dao.findJobs(query);
	}

	/**
	 * Unlike updateJob, a complete job is not an error here: the request is silently dropped,
	 * while an unknown jobId still throws.
	 */
	public void updateCancelRequestDate(Integer jobId, Date value, String appLevelStatus) {

		JobData jobState = dao.getJob(jobId);
		if (jobState == null) {
			throw new RuntimeException(
					"Can not apply cancel job because job doesn't exist with provided jobId. jobId=" + jobId);
		}
		// we do not allow to update the complete job.
		if (!jobState.isComplete()) {

			dao.updateCancelRequestDate(jobId, value, appLevelStatus);
		}
	}

	public void updateAppLevelId(Integer jobId, String value) {

		dao.updateAppLevelId(jobId, value);
	}

	public void updateJob(Integer jobId, String jobStatus, String statusMessage, String appLevelStatus,
			boolean externalStatusChange) {

		JobData jobState = dao.getJob(jobId);
		if (jobState == null) {
			throw new RuntimeException(
					"Can not apply job status change because job doesn't exist with provided jobId. jobId=" + jobId);
		}
		JobType jobType = jobTypeRegistry.findJobType(jobState.getJobType());
		// The checks run in this order, so an unknown id, a disallowed external change, a null
		// status or an already complete job each throws before anything is changed or saved.
		if (externalStatusChange && !jobType.isExternallyManaged()) {
			throw new RuntimeException(
					"Cannot accept job status change from external service when jobType is not marked as externallyManaged. "
							+ "jobTypeId=" + jobState.getJobType() + ", jobId=" + jobId);
		}
		if (jobStatus == null) {
			throw new RuntimeException("Can not set jobStatus to null value. jobId=" + jobId + ", jobTypeId="
					+ jobState.getJobType());
		}
		if (jobState.isComplete()) {
			throw new RuntimeException(
					"Can not apply status change to job because the job is already in complete state. jobId=" + jobId
							+ ", jobTypeId=" + jobState.getJobType() + ", currentJobStatus=" + jobState.getJobStatus()
							+ ", proposedJobStatus=" + jobStatus);
		}
		// Cleanup runs on the in-memory state before it is saved, and its outcome does not block
		// the status change, because executeJobCleanup logs its own failures.
		if (JobStatus.isCompleteStatus(jobStatus)) {
			jobState.setEndDate(new Date());
			executeJobCleanup(jobType.getJobTypeId(), jobState);
		}
		else if ("PENDING".equals(jobStatus)) {
			// Going back to PENDING clears both dates, so a later RUNNING update sets a fresh
			// start date.
			jobState.setStartDate(null);
			jobState.setEndDate(null);
		}
		else if ("RUNNING".equals(jobStatus)) {
			// Keeps the first start date on repeated RUNNING updates; for example, a job started
			// at 10:00 that reports RUNNING again at 10:05 keeps 10:00, while any earlier end date
			// is cleared.
			if (jobState.getStartDate() == null) {
				jobState.setStartDate(new Date());
			}
			jobState.setEndDate(null);
		}
		jobState.setJobStatus(jobStatus);
		jobState.setJobStatusMessage(statusMessage);
		// A null app-level status is replaced by the configured default for the new status, so
		// passing null does not keep the previous app-level value.
		if (appLevelStatus == null) {
			String defaultAppLevelStatus = getDefaultAppLevelStatus(jobStatus);
			jobState.setAppLevelStatus(defaultAppLevelStatus);
		}
		else {
			jobState.setAppLevelStatus(appLevelStatus);
		}

		// Only the job record is written; properties held on jobState are not saved by this call.
		boolean updateJobProperties = false;
		dao.updateJob(jobState, updateJobProperties);

		if (jobState.isComplete()) {
			try {
				notificationService.jobComplete(jobState.getJobId());
			}
			catch (Throwable logOnly) {
				logger.error("Error while calling notification service for job complete. ", logOnly);
			}
		}

		// A child job's status change is passed to the parent composite job's controller,
		// which may submit the next child job and update the parent's state.
		if (jobState.isChildJob()) {
			JobData parentJobState = findJob(jobState.getParentJobId());
			String parentJobTypeId = parentJobState.getJobType();
			JobType parentJobType = jobTypeRegistry.findJobType(parentJobTypeId);
			// A new controller is created through its no-arg constructor on each child status
			// change, so it holds no state between calls; every status change of the child, not
			// only completion, reaches onChildJobComplete.
			CompositeJobController jobController = null;
			Class<? extends CompositeJobController> clazz = parentJobType.getCompositeJobController();
			try {
				jobController = clazz.newInstance();
			}
			catch (Exception e) {
				throw new RuntimeException(
						"Failed to create composite job controller for jobType: " + parentJobType.getJobTypeId());
			}
			jobController.onChildJobComplete(parentJobState, jobState);
			// runJobController may call submitJob and updateJob on the parent, so one child update
			// can cascade upward through nested composite jobs.
			runJobController(jobController, parentJobState);
		}
	}

	public JobData findJob(Integer jobId) {
		return dao.getJob(jobId);
	}

	public List<JobData> findChildJobs(Integer parentJobId) {
		return dao.findChildJobs(parentJobId);
	}

	/**
	 * Advances a composite job by one step: it asks the controller for at most one next child
	 * request, submits it, and then asks for the parent's new state using freshly read child data.
	 */
	private void runJobController(CompositeJobController jobController, JobData jobInfo) {
		JobData compositeJobState = jobInfo;
		Integer parentJobId = compositeJobState.getJobId();

		List<JobData> childJobStates = findChildJobs(parentJobId);

		JobRequest jobRequest = jobController.getNextJob(compositeJobState, childJobStates);
		if (jobRequest != null) {
			logger.info("submitting child job: jobType=" + jobRequest.getJobType() + ", parentJobId="
					+ jobRequest.getParentJobId() + ", jobSequenceWithinParent=" + jobRequest.getJobSequenceWithinParent()
					+ ", appLevelId=" + jobRequest.getAppLevelId() + ", jobName=" + jobRequest.getJobName()
					+ ", jobDescription=" + jobRequest.getJobDescription() + ", scheduledStartDate="
					+ jobRequest.getScheduledStartDate() + ", expirationDate=" + jobRequest.getExpirationDate());

			// If the new child's type executes on submit, its RUNNING update re-enters updateJob
			// and this method for the same parent before submitJob returns.
			submitJob(jobRequest);
		}

		// Re-populate the child jobStates so that they have the latest child state.
		List<JobData> latestChildJobStates = findChildJobs(parentJobId);

		JobStateModification jobStateModification =
				jobController.updateJobState(compositeJobState, latestChildJobStates);
		// jobInfo is the same object as compositeJobState; when the controller reports no
		// difference, updateJob is not called and the cascade stops here.
		if (jobStateModification.isDifferentFromJobState(jobInfo)) {
			logger.info(
					"Updating composite job state: " + "jobId=" + parentJobId + ", new state: jobStatus=" + jobStateModification.getJobStatus()
							+ ", appLevelStatus=" + jobStateModification.getAppLevelStatus() + ", statusMessage="
							+ jobStateModification.getStatusMessage());

			// This is an internal change, so the externally managed check in updateJob does not
			// apply to the parent.
			boolean externalStatusChange = false;
			updateJob(parentJobId, jobStateModification.getJobStatus(), jobStateModification.getStatusMessage(),
					jobStateModification.getAppLevelStatus(), externalStatusChange);
		}
	}

	public List<JobData> getRunningJobs() {
		JobQuery jobQuery = new JobQuery();
		jobQuery.addJobStatus("RUNNING");
		// Child jobs are explicitly included alongside top-level jobs.
		jobQuery.setExcludeChildJobs(false);
		List<JobData> runningJobs = dao.findJobs(jobQuery);
		return runningJobs;
	}

	public List<JobData> getRunnableJobs() {

		JobQuery jobQuery = new JobQuery();
		// Every status that JobStatus reports as runnable is added to the same query.
		for (String s : JobStatus.getRunnableStatuses()) {
			jobQuery.addJobStatus(s);
		}
		jobQuery.setExcludeChildJobs(false);
		List<JobData> runnableJobs = dao.findJobs(jobQuery);
		return runnableJobs;
	}

	public Integer submitJob(JobRequest jobRequest) {

		JobData jobInfo = new JobData();
		JobType jobType = jobTypeRegistry.findJobType(jobRequest.getJobType());

		// The id is left null here; the id used afterwards and returned to the caller is the one
		// insertJob returns.
		jobInfo.setJobId(null);
		jobInfo.setJobType(jobRequest.getJobType());
		jobInfo.setJobName(jobRequest.getJobName());
		jobInfo.setParentJobId(jobRequest.getParentJobId());

		jobInfo.setSequenceWithinParentJob(jobRequest.getJobSequenceWithinParent());

		jobInfo.setAppLevelId(jobRequest.getAppLevelId());
		// Composite and externally managed flags are copied from the job type at submit time.
		jobInfo.setCompositeJob(jobType.isCompositeJob());

		jobInfo.setJobDescription(jobRequest.getJobDescription());
		jobInfo.setSubmitDate(new Date());
		jobInfo.setExpirationDate(jobRequest.getExpirationDate());
		jobInfo.setScheduledStartDate(jobRequest.getScheduledStartDate());

		jobInfo.setJobStatus("PENDING");
		String defaultAppLevelStatus = getDefaultAppLevelStatus("PENDING");
		jobInfo.setAppLevelStatus(defaultAppLevelStatus);

		jobInfo.setStartDate(null);
		jobInfo.setEndDate(null);

		// A null property map yields an empty list.
		List<JobProperty> allProps = toPropertyList(jobRequest.getProperties());
		jobInfo.setProperties(allProps);

		jobInfo.setUserId(jobRequest.getUserId());

		jobInfo.setExternallyManaged(jobType.isExternallyManaged());

		Integer jobId = dao.insertJob(jobInfo);
		try {
			// The notification comes after the insert so the service receives the stored id; a
			// failure here is only logged.
			notificationService.jobSubmit(jobId);
		}
		catch (Throwable logOnly) {
			logger.error("Error while calling notification service for job submit. ", logOnly);
		}
		if (jobType.isExecuteOnSubmit()) {
			// Execute-on-submit jobs start immediately, so these dates are logged as errors and
			// then ignored rather than rejected.
			if (jobInfo.getExpirationDate() != null) {
				logger.error(
						"Invalid parameter: expirationDate will be ignored. It cannot be used for jobs that are configured to be "
								+ "executed as part of submission process." + "job: " + jobInfo.toString());
			}
			if (jobInfo.getScheduledStartDate() != null) {
				logger.error(
						"Invalid parameter: scheduledStartDate will be ignored. It cannot be used for jobs that are configured to be "
								+ "executed as part of submission process. " + "job: " + jobInfo.toString());
			}
			Job job = createJobInstance(jobType.getJobTypeId());
			// The job is read back from the store so the context carries the persisted record with
			// its id rather than the object built from the request.
			JobData jobData = findJob(jobId);
			JobExecutionContext ctx = createJobExecutionContext(jobData);
			job.init(ctx);
			// If prepare returns false, the job stays PENDING, no start notification is sent and
			// execute is not called.
			if (job.prepare()) {
				// Passed as internal, since the server itself starts the job, so types not
				// marked externally managed are accepted.
				updateJob(jobId, "RUNNING", null, null, false);
				// The start notification is sent only after the job's prepare step succeeded.
				try {
					notificationService.jobStart(jobId);
				}
				catch (Throwable logOnly) {
					logger.error("Error while calling notification service for job start.", logOnly);
				}
				// execute runs on the submitting thread, so submitJob returns only after it
				// finishes.
				job.execute();
			}
		}
		return jobId;
	}

	/**
	 * Create a job execution context object for given job.
	 */
	public JobExecutionContext createJobExecutionContext(JobData jobInfo) {
		// The context keeps a reference to this server.
		JobExecutionContextImpl ctx = new JobExecutionContextImpl(this);

		ctx.setJobDetails(jobInfo);

		return ctx;
	}

	/**
	 * Execute cleanup on job in complete state.
	 * 
	 * @param jobTypeId job type id.
	 * @param jobState job state.
	 * @return true if the cleanup was executed.
	 */
	private boolean executeJobCleanup(String jobTypeId, JobData jobState) {
		// Any Throwable from creating, initializing or cleaning up the job is logged and reported
		// as false, so a cleanup failure never stops the status change in updateJob.
		boolean success = false;
		try {
			Job job = createJobInstance(jobTypeId);
			JobExecutionContext ctx = createJobExecutionContext(jobState);
			job.init(ctx);

			job.cleanup();
			success = true;
		}
		catch (Throwable logOnly) {
			logger.error("Failed to execute cleanup for job instance: jobTypeId = '" + jobTypeId + "', jobId = '"
					+ jobState.getJobId() + "'", logOnly);
		}
		return success;
	}

	/**
	 * Instantiate the processor class of the given job type; null if the type is unknown or creation fails.
	 */
	public Job createJobInstance(String jobTypeId) {
		Job jobImpl = null;
		try {
			// The processor class comes from JobServerParameters, not from the jobTypeRegistry
			// field used elsewhere in this class.
			JobType jobType = JobServerParameters.getInstance().getJobType(jobTypeId);
			if (jobType == null) {
				return null;
			}
			jobImpl = (Job)jobType.getProcessorClass().newInstance();
		}
		catch (Exception ignore) {
			// Instantiation errors are logged and null is returned, the same result as for an
			// unknown type.
			logger.error("Failed to create job instance for jobTypeId = '" + jobTypeId + "' :", ignore);
		}
		return jobImpl;
	}

	/**
	 * Get default application level status for the given job status.
	 * 
	 * @param jobStatus
	 * @return default application level status for the given job status.
	 */
	public String getDefaultAppLevelStatus(String jobStatus) {
		JobServerParameters jobServerParams = JobServerParameters.getInstance();
		// Used by submitJob for PENDING and by updateJob when no app-level status is supplied.
		return jobServerParams.getDefaultAppLevelStatus(jobStatus);
	}

	private List<JobProperty> toPropertyList(Map<String, String> map) {
		List<JobProperty> allProps = new ArrayList<JobProperty>();

		// Entries are copied in the map's iteration order and marked as not inherited.
		if (map != null) {
			for (final Map.Entry<String, String> e : map.entrySet()) {
				JobProperty p = new JobProperty();

				p.setInherited(false);
				p.setName(e.getKey());
				p.setValue(e.getValue());

				allProps.add(p);
			}
		}
		return allProps;
	}

	/**
	 * Remove the job from the DB.
	 * 
	 * @param jobId
	 */
	public void removeJob(Integer jobId) {
		// Only the deletion is delegated; no notification or cleanup runs here.
		dao.deleteJob(jobId);
	}

}
