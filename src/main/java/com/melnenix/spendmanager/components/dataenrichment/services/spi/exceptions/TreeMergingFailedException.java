/*
 * Exception type with no state of its own; each constructor forwards its message, nested
 * exception, or both unchanged to the matching NestingException constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NestingException;

public class TreeMergingFailedException extends NestingException {

	public TreeMergingFailedException(String msg) {
		super(msg);
	}

	public TreeMergingFailedException(Exception nestedException) {
		super(nestedException);
	}

	public TreeMergingFailedException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
