/*
 * A plain in-memory holder for chart data. Each getter returns the stored reference itself, and
 * each setter replaces that reference without copying or checking it. Min, max and the stagger
 * value are only stored, never computed from the data. The list-shaped data and the map-shaped
 * simple data are kept separately, and nothing keeps them in step.
 */
package com.melnenix.charts.impl;

import com.melnenix.charts.ChartDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultChartDataSource implements ChartDataSource {

	

	protected List<String> rowNames;
	protected List<String> columnNames;
	protected Map<String, List<Double>> data;
	/**
	 * Both bounds stay 0 until setMin or setMax is called.
	 */
	private double ivMin = 0;
	private double ivMax = 0;
	
	private double maxStaggervalue = 0;
	protected List<Integer> nodeIdList;
	
	protected Map<String, Map<String, Double>> simpleData;
	
	/**
	 * Every collection starts empty, so a new source returns empty lists and maps rather than
	 * null.
	 */
	public DefaultChartDataSource() {
		rowNames = new ArrayList<String>();
		columnNames = new ArrayList<String>();
		data = new HashMap<String, List<Double>>();
		nodeIdList = new ArrayList<Integer>();
		simpleData = new HashMap<String, Map<String, Double>>();
	}

	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#getRowNames()
	 */
	@Override
	public List<String> getRowNames() {
		return rowNames;
	}

	@Override
	public void setRowNames(List<String> rowNames) {
		// The caller's list is kept as is, so later changes to it show through getRowNames.
		// Nothing checks it against the keys in data.
		this.rowNames = rowNames;
	}
	
	

	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#getColumnNames()
	 */
	@Override
	public List<String> getColumnNames() {
		return columnNames;
	}
	
	@Override
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#getData()
	 */
	@Override
	public Map<String, List<Double>> getData() {
		return data;
	}
	
	
	
	@Override
	public void setData(Map<String, List<Double>> data) {
		// The map is kept as passed. simpleData is not rebuilt from it.
		this.data = data;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#getMin()
	 */
	@Override
	public double getMin() {
		return ivMin;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#getMax()
	 */
	@Override
	public double getMax() {
		return ivMax;
	}
	
	// SETTERS ...

	@Override
	public void setMin(double min) {
		ivMin = min;
	}

	@Override
	public void setMax(double max) {
		ivMax = max;
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#getMaxStaggerValue()
	 */
	@Override
	public double getMaxStaggerValue() {
		return maxStaggervalue;
	}


	/* (non-Javadoc)
	 * @see com.melnenix.charts.ChartDataSource#setMaxStaggerValue(double)
	 */
	@Override
	public void setMaxStaggerValue(double maxStaggervalue) {
		this.maxStaggervalue = maxStaggervalue;
	}

	@Override
	public List<Integer> getNodeIdList() {
		return nodeIdList;
	}

	
	@Override
	public void setNodeIdList(List<Integer> nodeIds) {
		this.nodeIdList = nodeIds;
	}

	@Override
	public Map<String, Map<String, Double>> getSimpleData() {
		return this.simpleData;
	}

	@Override
	public void setSimpleData(Map<String, Map<String, Double>> simpleData) {
		// Replaces simpleData alone; data is left unchanged.
		this.simpleData = simpleData;
	}
	
	

}
