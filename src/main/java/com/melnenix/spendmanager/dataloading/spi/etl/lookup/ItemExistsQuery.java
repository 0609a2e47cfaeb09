package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

/**
 * Checks if an item exists in database
 *
 */
public interface ItemExistsQuery {
    /**
     * @param item
     * @return <code>true</code> if databases object corresponding to the provided item
     * exists
     */
    boolean exists(Object item);
}
