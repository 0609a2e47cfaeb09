/*
 * Builds DataSources from the ConfigurationService database descriptors, for the control database
 * or for a named cube database. Each method resolves a DatabaseInfo, turns it into JdbcInfo, and
 * passes the driver, URL, user and password to DataSourceUtils.getDataSource with a null first
 * argument.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.framework.DataSourceUtils;

import javax.sql.DataSource;

//TODO Spend  clean up this class.  
public class DataSourceBuilder {

	public static DataSource getControlDbDataSource(ConfigurationService configService) {
		DatabaseInfo controlDbInfo = configService.getControlDatabaseInfo();
		JdbcInfo controlDbJdbcInfo = controlDbInfo.createJdbcInfo();
        return DataSourceUtils.getDataSource(null, controlDbJdbcInfo.getDriver(), controlDbJdbcInfo.getUrl(), controlDbJdbcInfo.getUser(), controlDbJdbcInfo.getPassword());
	}
	
	public static DataSource getCubeDbDataSource(ConfigurationService configService, String cubeDatabaseName) {
		// Despite the controlDb names, these locals hold the named cube database's details.
		DatabaseInfo controlDbInfo = configService.getCubeDatabaseInfo(cubeDatabaseName);
		JdbcInfo controlDbJdbcInfo = controlDbInfo.createJdbcInfo();
        return DataSourceUtils.getDataSource(null, controlDbJdbcInfo.getDriver(), controlDbJdbcInfo.getUrl(), controlDbJdbcInfo.getUser(), controlDbJdbcInfo.getPassword());
	}
	
}
