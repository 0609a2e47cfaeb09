/*
 * Holds one crosstab cell: either the row and column leaf node ids it sits at, or a single cell
 * id, plus a map from measure name to value that is set after construction. Each constructor sets
 * only its own ids, so the other ids stay zero until their setters run.
 */
package com.melnenix.zport.dashboards.crosstab.data;

import java.util.Map;

public class CrosstabCell {
	
	private int rowLeafNodeId;
	private int colLeafNodeId;
	private int cellId;
	private Map<String, Double> intersectionMeasures;

	public CrosstabCell(int rowNodeId, int colNodeId) {
		this.rowLeafNodeId = rowNodeId;
		this.colLeafNodeId = colNodeId;
	}

	public CrosstabCell(int cellId) {
	    this.cellId = cellId;
	}

  public Map<String, Double> getIntersectionMeasures() {
    return intersectionMeasures;
  }

  public double getIntersectionMeasure(String measure) {
    // Throws NullPointerException if no map has been set or the measure is not in it, because the
    // looked-up Double is unboxed.
    return intersectionMeasures.get(measure).doubleValue();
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

  public int getCellId()
  {
    return cellId;
  }

  public void setCellId(int cellId)
  {
    this.cellId = cellId;
  }
}
