/*
 * A panel slot sits between its owning Dashboard and one DashboardPanelContent, with its own
 * string id and display name; getDashboard is the way back up from a panel to its dashboard.
 */
package com.dorsavik.expensemap.dashboard.model;

public interface DashboardPanel {


	public abstract String getDashboardPanelId();

	public abstract void setDashboardPanelId(String dashboardPanelId);

	public abstract Dashboard getDashboard();

	public abstract void setDashboard(Dashboard dashboard);

	public abstract String getPanelName();

	public abstract void setPanelName(String panelName);

	public abstract DashboardPanelContent getPanelContent();

	public abstract void setPanelContent(DashboardPanelContent panelContent);

}
