package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

/**
 * Thrown when the process of the training of knowledge base fails.
 *
 */

public class TrainingKnowledgeBaseFailedException extends Exception {

    /**
     * Constructor.
     * 
     * @param msg Message.
     * @param exception Exception.
     */
    public TrainingKnowledgeBaseFailedException(final String msg,
                                                final Throwable exception) {
        // Keeps the original failure as the cause, so callers can see the underlying training
        // error along with the context message.
        super(msg, exception);
    }

    /**
     * Constructor.
     * 
     * @param exception Exception.
     */
    public TrainingKnowledgeBaseFailedException(final Throwable exception) {
        // The message defaults to the cause's toString, following Exception's constructor, so no
        // context text is added.
        super(exception);
    }

    /**
     * Constructor.
     * 
     * @param msg Message.
     */
    public TrainingKnowledgeBaseFailedException(final String msg) {
        // Used when the training failure has no underlying exception to chain; the cause stays
        // null.
        super(msg);
    }
}
