package com.melnenix.spendmanager.coreservices.jobs;

/**
 * This exception is thrown by the Job Executor when it cannot
 * execute a job. 
 *
 */
public class JobExecutionException extends RuntimeException {
    /**
     * No message constructor is defined, so this exception is always thrown without a message.
     */
    private static final long serialVersionUID = 756312320414289784L;
}
