package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.expensemap.analytic.ReportType;

import java.util.Date;

/**
 * Criteria for the analytic report list. A criterion left null (or an empty name, creator or type
 * list) does not restrict the search.
 */
public class AnalyticSearchContext {

	private String analyticName;
	private Date fromDate;
	/**
	 * Both day bounds are inclusive, so setting fromDate and toDate to the same day finds the
	 * reports created on that day.
	 */
	private Date toDate;
	private String createdBy;
	private ReportType[] reportType;

	/**
	 * @return part of the report name to match
	 */
	public String getAnalyticName() {
		return analyticName;
	}

	/**
	 * @return the first creation day to include
	 */
	public Date getFromDate() {
		return fromDate;
	}

	/**
	 * @return the last creation day to include
	 */
	public Date getToDate() {
		return toDate;
	}

	/**
	 * @return part of the creator's display name to match
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @return the report types to include
	 */
	public ReportType[] getReportType() {
		return reportType;
	}
}
