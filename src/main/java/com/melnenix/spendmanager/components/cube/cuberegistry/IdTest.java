/*
 * A JUnit 3 test case whose only test calls fail.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import junit.framework.TestCase;

class IdTest extends TestCase {

    public void test_x() {
        fail("blah");

    }
    
}
