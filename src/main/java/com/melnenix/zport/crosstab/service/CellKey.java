/*
 * Identifies a crosstab cell by pairing a column node key with a row node key. Equality, hashing
 * and ordering all rest on the row key, with the column key optional (null) and used only when
 * present.
 */
package com.melnenix.zport.crosstab.service;

import java.io.Serializable;

/**
 * Key for uniquely identifying each cell in the cell holder
 */
public class CellKey implements Serializable , Comparable<CellKey>{
	private TreeNodeKey columnKey = null;
	private TreeNodeKey rowKey = null;

	public CellKey(TreeNodeKey columnKey, TreeNodeKey rowKey) {
		this.columnKey = columnKey;
		this.rowKey = rowKey;
	}

	public TreeNodeKey getColumnKey() {
		return columnKey;
	}

	public TreeNodeKey getRowKey() {
		return rowKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CellKey)) {
			return false;
		}
		CellKey cellKey = (CellKey) obj;
		// A null column here matches only a null column on this key; row keys are dereferenced
		// unchecked, so they must be non-null.
		if (cellKey.getColumnKey() == null) {
			return getColumnKey() == null && cellKey.getRowKey().equals(getRowKey());
		}
		return (cellKey.getRowKey().equals(getRowKey()) && cellKey
				.getColumnKey().equals(getColumnKey()));
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 0;
		result = PRIME * result + getRowKey().hashCode();		
		if (getColumnKey() != null) {
			result = PRIME * result + getColumnKey().hashCode();
		}
		return result;
	}

	@Override
	public int compareTo( CellKey cellKey ) {
		final int EQUAL = 0;

		if (cellKey.equals(this)) {
			return EQUAL;
		}

		// The argument is compared against this key rather than the reverse, so rows sort
		// descending; the column key breaks row ties.
		int state = cellKey.getRowKey().compareTo(getRowKey());
		if (state == EQUAL && cellKey.getColumnKey() != null) {
			return cellKey.getColumnKey().compareTo(getColumnKey());
		}
		return state;
	}

}
