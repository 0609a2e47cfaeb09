/*
 * Implements LockService by passing each call to a JobLockDao built on the job controller data
 * source. The data source is obtained once, at construction. Where a method takes a LockResource
 * or a job id, it first turns that into a LockQuery.
 */
package com.melnenix.spendmanager.coreservices.lockservice;

import com.melnenix.spendmanager.coreservices.jobs.util.JobControllerDataSourceProvider;

import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class LockServiceImpl implements LockService
{
    private static final Logger logger =
        Logger.getLogger(LockServiceImpl.class);
        
    private JobLockDao dao = null;
    
    /**
     * Each instance fetches the data source here and owns its own DAO.
     */
    public LockServiceImpl()
    {
        DataSource ds = JobControllerDataSourceProvider.getDataSource();
        dao = new JobLockDao(ds);
    }
    
    //
    // This method locks a single entity
    //
    public boolean lock(Lock lock)
    {
        // An unchecked insert. It returns false only when the database rejects the row with a data
        // integrity violation.
        return dao.insertLock(lock);
    }
    
    public void release(Lock lock)
    {
        dao.removeLock(lock);
    }

    //
    // This method returns locks
    // essentially lock overlap
    //
    public List<Lock> findLocks(LockQuery query)
    {
        return dao.findLocks(query);
    }

    public void releaseJobLocks(int jobId)
    {
        dao.removeJobLocks(jobId);
    }

    public void releaseLocks(LockQuery lockQuery)
    {
        dao.removeLocks(lockQuery);
    }

    public boolean lockWithCheck(Lock lockToAcquire, LockQuery locksToCheck)
    {
        // Returns false when any lock matches locksToCheck. The query and the insert run in one
        // serializable transaction.
        return dao.insertLock(lockToAcquire, locksToCheck);
    }
    
    public List<Lock> findLocks(LockResource lockResource) 
    {
        LockQuery lockQuery = new LockQuery();
        // The job id is set to null explicitly, and the four resource fields are copied one-to-one
        // from lockResource.
        lockQuery.setJobId(null);
        lockQuery.setDomainType(lockResource.getDomainType());
        lockQuery.setDomainId(lockResource.getDomainId());
        lockQuery.setEntityType(lockResource.getEntityType());
        lockQuery.setEntityId(lockResource.getEntityId());
        return dao.findLocks(lockQuery);
    }

    public List<Lock> findLocks(Integer jobId) 
    {
        LockQuery lockQuery = new LockQuery();
        // Only the job id is set. The other query fields keep whatever values LockQuery's
        // constructor gives them.
        lockQuery.setJobId(jobId);
        return dao.findLocks(lockQuery);
    }


}
