/*
 * Sets up the unit-test database environment, then checks that obtaining the cube registry
 * completes without throwing.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.framework.DbTestUtils;

import junit.framework.TestCase;

public class InputsetDaoTest extends TestCase {
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() {
        DbTestUtils.initEnvironmentForUnitTests();
    }
    
    public void test_tmp() throws Exception {
        CubeRegistryServiceProvider.getCubeRegistry();
    }
    
}
