package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

/**
 * Thrown when the process of knowledge base cleaning fails.
 *
 */
public class CleanKnowledgeBaseFailedException extends Exception {

	/**
	 * Constructor.
	 * 
	 * @param msg Message.
	 * @param exception Exception.
	 */
	public CleanKnowledgeBaseFailedException(final String msg,
			final Throwable exception) {
		// Keeps the original failure as the cause, so the stack trace shows why cleaning the
		// knowledge base failed.
		super(msg, exception);
	}

	/**
	 * Constructor.
	 * 
	 * @param exception Exception.
	 */
	public CleanKnowledgeBaseFailedException(final Throwable exception) {
		// The message defaults to the cause's toString, following Exception's constructor.
		super(exception);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg Message.
	 */
	public CleanKnowledgeBaseFailedException(final String msg) {
		// Used when there is no underlying exception to chain.
		super(msg);
	}
}
