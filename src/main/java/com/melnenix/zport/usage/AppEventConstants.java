package com.melnenix.zport.usage;

/**
 * Standard application event name constants.  Apps should use the
 * event names found here when generating events.
 */
public interface AppEventConstants {

    /** tag token used for event XML root */
    static public final String EVENTS_TAG = "EVENTS";
    /** tag token used for a single event XML node */
    static public final String EVENT_TAG = "EVENT";

    /** Name used to represent Login events */
    static public final String LOGIN_EVENT = "LOGIN_EVENT";
    /** Name used to represent Bookmark events */
    static public final String BOOKMARK_EVENT = "BOOKMARK_CREATE_EVENT";
    /** Name used to represent Crosstab events */
    static public final String CROSSTAB_EVENT = "CROSSTAB_RUN_EVENT";
    /** Name used to represent Logout events */
    static public final String LOGOUT_EVENT = "LOGOUT_EVENT";
    /** Name used to represent Analytic View events */
    static public final String ANALYTICS_EVENT = "ANALYTICS_VIEW_EVENT";
    /** Name used to represent Dashboard events */
    static public final String DASHBOARD_EVENT = "DASHBOARD_DISPLAY_EVENT";
    /** Name used to represent  olf feedback map events */
    static public final String FEEDBACK_MAP_EVENT = "FEEDBACK_MAP_EVENT";
    /** Name used to represent  olf feedback move events */
    static public final String FEEDBACK_MOVE_EVENT = "FEEDBACK_MOVE_EVENT";
    /** Name used to represent  olf feedback add events */
    static public final String FEEDBACK_ADD_EVENT = "FEEDBACK_ADD_EVENT";
    /** Name used to represent  olf feedback rename events */
    static public final String FEEDBACK_RENAME_EVENT = "FEEDBACK_RENAME_EVENT";
    /** Name used to represent the olf feedback applied event */
    static public final String OLF_FEEDBACK_APPLIED_EVENT = "OLF_FEEDBACK_APPLIED_EVENT";

    /** Name used to represent the dataset name key */
    static public final String DATASET_NAME = "dataset_name";
    /** Name used to represent dataset view events */
    static public final String DATASET_VIEW_EVENT = "DATASET_VIEW_EVENT";
    /** Name used to represent the user key */
    static public final String USER_ID = "user_id";
    /** Name used to represent the date for the event */
    static public final String DATE = "date";

    /** Name used to represent the session  key */
    static public final String SESSION_ID = "session_id";
    /** Name used to represent the company key */
    static public final String COMPANY_ID = "company_id";

    /** Name used to represent the dataset key */
    static public final String DATASET_ID = "dataset_id";
    /** The table name for click events */
    static public final String CLICK_EVENT_TABLE = "CLICK_EVNT_TBL";
    /** The table name for login events */
    static public final String LOGIN_EVENT_TABLE = "LOGIN_EVNT_TBL";
    /** The table name for bookmark events */
    static public final String BOOKMARK_EVENT_TABLE = "BKMRK_EVNT_TBL";
    /** The table name for crosstab events */
    static public final String CROSSTAB_EVENT_TABLE = "CRSTB_EVNT_TBL";

}
