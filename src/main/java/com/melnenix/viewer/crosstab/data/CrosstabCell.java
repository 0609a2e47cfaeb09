/*
 * Holds one crosstab cell: either a row-leaf and column-leaf node pair or a single cell id, plus a
 * map of measure name to numeric value that is filled in later by setter.
 */
package com.melnenix.viewer.crosstab.data;

import java.util.Map;

public class CrosstabCell {

	private int rowLeafNodeId;
	private int colLeafNodeId;
	private int cellId;
	private Map<String, Double> intersectionMeasures;

	public CrosstabCell(int rowLeafNodeId, int colLeafNodeId){
		this.rowLeafNodeId = rowLeafNodeId;
		this.colLeafNodeId = colLeafNodeId;
	}

	public CrosstabCell(int cellId) {
		this.cellId = cellId;
	}

	public Map<String, Double> getIntersectionMeasures() {
		return intersectionMeasures;
	}

	/**
	 * Auto-unboxing means this throws NullPointerException when the measure map was never set or
	 * has no entry for the name, rather than returning zero.
	 */
	public double getIntersectionMeasure(String measureName) {
		return intersectionMeasures.get(measureName);
	}

	public int getColLeafNodeId() {
		return colLeafNodeId;
	}

	public void setColLeafNodeId(int colLeafNodeId) {
		this.colLeafNodeId = colLeafNodeId;
	}

	public int getRowLeafNodeId() {
		return rowLeafNodeId;
	}

	public void setRowLeafNodeId(int rowLeafNodeId) {
		this.rowLeafNodeId = rowLeafNodeId;
	}


	public void setIntersectionMeasures(Map<String, Double> intersectionMeasures) {
		this.intersectionMeasures = intersectionMeasures;
	}

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

}
