/*
 * Submits a one-property task to a grid node gateway on localhost, so it only runs against a live
 * node at that URL and passes when submission completes without an exception.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import junit.framework.TestCase;

public class SDMGridNodeCommunicationProxyTest extends TestCase {

	public void test_sendTask() throws Exception {
		SDMGridNodeCommunicationProxy proxy = new SDMGridNodeCommunicationProxy();

		// Step 0 - initialize Task object
		TaskState task = new TaskState();
		// The current time in milliseconds gives each run a fresh correlation id.
		String taskUUID = String.valueOf(System.currentTimeMillis());
		task.setTaskId("1");
		task.setTaskUUID(taskUUID);

		// Step 1 - submit a task
		TaskProperties props = new TaskProperties();
		props.put("property-1", "value-1");
		task.setTaskProperties(props);
		String gridNodeUrl = "http://localhost:8180/plinthos/gateway";

		proxy.submitTask(gridNodeUrl, task);
	}

}
