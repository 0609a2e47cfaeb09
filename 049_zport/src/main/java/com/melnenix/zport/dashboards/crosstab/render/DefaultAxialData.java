/*
 * Holds a row-major matrix of values with row and column labels for charting. x indexes columns
 * and y indexes rows. The value range is worked out once, at construction.
 */
package com.melnenix.zport.dashboards.crosstab.render;

public class DefaultAxialData implements AxialData {
	private double ivMatrix[][];
	private ChartNode ivRowNames[] = null;
	private ChartNode ivColumnNames[] = null;
	private double ivMin = 0, ivMax = 0;

	public DefaultAxialData(double matrix[][], ChartNode[] rowNames, ChartNode[] columnNames) {
		this.ivMatrix = matrix;
		this.ivRowNames = rowNames;
		this.ivColumnNames = columnNames;
		// The matrix array is kept by reference, so changes made to it later do not update the min
		// and max computed here.
		calcRange();
	}

	/**
	 * gets max and min of the matrix for later use.
	 */
	private void calcRange() {
		// Min and max both start at 0, so the range always includes zero: values 3 and 7 give min
		// 0 and max 7. Infinite values count as 0.
		double val;
		for (int x = 0; x < this.getXCount(); x++) {
			for (int y = 0; y < this.getYCount(); y++) {
				val = getValueAt(x, y);
				if (Double.isInfinite(val)) {
					val = 0;
				}
				ivMin = Math.min(val, ivMin);
				ivMax = Math.max(val, ivMax);
			}
		}
	}

	public double getValueAt(int x, int y) {
		return ivMatrix[y][x];
	}
	
	public double[] getRowAt(int y) {
		return ivMatrix[y];
	}

	public int getXCount() {
		// The width comes from the first row, so the matrix needs at least one row, and every row
		// is taken to have that width.
		return ivMatrix[0].length;
	}

	public int getYCount() {
		return ivMatrix.length;
	}

	public ChartNode getRowName(int y) {
		return ivRowNames[y];
	}

	public ChartNode getColumnName(int x) {
		return ivColumnNames[x];
	}
	
	public double getMin() {
		return ivMin;
	}

	public double getMax() {
		return ivMax;
	}
	
	public ChartNode[] getRowNames() {
		return ivRowNames;
	}

	public ChartNode[] getColumnNames() {
		return ivColumnNames;
	}
}
