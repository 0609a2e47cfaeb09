/*
 * Ties one MeasureMeta to a DefaultPreferences, the same shape DashboardPanelMeasures has for
 * DashboardPanelPreferences. It is also the element type of
 * DefaultPreferences.getDefaultPanelMeasures.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.dorsavik.cubem.model.MeasureMeta;

public interface DefaultMeasurePreferences {


	public abstract String getId();

	public abstract void setId(String id);

	public abstract DefaultPreferences getDefaultPreferences();

	public abstract void setDefaultPreferences(
			DefaultPreferences defaultPreferences);

	public abstract MeasureMeta getMeasureMeta();

	public abstract void setMeasureMeta(MeasureMeta measureMeta);

}
