/*
 * Calls updateAppLevelId on job 9726 with the value "test". With no assertions, the test passes
 * unless the call throws.
 */
package com.melnenix.spendmanager.coreservices.jobs.server;

import com.melnenix.spendmanager.framework.DbTestUtils;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class JobDaoTest extends TestCase {

	public void test_getJob() {
		DbTestUtils.initEnvironmentForUnitTests();
		DataSource ds = DbTestUtils.getTestControlDbDataSource();
		JobDao dao = new JobDao(ds);
		
		dao.updateAppLevelId(9726, "test");
	}
}
