package com.melnenix.spendmanager.components.cube.spi.locking;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.lockservice.Lock;
import com.melnenix.spendmanager.coreservices.lockservice.LockQuery;
import com.melnenix.spendmanager.coreservices.lockservice.LockResource;
import com.melnenix.spendmanager.coreservices.lockservice.LockService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

/**
 * Centralized locking for the CUBE domain
 */
public class CubeLockService {

	private LockService lockService = null;

	CubeLockService(LockService lockService) {
		this.lockService = lockService;
	}

	public boolean lockCube(String cubeId, JobData jobData,
			boolean useParentJobIdIfAvailable) {
		boolean lockAcquired = false;

		// The parent job id is used only when asked for and present, so a child job shares its
		// parent's cube lock instead of conflicting with it.
		if (useParentJobIdIfAvailable && (jobData.getParentJobId() != null)) {
			// we are probably a child job, use parent jobId
			lockAcquired = lockCube(cubeId, jobData.getParentJobId());

		} else {
			// use job's jobId 
			lockAcquired = lockCube(cubeId, jobData.getJobId());

		}
		return lockAcquired;
	}

	/**
	 * Does a lock exist on a cube/fact/dimension for the jobId provided?
	 * 
	 * @param cubeId
	 * @param jobId
	 * @return
	 */
	public boolean anyLockExists(String cubeId, Integer jobId) {

		// Every lock in the cube, of any entity type and id, is checked against the jobId.
		for (Lock lock : findAllCubeLocks(cubeId)) {
			if (jobId.equals(lock.getJobId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does a lock exist on a fact for the jobId provided?
	 * 
	 * @param jobId
	 * @param cubeId
	 * @param factId
	 * @return
	 */
	public boolean factLockExists(Integer jobId, String cubeId, String factId) {
		return entityLockExists(jobId, cubeId, CubeDomain.ENTITY_TYPE_FACT,
				factId);
	}

	/**
	 * Does a lock exist on a dimension for the jobId provided?
	 * 
	 * @param jobId
	 * @param cubeId
	 * @param dimensionId
	 * @return
	 */
	public boolean dimensionLockExists(Integer jobId, String cubeId,
			String dimensionId) {
		return entityLockExists(jobId, cubeId,
				CubeDomain.ENTITY_TYPE_DIMENSION, dimensionId);
	}

	/**
	 * Does a lock exist on a cube for the jobId provided?
	 * 
	 * @param cubeId
	 * @param jobId
	 * @return
	 */
	public boolean cubeLockExists(String cubeId, Integer jobId) {
		// The whole-cube lock has a null entityId, so it is looked up directly.
		Lock lock = findCubeLock(cubeId);
		return lock != null && jobId.equals(lock.getJobId());
	}

	/**
	 * True only when a single lock matches the entity and it is held by this exact jobId; a lock
	 * held by another job gives false.
	 */
	private boolean entityLockExists(Integer jobId, String cubeId,
			String entityType, String entityId) {
		
		// validate inputs
		Assert.notNull(jobId, "jobId is a required parameter");
		Assert.notNull(cubeId, "cubeId is a required parameter");
		Assert.notNull(entityType, "entityType is a required parameter");
		Assert.notNull(entityId, "entityId is a required parameter");
		
		// Throws IllegalStateException if the lock service returns more than one lock for the
		// entity.
		Lock lock = findEntityLock(cubeId, entityType, entityId);

		boolean lockExists = false;
		if (lock != null) {
			if (jobId.equals(lock.getJobId())) {
				lockExists = true;
			}
		}
		return lockExists;
	}

	/**
	 * Must be called with the same useParentJobIdIfAvailable flag used when locking, otherwise the
	 * release names a different job id than the holder.
	 */
	public void releaseCubeLock(String cubeId, JobData jobData,
			boolean useParentJobIdIfAvailable) {
		if (useParentJobIdIfAvailable && (jobData.getParentJobId() != null)) {
			// we are probably a child job, use parent jobId
			releaseCubeLock(cubeId, jobData.getParentJobId());

		} else {
			// use job's jobId
			releaseCubeLock(cubeId, jobData.getJobId());
		}
	}

	/**
	 * Acquire a lock on a cube, locking for this purpose prevents dimensions
	 * and facts from being changed during the job.
	 * 
	 * @param cubeId
	 * @param jobId
	 * @return false if cannot acquire lock, or true if lock acquired
	 */
	public boolean lockCube(String cubeId, Integer jobId) {

		// Checks every lock under the cube, including dimension and fact locks, so the cube lock
		// fails while any of them exists, even one held by the same job.
		Lock lock = createCubeLock(cubeId, jobId);
		LockQuery allCubeLocks = createAllCubeLocksQuery(cubeId);
		boolean lockAcquired = lockService.lockWithCheck(lock, allCubeLocks);

		return lockAcquired;
	}

	private LockQuery createAllCubeLocksQuery(String cubeId) {
		// Check for any locks contained by the cube
		LockQuery allCubeLocks = new LockQuery();
		allCubeLocks.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		allCubeLocks.setDomainId(cubeId);
		// Null entity type and id act as wildcards so the query covers every lock in this cube's
		// domain.
		allCubeLocks.setEntityType(null);
		allCubeLocks.setEntityId(null);
		return allCubeLocks;
	}
	

	
	List<Lock> findAllCubeLocks(String cubeId) {
		LockQuery allCubeLocks = createAllCubeLocksQuery(cubeId);
		return lockService.findLocks(allCubeLocks);
	}
	

	
	public boolean isCubeLocked(String cubeId) {
		return findCubeLock(cubeId) != null;
	}
	
	public boolean isDimensionLocked(String cubeId, String dimensionId) {
		// A whole-cube lock implies all its dimensions are locked.
		return isCubeLocked(cubeId) || (findDimensionLock(cubeId, dimensionId) != null);
	}
	
	public boolean isFactLocked(String cubeId, String factId) {
		// A whole-cube lock implies all its facts are locked.
		return isCubeLocked(cubeId) || (findFactLock(cubeId, factId) != null);
	}
	

	/**
	 * Returns the entity ids of dimension locks only; cube and fact locks are skipped, and an
	 * unlocked cube gives an empty list.
	 */
	public List<String> findLockedDimensions(String cubeId) {
		List<String> dimensions = new ArrayList<String>();
		List<Lock> allLocks = this.findAllCubeLocks(cubeId);
		for (Lock lock : allLocks) {
			if(this.isDimensionLock(lock)) {
				String dimensionId = lock.getResource().getEntityId();
				dimensions.add(dimensionId);
			}
		}
		return dimensions;
	}
	


	/**
	 * Release the lock on the specified cube held by the jobId
	 * @param cubeId
	 * @param jobId
	 */
	public void releaseCubeLock(String cubeId, Integer jobId) {
		// Releases by matching a lock built from cubeId and jobId, so only the lock held by that
		// job is affected.
		Lock lock = createCubeLock(cubeId, jobId);
		lockService.release(lock);
	}


	/**
	 * Attempt to acquire a lock on the specified dimension for the specified
	 * jobId. The lock will succeed if no other locks exist on the
	 * entity or its parent.
	 * 
	 * @param cubeId
	 * @param dimensionId
	 * @param jobId
	 * @return
	 */
	public boolean lockDimension(String cubeId, String dimensionId,
			Integer jobId) {
		// setup lock check to ensure cube for dimension is not locked
		LockQuery cubeLockCheck = new LockQuery();
		cubeLockCheck.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		cubeLockCheck.setDomainId(cubeId);
		// Checks only the whole-cube lock; other dimension locks do not block, but the same
		// dimension locked twice is rejected by the lock service.
		cubeLockCheck.setEntityType(CubeDomain.ENTITY_TYPE_CUBE);
		cubeLockCheck.setEntityId(null);

		// Create dimension lock
		Lock dimensionLock = createDimensionLock(cubeId, dimensionId, jobId);
		return lockService.lockWithCheck(dimensionLock, cubeLockCheck);

	}

	/**
	 * Release a lock on a dimension
	 * @param cubeId
	 * @param dimensionId
	 * @param jobId
	 */
	public void releaseDimensionLock(String cubeId, String dimensionId,
			Integer jobId) {
		Lock lock = createDimensionLock(cubeId, dimensionId, jobId);
		lockService.release(lock);
	}

	/**
	 * Release all locks on a particular cube
	 * @param cubeId
	 */
	void releaseAllCubeLocks(String cubeId) {
		LockQuery allCubeLocks = new LockQuery();
		allCubeLocks.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		allCubeLocks.setDomainId(cubeId);
		allCubeLocks.setEntityType(null);
		allCubeLocks.setEntityId(null);
		lockService.releaseLocks(allCubeLocks);
	}
	

	/**
	 * Removes every lock held by the job across all domains.
	 */
	void releaseAllJobLocks(Integer jobId) {
		lockService.releaseJobLocks(jobId);
	}
	
	private Lock createCubeLock(String cubeId,
			Integer jobId) {
		final LockResource r = createLockResourceForCube(cubeId);
		Lock lock = new Lock();
		lock.setJobId(jobId);
		lock.setResource(r);
		return lock;
	}

	private Lock createDimensionLock(String cubeId,
			String dimensionId, Integer jobId) {
		final LockResource r = createLockResourceForDimension(cubeId, dimensionId);
		Lock lock = new Lock();
		lock.setJobId(jobId);
		lock.setResource(r);
		return lock;
	}
	
	private Lock findCubeLock(String cubeId) {
		return findEntityLock(cubeId, CubeDomain.ENTITY_TYPE_CUBE, null);
	}

	private Lock findDimensionLock(String cubeId, String dimensionId) {
		return findEntityLock(cubeId, CubeDomain.ENTITY_TYPE_DIMENSION, dimensionId);
	}
	
	private Lock findFactLock(String cubeId, String factId) {
		return findEntityLock(cubeId, CubeDomain.ENTITY_TYPE_FACT, factId);
	}
	
	private Lock findEntityLock(String cubeId, String entityType, String entityId) {
		LockQuery entityLockQuery = new LockQuery();
		entityLockQuery.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		entityLockQuery.setDomainId(cubeId);
		entityLockQuery.setEntityType(entityType);
		entityLockQuery.setEntityId(entityId);
		
		List<Lock> locks = lockService.findLocks(entityLockQuery);
		Lock result = null;
		// Zero matches gives null; more than one is treated as a broken lock table.
		if(locks.size() == 1) {
			result = locks.get(0);
		} else if (locks.size() > 1) {
			throw new IllegalStateException("Found more than one lock for the same entity:" +
					"cubeId=" + cubeId + ",entityType=" + entityType + ",entityId=" + entityId + 
					", Locks: " + locks );
		}	
		return result;
	}
	
	private LockResource createLockResourceForDimension(
			String cubeId, String dimensionId) {
		LockResource dimResource = new LockResource();
		dimResource.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		dimResource.setDomainId(cubeId);
		dimResource.setEntityType(CubeDomain.ENTITY_TYPE_DIMENSION);
		dimResource.setEntityId(dimensionId);
		return dimResource;
	}
	
	private LockResource createLockResourceForCube(String cubeId) {
		LockResource cubeResource = new LockResource();
		cubeResource.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		cubeResource.setDomainId(cubeId);
		cubeResource.setEntityType(CubeDomain.ENTITY_TYPE_CUBE);
		// A whole-cube lock has no entity id; findCubeLock queries with the same null.
		cubeResource.setEntityId(null);
		return cubeResource;
	}
	
	private boolean isDimensionLock(Lock lock) {
		LockResource r = lock.getResource();
		return CubeDomain.ENTITY_TYPE_DIMENSION.equals(r.getEntityType());
	}
}
