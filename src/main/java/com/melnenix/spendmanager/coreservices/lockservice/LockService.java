package com.melnenix.spendmanager.coreservices.lockservice;

import java.util.List;

/**
 * Lock service interface.  All locking is handled through this service.
 */
public interface LockService {

	/**
	 * 
	 * Lock interface
	 * 
	 * Looks up lock to add to not split up lock lookup and add to ensure that there is
	 * not some updates made to that resource between the time the lock lookup is made
	 * and the lock is added.
	 * 
	 * @param newLock
	 * @return boolean Success/failure of lock.
	 */
	public boolean lock(Lock newLock);
	
	/**
	 * Lock interface that also takes a lock query to check against.
	 * 
	 * @param newLock
	 * @param query
	 * @return boolean Success/failure of lock.
	 */
	public boolean lockWithCheck(Lock newLock, LockQuery query);
	
	/**
	 * Releases all locks associated with a job
	 * 
	 * @param jobId
	 */
	public void releaseJobLocks(int jobId);
	
	/**
	 * Releases a specific lock.
	 * 
	 * @param lock
	 */
	public void release(Lock lock);
	
	/**
	 * Releases all locks matching lock query
	 * 
	 * @param query
	 */
	public void releaseLocks(LockQuery query);
	
	/**
	 * Find all locks on a resource.
	 * 
	 * @param resource
	 * @return List of locks matching resource passed in
	 */
	public List<Lock> findLocks(LockResource resource);
	
	/**
	 * Find all locks associated with a jobId
	 * 
	 * @param jobId
	 * @return List of all locks associated with jobId
	 */
	public List<Lock> findLocks(Integer jobId);
	
	/**
	 * Find all locks meeting the criteria specified in lock query
	 * @param query
	 * 
	 * @return List of locks meeting this query's criteria
	 */
	public List<Lock> findLocks(LockQuery query);
	
}
