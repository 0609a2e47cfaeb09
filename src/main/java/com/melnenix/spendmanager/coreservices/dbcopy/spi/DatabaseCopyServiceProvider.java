/*
 * Gets the DatabaseCopyService implementation from the ServiceImplFactory singleton, which is
 * fetched once when this class loads.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.spi;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

public class DatabaseCopyServiceProvider {
  private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

  public static DatabaseCopyService getDatabaseCopyService() {
    String impl = "com.melnenix.spendmanager.coreservices.dbcopy.DatabaseCopyServiceImpl";

    // The factory result is cast to the interface, so callers never see the implementation type.
    return (DatabaseCopyService) implFactory.getServiceImpl(DatabaseCopyService.class, impl);
  }
}
