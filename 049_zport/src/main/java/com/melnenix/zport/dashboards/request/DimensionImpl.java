/*
 * Holds one dimension's name, display name, level count and detail columns, and finds a detail
 * column by name. Both level setters write the same field, so either spelling can populate it.
 */
package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;

import java.util.List;

public class DimensionImpl implements com.melnenix.zport.dashboards.service.olap.Dimension {
	private String name;
	private String displayName;
	/**
	 * Read by getDimensionLevels and written by both setDimensionLevels and setDimentionLevels, so
	 * whichever setter runs last wins.
	 */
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
	 * Compares names ignoring case and returns the first match in list order. It returns null when
	 * no list has been set or when nothing matches.
	 */
	public DetailColumn getDetailColumnByName(String name) {
		if (detailColumns != null) {
			for (DetailColumn attr : detailColumns) {
				if (attr.getName().equalsIgnoreCase(name))
					return attr;
			}
		}
		return null;
	}

	public int getDimensionLevels() {
		return dimentionLevels;
	}

	public void setDimensionLevels(int dimensionLevels) {
		this.dimentionLevels = dimensionLevels;
	}

	/**
	 * Setter name keeps the spelling "Dimention"; setDimensionLevels above matches the getter for
	 * bean-style tooling.
	 */
	public void setDimentionLevels(int dimentionLevels) {
		this.dimentionLevels = dimentionLevels;
	}
}
