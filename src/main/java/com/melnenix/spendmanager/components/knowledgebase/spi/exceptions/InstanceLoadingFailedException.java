/*
 * Checked exception for a failed instance load; with only a cause, the message is the cause's
 * toString().
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class InstanceLoadingFailedException extends Exception {
    public InstanceLoadingFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public InstanceLoadingFailedException(Throwable exception) {
        super(exception);
    }

    public InstanceLoadingFailedException(String msg) {
        super(msg);
    }
}
