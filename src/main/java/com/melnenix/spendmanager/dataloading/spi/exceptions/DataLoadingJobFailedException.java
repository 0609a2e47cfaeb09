package com.melnenix.spendmanager.dataloading.spi.exceptions;

/**
 * Data Loading Job Failed Exception
 */

public class DataLoadingJobFailedException extends Exception {

	/**
	 *  Constructor 
	 *  @param msg message
	 *  @param exception Throwable
	 */
	public DataLoadingJobFailedException(String msg, Throwable exception)
	{
		// Both message and cause are kept, so the cause's stack trace appears under this exception
		// when it is logged.
		super(msg, exception);
	}
	
	/**
	 *  Constructor 
	 *  @param exception Throwable
	 */
	public DataLoadingJobFailedException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 *  Constructor 
	 *  @param msg message
	 */
	public DataLoadingJobFailedException(String msg)
	{
		super(msg);
	}

}
