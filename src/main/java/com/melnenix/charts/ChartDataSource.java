package com.melnenix.charts;

import java.util.List;
import java.util.Map;

/**
 * Defines the interface for all chart data sources
 * 
 */
public interface ChartDataSource {

	/**
	 * Returns a list of row names used to display data. For a grouped bar chart,
	 * row names may be the list of legends. 
	 * 
	 * @return row names displayed in chart.
	 */
	List<String> getRowNames();

	/**
	 * Defines row names for this data source. Row names should match keys used
	 * in data map
	 * 
	 * @param rowNames
	 */
	void setRowNames(List<String> rowNames);

	/**
	 * Returns a list of column names used to display data. For a grouped bar
	 * chart, column names may be the list of categories.
	 * 
	 * @return column names displayed in chart.
	 */
	List<String> getColumnNames();

	/**
	 * Defines column names for this data source. Column names should match the
	 * list size defined in data map
	 * 
	 * @param columnNames
	 */
	void setColumnNames(List<String> columnNames);

	/**
	 * Returns chart data. Map should have list of values, the index
	 * of the value element in the list should match with the corresponding column
	 * in the column name list.
	 * 
	 * @return chart data
	 */
	Map<String, List<Double>> getData();

	/**
	 * Returns simple data source, similar to {@link ChartDataSource#getData()}, but a map of values.
	 * @return simple chart data
	 */
	Map<String, Map<String, Double>>  getSimpleData();
	/**
	 * Simple data source, similar to {@link ChartDataSource#setData(Map)}, but a map of values.
	 * @param data
	 */
	void setSimpleData(Map<String, Map<String, Double>> data);

	
	/**
	 * Defines the chart data
	 * @param data
	 */
	void setData(Map<String, List<Double>> data);

	/**
	 * Lower bound of the chart value range; the default implementation starts it at 0 until a
	 * caller sets it.
	 */
	double getMin();

	/**
	 * Upper bound of the chart value range; like the minimum, it is stored as given with no check
	 * that it exceeds the minimum.
	 */
	double getMax();

	/**
	 * @param min
	 */
	void setMin(double min);

	/**
	 * @param max
	 */
	void setMax(double max);
	
	/**
	 * Returns the Max stagger value
	 * @return  maxStaggervalue
	 */
	double getMaxStaggerValue();
	
	
	/**
	 * Sets the maxstaggervalue for the chart
	 * @param maxStaggervalue
	 */
	void setMaxStaggerValue(double maxStaggervalue);
	
	/**
	 * Node Id list
	 * @return node ids
	 */
	List<Integer> getNodeIdList();
	
	
	/**
	 * Set the nodeId list
	 * @param nodeIds
	 */
	void setNodeIdList(List<Integer> nodeIds);
}
