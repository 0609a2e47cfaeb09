/*
 * Maps one stored summary value to the cube_summary_item table, with lazy many-to-one links to its
 * summary and to a dimension or a measure. The named queries fetch all items or the items of one
 * summary, dimension or measure. The string id is a generated UUID, and hashCode and equals rest
 * on it alone.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;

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

import org.hibernate.annotations.GenericGenerator;

/**
 * One value of a cube summary: the member count of a dimension or the top-of-cube value of a
 * measure. An item links to either a dimension or a measure, the other link stays null.
 */
@Entity
@Table(name = "cube_summary_item")
@NamedQueries({
		// The only query that takes no parameter.
		@NamedQuery(name = "CubeSummaryItem.selectAll", query = "from CubeSummaryItemImpl i "),
		// Each query takes the ID as its only positional parameter.
		@NamedQuery(name = "CubeSummaryItem.byCubeSummaryID", query = "from CubeSummaryItemImpl i where i.cubeSummary.id = ? "),
		@NamedQuery(name = "CubeSummaryItem.byDimensionMetaID", query = "from CubeSummaryItemImpl i where i.dimensionMeta.id = ? "),
		@NamedQuery(name = "CubeSummaryItem.byMeasureMetaID", query = "from CubeSummaryItemImpl i where i.measureMeta.id = ? ") })
public class CubeSummaryItemImpl implements CubeSummaryItem {

	private static final long serialVersionUID = 4581960376625419427L;
	private String id;
	// A primitive, so a new item holds 0.0 until set, and the FVALUE column is never null.
	private double value;
	private CubeSummary cubeSummary;
	private DimensionMeta dimensionMeta;
	private MeasureMeta measureMeta;

	// Hibernate's "uuid" strategy fills the id when the item is saved, so it is null on an object
	// that has never been saved.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "CUBE_SUMMARY_ITEM_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "FVALUE", unique = false, nullable = false, insertable = true, updatable = true)
	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	// Owning side of CubeSummaryImpl.cubeSummaryItems.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeSummaryImpl.class)
	@JoinColumn(name = "SUMMARY_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public CubeSummary getCubeSummary() {
		return this.cubeSummary;
	}

	public void setCubeSummary(CubeSummary cubeSummary) {
		this.cubeSummary = cubeSummary;
	}

	// Lazily loaded, so the dimension is read on first access; a null link is allowed and stored
	// as a null DIM_META_ID.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIM_META_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public DimensionMeta getDimensionMeta() {
		return this.dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	// Also nullable; the item's meaning follows from which of the two links is set.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = MeasureMetaImpl.class)
	@JoinColumn(name = "MEASURE_META_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public MeasureMeta getMeasureMeta() {
		return this.measureMeta;
	}

	public void setMeasureMeta(MeasureMeta measureMeta) {
		this.measureMeta = measureMeta;
	}

	// Hash and equality on the id only, like CubeSummaryImpl: an unsaved item equals only itself.
	@Override
	public final int hashCode() {
		// An unsaved item hashes to 31 * 1 + 0 = 31, so the hash changes once the id is assigned
		// on save.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares with any CubeSummaryItem, not only this class, and reads the other id through
		// its getter, so a lazy proxy of the same row compares equal.
		if (!(obj instanceof CubeSummaryItem)) {
			return false;
		}
		CubeSummaryItem other = (CubeSummaryItem) obj;
		// Both ids must be set: a saved item and an unsaved one are unequal even if their values
		// match.
		if ((this.getId() != null) && (other.getId() != null)) {
			return this.getId().equals(other.getId());
		}
		return false;
	}

}
