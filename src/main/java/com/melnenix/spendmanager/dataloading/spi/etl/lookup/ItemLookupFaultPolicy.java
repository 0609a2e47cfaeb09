package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

/**
 * An enum that contains the list of possible reaction to a lookup fault.
 *
 */
public enum ItemLookupFaultPolicy {
    /**
     * The reactions a caller may choose when a lookup does not find an item.
     */
    IGNORE, THROW_EXCEPTION, USE_DEFAULT;
}
