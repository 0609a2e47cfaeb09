package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import java.io.Serializable;

/**
 * Forwards key lookups, puts and membership tests to the nested lookup, which must be set before
 * any of them is called.
 */
public class DelegatingLookup extends Lookup {
    private Lookup nestedLookup;

    @Override
    public Serializable getKeyValue(Object key) {
	return nestedLookup.getKeyValue(key);
    }

    @Override
    public void put(Object key, Serializable value) {
	nestedLookup.put(key, value);
    }

    public Lookup getNestedLookup() {
        return nestedLookup;
    }

    public void setNestedLookup(Lookup nestedLookup) {
        this.nestedLookup = nestedLookup;
    }

    @Override
    public boolean containsKey(Object key) {
	return nestedLookup.containsKey(key);
    }
}
