/*
 * Hands out JDBC DataSources for a JdbcInfo: shared ones that can be removed singly or all at
 * once, private or single-connection ones, plain connections, and shutdown.
 */
package com.melnenix.spendmanager.components.cube.spi.connection;

import java.sql.Connection;

import javax.sql.DataSource;

public interface CubeDataSourceService {

	DataSource getSharedDataSource(JdbcInfo jdbcInfo);

	void removeSharedDataSource(JdbcInfo jdbcInfo);

	void removeAllSharedDataSources();

	DataSource getPrivateDataSource(JdbcInfo jdbcInfo);

	DataSource getSingleConnectionDataSource(JdbcInfo jdbcInfo);

	Connection getConnection(JdbcInfo jdbcInfo);

	void shutdownDataSource(DataSource dataSource);
}
