package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Base class for grid jobs. Provides convenience job controller status updates.
 * If jobInfo is not set before init(), it is loaded from the linked job controller job.
 */
public abstract class BaseGridJob implements GridJob {

    private static final long serialVersionUID = 1668269634213311781L;

    protected static final Logger logger = Logger.getLogger(BaseGridJob.class);

    protected static final String GRID_TASK_MAX_RETRIES_CONFIG_PROPERTY = "grid.task.max.retries";

    protected EPASSConfig config = EPASSConfig.getInstance();

    private GridJobStatusEvaluator jobStatusEvaluator = new DefaultGridJobStatusEvaluator();

    protected GridJobContext ctx;

    protected JobData jobInfo;

    protected GridJobInfo gridJobInfo;

    protected JobService jobService = JobServiceProvider.getJobService();

    protected Integer jobId;

    protected Integer cubeId;

    protected SessionService sessionService;

    /**
     * Default implementation.
     * @return true if cancel was requested on the grid job or in the Job Controller, false otherwise.
     */
    public boolean isCancelRequested() {
        // Both gridJobInfo and jobInfo must be set; calling this before init() on a job whose
        // jobInfo was never set fails with a null dereference.
        return gridJobInfo.isCancelRequested() || jobInfo.isCancelRequested();
    }

    /**
     * @return job name.
     */
    public abstract String getName();

    // -------------------------- interface methods --------------------------

      /**
       * @return a flag indicating whether job should attempt recovery from task failures or not.
       */
    public abstract boolean isTaskFailoverEnabled();

    /**
     * @return number of task failures to reach before job fails.
     */
    public abstract int getTaskFailuresThresholdForFailover();

    /**
     * @return batch size of the job.
     */
    public abstract int getBatchSize();

    /**
     * @return job summary message.
     */
    protected String getSummaryMsg() {
        return "jobName=" + getName() + ", jobId=" + jobId + ", cubeId=" + cubeId;
    }


    protected SessionService getSessionService() {
        return sessionService;
    }

    public JobData getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JobData jobInfo) {
        this.jobInfo = jobInfo;
    }

    public void setJobStatusEvaluator(GridJobStatusEvaluator jobStatusEvaluator) {
        this.jobStatusEvaluator = jobStatusEvaluator;
    }

    public void setGridJobContext(GridJobContext ctx) {
        this.ctx = ctx;
    }

    public GridJobContext getGridJobContext() {
        return this.ctx;
    }

    public Integer getCubeId() {
        // Parses the job's app-level id on every call rather than returning the cubeId field set
        // by init(); a non-numeric id throws NumberFormatException.
        return Integer.parseInt(jobInfo.getAppLevelId());
    }

    public GridJobInfo getGridJobInfo() {
        return gridJobInfo;
    }

    public void setGridJobInfo(GridJobInfo gridJobInfo) {
        this.gridJobInfo = gridJobInfo;
    }

    /**
     * Performs convenience initialization. Loads jobInfo from the linked job controller job if it is not set.
     * <p/>
     * Following fields are initialized: jobId, cubeId, sessionService.
     *
     * @throws GridException if an error occurs.
     */
    public void init() throws GridException {
        logger.info("initializing job...");

        // Both checks throw IllegalArgumentException, not GridException, so callers catching only
        // GridException will not see these failures.
        Assert.notNull(gridJobInfo, "gridJobInfo is not initialized.");
        Assert.notNull(gridJobInfo.getClientId(), "clientId is required for this type of job.");
        // A jobInfo supplied through setJobInfo before init() is kept; only when it is null is it
        // fetched from the job controller using the grid job's client id.
        if (jobInfo == null) {
            jobInfo = loadLinkedJobControllerJobInfo(gridJobInfo);
        }
        jobId = jobInfo.getJobId();
        // The app-level id must be a decimal integer string, for example "42" gives cubeId 42;
        // anything else aborts init() with NumberFormatException.
        cubeId = Integer.parseInt(jobInfo.getAppLevelId());
        // Runs last so an override can rely on jobId, cubeId and jobInfo already being set; the
        // default yields null.
        sessionService = createSessionService();
    }

    /**
     * Loads JobStruct info of linked job controller job.
     *
     * @param gridJobInfo grid job info.
     * @return JobStruct of linked job controller job.
     * @throws RuntimeException if JobStruct couldn't be loaded.
     */
    private JobData loadLinkedJobControllerJobInfo(GridJobInfo gridJobInfo) {

        // The client id is the job controller job id and must be numeric, for example "1007" loads
        // job 1007.
        Integer jobId = Integer.valueOf(gridJobInfo.getClientId());

        JobData jobInfo = null;
        try {
            jobInfo = getJobControllerJob(jobId);
        } catch (Exception e) {
            // Wraps the checked GridException as unchecked so init() does not need to declare it
            // separately; the message carries both ids for tracing.
            throw new RuntimeException("Failed to load JobStruct for job controller job for gridJobId = "
                    + gridJobInfo.getGridJobId() + ", jobId = " + gridJobInfo.getClientId() + ".", e);
        }
        return jobInfo;
    }

    /**
     * Gets a job controller job.
     *
     * @param jobId job ID.
     * @return job controller job.
     * @throws GridException if an error occurs.
     */
    private JobData getJobControllerJob(Integer jobId) throws GridException {
        // Looks up the service again instead of using the jobService field, so a subclass
        // replacing the field does not affect this lookup.
        JobService jobService = JobServiceProvider.getJobService();
        JobData jobStruct = null;
        try {
            jobStruct = jobService.findJob(jobId);
        } catch (Exception e) {
            throw new GridException("Error while trying to load job controller job with jobId = " + jobId + ".", e);
        }

        return jobStruct;
    }

    /**
     * Default implementation. Rolls back if required and updates job status in the Job Controller.
     *
     * @param jobResult result of the job execution.
     * @param taskList  provides information about all completed tasks.
     * @throws GridException if an error occurs.
     */
    public void onJobCompletionAsCancel(GridJobResult jobResult, TaskState[] taskList)
            throws GridException {
        logger.info("onJobCompletionAsCancel was invoked (" + getSummaryMsg() + ").");
        // Rollback runs before the status update so the job controller is only told the job ended
        // after any undo work; a GridException from rollback skips completeJob.
        if (isRollbackRequired()) {
            rollback();
        }

        completeJob(jobInfo, "CANCELED", jobResult.getStatusDetails(), "CANCELED");
    }

    /**
     * Default implementation. Rolls back if required and updates job status in the Job Controller.
     *
     * @param jobResult result of the job execution.
     * @param taskList  provides information about all completed tasks.
     * @throws GridException if an error occurs.
     */
    public void onJobCompletionAsExpired(GridJobResult jobResult, TaskState[] taskList)
            throws GridException {
        logger.info("onJobCompletionAsExpired was invoked  (" + getSummaryMsg() + ").");
        if (isRollbackRequired()) {
            rollback();
        }

        // An expired job is reported to the job controller as FAILED, the same as a failure.
        completeJob(jobInfo, "FAILED", jobResult.getStatusDetails(), "FAILED");
    }

    /**
     * Default implementation. Rolls back if required and updates job status in the Job Controller.
     *
     * @param jobResult result of the job execution.
     * @param taskList  provides information about all completed tasks.
     * @throws GridException if an error occurs.
     */
    public void onJobCompletionAsFailure(GridJobResult jobResult, TaskState[] taskList)
            throws GridException {
        logger.info("onJobCompletionAsFailure was invoked  (" + getSummaryMsg() + ").");
        if (isRollbackRequired()) {
            rollback();
        }

        completeJob(jobInfo, "FAILED", jobResult.getStatusDetails(), "FAILED");

        logger.info("onJobCompletionAsFailure completed (" + getSummaryMsg() + ").");
    }

    /**
     * Default implementation. Updates job status in the Job Controller. Note that subclasses may override if they
     * need more control, but then they are responsible for invoking completeJob.
     *
     * @param jobResult result of the job execution, can be null.
     * @throws GridException if an error occurs.
     */
    public void onJobCompletionAsSuccess(GridJobResult jobResult, TaskState[] taskList)
            throws GridException {
        logger.debug("onJobCompletionAsSuccess was invoked  (" + getSummaryMsg() + ").");
        if (isRollbackRequired()) {
            rollback();
        }

        String message = null;
        // Only the success path tolerates a null jobResult; the cancel, expired and failure
        // handlers dereference it directly.
        if (jobResult != null) {
            message = jobResult.getStatusDetails();
        }
        // Subclasses overriding this handler must still call completeJob, otherwise the job
        // controller never learns the job finished and cleanup() never runs.
        completeJob(jobInfo, "SUCCESS", message, "SUCCESS");
    }

    /**
     * Default implementation only logs the task completion.
     *
     * @param task grid task that completed.
     */
    public void onTaskCompletion(TaskState task) throws GridException {
        logger.info("onTaskCompletion was invoked  (" + getSummaryMsg() + ", taskId=" + task.getTaskId() + ").");
        try {
            // The branch is empty, so a failed task currently only produces the log line above.
            if (task.isFailed()) {
            }
        } catch (Exception e) {
            throw new GridException("Unexpected exception while updating job controller job with grid task progress info "
                    + "(jobId=" + jobInfo.getJobId() + ", taskId=" + task.getTaskId() + ").", e);
        }
    }

    /**
     * Creates session service for job. Default implementation returns null.
     *
     * @throws com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException if an error occurs.
     */
    protected SessionService createSessionService() throws GridException {
        SessionService session = null;
        return session;
    }

    /**
     * Updates job info in job controller and performs cleanup operations.
     *
     * @param jobInfo job info.
     * @param jobStatus  job status.
     * @param statusDetails  status details.
     * @param appLevelStatus  application level status.
     */
    protected void completeJob(JobData jobInfo, String jobStatus, String statusDetails, String appLevelStatus) {
        // cleanup() runs only if the notification returns normally; an exception here skips it.
        jobService.notifyAboutJobStatusChange(jobInfo.getJobId(), jobStatus, statusDetails, appLevelStatus);

        cleanup();
    }

    public GridJobResult evaluateTaskResults(TaskState[] tasks) throws GridException {
        return this.jobStatusEvaluator.evaluateTaskResults(tasks);
    }

    /**
     * Tests if rollback is required or not. Default is false.
     *
     * @return true if rollback must be applied.
     */
    protected boolean isRollbackRequired() {
        return false;
    }

    /**
     * Rolls back transaction. Default implementation only logs. Override this method in sub-classes to run rollback
     * logic.
     *
     * @throws GridException if an error occurs.
     */
    protected void rollback() throws GridException {
        logger.info("default grid job doesn't provide rollback functionality.");
    }

    /**
     * @return task class name.
     */
    protected abstract String getTaskImplementationClassname();

    /**
     * Default implementation doesn't do anything.
     */
    public void cleanup() {
    }

    public boolean prepare() {
        return true;
    }
}
