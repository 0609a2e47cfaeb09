package com.melnenix.viewer.crosstab.renderer;

/**
 * Interface defining CrosstabWriter that can render a CrosstabRenderer into
 * output format represented by this interface.
 * 
 */
public interface CrosstabWriter {
	
	/**
	 * Abstract methods to Write a Crosstab
	 */
	void writeCrossTab();

	/**
	 * This method writes the data in cache and removes data cached in memory
	 */
	void writeIntermediateData();		

	/**
	 * @param total
	 * @param colCount
	 */
    void writeRowHeaderForTotals(String total, int colCount);

	/**
	 * @param value
	 */
    void writeTotalDataCell(String value);
    
    /**
     * @param value
     * @param type
     * @param significantDigits
     */
    void writeTotalDataCell(String value, String type, int significantDigits);

	/**
	 * @param value
	 * @param rowIdx
	 * @param i
	 * @param j
	 */
    void writeDataCell(String value, int rowIdx, int i, int j);
    
    /**
     * @param value
     * @param rowIdx
     * @param i
     * @param j
     * @param columnDataType
     * @param significantDigits
     */
    void writeDataCell(String value, int rowIdx, int i, int j, String columnDataType, int significantDigits);

	/**
	 * @param value
	 * @param rowIdx
	 * @param i
	 * @param j
	 */
	void writeSumOfRestDataCell(String value, int rowIdx, int i, int j);
    
    /**
     * @param value
     * @param rowIdx
     * @param i
     * @param j
     * @param columnDataType
     * @param significantDigits
     */
    void writeSumOfRestDataCell(String value, int rowIdx, int i, int j, String columnDataType, int significantDigits);

    /**
	 * @param value
	 * @param rowIdx
	 */
    void writeDataCell(String value, int rowIdx);

    /**
     * @param value
     * @param rowIdx
     * @param colDataType
     * @param significantDigits
     */
    void writeDataCell(String value, int rowIdx, String colDataType, int significantDigits);

    /**
	 * @param rowIdx
	 * @param measureCount
	 */
	void writeEmptyDataCell(int rowIdx, int measureCount);

	/**
	 * @param string
	 * @param i
	 * @param measureCount
	 */
	void writeRowColumnSpanCell(String string, int i, int measureCount);

	/**
	 * @param nodeName
	 * @param color
	 * @param rowSpan
	 * @param colSpan
	 * @param styleName
	 */
	void writeHeaderCell(String nodeName, String color, int rowSpan, int colSpan, String styleName);

	/**
	 * @param measure
	 */
	void writeCenterHeaderCell(String measure);

	/**
	 * Begins a row
	 */
	void beginRow();

	/**
	 * Ends a row
	 */
	void endRow();
	
	/**
	 * @param colCount
	 */
	void writeColumnSpacer(int colCount);

	/**
	 * Ends a table
	 */
	void endTable();
	
	/**
	 * Begins a table
	 */
	void beginTable();

	/**
	 * @return
	 */
    String putSpace();
    
    /**
     * The renderer turns this on before writing any header row.
     */
    boolean isRenderRow();

	/**
	 * @param b
	 */
    void setRenderRow(boolean b);
    
    /**
     * The renderer sets this to true before writing a dimension title cell and to false before
     * node and attribute cells.
     */
    boolean isRenderDimension();

	/**
	 * @param b
	 */
    void setRenderDimension(boolean b);

	/**
	 * @param value
	 * @param colorCode
	 * @param styleName
	 */
    void writeHeaderCell(String value, String colorCode, String styleName);
	
	/**
	 * will be used for flushing the output stream.
	 */
	public void flush();

}
