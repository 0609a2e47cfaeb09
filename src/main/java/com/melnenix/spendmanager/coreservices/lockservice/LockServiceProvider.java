/*
 * Gets a LockService by asking the shared ServiceImplFactory for the named implementation class.
 * It uses the two-argument lookup, which names no factory method.
 */
package com.melnenix.spendmanager.coreservices.lockservice;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

public class LockServiceProvider {

	private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance(); 
	
	public static LockService getLockService() {
		String impl = "com.melnenix.spendmanager.coreservices.lockservice.LockServiceImpl";
		LockService implInstance =(LockService) implFactory.getServiceImpl(LockService.class,  impl);
		return implInstance;
	}
	
}
