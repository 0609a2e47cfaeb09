/*
 * Turns a JdbcInfo into calls on the process-wide SpendDataSourceManager singleton. Each method
 * unpacks the driver, URL, user and password and hands them on, so the manager decides how
 * connections and data sources are created, pooled, shared and shut down. The getters for a
 * connection or a data source also pass the decryptPassword flag, so they send the password in its
 * stored form.
 */
package com.melnenix.spendmanager.components.cube.connection;

import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.framework.database.SpendDataSourceManager;

import java.sql.Connection;

import javax.sql.DataSource;

public class CubeDataSourceServiceImpl implements CubeDataSourceService {

	SpendDataSourceManager spendDataSourceManager = SpendDataSourceManager.getInstance();

	/**
	 * Never reassigned, so every getter always passes true to the manager.
	 */
	private boolean decryptPassword = true;

	public Connection getConnection(JdbcInfo jdbcInfo) {
		return spendDataSourceManager.getConnection(jdbcInfo.getDriver(), jdbcInfo.getUrl(), jdbcInfo.getUser(), jdbcInfo.getPassword(), decryptPassword);
	}

	public DataSource getPrivateDataSource(JdbcInfo jdbcInfo) {
		return spendDataSourceManager.getPrivateDataSource(jdbcInfo.getDriver(), jdbcInfo.getUrl(), jdbcInfo.getUser(), jdbcInfo.getPassword(), decryptPassword);
	}

	public DataSource getSharedDataSource(JdbcInfo jdbcInfo) {
		return spendDataSourceManager.getSharedDataSource(jdbcInfo.getDriver(), jdbcInfo.getUrl(), jdbcInfo.getUser(), jdbcInfo.getPassword(), decryptPassword);
	}

	public DataSource getSingleConnectionDataSource(JdbcInfo jdbcInfo) {
		return spendDataSourceManager.getSingleConnectionDataSource(jdbcInfo.getDriver(), jdbcInfo.getUrl(), jdbcInfo.getUser(), jdbcInfo.getPassword(), decryptPassword);
	}

    public void removeAllSharedDataSources() {
    	spendDataSourceManager.shutdownAllSharedDataSources();
    }

    public void removeSharedDataSource(JdbcInfo jdbcInfo) {
    	// Unlike the getters, shutdown takes no decrypt flag, so the manager must pick out the
    	// shared data source from the same four values the getters sent.
    	spendDataSourceManager.shutdownSharedDataSource(jdbcInfo.getDriver(), jdbcInfo.getUrl(), jdbcInfo.getUser(), jdbcInfo.getPassword());
    }

    public void shutdownDataSource(DataSource ds) {
    	spendDataSourceManager.shutdownDataSource(ds);
    }

}
