package com.melnenix.spendmanager.framework.notification;

/**
 * Told by the job server when a job is submitted, started and complete, so users can be
 * notified about it.
 */
public interface NotificationService {

    /**
     * The same jobId identifies the job in all three calls.
     */
    void jobSubmit(Integer jobId);

    void jobStart(Integer jobId);

    void jobComplete(Integer jobId);
}
