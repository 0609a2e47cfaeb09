/*
 * String keys for application event tracking. They cover the tag and attribute names of an events
 * XML document, the event type names, the keys for user, date, session, company and dataset
 * details, and the names of the click, login, bookmark and crosstab event tables. Interface fields
 * are implicitly public static final.
 */
package com.melnenix.viewer.admin;

public interface AppEventConstants {

	 final String EVENTS_TAG = "EVENTS";
	 final String EVENT_TAG = "EVENT";
	 final String ATTR_ID = "id";
	 final String ATTR_NAME = "name";
	 
	 final String LOGIN_EVENT = "LOGIN_EVENT";
	 final String BOOKMARK_EVENT = "BOOKMARK_CREATE_EVENT";
	 final String CROSSTAB_EVENT = "CROSSTAB_RUN_EVENT";
	 final String DATASET_VIEW_EVENT = "DATASET_VIEW_EVENT";
	 final String VIEW = "VIEW";
	 final String MULTIPLE_KEEP_EVENT = "MULTIPLE_KEEP_EVENT";
	 final String PREF_GENERAL_LIST_EVENT = "PREF_GENERAL_LIST_EVENT";
	 
	 final String USER_ID = "user_id";
	 final String DATE = "date";
	 final String SESSION_ID = "session_id";
	 final String COMPANY_ID = "company_id";
	 final String DATASET_ID = "dataset_id";
	 final String DATASET_NAME = "dataset_name";
	 
	 final String CLICK_EVENT_TABLE ="CLICK_EVNT_TBL";
	 final String LOGIN_EVENT_TABLE ="LOGIN_EVNT_TBL";
	 final String BOOKMARK_EVENT_TABLE ="BKMRK_EVNT_TBL";
	 final String CROSSTAB_EVENT_TABLE ="CRSTB_EVNT_TBL";
	 final String OLF_FEEDBACK_APPLIED_EVENT = "OLF_FEEDBACK_APPLIED_EVENT";
}
