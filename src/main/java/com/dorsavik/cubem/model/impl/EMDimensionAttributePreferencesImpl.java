/*
 * Persists one dimension attribute chosen for a dimension preference view, in
 * dim_prefs_view_attributes. Each row links a dimension preference to a column and holds its
 * display position. The mapping uses property access through the annotated getters, so the
 * provider goes through the setters when loading.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionAttributePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dim_prefs_view_attributes")
public class EMDimensionAttributePreferencesImpl implements
		EMDimensionAttributePreferences {

	private static final long serialVersionUID = -4107398803851061193L;

	/**
	 * Generated long key, 0 until the row is inserted.
	 */
	private long id;
	private EMDimensionPreferences emDimensionPreferences;
	private ColumnMeta columnMeta;
	private int displayOrder;

	@Id
	@Column(name = "EM_DIM_PREFS_VIEW_ATTR_ID")
	@GeneratedValue
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The foreign key is named to match the parent's EM_DIM_PREFS_ID column, joined explicitly
	 * through referencedColumnName.
	 */
	@ManyToOne(targetEntity = EMDimensionPreferencesImpl.class)
	@JoinColumn(name = "EM_DIM_PREFS_ID", referencedColumnName="EM_DIM_PREFS_ID")
	public EMDimensionPreferences getEmDimensionPreferences() {
		return emDimensionPreferences;
	}

	public void setEmDimensionPreferences(
			EMDimensionPreferences emDimensionPreferences) {
		this.emDimensionPreferences = emDimensionPreferences;
	}

	/**
	 * Points at the column definition by its COLUMN_META_ID; several attribute rows may share one
	 * column.
	 */
	@ManyToOne(targetEntity = ColumnMetaImpl.class)
	@JoinColumn(name = "COLUMN_META_ID", referencedColumnName = "COLUMN_META_ID")
	public ColumnMeta getColumnMeta() {
		return columnMeta;
	}

	public void setColumnMeta(ColumnMeta columnMeta) {
		this.columnMeta = columnMeta;
	}

	/**
	 * The display order is stored as set by the caller; this class does not renumber or check for
	 * duplicates.
	 */
	@Column(name = "DISPLAY_ORDER")
	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
