/*
 * Checked exception for failed instance data access, carrying a message, a cause, or both to
 * Exception.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class InstanceDaoAccessException extends Exception {
    public InstanceDaoAccessException(String msg,Throwable exception) {
        super(msg,exception);
    }

    public InstanceDaoAccessException(Throwable exception) {
        super(exception);
    }

    public InstanceDaoAccessException(String msg) {
        super(msg);
    }
}
