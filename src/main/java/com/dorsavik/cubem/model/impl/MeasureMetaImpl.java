/*
 * Maps one cube measure definition to the measure_meta table as a JPA/Hibernate entity; the
 * mapping annotations sit on the getters, so the provider reads and writes state through these
 * accessors. It holds display formatting, an optional formula, rollup and masking settings, and
 * links to its fact, a masking dimension and several dependent collections. It extends the
 * secured-object base: setName copies the name onto the inherited securityObject, and
 * getSecurityClassName reports the MeasureMeta interface name. Transient predicates classify the
 * measure from stored fields alone. Identity, for both equals and hashCode, is the generated UUID
 * string id.
 */
package com.dorsavik.cubem.model.impl;

import com.melnenix.service.cube.data.RollupLevel;
import com.melnenix.service.cube.data.RollupType;
import com.dorsavik.acl.model.impl.AbstractSecuredObjectImpl;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMFeedbackMeasure;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DefaultMeasurePreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelMeasuresImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultMeasurePreferencesImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * The persistent class for the MEASURE_META database table.
 * 
 */
@Entity
@Table(name = "measure_meta")
@NamedQueries({
		// Queries use positional "?" parameters bound by index; byACObjectID matches on the id of
		// the securityObject inherited from the base class.
		@NamedQuery(name = "MeasureMeta.selectAll", query = "from MeasureMetaImpl m"),
		@NamedQuery(name = "MeasureMeta.byFactMetaID", query = "from MeasureMetaImpl m where m.factMeta.id = ?"),
		@NamedQuery(name = "MeasureMeta.byACObjectID", query = "from MeasureMetaImpl m where m.securityObject.id = ?") })
public class MeasureMetaImpl extends AbstractSecuredObjectImpl implements MeasureMeta {
	private static final long serialVersionUID = -1600487642091127763L;
	// Generated UUID string; it stays null until the entity is persisted, which affects equals and
	// hashCode below.
	private String id;
	private String format;
	// Stored in column NAME, while the name field below is stored in FNAME.
	private String fieldName;
	private String displayName;
	private String name;
	// Primitive mapped to a NOT NULL column, so a new instance is saved with 0 unless set.
	private int order;
	// A blank or null formula makes this a cube measure; any non-blank text makes it a calculated
	// measure.
	private String formula;
	private String type;
	// Starts at the DEFAULT rollup type's text so the NOT NULL ROLLUP_TYPE column and
	// isHybridMeasure both have a value on new instances.
	private String rollupType = RollupType.DEFAULT.toString();
	private String dataClass;
	private String description;
	private String currencySymbol;
	private int significantDigits;
	private String currencySymbolPosition;
	// Zero means the measure is not percentage-based; see isPercentBasedCalculatedMeasure.
	private int percentageOfMeasure;
	private boolean calInCalMeasure;
	// Collections start empty so their getters return non-null on a new instance; LinkedHashSet
	// keeps insertion order.
	private Set<EMMeasurePreferences> eMMeasurePreferences = new LinkedHashSet<EMMeasurePreferences>(0);
	private Set<DimensionMeta> dimensionMetas = new LinkedHashSet<DimensionMeta>(0);
	private FactMeta factMeta;
	private DimensionMeta dimensionMeta;
	// Not mapped to any column, so its value is lost whenever the entity is reloaded.
	private String maskingMeasureDimension;
	private List<EMChartState> emChartStates = new ArrayList<EMChartState>(0);
	private List<CubeSummaryItem> cubeSummaryItems = new ArrayList<CubeSummaryItem>(0);
	private List<DashboardPanelMeasures> dashboardPanelMeasures = new ArrayList<DashboardPanelMeasures>(0);
	private List<EMFeedbackMeasure> emFeedbackMeasures = new ArrayList<EMFeedbackMeasure>(0);
	private List<DefaultMeasurePreferences> defaultMeasurePreferences = new ArrayList<DefaultMeasurePreferences>(0);
	private boolean exportEnable;
	// Defaults to the NONE rollup level's number, which suits the NOT NULL MASK_ROLLUP_LEVEL
	// column.
	private int maskRollupLevel = RollupLevel.NONE.getRollupLevel();

	/**
	 * @return the id
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "MEASURE_META_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	/**
	 * @param val
	 *            the id to set
	 */
	public void setId(String val) {
		this.id = val;
	}

	/**
	 * @return the format
	 */
	@Column(name = "MEASURE_FORMAT", unique = false, nullable = true, insertable = true, updatable = true)
	public String getFormat() {
		return format;
	}

	/**
	 * @param val
	 *            the format to set
	 */
	public void setFormat(String val) {
		this.format = val;
	}

	/**
	 * @return the fieldName
	 */
	@Column(name = "NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param val
	 *            the fieldName to set
	 */
	public void setFieldName(String val) {
		this.fieldName = val;
	}

	/**
	 * @return the displayName
	 */
	@Column(name = "DISPLAY_NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param val
	 *            the displayName to set
	 */
	public void setDisplayName(String val) {
		this.displayName = val;
	}

	/**
	 * @return the name
	 */
	@Column(name = "FNAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getName() {
		return name;
	}

	/**
	 * @param val
	 *            the name to set
	 */
	public void setName(String val) {
		this.name = val;
		// Requires the inherited securityObject to be non-null, or this throws
		// NullPointerException; under property access this holds when the provider loads a row
		// too, not only for application calls.
		securityObject.setName(this.name);
	}

	/**
	 * @return the order
	 */
	@Column(name = "DISPLAY_ORDER", unique = false, nullable = false, insertable = true, updatable = true)
	public int getOrder() {
		return order;
	}

	/**
	 * @param val
	 *            the order to set
	 */
	public void setOrder(int val) {
		this.order = val;
	}

	/**
	 * @return the formula
	 */
	@Column(name = "CALC_FORMULA", unique = false, nullable = true, insertable = true, updatable = true)
	public String getFormula() {
		return formula;
	}

	/**
	 * @param val
	 *            the formula to set
	 */
	public void setFormula(String val) {
		this.formula = val;
	}

	/**
	 * @return the type
	 */
	@Column(name = "TYPE", unique = false, nullable = true, insertable = true, updatable = true, length = 10)
	public String getType() {
		return type;
	}

	/**
	 * @param val
	 *            the type to set
	 */
	public void setType(String val) {
		this.type = val;
	}

	/**
	 * @return the rollupType
	 */
	@Column(name = "ROLLUP_TYPE", unique = false, nullable = false, insertable = true, updatable = true, length = 10)
	public String getRollupType() {
		return rollupType;
	}

	/**
	 * @param val
	 *            the rollupType to set
	 */
	public void setRollupType(String val) {
		// Passing null breaks isHybridMeasure, which calls equalsIgnoreCase on this value, and
		// violates the NOT NULL column.
		this.rollupType = val;
	}

	/**
	 * @return the dataClass
	 */
	@Column(name = "FCLASS", unique = false, nullable = true, insertable = true, updatable = true, length = 15)
	public String getDataClass() {
		return dataClass;
	}

	/**
	 * @param val
	 *            the dataClass to set
	 */
	public void setDataClass(String val) {
		this.dataClass = val;
	}

	/**
	 * @return the description
	 */
	@Column(name = "DESCRIPTION", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDescription() {
		return description;
	}

	/**
	 * @param val
	 *            the description to set
	 */
	public void setDescription(String val) {
		this.description = val;
	}

	/**
	 * @return the currencySymbol
	 */
	@Column(name = "CURRENCY_SYMBOL", unique = false, nullable = true, insertable = true, updatable = true)
	public String getCurrencySymbol() {
		return currencySymbol;
	}

	/**
	 * @param val
	 *            the currencySymbol to set
	 */
	public void setCurrencySymbol(String val) {
		this.currencySymbol = val;
	}

	/**
	 * @return the significantDigits
	 */
	@Column(name = "SIGNIFICANT_DIGITS", unique = false, nullable = false, insertable = true, updatable = true)
	public int getSignificantDigits() {
		return significantDigits;
	}

	/**
	 * @param val
	 *            the significantDigits to set
	 */
	public void setSignificantDigits(int val) {
		this.significantDigits = val;
	}

	/**
	 * @return the percentageOfMeasure
	 */
	@Column(name = "PERCENTAGE_OF_MEASURE", unique = false, nullable = false, insertable = true, updatable = true)
	public int getPercentageOfMeasure() {
		return percentageOfMeasure;
	}

	/**
	 * @param val
	 *            the percentageOfMeasure to set
	 */
	public void setPercentageOfMeasure(int val) {
		this.percentageOfMeasure = val;
	}

	/**
	 * @return the currencySymbolPosition
	 */
	@Column(name = "CURRENCY_SYMBOL_POSITION", unique = false, nullable = true, insertable = true, updatable = true, length = 7)
	public String getCurrencySymbolPosition() {
		return currencySymbolPosition;
	}

	/**
	 * @param val
	 *            the currencySymbolPosition to set
	 */
	public void setCurrencySymbolPosition(String val) {
		this.currencySymbolPosition = val;
	}

	@Column(name = "CALC_IN_CAL", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isCalInCalMeasure() {
		return calInCalMeasure;
	}

	public void setCalInCalMeasure(boolean calcInCalc) {
		this.calInCalMeasure = calcInCalc;
	}

	// bi-directional one-to-many association to EMMeasurePreferences

	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "measureMeta", targetEntity = EMMeasurePreferencesImpl.class)
	public Set<EMMeasurePreferences> getEMMeasurePreferences() {
		// Inverse side owned by measureMeta on the preference entity; deleting this measure also
		// deletes its preferences through CascadeType.REMOVE.
		return this.eMMeasurePreferences;
	}

	private void setEMMeasurePreferences(Set<EMMeasurePreferences> measurePreferences) {
		// Private, so callers change the returned set in place, while the provider can still
		// replace it.
		this.eMMeasurePreferences = measurePreferences;
	}

	@ManyToMany(mappedBy = "measureMetas", cascade = {}, targetEntity = DimensionMetaImpl.class)
	public Set<DimensionMeta> getDimensionMetas() {
		// Inverse side of the many-to-many (owned by measureMetas on DimensionMetaImpl), so adding
		// or removing here is not written to the join table unless the owning side changes too.
		return this.dimensionMetas;
	}

	public void setDimensionMetas(Set<DimensionMeta> dimensionMetas) {
		// Null becomes a fresh empty set so callers of getDimensionMetas never receive null from
		// this path.
		if (dimensionMetas == null) {
			this.dimensionMetas = new LinkedHashSet<DimensionMeta>();
		} else {
			this.dimensionMetas = dimensionMetas;
		}
	}

	// many-to-one association to FactMeta
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = FactMetaImpl.class)
	@JoinColumn(name = "FACT_META_ID")
	public FactMeta getFactMeta() {
		return this.factMeta;
	}

	public void setFactMeta(FactMeta val) {
		// Owning side, stored in FACT_META_ID; this is the value the byFactMetaID query filters
		// on.
		this.factMeta = val;
	}

	// one-to-one association to DimensionMeta
	@OneToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_META_ID")
	public DimensionMeta getDimensionMeta() {
		return this.dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		// Setting a dimension with a non-blank id is what makes isEnableMaskMeasure return true.
		this.dimensionMeta = dimensionMeta;
	}

	@ManyToMany(cascade = {}, mappedBy = "measures", targetEntity = EMChartStateImpl.class)
	public List<EMChartState> getEmChartStates() {
		// Inverse side with no cascade, so deleting this measure leaves the chart states
		// themselves in place.
		return emChartStates;
	}

	public void setEmChartStates(List<EMChartState> emChartStates) {
		this.emChartStates = emChartStates;
	}

	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "measureMeta", targetEntity = CubeSummaryItemImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN, })
	public List<CubeSummaryItem> getCubeSummaryItems() {
		// DELETE_ORPHAN deletes an item once it is removed from this list, and REMOVE deletes all
		// of them with the measure.
		return cubeSummaryItems;
	}

	public void setCubeSummaryItems(List<CubeSummaryItem> cubeSummaryItems) {
		// With orphan deletion, Hibernate expects the collection instance it loaded to stay
		// referenced, so editing the returned list is safer than swapping in a new one.
		this.cubeSummaryItems = cubeSummaryItems;
	}

	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "measureMeta", targetEntity = DashboardPanelMeasuresImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN, })
	public List<DashboardPanelMeasures> getDashboardPanelMeasures() {
		return dashboardPanelMeasures;
	}

	public void setDashboardPanelMeasures(List<DashboardPanelMeasures> dashboardPanelMeasures) {
		this.dashboardPanelMeasures = dashboardPanelMeasures;
	}

	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "measureMeta", targetEntity = EMFeedbackMeasureImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN, })
	public List<EMFeedbackMeasure> getEMFeedbackMeasures() {
		return emFeedbackMeasures;
	}

	public void setEMFeedbackMeasures(List<EMFeedbackMeasure> emFeedbackMeasures) {
		this.emFeedbackMeasures = emFeedbackMeasures;
	}

	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "measureMeta", targetEntity = DefaultMeasurePreferencesImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN, })
	public List<DefaultMeasurePreferences> getDefaultMeasurePreferences() {
		return defaultMeasurePreferences;
	}

	public void setDefaultMeasurePreferences(List<DefaultMeasurePreferences> defaultMeasurePreferences) {
		this.defaultMeasurePreferences = defaultMeasurePreferences;
	}

	@Transient
	public boolean isCalculatedMeasure() {
		// Uses isNotBlank, so a formula of only spaces counts as absent: "  " gives false, "a+b"
		// gives true.
		return StringUtils.isNotBlank(this.formula);
	}

	@Transient
	public boolean isHybridMeasure() {
		// Compares against the enum constant's name, ignoring case, so "hybrid" and "HYBRID" both
		// return true.
		return this.rollupType.equalsIgnoreCase(RollupType.HYBRID.name());
	}

	@Transient
	public boolean isEnableMaskMeasure() {
		DimensionMeta dimension = getDimensionMeta();
		// Both checks are needed: no dimension, or a dimension whose id is null, empty or blank,
		// gives false.
		if (dimension != null && StringUtils.isNotBlank(dimension.getId()))
			return true;
		return false;
	}

	@Transient
	public boolean isCubeMeasure() {
		// Exact complement of isCalculatedMeasure for every formula value, including null.
		return StringUtils.isBlank(this.formula);
	}

	@Transient
	public boolean isPercentBasedCalculatedMeasure() {
		// Example: formula "a/b" with percentageOfMeasure 0 gives false; with 25 gives true; a
		// blank formula gives false whatever the percentage.
		return isCalculatedMeasure() && 0 != this.percentageOfMeasure;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends only on the id: a null id hashes to 31, so the hash changes once an id is
		// generated at save.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instead of (getClass() != obj.getClass()), we will support sub classes
		if (!(obj instanceof MeasureMeta))
			return false;

		// The instanceof check accepts any MeasureMeta implementation, so equality is decided
		// purely by id.
		MeasureMeta other = (MeasureMeta) obj;

		if ((getId() != null) && (other.getId() != null)) {
			return getId().equals(other.getId());
		} else {
			// If either id is null the objects are unequal, so two unsaved measures match only
			// when they are the same reference.
			return false;
		}
	}

	@Transient
	public String getSecurityClassName() {
		// Returns the interface name rather than the runtime class, so every subclass reports the
		// same security class.
		return (MeasureMeta.class.getName());
	}

	/**
	 * @return the exportEnable
	 */
	@Column(name = "IS_EXPORT_ENABLE", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isExportEnable() {
		return exportEnable;
	}

	/**
	 * @param exportEnable
	 *            the exportEnable to set
	 */
	public void setExportEnable(boolean exportEnable) {
		this.exportEnable = exportEnable;
	}

	/**
	 * @return the maskRollupLevel
	 */
	@Column(name = "MASK_ROLLUP_LEVEL", unique = false, nullable = false, insertable = true, updatable = true)
	public int getMaskRollupLevel() {
		return maskRollupLevel;
	}

	/**
	 * @param rollupLevel
	 *            the maskRollupLevel to set
	 */
	public void setMaskRollupLevel(int rollupLevel) {
		this.maskRollupLevel = rollupLevel;
	}

	@Transient
	public String getMaskingMeasureDimension() {
		return maskingMeasureDimension;
	}

	@Transient
	public void setMaskingMeasureDimension(String maskingMeasureDimension) {
		this.maskingMeasureDimension = maskingMeasureDimension;
	}

	@Override
	public String toString() {
		// Reads only plain fields, so printing never touches the lazy associations.
		return "[MeasureMeta] id:" + id + ", name:" + name + ", displayName:" + displayName + ", formula:" + formula + ", format:" + format + ", type:" + type;
	}
}
