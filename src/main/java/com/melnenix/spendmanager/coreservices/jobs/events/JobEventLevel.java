package com.melnenix.spendmanager.coreservices.jobs.events;

/**
 * Class to hold different constants for preset values for possible levels on
 * job events.
 */

public class JobEventLevel {
    /**
     * ERROR is an error of some kind.
     */
    public static final String ERROR = "ERROR";

    /**
     * INFO is for just log like info for the progress of a job.
     */
    public static final String INFO = "INFO";
}
