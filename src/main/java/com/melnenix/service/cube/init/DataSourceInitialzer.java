/*
 * Builds connection-pool settings for a data set and for each of its OLAP agents, then creates or
 * removes the matching server data sources through a "WAS" DataSourceFactory. The data set's pool
 * gets its URL, user and password parsed from one combined JDBC string, and its sizes and timeouts
 * from application properties. Each agent's pool uses the agent's own URL and credentials. Before
 * any pool is created or deleted, the access service cached under its JNDI name is dropped from
 * DataAccessServiceFactory. An exception stops the remaining work and is only logged.
 */
package com.melnenix.service.cube.init;

import com.melnenix.config.datasource.DataSourceFactory;
import com.melnenix.config.datasource.DataSourceInfo;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

public class DataSourceInitialzer
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance(DataSourceInitialzer.class);

    public static void loadDataSources(DataSet dataset)
    {
        try
        {
            DataSourceInfo dsInfo = configureDataSource(dataset);

            // Drops the service cached under this JNDI name before its pool is replaced.
            DataAccessServiceFactory.removeService(dsInfo.getJndiName());
            createDataSource(dsInfo);

            // Agents are handled after the data set's pool, so a failure there leaves every later
            // agent without a data source.
            for (OlapAgent meta : dataset.getOlapAgents())
            {
                dsInfo = configureLMyRADataSource(meta);

                DataAccessServiceFactory.removeService(dsInfo.getJndiName());
                createDataSource(dsInfo);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in loadDataSources()", "Failed to create datasources", e);
        }
    }

    public static void unloadDataSources(DataSet dataset)
    {
        try
        {
            DataSourceInfo dsInfo = configureDataSource(dataset);

            DataAccessServiceFactory.removeService(dsInfo.getJndiName());
            deleteDataSource(dsInfo);

            for (OlapAgent meta : dataset.getOlapAgents())
            {
                dsInfo = configureLMyRADataSource(meta);

                DataAccessServiceFactory.removeService(dsInfo.getJndiName());
                deleteDataSource(dsInfo);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in loadDataSources()", "Failed to create datasources", e);
        }
    }

    private static void deleteDataSource(DataSourceInfo dsInfo)
    {
        DataSourceFactory dataSourceFactory = DataSourceFactory.getDataSourceFactory("WAS", dsInfo);
        dataSourceFactory.removeDataSource();
    }

    private static void createDataSource(DataSourceInfo dsInfo)
    {
        DataSourceFactory dataSourceFactory = DataSourceFactory.getDataSourceFactory("WAS", dsInfo);
        // Removing first lets a repeated load replace a data source that already exists under the
        // same JNDI name.
        dataSourceFactory.removeDataSource();
        dataSourceFactory.createDataSource();

        LOGGER.info("Created datasource for "+dsInfo.getConnectionURL()+", JNDI Name = " + dsInfo.getJndiName());
    }


    private static DataSourceInfo configureLMyRADataSource(OlapAgent meta)
    {
        DataSourceInfo dataSourceInfo = new DataSourceInfo();
        dataSourceInfo.setJndiName(meta.getDataSourceName());

        dataSourceInfo.setConnectionURL(meta.getJdbcUrl());
        dataSourceInfo.setUserName(meta.getJdbcUserName());
        dataSourceInfo.setPassword(meta.getJdbcPassword());
        dataSourceInfo.setDriverClass(ExpenseMapAppProperties.getEmAppDsMysqlDriver());
        dataSourceInfo.setMinSize(1);
        // The pool grows with the agent's node count: 4 logical nodes give a maximum of 14
        // connections, with a minimum of 1.
        dataSourceInfo.setMaxSize(meta.getLogicalNodes() + 10);

        dataSourceInfo.setBlockingTimeout(ExpenseMapAppProperties.getEmAppDsBlocktimeout());
        dataSourceInfo.setIdleTimeout(ExpenseMapAppProperties.getEmAppDsIdletimeout());
        dataSourceInfo.setIdleConnectionTestPeriod(ExpenseMapAppProperties.getEmAppDsIdleConnectionTestPeriod());
        dataSourceInfo.setCheckValidConnectionSql(ExpenseMapAppProperties.getEmAppDsCheckValidConnectionSqlForMysql());

        return dataSourceInfo;
    }

    private static DataSourceInfo configureDataSource(DataSet dataSet)
    {
        DataSourceInfo dataSourceInfo = new DataSourceInfo();
        // The pool is keyed by the cube meta id, so the delete in unloadDataSources targets the
        // same name that the load used.
        dataSourceInfo.setJndiName(dataSet.getCubeMeta().getId());

        dataSourceInfo.setConnectionURL(getConnectionURL(dataSet));


        dataSourceInfo.setDriverClass(ExpenseMapAppProperties.getEmAppDsMysqlDriver());
        dataSourceInfo.setMinSize(ExpenseMapAppProperties.getEmAppDsMinsize());
        dataSourceInfo.setMaxSize(ExpenseMapAppProperties.getEmAppDsMaxsize());
        dataSourceInfo.setBlockingTimeout(ExpenseMapAppProperties.getEmAppDsBlocktimeout());
        dataSourceInfo.setIdleTimeout(ExpenseMapAppProperties.getEmAppDsIdletimeout());
        dataSourceInfo.setUserName(getUserName(dataSet));
        dataSourceInfo.setPassword(getPassword(dataSet));
        dataSourceInfo.setIdleConnectionTestPeriod(ExpenseMapAppProperties.getEmAppDsIdleConnectionTestPeriod());
        dataSourceInfo.setCheckValidConnectionSql(ExpenseMapAppProperties.getEmAppDsCheckValidConnectionSqlForMysql());

        return dataSourceInfo;
    }

    // The data set's JDBC URL has the form user:password@url[?params]
    private static String getConnectionURL(DataSet dataSet)
    {
        String url = dataSet.getJdbcURL();



        if(url.indexOf('?') < 0)
        {
            return  url.substring(url.indexOf('@') + 1);
        }

        return url.substring(url.indexOf('@') + 1, url.indexOf('?'));
    }

    private static String getUserName(DataSet dataSet)
    {
        String url = dataSet.getJdbcURL();

        // The user is everything before the first ':' ("bob" in the example), so a user name
        // cannot contain ':'. If there is no ':', substring throws, and loadDataSources catches
        // and logs it.
        return url.substring(0, url.indexOf(':'));
    }

    private static String getPassword(DataSet dataSet)
    {
        String url = dataSet.getJdbcURL();
        // The password is the text between the first ':' and the first '@' ("pw" in the example),
        // so it cannot contain '@'.
        return url.substring(url.indexOf(':') + 1, url.indexOf('@'));
    }
}
