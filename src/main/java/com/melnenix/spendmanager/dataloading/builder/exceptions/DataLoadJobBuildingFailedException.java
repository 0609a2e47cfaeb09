/*
 * Checked exception for a data load job that could not be built, carrying a message, a cause, or
 * both.
 */
package com.melnenix.spendmanager.dataloading.builder.exceptions;

public class DataLoadJobBuildingFailedException extends Exception
{
	public DataLoadJobBuildingFailedException(String msg, Throwable exception) {
		super(msg, exception);
	}

	public DataLoadJobBuildingFailedException(Throwable exception) {
		super(exception);
	}

	public DataLoadJobBuildingFailedException(String msg) {
		super(msg);
	}

}
