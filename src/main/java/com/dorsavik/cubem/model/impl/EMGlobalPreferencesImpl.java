package com.dorsavik.cubem.model.impl;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.CrosstabChartSize;
import com.dorsavik.cubem.model.EMGlobalPreferences;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * EMGlobalPreferences class represents global preferences associated with a
 * user.
 * 
 */

@Entity
@Table(name = "obj_em_global_prefs")
@NamedQueries(value = {
		@NamedQuery(name = "EMGlobalPreferences.selectAll", query = "from EMGlobalPreferencesImpl gp"),
		@NamedQuery(name = "EMGlobalPreferences.byACUserID", query = "from EMGlobalPreferencesImpl gp where gp.acUser.id = ?") })
public class EMGlobalPreferencesImpl implements EMGlobalPreferences {

	private static final long serialVersionUID = 6279871739254575573L;

	private String id;

	private ChartType graphType;

	private ReportViewType displayType;

	private CrosstabChartSize chartSize;

	private String bigViewLocation;

	private int bigViewScreenPortion;

	private String locale;

	private Date lastModified;

	private ACUser acUser;

	/**
	 * @return Returns the id
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "EM_GLOBAL_PREFS_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the graph type, stored using the ChartType ordinal as identifier
	 */
	@Column(name = "CHART_TYPE")
	@Enumerated(EnumType.ORDINAL)
	public ChartType getGraphType() {
		return graphType;
	}

	/**
	 * Sets the graph type.
	 * 
	 * @param graphType
	 *            the graph type to set
	 */
	public void setGraphType(ChartType graphType) {
		this.graphType = graphType;
	}

	// Stored by constant name, so renaming a ReportViewType constant leaves older rows unreadable.
	@Column(name = "FDISPLAY_TYPE")
	@Enumerated(EnumType.STRING)
	public ReportViewType getDisplayType() {
		return displayType;
	}

	public void setDisplayType(ReportViewType displayType) {
		this.displayType = displayType;
	}

	/**
	 * @return the default size for all charts in crosstab
	 */
	@Column(name = "CHART_SIZE", unique = false, nullable = true, insertable = true, updatable = true, length = 100)
	@Enumerated(EnumType.STRING)
	public CrosstabChartSize getDefaultChartSize() {
		return chartSize;
	}

	/**
	 * @param chartSize
	 *            the default size to set for all charts in crosstab
	 */
	public void setDefaultChartSize(CrosstabChartSize chartSize) {
		this.chartSize = chartSize;
	}

	/**
	 * 
	 * @return A string indicating where the big view should show.
	 */
	@Column(name = "LARGE_LOCATION", unique = false, nullable = true, insertable = true, updatable = true, length = 10)
	public String getBigViewLocation() {
		return bigViewLocation;
	}

	/**
	 * 
	 * @param location
	 *            A string indicating where the big view should show.
	 */
	public void setBigViewLocation(String location) {
		this.bigViewLocation = location;
	}

	/**
	 * 
	 * @return The portion of the screen used by the big view.
	 */
	@Column(name = "LARGE_SCREEN_SECTION", unique = false, nullable = false, insertable = true, updatable = true)
	public int getBigViewScreenPortion() {
		return bigViewScreenPortion;
	}

	/**
	 * 
	 * @param size
	 *            The portion of the screen used by the big view.
	 */
	public void setBigViewScreenPortion(int size) {
		this.bigViewScreenPortion = size;
	}

	/**
	 * 
	 * @return User defined locale.
	 */
	@Column(name = "FLOCAL", unique = false, nullable = true, insertable = true, updatable = true, length = 100)
	public String getLocale() {
		return locale;
	}

	/**
	 * 
	 * @param locale
	 *            User defined locale.
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * @return the last modified related to the preference
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_MODIFIED", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified
	 *            the last modified related to the preference
	 */
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	// The user link is set on insert only; later changes to acUser are not written, because the
	// join column is not updatable.
	@OneToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "ACUSERID", unique = false, nullable = true, insertable = true, updatable = false)
	public ACUser getAcUser() {
		return this.acUser;
	}

	public void setAcUser(ACUser aUser) {
		this.acUser = aUser;
	}

	// Restores the default preferences: big view on the right using 60 of the screen portion,
	// locale en_US, 1024x768 chart size, table view and 3D bar graph.
	public void reset() {
		this.setBigViewLocation("Right");
		// The column is not nullable and the field is a primitive int, so an instance that never
		// gets reset stores 0 here.
		this.setBigViewScreenPortion(60);
		this.setLocale("en_US");
		this.setDefaultChartSize(CrosstabChartSize._1024x768);
		this.setDisplayType(ReportViewType.TABLE);
		this.setGraphType(ChartType.BAR_3D);
	}
}
