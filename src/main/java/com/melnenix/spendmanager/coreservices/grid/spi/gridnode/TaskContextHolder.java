package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

/**
 * Keeps the context of the task that runs on the current thread, so code that the task calls can
 * reach it without having it passed along.
 */
public class TaskContextHolder {

	private static final ThreadLocal<TaskContext> contextHolder = new ThreadLocal<TaskContext>();

	private TaskContextHolder() {
	}

	public static void setContext(TaskContext ctx) {
		contextHolder.set(ctx);
	}

	/**
	 * @return the context of the task running on this thread, or null outside a task.
	 */
	public static TaskContext getContext() {
		return contextHolder.get();
	}

	/**
	 * Call this when the task ends, especially on pooled threads, so the next task run on this
	 * thread does not see the old context.
	 */
	public static void clearContext() {
		contextHolder.remove();
	}
}
