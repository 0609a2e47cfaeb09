/*
 * Sets a map property twice under one key, first empty and then with an empty-string value, and
 * checks that each read returns what was set.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Map properties of a link annotation read back as they were set.
 */
public class LinkAnnotationImplTest {

    @Test
    public void emptyMapAndEmptyValueReadBack() {
        LinkAnnotationImpl annotation = new LinkAnnotationImpl();
        annotation.setMapProperty("mapping", new HashMap<String, String>());
        assertTrue(annotation.getMapProperty("mapping").isEmpty());

        Map<String, String> mapping = new HashMap<String, String>();
        mapping.put("owner", "");
        // The second set replaces the first under "mapping", and an entry whose value is empty
        // must survive the round trip.
        annotation.setMapProperty("mapping", mapping);
        assertEquals(mapping, annotation.getMapProperty("mapping"));
    }
}
