/*
 * JPA entity holding the display preferences of a tabulation: chart type, legend, axis titles,
 * grids, 3D geometry, font, y-scale bounds, view type and an optional link to a cross tab. Field
 * initializers set some defaults; the constructor then sets the rest and overrides some of them.
 * Mapping annotations sit on the getters, so the persistence provider reads and writes state
 * through these accessors. equals and hashCode rest only on the generated int id.
 */
package com.dorsavik.expensemap.model3.impl;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.TabulationPreferences;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * @hibernate.class table="tabulation_preferences"
 */
@Entity
@Table(name = "tabulation_preferences")
public class TabulationPreferencesImpl implements TabulationPreferences {
	private static final long serialVersionUID = -2562774830824821699L;

	/* persistent fields */
	private int id;
	/**
	 * Default chart type. It is stored by ordinal in CHART_TYPE, so reordering ChartType's
	 * constants would change the meaning of rows already saved.
	 */
	private ChartType chartType = ChartType.BAR_3D;
	/**
	 * Stored by constant name, so renaming a LegendPosition constant leaves saved values that no
	 * longer match any constant.
	 */
	private LegendPosition legendPosition = LegendPosition.LEFT;
	private boolean legendVisible = true;
	/**
	 * Never seen after construction: the constructor sets 12, so a new instance reports 12, not 5.
	 */
	private int numOfChars = 5;
	private boolean showDataPoints = false;
	/**
	 * Both y-scale bounds start at 0, and the setters accept any pair without comparing them.
	 */
	private double yScaleMinVal = 0;
	private double yScaleMaxVal = 0;
	/**
	 * The four text fields start null here; the constructor sets them to empty strings, so they
	 * are only null if a setter passes null.
	 */
	private String header;
	private String footer;
	private String xtitle;
	private String ytitle;
	/**
	 * Both grid flags default to false as fields, but the constructor turns them on.
	 */
	private boolean xgrid;
	private boolean ygrid;
	private int rotation;
	private int elevation;
	private int depth;
	private int depthGap;
	private int projection;
	private int fontSize;
	private int fontStyle;
	private String fontName;
	/**
	 * Stored by constant name in VIEW_TYPE, with TABLE as the default.
	 */
	private ReportViewType viewType = ReportViewType.TABLE;
	/**
	 * The cascade set is empty, so saving or deleting these preferences never saves or deletes the
	 * linked cross tab; it must already be persistent. REF_BK_CROSSTAB_ID may stay null.
	 */
	private CrossTab refBkCrosstab;

	public TabulationPreferencesImpl() {
		super();
		header = "";
		footer = "";
		xtitle = "";
		ytitle = "";
		// legendVisible and numOfChars are also set by field initializers; the values set in the
		// constructor win because they run later.
		xgrid = true;
		ygrid = true;
		legendVisible = true;
		// 3D chart geometry defaults: rotation 35, elevation 45, depth 10, gap 5, projection 0.
		rotation = 35;
		elevation = 45;
		depth = 10;
		depthGap = 5;
		projection = 0;
		fontSize = 12;
		fontStyle = 0;
		// Font defaults are "Dialog", size 12, style 0.
		fontName = "Dialog";
		numOfChars = 12;
	}

	/**
	 * getId.
	 * 
	 * @hibernate.id type="integer" name="id" column="TABULATION_PREFERENCE_ID" unsaved-value="0"
	 * @hibernate.generator class="native"
	 * @return Returns the id.
	 */
	@Id
	@GeneratedValue
	@Column(name = "TABULATION_PREFERENCE_ID", unique = true, nullable = false, insertable = true, updatable = true)
	public int getId() {
		// Returns 0 until the provider assigns a generated key on insert.
		return this.id;
	}

	/**
	 * setId.
	 * 
	 * @param id
	 *            The id to set.
	 */
	public void setId(final int id) {
		// Changing the id of an instance held in a hash-based collection changes its hashCode and
		// strands it in the wrong bucket.
		this.id = id;
	}

	/**
	 * @return Returns the chartType.
	 * @hibernate.property column="CHART_TYPE"
	 */
	@Column(name = "CHART_TYPE")
	@Enumerated(EnumType.ORDINAL)
	public ChartType getChartType() {
		return chartType;
	}

	/**
	 * @param chartType
	 *            The chartType to set.
	 */
	public void setChartType(final ChartType chartType) {
		this.chartType = chartType;
	}

	/**
	 * @return Returns the legendPosition.
	 * @hibernate.property column="LEGEND_POSITION"
	 */
	@Column(name = "LEGEND_POSITION")
	@Enumerated(EnumType.STRING)
	public LegendPosition getLegendPosition() {
		return legendPosition;
	}

	/**
	 * @param legendPosition
	 *            The legendPosition to set.
	 */
	public void setLegendPosition(final LegendPosition legendPosition) {
		this.legendPosition = legendPosition;
	}

	/**
	 * @return Returns the legendVisible.
	 * @hibernate.property column="SHOW_LEGEND"
	 */
	@Column(name = "SHOW_LEGEND")
	public boolean isLegendVisible() {
		return legendVisible;
	}

	/**
	 * @param legendVisible
	 *            The legendVisible to set.
	 */
	public void setLegendVisible(final boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	/**
	 * @return Returns the numOfChars.
	 * @hibernate.property column="NUM_OF_CHARS"
	 */
	@Column(name = "NUM_OF_CHARS")
	public int getNumOfChars() {
		return numOfChars;
	}

	/**
	 * @param numOfChars
	 *            The numOfChars to set.
	 */
	public void setNumOfChars(final int numOfChars) {
		this.numOfChars = numOfChars;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is 31 plus the id; for example, id 7 gives 38, and every unsaved instance (id
		// 0) gives 31.
		result = prime * result + getId();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The test is against the interface, so any TabulationPreferences implementation with the
		// same id counts as equal.
		if (!(obj instanceof TabulationPreferences)) {
			return false;
		}
		final TabulationPreferences other = (TabulationPreferences) obj;
		// Only the id is compared. Two unsaved instances, both with id 0, are equal even if every
		// setting differs.
		return getId() == other.getId();
	}

	/**
	 * @hibernate.property name="viewType" column="VIEW_TYPE"
	 */
	@Column(name = "VIEW_TYPE")
	@Enumerated(EnumType.STRING)
	public ReportViewType getViewType() {
		return viewType;
	}

	/**
	 * @param viewType
	 *            The viewType to set.
	 */
	public void setViewType(final ReportViewType viewType) {
		this.viewType = viewType;
	}

	/**
	 * @return Returns the refBkCrosstab.
	 */
	@OneToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CrossTabImpl.class)
	@JoinColumn(name = "REF_BK_CROSSTAB_ID")
	public CrossTab getRefBkCrosstab() {
		// With lazy fetching this may be a proxy that is loaded on first access.
		return this.refBkCrosstab;
	}

	/**
	 * @param refBkCrosstab
	 *            The refBkCrosstab to set.
	 */
	public void setRefBkCrosstab(final CrossTab refBkCrosstab) {
		this.refBkCrosstab = refBkCrosstab;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setYScaleMinValue(final double val) {
		// No range check is made.
		yScaleMinVal = val;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setYScaleMaxValue(final double val) {
		yScaleMaxVal = val;
	}

	/**
	 * {@inheritDoc}
	 */
	@Column(name = "Y_SCALE_MAX_VAL")
	public double getYScaleMaxValue() {
		// Read from and written to Y_SCALE_MAX_VAL through this getter; the setter carries no
		// mapping.
		return yScaleMaxVal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Column(name = "Y_SCALE_MIN_VAL")
	public double getYScaleMinValue() {
		return yScaleMinVal;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="CHART_HEADER" 
	 */
	@Column(name = "CHART_HEADER")
	public String getHeader() {
		// Empty string by default, set in the constructor.
		return header;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="CHART_FOOTER" 
	 */
	@Column(name = "CHART_FOOTER")
	public String getFooter() {
		return footer;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="X_AXIS_TITLE" 
	 */
	@Column(name = "X_AXIS_TITLE")
	public String getXtitle() {
		return xtitle;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="Y_AXIS_TILTLE" 
	 */
	@Column(name = "Y_AXIS_TILTLE")
	public String getYtitle() {
		return ytitle;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="SHOW_X_GRID" 
	 */
	@Column(name = "SHOW_X_GRID")
	public boolean isXgrid() {
		// True by default, set in the constructor.
		return xgrid;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setXgrid(boolean xgrid) {
		this.xgrid = xgrid;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="SHOW_Y_GRID" 
	 */
	@Column(name = "SHOW_Y_GRID")
	public boolean isYgrid() {
		return ygrid;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setYgrid(boolean ygrid) {
		this.ygrid = ygrid;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="ROTATION" 
	 */
	@Column(name = "ROTATION")
	public int getRotation() {
		return rotation;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="ELEVATION" 
	 */
	@Column(name = "ELEVATION")
	public int getElevation() {
		return elevation;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="DEPTH" 
	 */
	@Column(name = "DEPTH")
	public int getDepth() {
		return depth;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="DEPTH_GAP" 
	 */
	@Column(name = "DEPTH_GAP")
	public int getDepthGap() {
		return depthGap;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDepthGap(int depthGap) {
		this.depthGap = depthGap;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="PROJECTION" 
	 */
	@Column(name = "PROJECTION")
	public int getProjection() {
		return projection;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setProjection(int projection) {
		this.projection = projection;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="SHOW_DATA_POINTS" 
	 */
	@Column(name = "SHOW_DATA_POINTS")
	public boolean isShowDataPoints() {
		// False by default, from the field initializer.
		return showDataPoints;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setShowDataPoints(boolean showDataPoints) {
		this.showDataPoints = showDataPoints;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="FONT_SIZE" 
	 */
	@Column(name = "FONT_SIZE")
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFontSize(int fontSize) {
		// Accepts any int, including zero or negative sizes.
		this.fontSize = fontSize;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="FONT_STYLE" 
	 */
	@Column(name = "FONT_STYLE")
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**	
	 * {@inheritDoc}
	 * 
	 * @hibernate.property column="FONT_NAME" 
	 */
	@Column(name = "FONT_NAME")
	public String getFontName() {
		return fontName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFontName(String fontName) {
		// Accepts null, which replaces the "Dialog" default.
		this.fontName = fontName;
	}
}
