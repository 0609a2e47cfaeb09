package com.melnenix.spendmanager.coreservices.jobs.registry;

/**
 * Thrown when registering or unregistering a job type fails.
 */
public class JobTypeRegistryException extends Exception {
    /**
     * The class adds no constructors, so it can only be created without a message or cause.
     */
    private static final long serialVersionUID = 7232227208722520682L;

}
