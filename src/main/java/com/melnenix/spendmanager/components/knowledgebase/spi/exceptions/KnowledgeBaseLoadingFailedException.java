/*
 * Checked exception for a failed knowledge base load, so callers must catch or declare it in
 * throws.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class KnowledgeBaseLoadingFailedException extends Exception {
    public KnowledgeBaseLoadingFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public KnowledgeBaseLoadingFailedException(Throwable exception) {
        super(exception);
    }

    public KnowledgeBaseLoadingFailedException(String msg) {
        super(msg);
    }
}
