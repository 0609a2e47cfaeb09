package com.melnenix.spendmanager.coreservices.jobs;

/**
 * This exception is thrown when calling code tries to remove a job that
 * is currently running.
 */
public class CannotRemoveRunningJobException extends RuntimeException {
    private static final long serialVersionUID = -2792237467693501726L;

    /**
     * Message only; this exception carries no cause and no other constructor is defined.
     */
    public CannotRemoveRunningJobException(String msg) {
        super(msg);
    }
}
