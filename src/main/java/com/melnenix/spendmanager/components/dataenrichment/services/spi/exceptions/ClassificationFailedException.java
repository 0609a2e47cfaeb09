package com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

/**
 * Exception which is thrown if an exception occurs during a classification of transactions
 */
public class ClassificationFailedException extends NestingException {

	/**
	 * ClassificationFailedException carries only a message; use the two-argument form to keep the
	 * underlying cause as well.
	 */
	public ClassificationFailedException(String msg) {
		super(msg);
	}

	public ClassificationFailedException(Exception nestedException) {
		super(nestedException);
	}

	public ClassificationFailedException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
