/*
 * Holds rollup display preferences: row count and offset, sort column and direction, whether the
 * sort column is a measure, and the default and desired expand levels. Unlike the other fields,
 * the sort column starts as an empty string rather than null.
 */
package com.melnenix.zport.dashboards.request;

public class RollupPreferences {
	private int numRowsToDisplay;
	private String sortByCol = "";
	/**
	 * Exposed through isMeasure and setMeasure despite the capitalised field name.
	 */
	private boolean IsMeasure = false;
	private boolean sortDescending = false;
	// Focus
	private int rowOffset;
	private int defaultExpandLevel;
	private int desiredExpandLevel;
	

	public int getNumRowsToDisplay() {
		return numRowsToDisplay;
	}

	public void setNumRowsToDisplay(int numRowsToDisplay) {
		this.numRowsToDisplay = numRowsToDisplay;
	}

	public String getSortByCol() {
		return sortByCol;
	}

	public void setSortByCol(String sortByCol) {
		this.sortByCol = sortByCol;
	}

	public boolean isMeasure() {
		return IsMeasure;
	}

	public void setMeasure(boolean isMeasure) {
		this.IsMeasure = isMeasure;
	}

	public boolean isSortDescending() {
		return sortDescending;
	}

	public void setSortDescending(boolean sortDescending) {
		this.sortDescending = sortDescending;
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

}
