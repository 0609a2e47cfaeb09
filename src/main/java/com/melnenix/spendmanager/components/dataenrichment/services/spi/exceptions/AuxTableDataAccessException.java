/*
 * Exception type that holds only a message, a nested exception or both; each constructor forwards
 * its arguments unchanged to the matching NestingException constructor and adds no state.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

public class AuxTableDataAccessException extends NestingException {

	public AuxTableDataAccessException(String msg) {
		super(msg);
	}

	public AuxTableDataAccessException(Exception nestedException) {
		super(nestedException);
	}

	public AuxTableDataAccessException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
