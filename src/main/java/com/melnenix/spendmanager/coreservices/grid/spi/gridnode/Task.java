package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

import java.io.Serializable;

/**
 * A task that runs on a grid node. {@link SDMTask} creates the class named by the task's
 * 'taskImplementationClassname' input property through its public no-argument constructor, then
 * calls init and execute.
 */
public interface Task extends Serializable {

	/**
	 * Hands the task its context; called once, before execute.
	 */
	void init(TaskContext ctx);

	/**
	 * Does the task's work.
	 * @throws TaskException when the task fails.
	 */
	void execute() throws TaskException;

	/**
	 * Asks a running task to stop.
	 */
	void cancel();

	/**
	 * @return true if the task stopped because it was cancelled.
	 */
	boolean isTaskCancelled();

	/**
	 * Task extends Serializable, so every field an implementation keeps, including whatever backs
	 * this id, must be serializable or transient.
	 */
	String getTaskId();
}
