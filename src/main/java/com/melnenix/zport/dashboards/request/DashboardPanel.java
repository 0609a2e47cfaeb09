/*
 * Base class for dashboard panels. It carries a panel id, name, view type, error message and
 * connection string. The constants give lowercase string keys for three panel families, each in a
 * table and a chart form. CrossTabPanel builds on this class.
 */
package com.melnenix.zport.dashboards.request;

public class DashboardPanel {
	
	/**
	 * Each family has a table key ending in "table" and a chart key ending in "graph".
	 */
	public static final String BOOKMARK_TABLE_PANEL = "bookmarktable";
	public static final String BOOKMARK_CHART_PANEL = "bookmarkgraph";
	public static final String CROSSTAB_CHART_PANEL = "crosstabgraph";
	public static final String CROSSTAB_TABLE_PANEL = "crosstabtable";
	public static final String ANALYTICS_TABLE_PANEL = "analyticstable";
	public static final String ANALYTICS_CHART_PANEL = "analyticsgraph";

	private String panelId;
	private String panelName;
	private String viewType;
	private String errorMessage;
	private String connectionString;

	public String getPanelId() {
		return panelId;
	}

	public void setPanelId(String panelId) {
		this.panelId = panelId;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
