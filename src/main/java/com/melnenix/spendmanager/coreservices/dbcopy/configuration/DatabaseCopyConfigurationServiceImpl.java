/*
 * Implements the configuration service by forwarding each registration to the DbCopyConfiguration
 * singleton, which is fetched once at construction. Every instance therefore writes into the same
 * shared host-and-port mapping.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.configuration;

import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyConfigurationService;

import org.apache.log4j.Logger;

public class DatabaseCopyConfigurationServiceImpl
        implements DatabaseCopyConfigurationService {

    private static final Logger logger =
        Logger.getLogger(DatabaseCopyConfigurationServiceImpl.class);

    DbCopyConfiguration dbCopyConfig = null;

    public DatabaseCopyConfigurationServiceImpl() {
        dbCopyConfig = DbCopyConfiguration.getInstance();
    }

    @Override
    public void registerGridNodeForDatabaseHost(String databaseHost,
                                                int    port,
                                                String gridNodeId) {
        // A later registration for the same host and port replaces the earlier node id.
        dbCopyConfig.registerGridNodeForDatabaseHost(
                databaseHost, port, gridNodeId);
    }
}
