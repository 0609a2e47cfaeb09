/*
 * Checked exception for concept data that fails validation; each constructor only forwards its
 * arguments to Exception, adding no state.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class ConceptDataValidationFailedException extends Exception {
    public ConceptDataValidationFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public ConceptDataValidationFailedException(Throwable exception) {
        super(exception);
    }

    public ConceptDataValidationFailedException(String msg) {
        super(msg);
    }
}
