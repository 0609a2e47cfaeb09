package com.melnenix.spendmanager.components.cube.spi.locking;

import com.melnenix.spendmanager.coreservices.lockservice.Lock;
import com.melnenix.spendmanager.coreservices.lockservice.LockResource;
import com.melnenix.spendmanager.coreservices.lockservice.LockService;
import com.melnenix.spendmanager.coreservices.lockservice.LockServiceProvider;

import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * JUnit test class for lock service
 */
public class LockServiceTest extends TestCase {

	private static final Logger logger = Logger.getLogger(LockServiceTest.class);

	
	public void test_isDimensinoLocked() {
		CubeLockService lockService = CubeLockServiceProvider
				.getCubeLockService();

		// hardcode values that exist in the database
		assertEquals(true, lockService.isDimensionLocked("10728", "ABC"));
		assertEquals(true, lockService.isCubeLocked("10728"));

	}

	
	public void test_create() {

		LockService lockService = LockServiceProvider.getLockService();
		
		// Expects no locks for job 1 and cube 1 beforehand; leftover locks from an earlier run
		// make this fail.
		List<Lock> emptyList = lockService.findLocks(Integer.valueOf(1));
		
		assertTrue(emptyList.size() == 0);
		
		LockResource r = new LockResource();
		r.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		r.setDomainId("1");
	
		emptyList = lockService.findLocks(r);
		assertTrue(emptyList.size() == 0);

		Integer jobId = 100;
		String cubeId = "1";
		CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();
		
		// Result ignored; only checks that querying an unlocked cube and dimension does not throw.
		cubeLockService.isDimensionLocked("ABC", "ABC");
		
		assertEquals(true, cubeLockService.lockCube(cubeId, jobId));
		
		// reattempt lock with the same job, this should fail
		assertEquals(false, cubeLockService.lockCube(cubeId, jobId));

		// lock the same cube with a different job...should fail
		assertEquals(false, cubeLockService.lockCube(cubeId, 200));
		
		// release with wrong job
		cubeLockService.releaseCubeLock(cubeId, 200);
		
		// this lock should fail as well because the cube is still locked by job 100
		assertEquals(false, cubeLockService.lockCube(cubeId, 200));
		
		// release with the job that holds the lock
		cubeLockService.releaseCubeLock(cubeId, 100);
		
		emptyList = lockService.findLocks(Integer.valueOf(100));
		assertTrue("expecting empty list", emptyList.size() == 0);
		
		// this lock should now succeed since the previous locks was released
		assertEquals(true, cubeLockService.lockCube(cubeId, 200));
		
		cubeLockService.releaseCubeLock(cubeId, 200);
		
		//check locking of dimensions
		assertEquals(true, cubeLockService.lockDimension(cubeId, "A", Integer.valueOf(100)));
		assertEquals(true, cubeLockService.lockDimension(cubeId, "B", Integer.valueOf(100)));
		
		// this lock should fail because dimension A has lock
		 assertEquals(false, cubeLockService.lockDimension(cubeId, "A", Integer.valueOf(200)));
		
		// this lock should succeed because dim C is not locked
		assertEquals(true, cubeLockService.lockDimension(cubeId, "C", Integer.valueOf(200)));

		// This lock should fail because a lock on C exists
		assertEquals(false, cubeLockService.lockDimension(cubeId, "C", Integer.valueOf(100)));
		
		// Job 100 holds dimensions A and B; its failed lock on C added nothing.
		List<Lock> locksForJob100 = lockService.findLocks(Integer.valueOf(100));
		assertEquals(2, locksForJob100.size());
		
		LockResource queryForDimA = new LockResource();
		queryForDimA.setDomainType(CubeDomain.ENTITY_TYPE_CUBE);
		queryForDimA.setDomainId(cubeId);
		queryForDimA.setEntityId("A");
		queryForDimA.setEntityType(CubeDomain.ENTITY_TYPE_DIMENSION);
		List<Lock> locksForDimensionA = lockService.findLocks(queryForDimA);
		assertEquals(1, locksForDimensionA.size());
		
		// Three locks remain: A and B for job 100 and C for job 200; they are released so that a
		// rerun starts with no locks on cube 1.
		assertEquals(3, cubeLockService.findAllCubeLocks(cubeId).size());
		cubeLockService.releaseAllCubeLocks(cubeId);
	}

}
