/*
 * Shared string constants: the UNSPSC kb type, the tag under which tests load their knowledge
 * bases, and three load-type codes.
 */
package com.melnenix.spendmanager.framework.unittest;

public class FrameworkTestConstants {
	
	public static final String LOAD_CONCEPTS = "0";
	
	public static final String UNSPSC = "UNSPSC";
		
	public static final String TESTCASE_KB_TAG = "testcasekbtag";
			
	public static final String LOAD_ATTRIBUTES = "1";
	
	public static final String LOAD_INSTANCES = "2";
		

}
