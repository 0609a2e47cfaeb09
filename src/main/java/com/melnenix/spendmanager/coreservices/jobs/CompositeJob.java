package com.melnenix.spendmanager.coreservices.jobs;

/**
 * Job made up of child jobs; its controller decides which child runs next.
 */
public interface CompositeJob extends Job {
    /**
     * Returns the controller that picks the next child and derives this job's status from its
     * children.
     */
    CompositeJobController getCompositeJobController();
}
