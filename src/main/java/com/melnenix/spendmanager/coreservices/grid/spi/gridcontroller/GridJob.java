package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.Serializable;
import java.util.List;

/**
 * Contract between the grid controller and a job implementation. A job must be Serializable.
 */
public interface GridJob extends Serializable {

    /**
     * Evaluates task results and returns job result object, that
     * indicates overall job status based on task results.
     * <p>
     * Job implementations are free to implement their own logic
     * that would determine job status based on it's business
     * logic and task statuses.
     *
     *
     * @param tasks an array of task results.
     * @return job result object
     * @throws GridException
     */

    GridJobResult evaluateTaskResults(TaskState[] tasks) throws GridException;

    /**
     * The method should be called by master controller node, when
     * this job is submitted for execution.
     *
     * @param ctx
     */
    void setGridJobContext(GridJobContext ctx);


    /**
     * Initialize grid job - retrieve job information from the database and pepare related
     * metadata required for executing the job.
     * @throws GridException in case of errors.
     */
    void init() throws GridException;

    /**
     * Returns true if job canceling was requested otherwise returns false. The canceling
     * might be requested by user or due to internal factors (e.g. grid controller/node failure).
     * Grid job implementations must take the flag into consederation and design their tasks in
     * such a way that they take action during task execution in case of canceling was requested.
     * <p>
     * Note that it is a responsibility of grid job tasks to abandon their work when they
     * notice that cancel requested flag became true. This is required to guarantee that job
     * will be stopped.
     *
     * @return true if cancel command was issued by the user, false otherwise.
     */
    boolean isCancelRequested();

    /**
     * Implementations must subdivide the work for different nodes and create
     * task requests, that will be processed by the grid nodes.
     * @throws GridException in case of erros.
     * @return list of grid tasks.
     */
    List<TaskRequest> createTasks(int batchSize) throws GridException;

    /**
     * Callback method, that is invoked on the master grid controller node after each task is
     * completeted.
     * @param task grid task.
     */
    void onTaskCompletion(TaskState task) throws GridException;

    /**
     * Called when the job is started.
     *
     * @throws GridException
     */
    void onJobStart() throws GridException;

    /**
     * Called after all tasks are completed and before job status is persisted in the job control database.
     * Note that the callback method will be invoked only if grid job completed successfuly.
     *
     * @param jobResult
     * @param taskList
     * @throws GridException
     */
    void onJobCompletionAsSuccess(GridJobResult jobResult, TaskState[] taskList) throws GridException;

    /**
     * Called after all tasks are completed and before job status is persisted in the job control database.
     * Note that the callback method will be invoked only if grid job failed.
     *
     * @param jobResult
     * @param taskList
     * @throws GridException
     */
    void onJobCompletionAsFailure(GridJobResult jobResult, TaskState[] taskList) throws GridException;

    /**
     * Called after all tasks are completed and before job status is persisted in the job control database.
     * Note that the callback method will be invoked only if grid job was cancelled by clients or by
     * grid controller.
     *
     * @param jobResult
     * @param taskList
     * @throws GridException
     */
    void onJobCompletionAsCancel(GridJobResult jobResult, TaskState[] taskList) throws GridException;


    /**
     * Called after all tasks are completed and before job status is persisted in the job control database.
     * Note that the callback method will be invoked only if grid job expired.
     *
     * @param jobResult
     * @param taskList
     * @throws GridException
     */
    void onJobCompletionAsExpired(GridJobResult jobResult, TaskState[] taskList) throws GridException;

    /**
     * @return grid job information
     */
    GridJobInfo getGridJobInfo();

    /**
     * Sets grid job information.
     *
     * @param gridJobInfo
     */
    void setGridJobInfo(GridJobInfo gridJobInfo);


    /**
     * Prepares the job metadata/files for processing.
     *
     * @return true if job was successfully prepared for processing, false otherwise.
     */
    boolean prepare();

    /**
     * Releases job related resources once the job is completed.
     */
    void cleanup();

    /**
     * Returns true if failed tasks may be re-queued.
     * @return true/false
     */
    boolean isTaskFailoverEnabled();

    /**
     * Returns maximum number of task failures handled before the job is failed.
     * @return task failures threshold
     */
    int getTaskFailuresThresholdForFailover();

    /**
     * Returns grid job batch size.
     * @return grid job batch size
     */
    int getBatchSize();
}
