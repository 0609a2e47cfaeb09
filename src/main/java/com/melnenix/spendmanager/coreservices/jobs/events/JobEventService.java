package com.melnenix.spendmanager.coreservices.jobs.events;

import java.util.List;

/**
 * Identifies a service for maintaining and retrieving job events.
 */
public interface JobEventService {
    /**
     * Gets the number of job events for a job
     * 
     * @param jobId
     * @return the number of events
     */
    Integer getEventCount(Integer jobId);

    /**
     * Gets a list of job events for a job
     * 
     * @param jobId
     * @return the events of the job
     */
    List<JobEvent> getEvents(Integer jobId);

    /**
     * Persists a new JobEvent.
     * 
     * @param jobEventItem
     */
    void addJobEvent(JobEvent jobEventItem);

    /**
     * Removes the job events for a job.
     * 
     * @param jobId
     */
    void removeJobEvents(Integer jobId);

	/**
	 * The method is the batch form of addJobEvent and takes the list of events to persist.
	 */
	void addJobEvents(List<JobEvent> jobEventItems);
}
