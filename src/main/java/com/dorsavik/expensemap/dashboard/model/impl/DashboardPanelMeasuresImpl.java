/*
 * JPA entity that links one dashboard panel preference record to one measure metadata record, one
 * row per link in dashboard_panel_measures. Hibernate assigns a string UUID id when the row is
 * saved. Both links load lazily and cascade nothing, so the referenced records must be persisted
 * on their own.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * DashboardPanelMeasures entity.
 */
@Entity
@Table(name = "dashboard_panel_measures")
public class DashboardPanelMeasuresImpl implements DashboardPanelMeasures {

	// Fields

	private String id;
	private MeasureMeta measureMeta;
	private DashboardPanelPreferences dashboardPanelPreferences;

	
	/**
	 * The mapping annotations sit on getters, so Hibernate reads and writes state through these
	 * accessors rather than the fields.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PANEL_MEASURE_ID")
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * targetEntity is needed because the property type is an interface that Hibernate cannot map
	 * by itself; until first use the value may be a lazy proxy.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY,targetEntity=DashboardPanelPreferencesImpl.class)
	@JoinColumn(name = "DASHBOARD_PANEL_PREF_ID")
	public DashboardPanelPreferences getDashboardPanelPreferences() {
		return this.dashboardPanelPreferences;
	}

	public void setDashboardPanelPreferences(
			DashboardPanelPreferences dashboardPanelPreferences) {
		this.dashboardPanelPreferences = dashboardPanelPreferences;
	}

	/**
	 * The same interface-to-implementation mapping applies here, with MEASURE_META_ID as the
	 * foreign key.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY,targetEntity=MeasureMetaImpl.class)
	@JoinColumn(name = "MEASURE_META_ID")
	public MeasureMeta getMeasureMeta() {
		return this.measureMeta;
	}

	public void setMeasureMeta(MeasureMeta measureMeta) {
		this.measureMeta = measureMeta;
	}

}
