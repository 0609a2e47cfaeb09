/*
 * View-state snapshot for one DashboardPdfContent, with a single link each way. Expanded nodes,
 * collapsed nodes and traversal info are each one String. Analytics level, sort key, sort order
 * and limit are also strings. It adds an int panel page index and a list of DashboardPdfFilters.
 */
package com.dorsavik.expensemap.dashboard.model;

import java.io.Serializable;
import java.util.List;

public interface DashboardPdfState extends Serializable{


	public abstract String getDashboardPdfStateId();


	public abstract void setDashboardPdfStateId(String dashboardPdfStateId);


	/**
	 * Each node list is a single String, not a collection, so how several nodes are packed into it
	 * is decided where it is built and read.
	 */
	public abstract String getExpandedList();


	public abstract void setExpandedList(String expandedList);


	public abstract String getCollapsedList();


	public abstract void setCollapsedList(String collapsedList);


	public abstract String getNodeTraversalInfo();


	public abstract void setNodeTraversalInfo(String nodeTraversalInfo);


	public abstract DashboardPdfContent getDashboardPdfContent();


	public abstract void setDashboardPdfContent(
			DashboardPdfContent dashboardPdfContent);


	/**
	 * An int, matching the type of DashboardPanelPreferences.getPageIndex.
	 */
	public abstract int getPanelPageIndex();


	public abstract void setPanelPageIndex(int panelPageIndex);


	public abstract List<DashboardPdfFilters> getDashboardPdfFilters();


	public abstract void setDashboardPdfFilters(
			List<DashboardPdfFilters> dashboardPdfFilters);


	/**
	 * All four analytics settings are strings, so even the limit is not a number here.
	 */
	public abstract String getAnalyticsLevel();


	public abstract void setAnalyticsLevel(String analyticsLevel);


	public abstract String getAnalyticsSortby();


	public abstract void setAnalyticsSortby(String analyticsSortby);


	public abstract String getAnalyticsSortOrder();


	public abstract void setAnalyticsSortOrder(String analyticsSortOrder);


	public abstract String getAnalyticsLimitBy();


	public abstract void setAnalyticsLimitBy(String analyticsLimitBy);


}
