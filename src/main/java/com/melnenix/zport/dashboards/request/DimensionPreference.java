/*
 * Stores one dimension's display preferences: how many rows to show and from which offset, how to
 * sort, which expand levels apply, and which attributes are available. The full constructor fills
 * every field except the attribute list, and the no-argument constructor leaves all fields at
 * their defaults so setters can populate them.
 */
package com.melnenix.zport.dashboards.request;

import java.util.List;

public class DimensionPreference {
	private String name;
	private boolean override;
	private int rowOffset;
	/**
	 * The three level counts start at 0 whichever constructor is used, unless the full constructor
	 * or a setter changes them.
	 */
	private int defaultExpandLevel = 0;
	private int desiredExpandLevel = 0;
	private int totalDimLevels = 0;
	private int numDisplayRows;
	private String sortByColumn;
	/**
	 * Marks whether sortByColumn names a measure. It is exposed as isMeasure and setMeasure.
	 */
	private boolean isMeasure;
	private boolean sortDescending;

	private List<String> availableAttributes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOverride() {
		return override;
	}

	public void setOverride(boolean override) {
		this.override = override;
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

	public int getDefaultExpandLevel() {
		return defaultExpandLevel;
	}

	public void setDefaultExpandLevel(int defaultExpandLevel) {
		this.defaultExpandLevel = defaultExpandLevel;
	}

	public int getDesiredExpandLevel() {
		return desiredExpandLevel;
	}

	public void setDesiredExpandLevel(int desiredExpandLevel) {
		this.desiredExpandLevel = desiredExpandLevel;
	}

	public int getTotalDimLevels() {
		return totalDimLevels;
	}

	public void setTotalDimLevels(int totalDimLevels) {
		this.totalDimLevels = totalDimLevels;
	}

	public int getNumDisplayRows() {
		return numDisplayRows;
	}

	public void setNumDisplayRows(int numDisplayRows) {
		this.numDisplayRows = numDisplayRows;
	}

	public String getSortByColumn() {
		return sortByColumn;
	}

	public void setSortByColumn(String sortByColumn) {
		this.sortByColumn = sortByColumn;
	}

	public boolean isMeasure() {
		return isMeasure;
	}

	public void setMeasure(boolean isMeasure) {
		this.isMeasure = isMeasure;
	}

	public boolean isSortDescending() {
		return sortDescending;
	}

	public void setSortDescending(boolean sortDescending) {
		this.sortDescending = sortDescending;
	}

	/**
	 * Leaves the strings and the attribute list null, the booleans false and the numbers 0.
	 */
	public DimensionPreference() {


	}

	/**
	 * The sortBy argument is stored as sortByColumn. availableAttributes is not a parameter and
	 * stays null until setAvailableAttributes is called.
	 */
	public DimensionPreference(String name, int numDisplayRows, String sortBy, boolean isMeasure,
			boolean sortDescending,

			boolean override, int rowOffset, int defaultExpandLevel, int desiredExpandLevel, int totalDimLevels) {

		this.name = name;
		this.numDisplayRows = numDisplayRows;
		this.sortByColumn = sortBy;
		this.isMeasure = isMeasure;
		this.sortDescending = sortDescending;

		this.override = override;
		this.rowOffset = rowOffset;
		this.defaultExpandLevel = defaultExpandLevel;
		this.desiredExpandLevel = desiredExpandLevel;
		this.totalDimLevels = totalDimLevels;

	}

	public List<String> getAvailableAttributes() {
		return availableAttributes;
	}

	public void setAvailableAttributes(List<String> availableAttributes) {
		this.availableAttributes = availableAttributes;
	}

}
