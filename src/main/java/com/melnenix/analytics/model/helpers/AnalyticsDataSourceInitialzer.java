/*
 * Registers or removes the per-cube analytics data source. A DataSet is turned into a
 * DataSourceInfo whose JNDI name is "Analytics_" plus the cube id and whose URL and credentials
 * are cut out of the dataset's JDBC strings. Pool and driver settings come from application
 * properties. Load and unload both first drop the data access service registered under that JNDI
 * name, then create or delete the data source through the "WAS" factory. Neither public method
 * throws: any failure, including a malformed URL string, is only logged.
 */
package com.melnenix.analytics.model.helpers;

import com.melnenix.config.datasource.DataSourceFactory;
import com.melnenix.config.datasource.DataSourceInfo;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

public class AnalyticsDataSourceInitialzer {
    private static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticsDataSourceInitialzer.class);

    public static void loadDataSource(DataSet dataset) {
        try {
            DataSourceInfo dsInfo = configureDataSource(dataset);
            // Runs before createDataSource, so the service for this JNDI name is removed before
            // its data source is replaced.
            DataAccessServiceFactory.removeService(dsInfo.getJndiName());
            createDataSource(dsInfo);

        }
        catch (Exception e) {
            LOGGER.error("Exception in loadDataSources()", "Failed to create analytics datasources", e);
        }
    }

    public static void unloadDataSources(DataSet dataset) {
        try {
            DataSourceInfo dsInfo = configureDataSource(dataset);
            DataAccessServiceFactory.removeService(dsInfo.getJndiName());
            deleteDataSource(dsInfo);
        }
        catch (Exception e) {
            LOGGER.error("Exception in unloadDataSources()", "Failed to create analytics datasources", e);
        }
    }

    private static void deleteDataSource(DataSourceInfo dsInfo) {
        DataSourceFactory dataSourceFactory = DataSourceFactory.getDataSourceFactory("WAS",
                dsInfo);
        dataSourceFactory.removeDataSource();
    }

    private static void createDataSource(DataSourceInfo dsInfo) {
        DataSourceFactory dataSourceFactory = DataSourceFactory.getDataSourceFactory("WAS",
                dsInfo);

        LOGGER
                .info("################################### Creating datasource for Analytics for ########################"
                        + dsInfo.getConnectionURL() + "==" + dsInfo.getJndiName());


        // Removal always precedes creation, so loading the same cube again goes through
        // remove-then-create each time.
        dataSourceFactory.removeDataSource();

        dataSourceFactory.createDataSource();
        LOGGER.info("Created datasource for " + dsInfo.getConnectionURL() + ", JNDI Name = " + dsInfo.getJndiName());
    }

    private static DataSourceInfo configureDataSource(DataSet dataSet) {
        DataSourceInfo dataSourceInfo = new DataSourceInfo();
        dataSourceInfo.setJndiName("Analytics_" + dataSet.getCubeMeta().getId());
        dataSourceInfo.setConnectionURL(getReportingEngineConnectionURL(dataSet));
        dataSourceInfo.setDriverClass(ExpenseMapAppProperties.getEmAppDsMysqlDriver());
        dataSourceInfo.setMinSize(ExpenseMapAppProperties.getEmAppDsMinsize());
        dataSourceInfo.setMaxSize(ExpenseMapAppProperties.getEmAppDsMaxsize());
        dataSourceInfo.setBlockingTimeout(ExpenseMapAppProperties.getEmAppDsBlocktimeout());
        dataSourceInfo.setIdleTimeout(ExpenseMapAppProperties.getEmAppDsIdletimeout());
        dataSourceInfo.setUserName(getUserName(dataSet));
        dataSourceInfo.setPassword(getPassword(dataSet));
        dataSourceInfo.setIdleConnectionTestPeriod(ExpenseMapAppProperties.getEmAppDsIdleConnectionTestPeriod());
        dataSourceInfo.setCheckValidConnectionSql(ExpenseMapAppProperties
                .getEmAppDsCheckValidConnectionSqlForMysql());
        return dataSourceInfo;
    }

    /**
     * Keeps only the text after the first '@' and before the first '?'; for example
     * "a:b@dbhost:3306/cube?opt=1" gives "dbhost:3306/cube". Without '?' everything after '@' is
     * kept, and without '@' indexOf returns -1, so the cut starts at 0.
     */
    private static String getReportingEngineConnectionURL(DataSet dataSet) {
        String url = dataSet.getAnalyticsReportingEngineJDBCUrl();
        if (url.indexOf("?") < 0) {
            return url.substring(url.indexOf("@") + 1);
        }
        return url.substring(url.indexOf("@") + 1, url.indexOf("?"));
    }

    /**
     * User name and password come from getJdbcURL, not from the reporting engine URL: for
     * "a:b@host" the user is "a" and the password is "b". A URL missing ':' or '@' makes one of
     * these substrings throw, which load or unload catches and logs.
     */
    private static String getUserName(DataSet dataSet) {
        String url = dataSet.getJdbcURL();
        return url.substring(0, url.indexOf(":"));
    }

    private static String getPassword(DataSet dataSet) {
        String url = dataSet.getJdbcURL();
        return url.substring(url.indexOf(":") + 1, url.indexOf("@"));
    }

}
