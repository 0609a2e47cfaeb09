/*
 * Checked exception for a failed concept load; the cause is kept for chained stack traces.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

/**
 * Extends Exception directly, so it is checked.
 */
public class ConceptLoadingFailedException extends Exception {
    public ConceptLoadingFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public ConceptLoadingFailedException(Throwable exception) {
        super(exception);
    }

    public ConceptLoadingFailedException(String msg) {
        super(msg);
    }
}
