package com.melnenix.spendmanager.components.dataenrichment.services.rules.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

/**
 * Signals that processing the rules for an added node failed. All three constructors hand their
 * arguments straight to NestingException, so message and cause handling is whatever that base
 * class does.
 */
public class AddNodeRulesProcessingFailedException extends NestingException {

	/**
	 * Constructor when there is only an error message
	 * 
	 * @param msg Error message
	 */
	public AddNodeRulesProcessingFailedException(String msg) {
		super(msg);
	}

	/**
	 * Constructor to build an exception that nests a previous exception.
	 * 
	 * @param nestedException Exception that caused this exception to be thrown
	 */
	public AddNodeRulesProcessingFailedException(Exception nestedException) {
		super(nestedException);
	}

	/**
	 * Constructor to build an exception that nests a previous exception and
	 * also provides a message that will be output when the exception is
	 * printed.
	 * 
	 * @param msg Error message
	 * @param nestedException Exception that caused this exception to be thrown
	 */
	public AddNodeRulesProcessingFailedException(String msg,
			Exception nestedException) {
		super(msg, nestedException);
	}

}
