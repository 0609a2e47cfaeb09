package com.melnenix.viewer.dashboards.common.valueobjects;

/**
 * The analytics options of one PDF panel (level, sort and limit), as saved in its
 * DashboardPdfState and written into the export request.
 */
public class AnalyticChartState {

	/**
	 * All four values are plain strings with no default. None is checked or parsed in this class,
	 * so an option that was never set stays null.
	 */
	private String level;
	private String sortBy;
	private String sortOrder;
	private String limitBy;

	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getSortBy() {
		return sortBy;
	}
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	public String getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getLimitBy() {
		return limitBy;
	}
	public void setLimitBy(String limitBy) {
		this.limitBy = limitBy;
	}

}
