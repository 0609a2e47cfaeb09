package com.melnenix.spendmanager.components.dataenrichment.services.rules.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

/**
 * Signals that processing the rules for a moved node failed. All three constructors pass straight
 * through to NestingException, so message and nested cause behave exactly as in that base class.
 */
public class MoveNodeRulesProcessingFailedException extends NestingException {

	/**
	 * Constructor when there is only an error message
	 * 
	 * @param msg Error message
	 */
	public MoveNodeRulesProcessingFailedException(String msg) {
		super(msg);
	}

	/**
	 * Constructor to build an exception that nests a previous exception.
	 * 
	 * @param nestedException Exception that caused this exception to be thrown
	 */
	public MoveNodeRulesProcessingFailedException(Exception nestedException) {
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
	public MoveNodeRulesProcessingFailedException(String msg,
			Exception nestedException) {
		super(msg, nestedException);
	}

}
