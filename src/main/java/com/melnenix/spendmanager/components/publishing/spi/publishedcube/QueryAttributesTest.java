/*
 * opens a published database by name, checks that an unknown attribute reads as null, then prints
 * the three known attribute values; the named database has to exist for the test to get that far.
 */
package com.melnenix.spendmanager.components.publishing.spi.publishedcube;

import junit.framework.TestCase;

/**
 * tests quering the published database attributes.
 *
 */
public class QueryAttributesTest extends TestCase {

    // set the name of the database to be queryied.
    private String sourceDbName = "scenario1_20090615_182935";

    public void test_QueryAttributesInPublishedDatabase() {
        queryAttributes(sourceDbName);
    }

    private void queryAttributes(String dbName) {
        PublishedCube pCube = PublishedCubeProvider.getPublishedCube(dbName);
        assertNotNull(pCube);
        
        String nonExisting = pCube.getAttributeValue("UNKNOWN ATTR");
        // getAttributeValue is expected to return null, not throw, for an attribute that is not
        // present.
        assertEquals(null, nonExisting);
        
        String version = pCube.getAttributeValue(PublishedCubeAttributes.ORIGINAL_CUBE_VERSION);
        String name = pCube.getAttributeValue(PublishedCubeAttributes.ORIGINAL_CUBE_NAME);
        String cmdd = pCube.getAttributeValue(PublishedCubeAttributes.ORIGINAL_CUBE_METADATA);

        // the known values are only printed, not asserted, so the test passes whatever they hold
        // as long as the lookups don't fail.
        System.out.println("version: " +version + ", name: " + name + ", cmdd: " + cmdd);
    }
}
