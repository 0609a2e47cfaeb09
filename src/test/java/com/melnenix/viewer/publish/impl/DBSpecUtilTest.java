package com.melnenix.viewer.publish.impl;

import static org.junit.Assert.assertEquals;

import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;

import org.junit.Test;

public class DBSpecUtilTest {

	/** A dataset URL without a port names the MySQL server's default port. */
	@Test
	public void urlWithoutPortGivesDefaultPort() {
		// No port is given, so the spec must fall back to 3306, MySQL's default port.
		DatabaseSpecification spec = DBSpecUtil.createSourceDbSpec("jdbc:mysql://dbhost/mydb");
		assertEquals("dbhost", spec.getHost());
		assertEquals(3306, spec.getPort());
		assertEquals("mydb", spec.getDatabaseName());
	}
}
