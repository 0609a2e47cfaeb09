/*
 * Mutable holder for one dimension of a cube: names, table token, search-only flag, level count,
 * node total, owning cube name and an ordered list of detail columns. Scalar fields are plain
 * get/set pairs, and the level count is stored in the field level behind getLevels and setLevels.
 * Detail columns can be added one at a time or replaced wholesale, and lookups by name ignore
 * case.
 */
package com.melnenix.migration62.model.impl;

import com.melnenix.migration62.model.DetailColumn;
import com.melnenix.migration62.model.Dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DimensionImpl implements Dimension {
	private String name;
	private String displayName;
	private String tableToken;
	private boolean searchOnly;
	private int level;
	private int nodeTotal;
	private List<DetailColumn> detailColumns = new ArrayList<DetailColumn>();
	private String cubeName;

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTableToken() {
		return tableToken;
	}
	
	public String getCubeName() {
	    return cubeName;
	}

	public boolean isSearchOnly() {
		return searchOnly;
	}

	public int getLevels() {
		return level;
	}

	public int getNodeTotal() {
		return nodeTotal;
	}

	/**
	 * Returns null rather than an empty array when no detail columns have been added.
	 */
	public DetailColumn[] getDetailColumns() {
		DetailColumn[] detailColumn = null;

		if (detailColumns != null && detailColumns.size() >0 ) {
			detailColumn = detailColumns.toArray(new DetailColumn[detailColumns
					.size()]);
		}
		return detailColumn;
	}

	/**
	 * Scans in insertion order and returns the first case-insensitive match, or null.
	 */
	public DetailColumn getDetailColumnByName(String colName) {
		for(DetailColumn dc : detailColumns) {
			if(dc.getName().equalsIgnoreCase(colName)) {
				return dc;
			}
		}
		
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTableToken(String tableToken) {
		this.tableToken = tableToken;
	}

	public void setSearchOnly(boolean searchOnly) {
		this.searchOnly = searchOnly;
	}

	public void setLevels(int level) {
		this.level = level;
	}

	public void setNodeTotal(int total) {
		this.nodeTotal = total;
	}
    
	public void setCubeName(String cubeName) {
	    this.cubeName = cubeName;
	}
	
    public void addDetailColumn(DetailColumn column) {
    	detailColumns.add(column);
    }
    
    /**
     * Clears the list before copying, so a null array empties it and then throws
     * NullPointerException from Arrays.asList.
     */
    public void setDetailCoulmn(DetailColumn[] columns) {
    	detailColumns.clear();
    	detailColumns.addAll(Arrays.asList(columns));
    }
}
