/*
 * Holds shared values for the component tests: login credentials, scenario names, data set file
 * names and locations, job timing limits that TestUtils uses when polling jobs, and a knowledge
 * base tag.
 */
package com.melnenix.spendmanager.components.test;

/**
 * Constants used by test plugins.
 *
 */
public class TestConstants
{
    public static final String USER = "asm";
    public static final String PASSWORD = "asm";

    public static final String SCENARIO1 = "scenario1";    
    public static final String SCENARIO2 = "scenario2";
    public static final String SCENARIO3 = "scenario3";
    public static final String SCENARIO4 = "scenario4";
    public static final String SCENARIO5 = "scenario5";
    public static final String SCENARIO6 = "scenario6";
    public static final String SCENARIO7 = "scenario7";
    public static final String SCENARIO8 = "scenario8";
    public static final String SCENARIO9 = "scenario9";
    public static final String SCENARIO10 = "scenario10";
    public static final String SCENARIO11 = "scenario11";
    public static final String SCENARIO12 = "scenario12";

    public static final String TEST = "Test";
    
    public final static String RESULT_NAME = "RESULT_NAME";
  
    public static final String EXPECTED_DATASET = "expectedDataSet.xml";
    public static final String SOURCE_DATASET = "sourceDataSet.xml";
    public static final String VALIDATION_DATA_LOCATION = "/validation/";
    public static final String KB_DATA_LOCATION = "kbfeedfiles/";

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes; waitForJob polls about every 5 seconds, so
     * this allows roughly 60 status checks.
     */
    public static final long JOB_TIMEOUT = 5*60*1000;
    public static final long CUBE_LOADING_TIMEOUT = 5*60*1000;
    /**
     * TestUtils.getFutureDate adds this to the current time: 99999999 ms is about 27.8 hours.
     */
    public static final long JOB_EXPIRATION_TIME = 99999999L;
        
    public static final String TESTCASE_KB_TAG = "testcasekbtag";
    
    public static final String LOAD_CONCEPTS = "0";
    public static final String LOAD_ATTRIBUTES = "1";
    public static final String LOAD_INSTANCES = "2";

}
