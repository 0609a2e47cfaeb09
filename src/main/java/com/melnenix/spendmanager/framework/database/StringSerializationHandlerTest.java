package com.melnenix.spendmanager.framework.database;

import junit.framework.TestCase;

public class StringSerializationHandlerTest extends TestCase {

	public void test_writeAndReadObject() throws Exception {

		// write a dummy object and read it back - verify that we get back what we sent in
		
		StringSerializationHandler ssh = new StringSerializationHandler();

		String testData = "this is a test";

		byte[] data = ssh.writeStringObject(testData);

		String actualData = ssh.readStringObject(data);

		assertEquals("should match", testData, actualData);
	}
	
	public void test_writeAndReadObject_null() throws Exception {

		// write a null object and read it back - verify that we get back null
		
		StringSerializationHandler ssh = new StringSerializationHandler();

		String testData = null;

		byte[] data = ssh.writeStringObject(testData);
		// Shows that a null value is stored as real bytes, not as SQL NULL.
		assertNotNull("expected non-null value", data); // a serialized null is written out

		String actualData = ssh.readStringObject(data);

		assertNull("expected null value", actualData);
	}
}
