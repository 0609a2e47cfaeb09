/*
 * One filter entry within a user's panel preferences. It holds a DimensionMeta, the chosen node in
 * it by name and by int id, and a back link to the owning DashboardPanelPreferences.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.dorsavik.cubem.model.DimensionMeta;

public interface DashboardPanelFilters {


	public abstract String getId();

	public abstract void setId(String id);

	public abstract DashboardPanelPreferences getDashboardPanelPreferences();

	public abstract void setDashboardPanelPreferences(
			DashboardPanelPreferences dashboardPanelPreferences);

	public abstract DimensionMeta getDimensionMeta();

	public abstract void setDimensionMeta(DimensionMeta dimensionMeta);

	/**
	 * JavaBeans takes the property name from the accessor, so it is filetrNodeName as spelled in
	 * both methods. Any mapping by property name must use that spelling.
	 */
	public abstract String getFiletrNodeName();

	public abstract void setFiletrNodeName(String filterNodeName);

	public abstract int getFilterNodeId();

	public abstract void setFilterNodeId(int filterNodeId);

}
