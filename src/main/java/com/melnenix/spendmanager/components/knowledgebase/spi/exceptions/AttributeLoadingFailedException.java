/*
 * Checked exception for a failed attribute load; its constructors pass the message and cause
 * straight to Exception.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class AttributeLoadingFailedException extends Exception {
    public AttributeLoadingFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    /**
     * A null cause leaves the message null.
     */
    public AttributeLoadingFailedException(Throwable exception) {
        super(exception);
    }

    public AttributeLoadingFailedException(String msg) {
        super(msg);
    }
}
