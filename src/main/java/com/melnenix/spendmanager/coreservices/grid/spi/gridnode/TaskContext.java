package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

import java.util.Properties;

/**
 * What a grid node task sees of its run: the input properties the grid controller sent, the output
 * properties it reports back, its progress message and whether it was cancelled.
 */
public interface TaskContext {

	String getTaskId();

	/**
	 * @return the input property's value, or null if it was not sent.
	 */
	String getInputProperty(String name);

	/**
	 * @return a copy of all input properties.
	 */
	Properties getInputProperties();

	void setOutputProperty(String name, String value);

	void setProgressMessage(String msg);

	/**
	 * Tasks poll this during execute to notice a cancel request; the flag by itself does not stop
	 * the task's work.
	 */
	boolean isCancelRequested();
}
