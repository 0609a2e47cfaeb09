package com.melnenix.zport.dashboards.crosstab.render;

	/**
	 * Read-only view of a numeric grid for charting: values by row and column index, whole rows,
	 * ChartNode labels for each axis, the two axis counts, and a min and max.
	 */
	public interface AxialData
	{

	    public abstract double getValueAt(int rowNum, int columnNum);

	    public abstract double[] getRowAt(int rowNum);

	    public abstract int getXCount();

	    public abstract int getYCount();

	    public abstract ChartNode getRowName(int rowNum);

	    public abstract ChartNode getColumnName(int columnNum);

	    public abstract ChartNode[] getRowNames();

	    public abstract ChartNode[] getColumnNames();

	    public abstract double getMin();

	    public abstract double getMax();
	}
