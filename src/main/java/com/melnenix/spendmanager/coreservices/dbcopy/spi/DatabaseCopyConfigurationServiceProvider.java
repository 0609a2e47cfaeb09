/*
 * Gets the DatabaseCopyService configuration implementation from the shared ServiceImplFactory
 * singleton, keyed by interface and implementation class name.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.spi;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

public class DatabaseCopyConfigurationServiceProvider {
  private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

  public static DatabaseCopyConfigurationService getDatabaseCopyService() {
    // The implementation is named only as a string, so this class holds no compile-time reference
    // to it.
    String impl = "com.melnenix.spendmanager.coreservices.dbcopy.configuration.DatabaseCopyConfigurationServiceImpl";

    return (DatabaseCopyConfigurationService) implFactory.getServiceImpl(DatabaseCopyConfigurationService.class, impl);
  }
}
