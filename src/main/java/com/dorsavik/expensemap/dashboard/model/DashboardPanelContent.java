/*
 * Describes what a panel holds: a bookmark, a dimension, a static report, an analytics report id
 * or a content URL, with a type string and a crosstab flag. It also keeps per-user
 * DashboardPanelPreferences in a Set.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.report.model.StaticReport;

import java.util.Set;

public interface DashboardPanelContent {


	/**
	 * Back link to the panel, while DashboardPanel.getPanelContent points the other way, so the
	 * two form a pair.
	 */
	public abstract DashboardPanel getPanel();

	public abstract void setPanel(DashboardPanel panel);

	public abstract EMBookmark getBookmark();

	public abstract void setBookmark(EMBookmark bookmark);

	public abstract DimensionMeta getDimensionMeta();

	public abstract void setDimensionMeta(DimensionMeta dimensionMeta);

	public abstract StaticReport getReport();

	public abstract void setReport(StaticReport report);

	public abstract boolean isChartCrosstab();

	public abstract void setChartCrosstab(boolean chartCrosstab);

	public abstract String getPanelType();

	public abstract void setPanelType(String panelType);

	public abstract String getId();

	public abstract void setId(String id);

	/**
	 * Each of the two lookups returns one user's preferences: this one also takes the
	 * DashboardPanel, the next takes only the ACUser.
	 */
	public abstract DashboardPanelPreferences getPanelPreferencesByUser(
			DashboardPanel panel, ACUser acUser);
	
	public abstract DashboardPanelPreferences getPanelPreferencesByUser(ACUser acUser);

	/**
	 * Because this is a Set, preference entries have no fixed order, and duplicates collapse under
	 * the Set's own equality rule.
	 */
	public abstract Set<DashboardPanelPreferences> getDashboardPanelPreferences() ;

	public abstract void setDashboardPanelPreferences(
			Set<DashboardPanelPreferences> dashboardPanelPreferences) ;

	public abstract String getAnalyticsReportId() ;

	public abstract void setAnalyticsReportId(String analyticsReportId) ;

	public abstract String getContentUrl();

	public abstract void setContentUrl(String contentUrl);

	
	
}
