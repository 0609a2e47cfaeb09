/*
 * Checks that getControlDatabaseServerDefaultDatabaseInfo names the database from the
 * epass.sa.ddl.cube.defaultdb property, on the same host and port as getControlDatabaseInfo.
 */
package com.melnenix.spendmanager.components.cube.services;

import static org.junit.Assert.assertEquals;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;

import org.junit.Test;

/**
 * The databases that the web application's configuration (sdm-env-config.properties) names.
 */
public class ConfigDiscoveryStrategyForSdmTest {

    @Test
    public void theControlServersDefaultDatabaseIsTheConfiguredDefaultDatabaseOnTheControlServer() {
        EPASSConfig config = EPASSConfig.getInstance();
        ConfigDiscoveryStrategyForSdm strategy = new ConfigDiscoveryStrategyForSdm();

        DatabaseInfo control = strategy.getControlDatabaseInfo();
        DatabaseInfo serverDefault = strategy.getControlDatabaseServerDefaultDatabaseInfo();

        // Only the database name comes from the cube default-database property; the two asserts
        // below pin host and port to the control database's.
        assertEquals(config.getProperty("epass.sa.ddl.cube.defaultdb"), serverDefault.getDatabase());
        assertEquals(control.getHost(), serverDefault.getHost());
        assertEquals(control.getPort(), serverDefault.getPort());
    }
}
