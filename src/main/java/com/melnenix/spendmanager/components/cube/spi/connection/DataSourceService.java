/*
 * Offers the same JdbcInfo-keyed operations as CubeDataSourceService except shutdownDataSource;
 * neither interface extends the other.
 */
package com.melnenix.spendmanager.components.cube.spi.connection;

import java.sql.Connection;

import javax.sql.DataSource;

public interface DataSourceService {

	DataSource getSharedDataSource(JdbcInfo jdbcInfo);

	void removeSharedDataSource(JdbcInfo jdbcInfo);

	void removeAllSharedDataSources();

	DataSource getPrivateDataSource(JdbcInfo jdbcInfo);

	DataSource getSingleConnectionDataSource(JdbcInfo jdbcInfo);

	Connection getConnection(JdbcInfo jdbcInfo);

}
