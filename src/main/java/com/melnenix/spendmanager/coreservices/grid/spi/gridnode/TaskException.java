package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

/**
 * Thrown by a grid node task whose work failed.
 */
public class TaskException extends Exception {

	/**
	 * Kept fixed so serialized exceptions stay compatible when this class changes.
	 */
	private static final long serialVersionUID = 2218496018640117693L;

	public TaskException(String msg) {
		super(msg);
	}

	public TaskException(String msg, Throwable t) {
		super(msg, t);
	}
}
