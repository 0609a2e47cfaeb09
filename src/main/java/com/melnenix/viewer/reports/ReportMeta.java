/*
 * Constants shared by report metadata: numeric report-type codes, display-type labels, and status
 * codes with matching display strings. TopnReportMeta implements this interface, and the DAO
 * passes the type codes as query parameters, such as TOP_N_DASHBOARD (4) when listing dashboard
 * ids.
 */
package com.melnenix.viewer.reports;

public interface ReportMeta
{
	public final static int TOP_N_CROSSTAB = 1;
	public final static int TOP_N_ANALYTICREPORT = 2;
	public final static int TOP_N_BOOKMARK = 3;
	public final static int TOP_N_DASHBOARD = 4;
	
	public final static String TABLE_DISPLAY_TYPE = "Table";
	public final static String GRAPH_DISPLAY_TYPE = "Graph";
	
	/**
	 * Status codes run from -1 to 6, and each has a STATUS_STR_ constant below with the same
	 * suffix.
	 */
	public final static int STATUS_INVALID = -1;
	public final static int STATUS_STALE = 0;
	public final static int STATUS_VALID = 1;
	public final static int STATUS_SUBMITTED = 2;
	public final static int STATUS_COMPLETED = 3;
	public final static int STATUS_PENDING = 4;
	public final static int STATUS_PROCESSING = 5;
	public final static int STATUS_MISSING = 6;
	
	public final static String STATUS_STR_INVALID = "INVALID";
	/**
	 * STALE is shown as "NEED REFRESH" rather than its own name.
	 */
	public final static String STATUS_STR_STALE = "NEED REFRESH";
	public final static String STATUS_STR_VALID = "VALID";
	public final static String STATUS_STR_SUBMITTED = "SUBMITTED";
	public final static String STATUS_STR_COMPLETED = "COMPLETED";
	public final static String STATUS_STR_PENDING = "PENDING";
	public final static String STATUS_STR_PROCESSING = "PROCESSING";
	public final static String STATUS_STR_MISSING = "MISSING";
	

}
