/*
 * JPA entity for one row of default_measure_preferences, pairing a default preferences record with
 * one measure it uses by default. The mapping is on the getters, so Hibernate reads and writes
 * through them. The id is a UUID string generated on insert. Both associations are lazy
 * many-to-one links with no cascade, so saving or deleting this row leaves the preferences and the
 * measure untouched.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.dashboard.model.DefaultMeasurePreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;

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
 * DefaultMeasurePreferences entity: one default measure of a user's default charting
 * preferences.
 */
@Entity
@Table(name = "default_measure_preferences")
public class DefaultMeasurePreferencesImpl implements DefaultMeasurePreferences {

	// Fields

	private String id;
	private DefaultPreferences defaultPreferences;
	private MeasureMeta measureMeta;

	/**
	 * This stays null until Hibernate's uuid generator assigns it on first save.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DEF_MEASURE_PREF_ID")
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The foreign key is DEF_PREF_ID. The getter may return a lazy proxy that needs an open
	 * session to read.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DefaultPreferencesImpl.class)
	@JoinColumn(name = "DEF_PREF_ID")
	public DefaultPreferences getDefaultPreferences() {
		return this.defaultPreferences;
	}

	public void setDefaultPreferences(DefaultPreferences defaultPreferences) {
		this.defaultPreferences = defaultPreferences;
	}

	// May be null when the cube has no plain measure; deleting the measure meta deletes this row.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = MeasureMetaImpl.class)
	@JoinColumn(name = "MEASURE_META_ID")
	public MeasureMeta getMeasureMeta() {
		return this.measureMeta;
	}

	public void setMeasureMeta(MeasureMeta measureMeta) {
		this.measureMeta = measureMeta;
	}

}
