package com.melnenix.zport.dashboards.crosstab.render;

/**
 * Default Axial data 
 * 
 * 
 */
public class DefaultAxialData implements AxialData
{
	// Matrix of values
	private double ivMatrix[][];
	
	// Names of rows/columns in the table
	private ChartNode[] ivRowNames;
	private ChartNode[] ivColumnNames;

	// Max and min values of the graphs
	private double ivMin = 0;
	private double ivMax = 0;

	// Object initialization
	public DefaultAxialData(double[][] matrix, ChartNode[] rowNames, 
			ChartNode[] columnNames)
	{
		// The arrays are kept as passed in, so changes the caller makes afterwards show through
		// here.
		ivMatrix = matrix;
		ivRowNames = rowNames;
		ivColumnNames = columnNames;
		calcRange();
	}

	// Calculate min and max values over the whole matrix
	private void calcRange()
	{
		// Min and max start at 0, so the range always includes zero. Values {3, 8} give 0 to 8,
		// and {-2, 5} give -2 to 5.
		for (int x = 0; x < getXCount(); x++)
		{
			for (int y = 0; y < getYCount(); y++)
			{
				double val = getValueAt(x, y);
			
				// Infinite values are treated as zero
				if(Double.isInfinite(val))
				{
					val = 0;
				}
				
				ivMin = Math.min(val, ivMin);
				ivMax = Math.max(val, ivMax);
			}
		}
	}

	/**
	 * This returns the value corresponding to the point 
	 * 
	 * @param x  x co-ordinate
	 * @param y  y co-ordinate
	 * 
	 * @return   Value at the point
	 * 
	 */
	public double getValueAt(int x, int y)
	{
		// The matrix is stored as [y][x], so y picks the row and x the column.
		return ivMatrix[y][x];
	}

	/**
	 * Returns data to be plotted against y-co-ordinate
	 * 
	 * @param y    Y co-ordinate to used as index
	 * 
	 * @return     data series corresponding to y-co-ordinate
	 */

	public double[] getRowAt(int y)
	{
		return ivMatrix[y];
	}
	
	/**
	 * Returns total number of X data points
	 * 
	 * @return    X counts
	 */
	public int getXCount()
	{
		// Width comes from row 0 alone. A matrix with no rows throws here, and so does the
		// constructor through calcRange.
		return ivMatrix[0].length;
	}

	/**
	 * Returns total number of Y data points
	 * 
	 * @return    Y Counts
	 */
	
	public int getYCount()
	{
		return ivMatrix.length;
	}
	
	/**
	 * Returns the row name at the given y-co-ordinate.
	 * 
	 * @param y  y co-ordinate index
	 * 
	 * @return   Row name
	 */
	
	public ChartNode getRowName(int y)
	{
		return ivRowNames[y];
	}


	/**
	 * Returns the column name at the given x-co-ordinate.
	 * 
	 * @param x   X co-ordinate index
	 * 
	 * @return    Column name
	 */
	
	public ChartNode getColumnName(int x)
	{
		return ivColumnNames[x];
	}

	
	/**
	 * Return minimum value in the data exported to chart object
	 * 
	 * @return Minimum amount
	 * 
	 */
	
	public double getMin()
	{
		return ivMin;
	}

	/**
	 * Return maximum value in the data exported to chart object
	 * 
	 * @return Maximum amount 	
	 * 
	 */
	
	public double getMax()
	{
		return ivMax;
	}
	
	/**
	 * Return row names of the crosstab object
	 * 
	 * @return ChartNode[] row names
	 * 
	 */
	public ChartNode[] getRowNames() {
		return ivRowNames;
	}
	
	/**
	 * Return column names of the crosstab object
	 * 
	 * @return ChartNode[] column names
	 * 
	 */
	public ChartNode[] getColumnNames() {
		return ivColumnNames;
	}

}
