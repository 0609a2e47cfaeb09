/*
 * Tests JobLockDao against the test control database using job id 999, one test per insert path.
 * Two tests use the checked insertLock with a LockQuery on domain CUBES/CUBE_A, and one uses the
 * plain insert. The boolean results are discarded, so a test fails only when a call throws.
 */
package com.melnenix.spendmanager.coreservices.lockservice;

import com.melnenix.spendmanager.framework.DbTestUtils;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class JobLockDaoTest extends TestCase
{
    public void test_lockDimension()
    {
        // Called first in every test, so the environment is set up before the data source is
        // fetched. Each test builds its own data source and DAO.
        DbTestUtils.initEnvironmentForUnitTests();
        DataSource ds = DbTestUtils.getTestControlDbDataSource();
        JobLockDao dao = new JobLockDao(ds);
        // The query names entity type CUBE on CUBE_A, while the lock being taken is on a
        // DIMENSION. The lock is inserted only if selectLocks finds no row for this query.
        LockQuery lockQuery = new LockQuery();
        lockQuery.setDomainType("CUBES");
        lockQuery.setDomainId("CUBE_A");
        lockQuery.setEntityType("CUBE");
        lockQuery.setEntityId(null);
        Lock lock = new Lock();
        lock.setJobId(999);
        LockResource resource = new LockResource();
        resource.setDomainType("CUBES");
        resource.setDomainId("CUBE_A");
        resource.setEntityType("DIMENSION");
        resource.setEntityId("DIMENSION-B");
        lock.setResource(resource);
        dao.insertLock(lock, lockQuery);
    }
    
    public void test_lockCube()
    {
        DbTestUtils.initEnvironmentForUnitTests();
        DataSource ds = DbTestUtils.getTestControlDbDataSource();
        JobLockDao dao = new JobLockDao(ds);
        // Entity type and entity id are left null in the query. The lock being taken is a CUBE
        // lock with a null entity id.
        LockQuery lockQuery = new LockQuery();
        lockQuery.setDomainType("CUBES");
        lockQuery.setDomainId("CUBE_A");
        lockQuery.setEntityType(null);
        lockQuery.setEntityId(null);
        Lock lock = new Lock();
        lock.setJobId(999);
        LockResource resource = new LockResource();
        resource.setDomainType("CUBES");
        resource.setDomainId("CUBE_A");
        resource.setEntityType("CUBE");
        resource.setEntityId(null);
        lock.setResource(resource);
        dao.insertLock(lock, lockQuery);        
    }
    
    public void test_getJob()
    {
        DbTestUtils.initEnvironmentForUnitTests();
        DataSource ds = DbTestUtils.getTestControlDbDataSource();
        // Uses the one-argument insertLock, so a rejected duplicate row is logged and yields false
        // rather than failing the test.
        JobLockDao dao = new JobLockDao(ds);
        LockQuery lockQuery = new LockQuery();
        lockQuery.setDomainType("CUBES");
        lockQuery.setDomainId("CUBE_A");
        lockQuery.setEntityType("DIMENSION");
        lockQuery.setEntityId("DIMENSION_A");
        Lock lock = new Lock();
        lock.setJobId(999);
        LockResource resource = new LockResource();
        resource.setDomainType("CUBES");
        resource.setDomainId("CUBE_A");
        resource.setEntityType("CUBE");
        resource.setEntityId(null);
        lock.setResource(resource);
        dao.insertLock(lock);        
    }
}
