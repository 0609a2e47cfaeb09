/*
 * Writes a crosstab as CSV text to the given PrintWriter. Callers drive it cell by cell through
 * the CrosstabWriter calls. Every value-writing call prints its cell followed by a comma, so each
 * row ends with a trailing comma. A row's line break is printed by beginRow, not endRow. Colour,
 * alignment and tree-id arguments are accepted but ignored. Output is only flushed by
 * writeCrossTab and writeIntermediateData.
 */
package com.melnenix.viewer.crosstab.renderer;

import java.io.PrintWriter;

/**
 * Provides implementation for all the Csv Writer methods defined in the CrosstabWriter interface
 * This is used to write the CSV format of the tabulation table
 */
public class CrosstabCsvWriter  implements CrosstabWriter
{

	private  PrintWriter out;
	public static final String FIELD_SEPARATOR = ",";
	/**
	 * Both flags are only stored and returned here. Nothing in this class reads them.
	 */
	private boolean renderRow=false;
	private boolean renderDimension=false;

	public boolean isRenderRow() {
		return renderRow;
	}
	public void setRenderRow(boolean renderRow) {
		this.renderRow = renderRow;
	}
	public boolean isRenderDimension() {
		return renderDimension;
	}
	public void setRenderDimension(boolean renderDimension) {
		this.renderDimension = renderDimension;
	}

	private static final String SPACE = "";

	public void writeHeaderCell(String data, String color, String alignment) {
	}

	public void flush() {
	}

	public CrosstabCsvWriter(PrintWriter o) {
		out = o;
	}

	/**
	 * The newline is written before the row, so the output starts with an empty line and the last
	 * row has no line ending.
	 */
	public void beginRow() {
		out.println();
	}

	public void beginTable() {
	}

	public void endRow() {
	}

	public void endTable() {
	}

	public String putSpace() {
		return SPACE;
	}

	/**
	 * Unlike the other cell writers, this prints the data unquoted, so a comma in it splits it
	 * into extra fields.
	 */
	public void writeCenterHeaderCell(String data) {
		out.print(data);
		out.print(FIELD_SEPARATOR);
	}

	public void writeColumnSpacer(int colspan) {
		for(int i = 0; i < colspan; i++)
			out.print(FIELD_SEPARATOR);
	}

	public void writeCrossTab() {
		out.flush();

	}

	public void writeDataCell(String data, int rowIndex) {
		out.print(quote(data));
		out.print(FIELD_SEPARATOR);
	}

	public void writeDataCell(String data, int rowIndex, String colour, int normalColour) {
		writeDataCell(data, rowIndex);
	}

	public void writeDataCell(String data, int rowIndex, int rowTreeId, int colTreeId) {
		writeDataCell(data, rowIndex);
	}

	public void writeDataCell(String data, int rowIndex, int rowTreeId, int colTreeId, String colour, int normalColour) {
		writeDataCell(data, rowIndex);
	}

	/**
	 * Each empty cell is written as a quoted empty string. For example, noOfCell 2 gives "","",
	 */
	public void writeEmptyDataCell(int rowIndex, int noOfCell) {
		for(int i = 0; i < noOfCell; i++)
			writeDataCell(putSpace(), rowIndex);
	}

	/**
	 * The cell takes colSpan columns: one separator after the value plus colSpan-1 more. For
	 * example, colSpan 3 gives "x",,, and colSpan 0 or 1 gives a single comma.
	 */
	public void writeHeaderCell(String data, String color, int rowSpan, int colSpan, String alignment) {
		out.print(quote(data));
		out.print(FIELD_SEPARATOR);
		for(int i = 0; i < colSpan - 1; i++)
			out.print(FIELD_SEPARATOR);

	}

	public void writeIntermediateData() {
		out.flush();
	}

	/**
	 * Prints exactly colSpan separators, so colSpan 0 leaves no comma and the next value runs into
	 * this field.
	 */
	public void writeRowColumnSpanCell(String data, int rowSpan, int colSpan) {
		out.print(quote(data));
		for(int i = 0; i < colSpan; i++)
			out.print(FIELD_SEPARATOR);
	}

	public void writeRowHeaderForTotals(String totalName, int colSpan) {
		out.print(quote(totalName));
		for(int i = 0; i < colSpan; i++)
			out.print(FIELD_SEPARATOR);
	}

	public void writeTotalDataCell(String data) {
		out.print(quote(data));
		out.print(FIELD_SEPARATOR);

	}

	public void writeTotalDataCell(String data, String colour, int normalColour) {
		writeTotalDataCell(data);
	}

	public void writeSumOfRestDataCell(String data, int i, int rowTreeId, int colTreeId) {
		writeDataCell(data, i, rowTreeId, colTreeId);

	}

	public void writeSumOfRestDataCell(String data, int i, int rowTreeId, int colTreeId, String colour, int normalColour) {
		writeSumOfRestDataCell(data, i, rowTreeId, colTreeId);
	}
	// embedded quotes are doubled so the value stays a single CSV field
	private String quote(String value)
	{
		// Doubles each embedded quote, so a"b becomes "a""b". A null value becomes the text null,
		// because String.valueOf(null) returns "null".
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}

};
