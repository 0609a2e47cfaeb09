package com.melnenix.spendmanager.framework.unittest;

/**
 * Text runner of the server tests and suites started from their main methods
 * (TestRunner.run(suite)): prints each test's progress, failures and the totals.
 */
public class TestRunner extends junit.textui.TestRunner {
}
