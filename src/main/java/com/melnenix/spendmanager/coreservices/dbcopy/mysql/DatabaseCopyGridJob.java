/*
 * A grid job that carries a ready-made list of task requests instead of building them itself. The
 * caller sets the list with setTaskRequests, and createTasks returns exactly that list whatever
 * node count the grid passes. Completion is judged by a DefaultGridJobStatusEvaluator. The
 * lifecycle hooks are empty, batching and failover report zero and false, and cancellation is
 * never requested, so the outcome rests on the tasks and the evaluator.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.mysql;

import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.DefaultGridJobStatusEvaluator;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJob;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobResult;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobStatusEvaluator;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskState;

import java.util.List;

public class DatabaseCopyGridJob implements GridJob {
	private static final long serialVersionUID = 2340119295043885187L;
	private GridJobContext ctx;
	private GridJobInfo gridJobInfo;
	private List<TaskRequest> taskRequests;
	/**
	 * Created with each job instance, so every job evaluates only its own task states.
	 */
	private GridJobStatusEvaluator jobStatusEvaluator = new DefaultGridJobStatusEvaluator();

	public DatabaseCopyGridJob() {

	}

	public List<TaskRequest> getTaskRequests() {
		return taskRequests;
	}

	public void setTaskRequests(List<TaskRequest> taskRequests) {
		this.taskRequests = taskRequests;
	}

	public void cleanup() {

	}

	/**
	 * Returns null if setTaskRequests was never called; the numberOfNodes argument does not change
	 * the result.
	 */
	public List<TaskRequest> createTasks(int numberOfNodes) throws GridException {
		return taskRequests;
	}

	public GridJobResult evaluateTaskResults(TaskState[] tasks) throws GridException {
		return jobStatusEvaluator.evaluateTaskResults(tasks);
	}

	public int getBatchSize() {
		return 0;
	}

	public GridJobInfo getGridJobInfo() {
		return gridJobInfo;
	}

	/**
	 * A zero threshold goes together with failover being reported as disabled below.
	 */
	public int getTaskFailuresThresholdForFailover() {
		return 0;
	}

	public void init() throws GridException {

	}

	public boolean isCancelRequested() {
		return false;
	}

	public boolean isTaskFailoverEnabled() {
		return false;
	}

	public void onJobCompletionAsCancel(GridJobResult jobResult, TaskState[] taskList) throws GridException {

	}

	public void onJobCompletionAsExpired(GridJobResult jobResult, TaskState[] taskList) throws GridException {

	}

	public void onJobCompletionAsFailure(GridJobResult jobResult, TaskState[] taskList) throws GridException {

	}

	public void onJobCompletionAsSuccess(GridJobResult jobResult, TaskState[] taskList) throws GridException {

	}

	public void onJobStart() throws GridException {

	}

	public void onTaskCompletion(TaskState task) throws GridException {

	}

	/**
	 * Always true, because the job has no preconditions of its own to check.
	 */
	public boolean prepare() {
		return true;
	}

	public void setGridJobContext(GridJobContext ctx) {
		this.ctx = ctx;
	}

	public void setGridJobInfo(GridJobInfo gridJobInfo) {
		this.gridJobInfo = gridJobInfo;
	}
}
