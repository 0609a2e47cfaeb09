/*
 * Starts every startup class in a unit-test environment, then sleeps two hours (1000*60*60*2 ms)
 * so that background services such as the cleanup thread can run.
 */
package com.melnenix.spendmanager.coreservices.jobs.controller;

import com.fendano.Utility.startup.StartupLauncher;
import com.melnenix.spendmanager.framework.DbTestUtils;

import junit.framework.TestCase;

public class JobCleanupThreadTest extends TestCase {

	public void test_load() throws Exception {
		DbTestUtils.initEnvironmentForUnitTests();
		
		StartupLauncher startupServiceLauncher = new StartupLauncher();
		startupServiceLauncher.launchStartupClasses();
		
		Thread.sleep(1000 * 60 * 60 * 2);
	}
}
