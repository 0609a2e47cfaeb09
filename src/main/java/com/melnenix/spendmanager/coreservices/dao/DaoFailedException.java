package com.melnenix.spendmanager.coreservices.dao;

/**
 * This is a common Exception to be used in Dao operations. Purpose is to put a wrapper exception over
 * all exceptions that could be thrown while doing Dao operations.
 * 
 *
 */
public class DaoFailedException extends Exception {

	/**
	 * Checked wrapper; callers must catch or declare it, unlike the unchecked Spring exceptions
	 * thrown by BatchUpdateUtility.
	 */
	public DaoFailedException(String msg, Throwable exception) {
		super(msg, exception);
	}

	public DaoFailedException(Throwable exception) {
		super(exception);
	}
	
	public DaoFailedException(String msg) {
		super(msg);
	}
}
