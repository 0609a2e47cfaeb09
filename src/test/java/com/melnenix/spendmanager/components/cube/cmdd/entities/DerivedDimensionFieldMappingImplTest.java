/*
 * Checks which name each addFieldMapping overload uses as the key of the derived-to-source map.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Both overloads of addFieldMapping key the mapping by the derived (target) field name.
 */
public class DerivedDimensionFieldMappingImplTest {

    @Test
    public void theTwoArgumentAddKeysByTheTargetName() {
        DerivedDimensionFieldMappingImpl mapping = new DerivedDimensionFieldMappingImpl();
        mapping.addFieldMapping("SUPPLIER_NAME", "name");
        // The extra third argument of this overload must not change the key.
        mapping.addFieldMapping("SUPPLIER_ID", "id", "PK");
        // The map goes from derived name to source name: "name" gives "SUPPLIER_NAME", so the
        // first argument is the source and the second is the key.
        assertEquals("SUPPLIER_NAME", mapping.getDerivedToSourceFieldMap().get("name"));
        assertEquals("SUPPLIER_ID", mapping.getDerivedToSourceFieldMap().get("id"));
    }
}
