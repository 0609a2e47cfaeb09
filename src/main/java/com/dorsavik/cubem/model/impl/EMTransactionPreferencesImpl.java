/*
 * Maps one row of obj_em_cube_prefs_trans_cols, which ties a column's metadata to a set of cube
 * preferences and to a master record, with a display order. Three many-to-one links hold the
 * column, the cube preferences and the master, and the numeric id comes from the generator.
 * Equality and hashing rest on the column and cube-preferences pair, not on the id, so two rows
 * with the same pair match even before either is saved.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMTransactionPreferences;
import com.dorsavik.cubem.model.EMTransactionPreferencesMaster;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "obj_em_cube_prefs_trans_cols")
public class EMTransactionPreferencesImpl implements EMTransactionPreferences {
	private static final long serialVersionUID = -2276283321940293028L;
	private long id;
	private EMCubePreferences emCubePreferences;
	private EMTransactionPreferencesMaster emTransactionPreferencesMaster;
	private ColumnMeta columnMeta;
	private int displayOrder;
	
	/**
	 * The id is a primitive long, so a new instance holds 0 until the generated value is assigned
	 * on save.
	 */
	@Id
	@GeneratedValue
	@Column(name = "EM_CUBE_PREFS_TRANS_COL_ID")
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	@ManyToOne(targetEntity = EMCubePreferencesImpl.class)
	@JoinColumn(name = "EM_CUBE_PREFS_ID")
	public EMCubePreferences getEmCubePreferences() {
		return emCubePreferences;
	}
	
	public void setEmCubePreferences(EMCubePreferences emCubePreferences) {
		this.emCubePreferences = emCubePreferences;
	}

	// Owning side of EMTransactionPreferencesMasterImpl.transactionPreferences.
	@ManyToOne(targetEntity = EMTransactionPreferencesMasterImpl.class)
	@JoinColumn(name = "EM_TRANS_PREFS_ID")
	public EMTransactionPreferencesMaster getEmTransactionPreferencesMaster() {
		return emTransactionPreferencesMaster;
	}

	public void setEmTransactionPreferencesMaster(EMTransactionPreferencesMaster emTransactionPreferencesMaster) {
		this.emTransactionPreferencesMaster = emTransactionPreferencesMaster;
	}

	@ManyToOne(targetEntity = ColumnMetaImpl.class)
	@JoinColumn(name = "COLUMN_META_ID")
	public ColumnMeta getColumnMeta() {
		return columnMeta;
	}

	public void setColumnMeta(ColumnMeta columnMeta) {
		this.columnMeta = columnMeta;
	}

	@Column(name = "DISPLAY_ORDER")
	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	/**
	 * Combines the hash codes of the column's id and the cube preferences' id with the prime 31,
	 * and a null link adds 0. For example, id hashes 5 and 7 give 31 * (31 + 5) + 7 = 1123, and
	 * two null links give 961.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getColumnMeta() == null) ? 0 : getColumnMeta().getId().hashCode());
		result = prime * result + ((getEmCubePreferences() == null) ? 0 : getEmCubePreferences().getId().hashCode());
		return result;
	}

	/**
	 * Any instance of the interface can match, not only this class. If either side lacks a column
	 * or cube preferences the result is false, so such an instance equals only itself.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof EMTransactionPreferences)) return false;
		EMTransactionPreferences other = (EMTransactionPreferences) obj;
		if (getColumnMeta() == null 
				|| other.getColumnMeta() == null
				|| getEmCubePreferences() == null
				|| other.getEmCubePreferences() == null)
			return false;
		else
			return getColumnMeta().equals(other.getColumnMeta()) 
					&& getEmCubePreferences().equals(other.getEmCubePreferences());
	}
}
