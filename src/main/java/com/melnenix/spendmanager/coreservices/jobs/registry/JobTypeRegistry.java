package com.melnenix.spendmanager.coreservices.jobs.registry;

import java.util.List;

/**
 * Registry for job types.
 * 
 */
public interface JobTypeRegistry {

    /**
     * Registers a Job Type.
     * 
     * @param jobType
     * @throws JobTypeRegistryException
     */
    public void register(JobType jobType) throws JobTypeRegistryException;

    /**
     * Unregister a Job Type
     * 
     * @param id The JobTypeId to remove.
     * @throws JobTypeRegistryException 
     */
    public void unregister(String id) throws JobTypeRegistryException;

    /**
     * Find the JobType associated with the id passed in.
     * 
     * @param id The id of the job type to find
     * @return The job type associated with the id.
     */
    public JobType findJobType(String id);
    
    /**
     * Find all registered job types.
     * 
     * @return List of all registered job types.
     */
    public List<JobType> findAll();

}
