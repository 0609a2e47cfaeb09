/*
 * Contract for copying one source database to an array of destination databases.
 */
package com.melnenix.spendmanager.coreservices.dbcopy;

import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;

public interface DatabaseCopyStrategy {

    public void copy(DatabaseSpecification source,
                     DatabaseSpecification[] destination);
}
