package com.melnenix.zport.dashboards.analytics.render;

/**
 * What an analytics trend chart shows: the level, and the sort and limit of its rows (SQL
 * fragments).
 */
public class AnalyticChartState {

	/**
	 * Each value is stored as given; nothing is checked or defaulted here, so unset fields read
	 * back as null.
	 */
	private String level;
	private String limitBy;
	private String sortBy;
	private String sortOrder;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLimitBy() {
		return limitBy;
	}

	public void setLimitBy(String limitBy) {
		this.limitBy = limitBy;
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
}
