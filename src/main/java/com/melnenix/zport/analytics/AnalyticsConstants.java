package com.melnenix.zport.analytics;

/**
 * Put all the Constants defined for Analytics Modules here
 */
 public interface AnalyticsConstants{

	//Define string constants here
	
	public static final String DIM_RULE = "Dimension";
	/**
	 * Names the report type used by the analytics module.
	 */
	public static final String ANALYTICS_REPORT = "AnalyticsReport";
    public static final String SINGLE_QUOTE = "'";
    /**
     * A single backslash character; the Java literal needs it doubled.
     */
    public static final String BACK_SLASH="\\";
    
    //query constants
    public static final String SQL_DELETE_JOB_LIST = "DELETE FROM REPORT_REQUEST WHERE ID=? ";
	
}
