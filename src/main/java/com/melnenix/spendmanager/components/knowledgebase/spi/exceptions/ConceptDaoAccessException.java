/*
 * Checked exception for failed concept data access, built from a message, a cause, or both.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class ConceptDaoAccessException extends Exception {
    public ConceptDaoAccessException(String msg,Throwable exception) {
        super(msg,exception);
    }

    /**
     * The message defaults to the cause's toString().
     */
    public ConceptDaoAccessException(Throwable exception) {
        super(exception);
    }

    public ConceptDaoAccessException(String msg) {
        super(msg);
    }
}
