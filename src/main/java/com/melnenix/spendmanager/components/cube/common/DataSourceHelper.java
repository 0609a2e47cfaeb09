/*
 * Gives access to a cube's database. Both methods take the JDBC details from the cube
 * configuration and pass them to one data source service, which returns either a data source or a
 * single connection.
 */
package com.melnenix.spendmanager.components.cube.common;

import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * Utility class that gives doors to data sources fast and easy.
 * 
 */
public class DataSourceHelper {
    /**
     * Obtained once when the class is initialized and used by every later call.
     */
    private static CubeDataSourceService cubeDataSourceService = 
        CubeDataSourceServiceProvider.getCubeDataSourceService();

    public static DataSource getCubeDataSource(final CubeConfiguration cubeConfig) {
        JdbcInfo cubeJdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
        return cubeDataSourceService.getSharedDataSource(cubeJdbcInfo);
    }

    public static Connection getCubeConnection(final CubeConfiguration cubeConfig) {
        JdbcInfo cubeJdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
        return cubeDataSourceService.getConnection(cubeJdbcInfo);
    }
    
}
