/*
 * Exercises the mapping with null, empty and one-entry inputs, printing the XML for inspection;
 * only the null round trip is asserted.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.shared;

import junit.framework.TestCase;

public class RemoteTaskDataXmlMappingTest extends TestCase {
    
    public void test_nullMapping() {
        RemoteTaskDataXmlMapping m = new RemoteTaskDataXmlMapping();
        m.fromXML(null);
        m.fromXML("");
        System.out.println("[" + m.toXML(null) + "]");
        // The XML written for null must read back as null.
        assertNull(m.fromXML(m.toXML(null)));
    }
    
    public void test_mapping() {
        RemoteTaskDataXmlMapping m = new RemoteTaskDataXmlMapping();
        RemoteTaskData d = new RemoteTaskData();
        d.put("p1", "v1");
        System.out.println(m.toXML(d));
    }
}
