/*
 * Checked exception for a failed knowledge base index creation; each constructor hands its message
 * and/or cause to Exception unchanged.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class KnowledgeBaseIndexCreationFailedException extends Exception {
    public KnowledgeBaseIndexCreationFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public KnowledgeBaseIndexCreationFailedException(Throwable exception) {
        super(exception);
    }

    public KnowledgeBaseIndexCreationFailedException(String msg) {
        super(msg);
    }
}
