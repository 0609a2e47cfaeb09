/*
 * Checked exception extending Exception directly, unlike the NestingException-based types beside
 * it; per Throwable, the cause-only constructor takes the cause's toString as its message.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions;

public class GroupedTransactionDataProcessingFailedException extends Exception {

	public GroupedTransactionDataProcessingFailedException(String msg) {
		super(msg);
	}

	public GroupedTransactionDataProcessingFailedException(Exception nestedException) {
		super(nestedException);
	}

	public GroupedTransactionDataProcessingFailedException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
