package com.melnenix.spendmanager.coreservices.dbcopy.spi;

/**
 * This interface represents the service that can be used to configure the
 * DatabaseCopy functionality.
 */
public interface DatabaseCopyConfigurationService {
  
  /**
   * Registers the grid node to use for the given database host and port.
   */
  public void registerGridNodeForDatabaseHost(final String databaseHost, final int port, final String gridNode);
}
