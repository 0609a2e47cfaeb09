/*
 * Holds job types in one process-wide instance, keyed by jobTypeId in a synchronized map.
 */
package com.melnenix.spendmanager.coreservices.jobs.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton repository for JobType objects.
 * 
 */
public class JobTypeRepository {

	private static final Logger logger = Logger.getLogger(JobTypeRepository.class);
	private Map<String, JobType> data = Collections.synchronizedMap(new HashMap<String, JobType>());
	
	private static JobTypeRepository instance = new JobTypeRepository();
	
	public static JobTypeRepository getInstance() {
		return instance;
	}
	
	private JobTypeRepository() {}
	
	public List<JobType> findAll() {
		// Returns a new list copied from the map's values, so changing the list does not change
		// the repository.
		return new ArrayList<JobType>(data.values());
	}
	
	public JobType findJobType(String jobTypeId) {
		return data.get(jobTypeId);
	}
	
	public void register(JobType jobType) throws JobTypeRegistryException {
		logger.info("registering job type: " + jobType.getJobTypeId());
		// A second job type with the same id replaces the first without error.
		data.put(jobType.getJobTypeId(), jobType);
	}

	public void unregister(String jobTypeId) throws JobTypeRegistryException {
		data.remove(jobTypeId);
	}
}
