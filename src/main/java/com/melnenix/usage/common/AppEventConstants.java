/*
 * Shared string values for the usage-event code: XML tag names, event type names, map keys,
 * feedback type labels, database table names and file locations.
 */
package com.melnenix.usage.common;

/**
 * This interface defines all constants used across other classes.
 * 
 * 
 */
public interface AppEventConstants {
	/**
	 * Root element in the xml document
	 */
	public static final String EVENTS_TAG = "EVENTS";
	/**
	 * Event elements stored in each events element
	 */
	public static final String EVENT_TAG = "EVENT";
	public static final String LOGIN_EVENT = "LOGIN_EVENT";
	/**
	 * These two are typed Object and set by private static interface methods, which need Java 9 or
	 * later. That makes them not compile-time constants, so callers read them at runtime and must
	 * compare them with equals.
	 */
	public static final Object BOOKMARK_EVENT = initBookmarkEvent();

	private static Object initBookmarkEvent() {
		return "BOOKMARK_CREATE_EVENT";
	}

	public static final Object CROSSTAB_EVENT = initCrosstabEvent();

	private static Object initCrosstabEvent() {
		return "CROSSTAB_RUN_EVENT";
	}

	public static final String USER_ID = "user_id";
	public static final String DATE = "date";
	public static final String SESSION_ID = "session_id";
	public static final String COMPANY_ID = "company_id";
	public static final String DATASET_ID = "dataset_id";
	public static final String DATASET_NAME = "dataset_name";
	public static final String FEEDBACK_TYPE_ADD = "Add";
	public static final String FEEDBACK_TYPE_RENAME = "Rename";
	public static final String FEEDBACK_TYPE_MOVE = "Move";
	public static final String FEEDBACK_TYPE_MAPSPEND = "Map";

	/**
	 * Table names are kept as plain strings, and nothing here links each one to its event
	 * constant.
	 */
	public static final String CLICK_EVENT_TABLE = "CLICK_EVNT_TBL";
	public static final String LOGIN_EVENT_TABLE = "LOGIN_EVNT_TBL";
	public static final String BOOKMARK_EVENT_TABLE = "BKMRK_EVNT_TBL";
	public static final String CROSSTAB_EVENT_TABLE = "CRSTB_EVNT_TBL";
	public static final String USAGE_REPORT_CONFIG_FILE = "/expensemap.application.properties";
	/**
	 * ProcessorFileNameFilter's pattern begins with this name, so it accepts this exact file and
	 * any longer name that starts with it, such as usagelogs.xml.2.
	 */
	public static final String USAGELOGS_XML_FILE_NAME = "usagelogs.xml";
}
