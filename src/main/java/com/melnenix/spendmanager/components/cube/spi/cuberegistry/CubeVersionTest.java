/*
 * Checks both directions of the dotted cube version format with one sample value. Parsing must
 * split it into family, revision 1 and cube GUID, and building from those same three values must
 * reproduce the identical string.
 */
package com.melnenix.spendmanager.components.cube.spi.cuberegistry;

import junit.framework.TestCase;

/**
 * Tests parsing and building of the cube version external form.
 */
public class CubeVersionTest extends TestCase {

    public CubeVersionTest(String name) {
        super(name);
    }

    public void test_parse() {
        String cubeVersionInExternalForm = "SDM1-1234.1.SDM1-12345";

        CubeVersion v = new CubeVersion(cubeVersionInExternalForm);

        assertEquals ("SDM1-1234", v.getCubeFamilyGUID());
        assertEquals ("SDM1-12345", v.getCubeGUID());
        assertEquals (Long.valueOf (1), v.getCubeRevision());
    }

    public void test_build() {
        String expectedValue = "SDM1-1234.1.SDM1-12345";

        CubeVersion v = new CubeVersion();
        v.setCubeFamilyGUID("SDM1-1234");
        v.setCubeGUID("SDM1-12345");
        v.setCubeRevision(1l);

        assertEquals (expectedValue, v.toExternalForm());

    }

}
