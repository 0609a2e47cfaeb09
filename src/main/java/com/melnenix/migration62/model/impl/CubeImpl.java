/*
 * Holds a cube's name, its JDBC URL, its dimensions and its transaction detail columns. Dimensions
 * are kept in a map keyed by the lower-cased dimension name, so lookups ignore case and adding a
 * dimension whose name differs only in case replaces the earlier one; getDimensions returns them
 * in no fixed order. Detail columns are kept in insertion order, duplicates included.
 */
package com.melnenix.migration62.model.impl;

import com.melnenix.migration62.model.Cube;
import com.melnenix.migration62.model.DetailColumn;
import com.melnenix.migration62.model.Dimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CubeImpl implements Cube {
    private String name;
	private String locationURL;
	private Map<String, Dimension> dimensions = new HashMap<String, Dimension>();
	private List<DetailColumn> txnDetailColumns = new ArrayList<DetailColumn>();
	
	public Dimension getDimension(String dimensionName) {
		// A null name throws NullPointerException from toLowerCase; an unknown name returns null.
		return dimensions.get(dimensionName.toLowerCase());
	}
	
	public Dimension[] getDimensions() {
		return dimensions.values().toArray(new Dimension[0]);
	}

	public void addDimension(Dimension dim) {
		dimensions.put(dim.getName().toLowerCase(),dim);
	}
	
	public DetailColumn[] getTxnDetailColumns() {
		return txnDetailColumns.toArray(new DetailColumn[txnDetailColumns.size()]);
	}

	public void addTxnDetailColumn(DetailColumn detail) {
		txnDetailColumns.add(detail);
	}

	/**
	 * Returns the first column whose name matches ignoring case, or null if none does.
	 */
	public DetailColumn getTxnDetailColumnByName(String colName) {
		for(DetailColumn dc : txnDetailColumns) {
			if(dc.getName().equalsIgnoreCase(colName)) {
				return dc;
			}
		}
		
		return null;
	}

	public String getJdbcURL() {
		return locationURL;
	}
	
	public void setJdbcURL(String locationURL) {
		this.locationURL = locationURL;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
