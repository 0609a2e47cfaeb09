/*
 * Gathers error message keys for analytics as public string constants, so code can refer to a key
 * by name instead of repeating its text.
 */
package com.melnenix.analytics.common.exceptions;

/**
 * Contains the error field Strings.
 * 
 */
public class AnalyticsErrorConstants {
	/**
	 * Most keys use the error.com.melnenix.analytics prefix, while others use an errkey prefix or
	 * none at all; nothing here adds a prefix, so each value must match its message entry exactly
	 * as written.
	 */
	public static final String DATA_NOT_FOUND = "error.com.melnenix.analytics.noDataFound";

	public static final String DB_ERROR = "error.com.melnenix.analytics.dbError";

	public static final String CONNECTION_ERROR = "error.com.melnenix.analytics.conError";

	public static final String ZPORT_CONNECT_ERROR = "errkey.zportconnection.10001";

	public static final String TXN_PREFERENCES_ERROR = "errkey.txn.prefernces.error";

	public static final String UNKNOWN_ERROR = "error.com.melnenix.analytics.unknownError";

	public static final String QUEUE_NOT_EMPTY = "errkey.zport.queue.full.error";

	public static final String DUPULICATE_TEST_NAME = "error.com.melnenix.analytics.duplicateReportName";
	
	public static final String DUPULICATE_TEMPLATE_NAME = "error.com.melnenix.analytics.duplicateTemplateName";

	/**
	 * Unlike the dotted keys around them, this key and the next are single words joined by
	 * underscores.
	 */
	public static final String REGENRATE_ANALYTIC_ERROR = "regeneration_error_msg_key";

	public static final String PERMISSOIN_ANALYTIC_ERROR = "permission_error_msg_key";

	public static final String CAN_NOT_VIEW_ANALYTIC = "error.com.melnenix.analytics.cannotview";
	
	public static final String REGENERATE_ANALYTIC_AS_TOP_REPORT = "error.com.melnenix.analytics.regenerateAnalyticAsTopReport";

	public static final String DISABLED_MEASURE_IN_ANALYTICS_REPORT = "error.com.melnenix.analytics.disabled.measure";


}
