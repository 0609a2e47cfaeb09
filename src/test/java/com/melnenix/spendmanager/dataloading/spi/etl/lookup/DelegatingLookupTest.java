package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A value put into a delegating lookup is found by looking its key up there.
 */
public class DelegatingLookupTest {

    @Test
    public void aPutValueIsFound() {
        DelegatingLookup lookup = new DelegatingLookup();
        lookup.setNestedLookup(new Lookup());
        lookup.put("P1", Integer.valueOf(7));
        assertEquals(Integer.valueOf(7), lookup.getKeyValue("P1"));
    }
}
