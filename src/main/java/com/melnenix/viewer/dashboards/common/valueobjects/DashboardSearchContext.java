package com.melnenix.viewer.dashboards.common.valueobjects;

import java.util.Date;

/**
 * Search criteria for the dashboard list. Each criterion that is set narrows the search: the name
 * and the creator's display name match as substrings, the dates compare on the day of creation.
 */
public class DashboardSearchContext {

	/**
	 * The class has getters only. Nothing here sets the fields, so each stays null unless it is
	 * filled from outside this class.
	 */
	private String dashboardName;
	private Date fromDate;
	private Date toDate;
	private String createdBy;

	public String getDashboardName() {
		return dashboardName;
	}
	public Date getFromDate() {
		return fromDate;
	}
	public Date getToDate() {
		return toDate;
	}
	public String getCreatedBy() {
		return createdBy;
	}

}
