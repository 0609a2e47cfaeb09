/*
 * Gives server component test suites a shared JUnit TestSuite parent whose constructors pass
 * straight to the superclass.
 */
package com.melnenix.spendmanager.framework.unittest;

import junit.framework.TestSuite;

/**
 * Parent test suite for server component tests.
 */
public class ServerTestSuite extends TestSuite {
    public ServerTestSuite() {
        super();
    }

    public ServerTestSuite(Class test) {
        super(test);
    }

    public ServerTestSuite(String name) {
        super(name);
    }
}
