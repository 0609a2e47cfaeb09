package com.melnenix.viewer.dashboards.common.valueobjects;

import com.dorsavik.expensemap.dashboard.model.DashboardPanel;

import java.util.List;

/**
 * One dashboard of an export request: its id, name and the panels to export, in the dashboard's
 * panel order.
 */
public class DashboardVO {

	private String id;
	private String name;
	/**
	 * The setter stores the caller's list and the getter returns that same list, so a change made
	 * through either reference shows in this object.
	 */
	private List<DashboardPanel> dashboardPanels;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<DashboardPanel> getDashboardPanels() {
		return dashboardPanels;
	}
	public void setDashboardPanels(List<DashboardPanel> dashboardPanels) {
		this.dashboardPanels = dashboardPanels;
	}

}
