/*
 * Forwards every registry call to the JobTypeRepository singleton, so all instances of this class
 * read and change the same set of job types.
 */
package com.melnenix.spendmanager.coreservices.jobs.registry;

import java.util.List;

/**
 * Standard implementation of a job type registry
 * 
 */
public class JobTypeRegistryImpl implements JobTypeRegistry {

	private JobTypeRepository r = JobTypeRepository.getInstance();

	@Override
	public List<JobType> findAll() {
		return r.findAll();
	}

	@Override
	public JobType findJobType(String jobTypeId) {
		return r.findJobType(jobTypeId);
	}
	
	@Override
	public void register(JobType jobType) throws JobTypeRegistryException {
		r.register(jobType);
	}

	public void unregister(String jobTypeId) throws JobTypeRegistryException {
		r.unregister(jobTypeId);
	}
}
