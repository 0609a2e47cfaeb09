package com.melnenix.spendmanager.framework.unittest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class shall contain utility methods to work with test suites, e.g. dynamic AddAndReportTest
 * composition etc
 */
public class TestSuiteUtilities {
    public static void addAndReportTest(TestSuite suite, String moduleName, Test test) {
        String filling = "____________________________________________________________ ";
        suite.addTest(test);
        int l = moduleName.length();
        // Names shorter than 60 characters are padded to a fixed column, e.g. a 10-char name gets
        // 50 underscores; longer ones use " - ".
        if ( l < 60) {
            System.out.println(moduleName + " " + filling.substring(moduleName.length()) +
                test.countTestCases());
        } else {
            System.out.println(moduleName + " - " + test.countTestCases());
        }
    } 
}
