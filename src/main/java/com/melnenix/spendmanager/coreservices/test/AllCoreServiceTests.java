package com.melnenix.spendmanager.coreservices.test;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Suite of the core services' server tests (the database copy).
 */
public class AllCoreServiceTests {

    /**
     * JUnit 3 runners look up this public static suite() method by name and signature, so renaming
     * it drops these tests from the run.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite(AllCoreServiceTests.class.getName());
        suite.addTestSuite(CopyTest.class);
        return suite;
    }
}
