/*
 * Holds a dimension's name, display name, level count and list of detail columns, and finds a
 * column by name in that list. The level count is written by setDimentionLevels and read back by
 * getDimensionLevels.
 */
package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;

import java.util.List;

/**
 * This class contains methods to return a value stored in the 
 * Dimension object passed to the client.
 */
public class DimensionImpl implements com.melnenix.zport.dashboards.service.olap.Dimension {
	private String name;
	private String displayName;
	private int dimentionLevels;
	List<DetailColumn> detailColumns;
	
	public String getName() {
		return name;
	}
    public void setName(String name) {
		this.name = name;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public List<DetailColumn> getDimensionAttributes() {
		return detailColumns;
	}
	public void setDimensionAttributes(List<DetailColumn> detailColumns) {
		this.detailColumns = detailColumns;
	}
	
	/**
	 * Compares names ignoring case and returns the first match in list order; a null list or no
	 * match gives null.
	 */
	public DetailColumn getDetailColumnByName(String name) {
		
		if(detailColumns == null)
			return (DetailColumn)null;
		else{
			for (DetailColumn attr : detailColumns) {
				if(attr.getName().equalsIgnoreCase(name)){
					return attr;
				}
			}
			return (DetailColumn)null;
		}
	}

	public int getDimensionLevels() {
		return dimentionLevels;
	}

	public void setDimentionLevels(int dimentionLevels) {
		this.dimentionLevels = dimentionLevels;
	}
	
}
