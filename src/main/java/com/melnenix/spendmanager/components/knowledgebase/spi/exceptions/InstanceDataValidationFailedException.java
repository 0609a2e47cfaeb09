/*
 * Checked exception for instance data that fails validation; the three constructors cover message
 * only, cause only, and both.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class InstanceDataValidationFailedException extends Exception {
    public InstanceDataValidationFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public InstanceDataValidationFailedException(Throwable exception) {
        super(exception);
    }

    public InstanceDataValidationFailedException(String msg) {
        super(msg);
    }
}
