/*
 * Installs an empty, refreshed GenericApplicationContext through ApplicationContextLocator and
 * switches the database vendor to Oracle in the in-memory property file. It then checks that
 * loadDataSources registers a BasicDataSource whose validation query is the Oracle check SQL.
 * Every value changed is saved first and restored in the finally block, along with the context
 * that was installed before.
 */
package com.melnenix.service.usage;

import static org.junit.Assert.assertEquals;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.properties.DefaultPropertyFactory;
import com.dorsavik.properties.PropertyFile;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The usage data source, registered in the Spring context under the usage JNDI name.
 */
public class UsageDataSourceInitialzerTest {

    @Test
    public void anOracleUsageDatabaseIsCheckedWithTheOracleValidationSql() {
        // The vendor, the property file and the Oracle SQL are read before anything changes, so
        // the finally block can put them back.
        String vendor = ExpenseMapAppProperties.getDatabaseVendor();
        PropertyFile props = DefaultPropertyFactory.getFactory().getPropertyFile(ExpenseMapAppProperties.FILE_NAME);
        String oracleSql = ExpenseMapAppProperties.getEmAppDsCheckValidConnectionSqlForOracle();
        ApplicationContext earlier = null;
        try {
            // An IllegalStateException is taken to mean no context was set yet, which leaves
            // earlier as null.
            earlier = ApplicationContextLocator.getApplicationContext();
        } catch (IllegalStateException none) {
        }
        GenericApplicationContext context = new GenericApplicationContext();
        // A GenericApplicationContext must be refreshed once before getBean can be called on it.
        context.refresh();
        // ApplicationContextLocator.getApplicationContext is static, so this setter makes the new
        // context the one every caller of the locator sees.
        new ApplicationContextLocator().setApplicationContext(context);
        // in memory only, not written to the file
        props.setStringValue("database.vendor", "Oracle", false);
        // A recognizable value, so the assertion shows the validation query came from this
        // property.
        props.setStringValue("em.app.ds.check.valid.connection.sql.for.oracle", "SELECT 1 FROM DUAL", false);
        try {
            UsageDataSourceInitialzer.loadDataSources();
            BasicDataSource usage = (BasicDataSource) context.getBean(ExpenseMapAppProperties.getUsageJndiName());
            assertEquals("SELECT 1 FROM DUAL", usage.getValidationQuery());
        } finally {
            // The data sources are unloaded while the test context is still installed; only after
            // that are the properties and the earlier context restored.
            UsageDataSourceInitialzer.unloadDataSources();
            props.setStringValue("database.vendor", vendor, false);
            props.setStringValue("em.app.ds.check.valid.connection.sql.for.oracle", oracleSql, false);
            // May put back null when no context existed before the test.
            new ApplicationContextLocator().setApplicationContext(earlier);
        }
    }
}
