/*
 * Integration tests against a MySQL server at the URL below, using the singleton manager with
 * plain-text credentials (decryptPassword is false). Each test gets a connection, asserts that it
 * is non-null and closes it. The shared-pool test also shuts its pool down, because the
 * singleton's map outlives a single test.
 */
package com.melnenix.spendmanager.framework.database;

import java.sql.Connection;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class SpendDataSourceManagerTest extends TestCase {

	 
	String driver = "com.mysql.jdbc.Driver";
	String url = "jdbc:mysql://localhost:3306/SampleTestCube";
	String user = "sa";
	String password = "sa";
	boolean decryptPassword = false;
	  
	public void test_getSharedDataSource() throws Exception {
		
		SpendDataSourceManager m = SpendDataSourceManager.getInstance();
		DataSource ds = m.getSharedDataSource(driver, url, user, password,decryptPassword);
		assertNotNull(ds);
		
		Connection c = ds.getConnection();
		assertNotNull(c);
		c.close();
		
		// Only url and user pick the pool to close; the driver and password arguments do not
		// affect which pool is shut down.
		m.shutdownSharedDataSource(driver, url, user, password);		
	}
	
	public void test_getPrivateDataSource() throws Exception {
		
		SpendDataSourceManager m = SpendDataSourceManager.getInstance();
		DataSource dsPrivate = m.getPrivateDataSource(driver, url, user, password,decryptPassword);
		assertNotNull(dsPrivate);
		
		Connection c = dsPrivate.getConnection();
		assertNotNull(c);
		// Only the connection is closed here; the private pool itself stays open because it is
		// never passed to shutdownDataSource.
		c.close();
	}
	
	
	
	public void test_getConnection() throws Exception {
		
		SpendDataSourceManager m = SpendDataSourceManager.getInstance();
		Connection c = m.getConnection(driver, url, user, password,decryptPassword);
		assertNotNull(c);
		c.close();
	}
	
	
	private DataSource getDataSource() {
		SpendDataSourceManager m = SpendDataSourceManager.getInstance();
		DataSource ds = m.getSharedDataSource(driver, url, user, password,decryptPassword);
		return ds;
	}
	
	private Connection getConnection() {
		SpendDataSourceManager m = SpendDataSourceManager.getInstance();
		return m.getConnection(driver, url, user, password,decryptPassword);
	}
}
