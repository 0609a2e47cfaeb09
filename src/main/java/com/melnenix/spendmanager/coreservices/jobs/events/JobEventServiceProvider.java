/*
 * Gets a job event service from the shared ServiceImplFactory by naming the JDBC implementation
 * class and its getInstance method. Each call asks the factory again.
 */
package com.melnenix.spendmanager.coreservices.jobs.events;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * Provides access to a job event service.
 */
public class JobEventServiceProvider {

    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

    public static JobEventService getJobEventService() {
        String impl = "com.melnenix.spendmanager.coreservices.jobs.events.JdbcJobEventServiceImpl";
        JobEventService jobEventService = (JobEventService) implFactory.getServiceImpl(
                JobEventService.class, impl, "getInstance");
        return jobEventService;
    }

}
