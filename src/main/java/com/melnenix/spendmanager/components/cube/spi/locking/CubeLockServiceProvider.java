/*
 * Builds the cube lock service around the core lock service.
 */
package com.melnenix.spendmanager.components.cube.spi.locking;

import com.melnenix.spendmanager.coreservices.lockservice.LockService;
import com.melnenix.spendmanager.coreservices.lockservice.LockServiceProvider;

/**
 * Provider class to instantiate a CubeLockService object.
 */
public class CubeLockServiceProvider {
	
	/**
	 * Each call creates a new CubeLockService wrapping whatever LockService the core provider
	 * returns.
	 */
	public static CubeLockService getCubeLockService() {
		LockService lockService = LockServiceProvider.getLockService();
		return new CubeLockService(lockService);
		
	}

}
