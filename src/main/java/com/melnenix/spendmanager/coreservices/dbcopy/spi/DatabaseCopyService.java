/*
 * Declares copying one source database either to one target or to several targets given as an
 * array.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.spi;

public interface DatabaseCopyService {
  public void copy(final DatabaseSpecification fromDatabaseSpecification, final DatabaseSpecification toDatabaseSpecification);

  /**
   * TODO: provide a better name
   */
  public void copy(final DatabaseSpecification fromDatabaseSpecification, final DatabaseSpecification[] toDatabaseSpecifications);
}
