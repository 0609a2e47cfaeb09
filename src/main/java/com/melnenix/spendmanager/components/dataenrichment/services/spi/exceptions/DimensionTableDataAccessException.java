/*
 * Exception type that adds no fields or behaviour; its three constructors forward a message, a
 * nested exception, or both unchanged to the matching NestingException constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

public class DimensionTableDataAccessException extends NestingException {

	public DimensionTableDataAccessException(String msg) {
		super(msg);
	}

	public DimensionTableDataAccessException(Exception nestedException) {
		super(nestedException);
	}

	public DimensionTableDataAccessException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
