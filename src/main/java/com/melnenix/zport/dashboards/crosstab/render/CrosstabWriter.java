package com.melnenix.zport.dashboards.crosstab.render;

/**
 * Writes the table of a crosstab as the renderers walk it: rows, header cells, data cells and
 * totals, collected into an XHTML buffer.
 */
public interface CrosstabWriter {

	/**
	 * Each begin call should be closed by its matching end call, with cells written between
	 * beginRow and endRow, so the XHTML collected in the buffer stays well formed.
	 */
	void beginTable();

	void endTable();

	void beginRow();

	void endRow();

	/**
	 * A header cell; a span of 0 leaves the span out.
	 */
	void writeHeaderCell(String data, int rowSpan, int colSpan, String alignment);

	void writeCenterHeaderCell(String data);

	void writeRowColumnSpanCell(String data, int rowSpan, int colSpan);

	void writeRowHeaderForTotals(String totalName, int colSpan);

	void writeDataCell(String data, int index);

	void writeDataCell(String data, int index, int rowTreeId, int colTreeId);

	void writeSumOfRestDataCell(String data, int index, int rowTreeId, int colTreeId);

	void writeEmptyDataCell(int rowIndex, int noOfCell);

	void writeTotalDataCell(String data);

	void writeColumnSpacer(int colspan);

	/**
	 * The text of an empty cell.
	 */
	String putSpace();

	/**
	 * The table written so far.
	 */
	StringBuffer getHtmlBuffer();
}
