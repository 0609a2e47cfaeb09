package com.melnenix.spendmanager.coreservices.jobs;

import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistry;
import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * provides default implementations of the job service and job type registry.
 */
public class JobServiceProvider {
    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

    /**
     * provides default implementation of the job service.
     *
     * @return a {@link JobService job service}.
     */
    public static JobService getJobService() {
        String impl = "com.melnenix.spendmanager.coreservices.jobs.JobServiceImpl";
        // The implementation class name is passed to the factory, which may load or cache it.
        return (JobService) implFactory.getServiceImpl(JobService.class, impl);
    }

    public static JobTypeRegistry getJobTypeRegistry() {
        String impl = "com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistryImpl";
        // DefaultCompositeJobController calls this once for each controller instance it creates.
        return (JobTypeRegistry) implFactory.getServiceImpl(JobTypeRegistry.class, impl);
    }
}
