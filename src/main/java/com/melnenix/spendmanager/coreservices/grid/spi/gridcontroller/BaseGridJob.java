package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Base for grid jobs. It resolves the job controller record and cube id in init() and reports the
 * final status through the job service when a completion callback fires.
 */
public abstract class BaseGridJob implements GridJob {

    /**
     * Serialized form id. The GridJob interface makes every job Serializable.
     */
    private static final long serialVersionUID = 1668269634213311781L;

    protected final static Logger logger = Logger.getLogger (BaseGridJob.class );

    protected final static String GRID_TASK_MAX_RETRIES_CONFIG_PROPERTY = "grid.task.max.retries";

    protected EPASSConfig config = EPASSConfig.getInstance();

    /**
     * Used by evaluateTaskResults unless a subclass installs another evaluator through
     * setJobStatusEvaluator.
     */
    private GridJobStatusEvaluator jobStatusEvaluator = new DefaultGridJobStatusEvaluator();

    protected GridJobContext ctx;

    protected JobData jobInfo;

    protected GridJobInfo gridJobInfo;

    protected JobService jobService = JobServiceProvider.getJobService();

    protected Integer jobId;

    protected Integer cubeId;

    protected SessionService sessionService;

    public BaseGridJob() {}

    /**
     * True if either the grid record or the job controller record carries a cancel request. Both
     * must be set first, or this throws NullPointerException.
     */
    public boolean isCancelRequested () {
        return gridJobInfo.isCancelRequested () || jobInfo.isCancelRequested ();
    }

    /**
     * Returns the name of the job. Each job type has its unique name.
     * @return unique job name
     */
    public abstract String getName ();


    /**
     * Each grid job must determine if task failover feature should be enabled/disabled.
     * <p>
     * If task failover is not supported by grid job implementation, the method should return
     * false. If you don't want to implement your own task failover logic, just return true.
     * <p>
     * If true, grid controller will attempt to re-queue failed tasks unless the number of failures will
     * exceed #getTaskFailuresThresholdForFailover() threshold.
     * @return true/false
     *
     * @see #getTaskFailuresThresholdForFailover()
     */
    public abstract boolean isTaskFailoverEnabled ();

    /**
     * Returns maximum number of task failures that grid controller can handle. When number of failures
     * reaches that number, grid contoller will not attempt to requeue failed task and instead
     * grid job will be marked as 'failed'.
     * @return maximum number of task failures that grid contoller can handle
     */
    public abstract int getTaskFailuresThresholdForFailover ();

    /**
     * Returns grid job batch size.
     * @return grid job batch size
     */
    public abstract int getBatchSize ();

    protected String getSummaryMsg () {
        return "jobName=" + getName () + ", jobId=" + jobId + ", cubeId=" + cubeId;
    }

    protected SessionService getSessionService () {
        return sessionService;
    }

    public JobData getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JobData jobInfo) {
        this.jobInfo = jobInfo;
    }

    public void setJobStatusEvaluator( GridJobStatusEvaluator jobStatusEvaluator ) {
        this.jobStatusEvaluator = jobStatusEvaluator;
    }

    public void setGridJobContext(GridJobContext ctx) {
        this.ctx = ctx;
    }

    public GridJobContext getGridJobContext() {
        return ctx;
    }

    /**
     * Parses the app level id again on every call instead of returning the cubeId field. A
     * non-numeric id throws NumberFormatException.
     */
    public Integer getCubeId() {
        return Integer.parseInt( this.jobInfo.getAppLevelId () );
    }

    public GridJobInfo getGridJobInfo () {
        return gridJobInfo;
    }

    public void setGridJobInfo (GridJobInfo gridJobInfo ) {
        this.gridJobInfo = gridJobInfo;
    }

    /**
     * Order matters here. jobInfo must be loaded before jobId and cubeId are read from it. A
     * jobInfo set beforehand through setJobInfo is kept and not reloaded.
     */
    public void init() throws GridException {
        logger.info("initializing job...");

        Assert.notNull(gridJobInfo, "gridJobInfo is not initialized.");

        // The client id is the job controller job id, and it is parsed as an Integer further on.
        Assert.notNull(gridJobInfo.getClientId(), "clientId is required for this type of job.");

        if ( jobInfo == null ) {
            jobInfo = loadLinkedJobControllerJobInfo(gridJobInfo);
        }

        this.jobId = jobInfo.getJobId();

        // A non-numeric app level id fails init with NumberFormatException.
        this.cubeId = Integer.parseInt(jobInfo.getAppLevelId());

        this.sessionService = createSessionService();
    }

    /**
     * Wraps any lookup failure, including a non-numeric client id, in an unchecked exception that
     * names both ids. A null result from findJob is returned as is.
     */
    private JobData loadLinkedJobControllerJobInfo(GridJobInfo gridJobInfo) {
        // attempt to load JobStruct
        Integer jobId = Integer.valueOf( gridJobInfo.getClientId() );
        JobData jobInfo = null;
        try {
            jobInfo = getJobControllerJob(jobId);
        }
        catch ( Exception e ) {
            throw new RuntimeException("Failed to load JobStruct for " + "job controller job for gridJobId = " + gridJobInfo.getGridJobId () + ", jobId = " + gridJobInfo.getClientId() + ".", e);
        }
        return jobInfo;
    }

    private JobData getJobControllerJob(Integer jobId) throws GridException {
        JobService jobService = JobServiceProvider.getJobService();
        JobData jobStruct = null;
        try {
            jobStruct = jobService.findJob( jobId);
        }
        catch ( Exception e ) {
            throw new GridException("Error while trying to load job controller job with jobId = " + jobId + ".", e);
        }
        return jobStruct;
    }

    /**
     * Each completion callback rolls back, if the subclass asks for it, before reporting the
     * status. If rollback throws, the status is never reported.
     */
    public void onJobCompletionAsCancel(GridJobResult jobResult, TaskState[] taskList) throws GridException {
        logger.info("onJobCompletionAsCancel was invoked (" + getSummaryMsg() + ").");
        if ( isRollbackRequired() ) {
            rollback();
        }
        completeJob(jobInfo, "CANCELED", jobResult.getStatusDetails(), "CANCELED");
    }

    /**
     * Expiry is reported to the job service as FAILED, not as a separate state.
     */
    public void onJobCompletionAsExpired(GridJobResult jobResult, TaskState[] taskList) throws GridException {
        logger.info("onJobCompletionAsExpired was invoked  (" + getSummaryMsg() + ").");
        if ( isRollbackRequired() ) {
            rollback();
        }
        completeJob(jobInfo, "FAILED", jobResult.getStatusDetails(), "FAILED");
    }

    public void onJobCompletionAsFailure(GridJobResult jobResult, TaskState[] taskList) throws GridException {
        logger.info("onJobCompletionAsFailure was invoked  (" + getSummaryMsg() + ").");
        if ( isRollbackRequired() ) {
            rollback();
        }
        completeJob(jobInfo, "FAILED", jobResult.getStatusDetails(), "FAILED");
        logger.info("onJobCompletionAsFailure completed (" + getSummaryMsg() + ").");
    }

    /**
     * Unlike the other callbacks, this one tolerates a null jobResult and then reports no details.
     */
    public void onJobCompletionAsSuccess(GridJobResult jobResult, TaskState[] taskList) throws GridException {
        logger.debug("onJobCompletionAsSuccess was invoked  (" + getSummaryMsg() + ").");
        if ( isRollbackRequired() ) {
            rollback();
        }
        String message = null;

        if ( jobResult != null ) {
            message = jobResult.getStatusDetails();
        }
        completeJob( jobInfo, "SUCCESS", message, "SUCCESS");
    }

    /**
     * For now this only logs. The failed-task branch does nothing, so the catch can only wrap
     * exceptions thrown by task.isFailed().
     */
    public void onTaskCompletion(TaskState task) throws GridException {
        logger.info("onTaskCompletion was invoked  (" + getSummaryMsg() + ", taskId=" + task.getTaskId() + ").");
        try {
            if ( task.isFailed()) {

            }
        }
        catch ( Exception e ) {
            throw new GridException("Unexpected exception while updating job controller job with grid task progress info " + "(jobId=" + jobInfo.getJobId() + ", taskId=" + task.getTaskId() + ").", e);
        }
    }

    /**
     * Returns null by default, so getSessionService() is null unless a subclass overrides this.
     */
    protected SessionService createSessionService() throws GridException {
        SessionService session = null;
        return session;
    }

    /**
     * Cleanup runs only after the status notification. If the notification throws, cleanup is
     * skipped.
     */
    protected void completeJob(JobData jobInfo, String jobStatus, String statusDetails, String appLevelStatus) {
        jobService.notifyAboutJobStatusChange(jobInfo.getJobId(), jobStatus, statusDetails, appLevelStatus);
        cleanup();
    }

    /**
     * Evaluates task results and returns job result object, that
     * indicates overall job status based on task results.
     * <p>
     * By default the job is reported as running while any task is running or pending,
     * otherwise as failed, canceled or expired (in that order of priority) if any task
     * ended that way. Job will be marked as success otherwise.
     * <p>
     * Job implementations are free to override this method and implement
     * different logic that would determine job status based on it's business
     * logic and task statuses.
     *
     *
     * @param tasks an array of task results.
     * @return job result object
     * @throws GridException
     */
    public GridJobResult evaluateTaskResults( TaskState[] tasks) throws GridException {
        return jobStatusEvaluator.evaluateTaskResults(tasks );
    }

    /**
     * Returns true if job has to be rolled back after job completes without failures
     * or with failures. The default implementation returns false.
     *
     * Job implementations can override the method.
     * @return true/false depending on whether job has to be rolled back after completion.
     */
    protected boolean isRollbackRequired () {
        return false;
    }

    /**
     * Rollback changes done within the job scope.
     * @throws GridException when error occurs during the rollback
     */
    protected void rollback() throws GridException {
        logger.info("default grid job doesn't provide rollback functionality.");
    }

    protected abstract String getTaskImplementationClassname ();

    public void cleanup() {}

    public boolean prepare () {
        return true;
    }
}
