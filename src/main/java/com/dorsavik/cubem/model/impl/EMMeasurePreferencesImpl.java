package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A <code>EMMeasurePreferences</code> defines how the
 * <code>MeasureMeta</code> should appear on the UI. The
 * fields contained within this object hold values as
 * <code>boolean</code> to indicate whether or not the
 * <code>MeasureMeta</code> should be visible in different
 * areas of the UI.
 * 
 * <ul type="square">
 * <li><span style="font-weight: bold">totalVisibleMain - </span>
 * <p>indicates if the total of this <code>Measure</code>
 * should be visible along with the value of this measure</p></li>
 * <li><span style="font-weight: bold">visibleAnalytics - </span>
 * <p>indicates if this <code>Measure</code> should be
 * visible in the analytics area</p></li>
 * <li><span style="font-weight: bold">visibleBreadCrumb - </span>
 * <p>indicates if the value of this <code>Measure</code>
 * for a particular fact should be visible in the breadcrumb</p></li>
 * <li><span style="font-weight: bold">visibleMain - </span>
 * <p>indicates if this <code>Measure</code> should be visible
 * in the main area of the cube on the UI</p></li>
 * <li><span style="font-weight: bold">visibleLeft - </span>
 * <p>indicates if this <code>Measure</code> should be visible
 * in the left area of the cube on the UI</p></li>
 * </ul>
 * 
 * @see EMCubePreferences
 * @see MeasureMeta
 *
 */
@Entity
@Table(name = "obj_em_measure_prefs")
@NamedQueries({
	// The positional parameter takes a measure meta id; each cube preferences for that measure can
	// give one row back.
	@NamedQuery(name = "EMMeasurePreferences.selectAll", 
			query = "from EMMeasurePreferencesImpl mp"),
	@NamedQuery(name = "EMMeasurePreferences.byMeasureMetaID", 
			query = "from EMMeasurePreferencesImpl mp where mp.measureMeta.id = ?")
})
public class EMMeasurePreferencesImpl implements EMMeasurePreferences {
	private static final long serialVersionUID = -8596590920084351465L;
	private String id;
	private int displayOrder;
	private boolean visibleBreadCrumb;
	private boolean visibleMain;
	private boolean totalVisibleMain;
	private boolean visibleLeft;
	private boolean visibleAnalytics;
	private boolean defaultForChart;
	private Date lastModified;
	private MeasureMeta measureMeta;
	private EMCubePreferences emCubePreferences;
	private boolean visibleFeedbackMeasures;
	private boolean visibleSnapshot;

	// The key is a generated uuid string up to 50 characters; it stays null until the row is
	// saved, which is why equals and hashCode do not use it.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "EM_MEASURE_PREFS_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	@Column(name = "DEF_CHART", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isDefaultForChart() {
		return defaultForChart;
	}

	public void setDefaultForChart(boolean defaultForChart) {
		this.defaultForChart = defaultForChart;
	}

	@Column(name = "DISP_ORDER", unique = false, nullable = false, insertable = true, updatable = true)
	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	// Nullable, unlike the boolean flags, so rows may carry no timestamp.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_MODIFIED", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	// Lazy and without cascade: saving or deleting these preferences never saves or deletes the
	// measure meta.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = MeasureMetaImpl.class)
	@JoinColumn(name = "MEASURE_META_ID")
	public MeasureMeta getMeasureMeta() {
		return measureMeta;
	}

	public void setMeasureMeta(MeasureMeta measureMeta) {
		this.measureMeta = measureMeta;
	}

	@Column(name = "TOTAL_VISIBLE", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isTotalVisibleMain() {
		return totalVisibleMain;
	}

	public void setTotalVisibleMain(boolean totalVisibleMain) {
		this.totalVisibleMain = totalVisibleMain;
	}

	@Column(name = "VISIBLE_ANALYTICS", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisibleAnalytics() {
		return visibleAnalytics;
	}

	public void setVisibleAnalytics(boolean visibleAnalytics) {
		this.visibleAnalytics = visibleAnalytics;
	}

	@Column(name = "VISIBLE_BREAD_CRUMB", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisibleBreadCrumb() {
		return visibleBreadCrumb;
	}

	public void setVisibleBreadCrumb(boolean visibleBreadCrumb) {
		this.visibleBreadCrumb = visibleBreadCrumb;
	}

	@Column(name = "VISIBLE_LEFT", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisibleLeft() {
		return visibleLeft;
	}

	public void setVisibleLeft(boolean visibleLeft) {
		this.visibleLeft = visibleLeft;
	}

	@Column(name = "VISIBLE_MAIN", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisibleMain() {
		return visibleMain;
	}

	public void setVisibleMain(boolean visibleMain) {
		this.visibleMain = visibleMain;
	}

	// Joins on the cube preferences key column rather than the local primary key by default; lazy,
	// with no cascade.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = EMCubePreferencesImpl.class)
	@JoinColumn(name = "EM_CUBE_PREFERENCES_ID", referencedColumnName = "EM_CUBE_PREFS_ID")
	public EMCubePreferences getEmCubePreferences() {
		return emCubePreferences;
	}

	public void setEmCubePreferences(EMCubePreferences emCubePreferences) {
		this.emCubePreferences = emCubePreferences;
	}

	@Column(name = "VISIBLE_FEEDBACK_MEASURES", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisibleFeedbackMeasures() {
		return visibleFeedbackMeasures;
	}

	public void setVisibleFeedbackMeasures(boolean visibleFeedbackMeasures) {
		this.visibleFeedbackMeasures = visibleFeedbackMeasures;
	}

	@Column(name = "VISIBLE_SNAPSHOT", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isVisibleSnapshot() {
		return visibleSnapshot;
	}

	public void setVisibleSnapshot(boolean visibleSnapshot) {
		this.visibleSnapshot = visibleSnapshot;
	}
	
	// The hash is built only from the ids of the linked measure meta and cube preferences, so two
	// rows for the same pair hash alike whatever their flags or own id. A null link contributes 0;
	// a non-null link with a null id throws here.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = prime * hash + 
			((getMeasureMeta() == null) ? 0 : getMeasureMeta().getId().hashCode());
		hash = prime * hash +
			 ((getEmCubePreferences() == null) ? 0 : getEmCubePreferences().getId().hashCode());
		return hash;
	}

	// Equality is the pair (measure meta id, cube preferences id). If either side lacks either
	// link the result is false, so an object missing a link is equal only to itself through the
	// identity check.
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Accepts any EMMeasurePreferences, not just this class, so a lazy proxy of the interface
		// can compare equal to a loaded instance.
		if (!(obj instanceof EMMeasurePreferences)) return false;
		EMMeasurePreferences other = (EMMeasurePreferences) obj;
		
		if (getMeasureMeta() == null || other.getMeasureMeta() == null
				|| getEmCubePreferences() == null || other.getEmCubePreferences() == null)
			return false;
		else
			return (getMeasureMeta().getId().equals(other.getMeasureMeta().getId())
					&& getEmCubePreferences().getId().equals(other.getEmCubePreferences().getId()));
	}
}
