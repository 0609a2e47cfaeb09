/*
 * Message-key constants for dashboard errors, used where an exception takes a key rather than
 * text; the unknown-error key sits under the analytics prefix, not the dashboards one.
 */
package com.melnenix.viewer.dashboards.common.exceptions;

public class DashboardsErrorConstants {
	
	public final static String DATA_NOT_FOUND = "error.com.melnenix.viewer.dashboards.noDataFound";
	public final static String DB_ERROR = "error.com.melnenix.viewer.dashboards.dbError";
	public final static String CONNECTION_ERROR = "error.com.melnenix.viewer.dashboards.conError";

	public final static String UNKNOWN_ERROR = "error.com.melnenix.analytics.unknownError";

	
	public final static String DUPULICATE_TEST_NAME = "error.com.melnenix.viewer.dashboards.duplicateReportName";

}
