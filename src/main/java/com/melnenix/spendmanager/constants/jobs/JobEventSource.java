/*
 * Names the sources that raise job events. The private constructor prevents instantiation.
 */
package com.melnenix.spendmanager.constants.jobs;

public class JobEventSource {

	public static final String JOB_CONTROLLER	= "JobController";
	public static final String JOB_PROCESSOR	= "JobProcessor";
	public static final String UI				= "UI";

	private JobEventSource() {}
}
