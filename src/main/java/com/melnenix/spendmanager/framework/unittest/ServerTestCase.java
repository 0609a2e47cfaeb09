/*
 * Cactus servlet test base class. Its static block configures the database copy service once, when
 * the class loads. Each instance gets a new TestSdmRequest and TestAppConfig, and
 * getTestLocationPath returns the test data location from that config.
 */
package com.melnenix.spendmanager.framework.unittest;

import com.melnenix.spendmanager.components.test.TestUtils;

import org.apache.cactus.ServletTestCase;

public class ServerTestCase extends ServletTestCase {
	
	static {
		// configure the database copy service used by the server test cases
		TestUtils.configureDatabaseCopyService();
	}
	
	protected SdmRequest sdmRequest;
	protected TestAppConfig appConfig;
	
	public ServerTestCase(String testName) {
		super(testName);
		sdmRequest = new TestSdmRequest();
		appConfig = new TestAppConfig();
	}

	public String getTestLocationPath() {
		return appConfig.getTestDataLocation();
	}
}
