/*
 * Checked exception for a knowledge base service that fails to initialize; constructors accept a
 * message, a cause, or both, and store nothing else.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class KnowledgeBaseServiceInitializationFailedException extends Exception {
    public KnowledgeBaseServiceInitializationFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public KnowledgeBaseServiceInitializationFailedException(Throwable exception) {
        super(exception);
    }

    public KnowledgeBaseServiceInitializationFailedException(String msg) {
        super(msg);
    }
}
