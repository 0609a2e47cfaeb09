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
	 * @param analyticName part of the report name to match
	 */
	public void setAnalyticName(String analyticName) {
		this.analyticName = analyticName;
	}

	/**
	 * @return the first creation day to include
	 */
	public Date getFromDate() {
		return fromDate;
	}

	/**
	 * @param fromDate the first creation day to include
	 */
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * @return the last creation day to include
	 */
	public Date getToDate() {
		return toDate;
	}

	/**
	 * @param toDate the last creation day to include
	 */
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	/**
	 * @return part of the creator's display name to match
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy part of the creator's display name to match
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the report types to include
	 */
	public ReportType[] getReportType() {
		return reportType;
	}

	/**
	 * @param reportType the report types to include
	 */
	public void setReportType(ReportType[] reportType) {
		this.reportType = reportType;
	}
}
