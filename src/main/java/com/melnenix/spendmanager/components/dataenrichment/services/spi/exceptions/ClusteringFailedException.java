/*
 * Exception type with no state of its own: each of the three constructors forwards its message,
 * nested exception, or both unchanged to the matching NestingException constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

public class ClusteringFailedException extends NestingException {

	public ClusteringFailedException(String msg) {
		super(msg);
	}

	public ClusteringFailedException(Exception nestedException) {
		super(nestedException);
	}

	public ClusteringFailedException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
