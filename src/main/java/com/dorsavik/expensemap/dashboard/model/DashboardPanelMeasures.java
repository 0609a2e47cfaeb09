/*
 * Links one chosen MeasureMeta, under a string id, to the DashboardPanelPreferences whose measure
 * list contains it.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.dorsavik.cubem.model.MeasureMeta;

public interface DashboardPanelMeasures {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract DashboardPanelPreferences getDashboardPanelPreferences();

	public abstract void setDashboardPanelPreferences(
			DashboardPanelPreferences dashboardPanelPreferences);

	public abstract MeasureMeta getMeasureMeta();

	public abstract void setMeasureMeta(MeasureMeta measureMeta);

}
