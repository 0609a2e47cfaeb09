/*
 * Job status strings, with two fixed read-only groupings (running and complete) built once when
 * the class loads. The membership tests and getters all read those two lists. PENDING, CANCELED
 * and REVIEW_CLOSED belong to neither list, so both tests return false for them.
 */
package com.melnenix.spendmanager.constants.jobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * This class will hold all the Status stuff that we are making use throughout the application
 */

public class AppLevelStatus {

	public static final String PENDING							= "PENDING";
	/**
	 * The stored value is "RUNNING", and COMPLETE below is stored as "SUCCESS". Compare against
	 * the constants, not the constant names.
	 */
	public static final String IN_PROGRESS						= "RUNNING";
	public static final String FAILED							= "FAILED";
	public static final String PARTIALLY_COMPLETE				= "PARTIALLY_COMPLETE";
	public static final String COMPLETE							= "SUCCESS";
	public static final String UNDER_REVIEW						= "UNDER_REVIEW";
	public static final String REVIEW_CLOSED					= "REVIEW_CLOSED";
	public static final String REVIEWED_IN_PROGRESS				= "REVIEWED_IN_PROGRESS";
	public static final String REVIEWED							= "REVIEWED";
	public static final String CANCELED							= "CANCELED";
	public static final String CANCEL_IN_PROGRESS				= "CANCEL_IN_PROGRESS";
	public static final String EXPIRED							= "EXPIRED";
	
	private static List<String> completeStatuses;
	private static List<String> runningStatuses;

	static {
		runningStatuses = new ArrayList<String>();
		runningStatuses.add(IN_PROGRESS);
		runningStatuses.add(UNDER_REVIEW);
		runningStatuses.add(REVIEWED_IN_PROGRESS);
		runningStatuses.add(CANCEL_IN_PROGRESS);

		// After wrapping, callers of getRunningStatuses cannot add or remove entries. A change
		// attempt throws UnsupportedOperationException.
		runningStatuses = Collections.unmodifiableList(runningStatuses);

		completeStatuses = new ArrayList<String>();
		completeStatuses.add(COMPLETE);
		completeStatuses.add(FAILED);
		completeStatuses.add(PARTIALLY_COMPLETE);
		completeStatuses.add(REVIEWED);
		completeStatuses.add(EXPIRED);

		completeStatuses = Collections.unmodifiableList(completeStatuses);
	}

	private AppLevelStatus() {}

	
	/**
	 * The match is exact and case-sensitive: "SUCCESS" gives true and "success" gives false. A
	 * null status gives false.
	 */
	public static boolean isCompleteStatus(String status) {
		return completeStatuses.contains(status);
	}

	
	public static boolean isRunningStatus(String status) {
		return runningStatuses.contains(status);
	}

	public static List<String> getRunningStatuses() {
		return runningStatuses;
	}

	public static List<String> getCompleteStatuses() {
		return completeStatuses;
	}
}
