/*
 * Value holder for one table cell: its spans, the row and column where it starts, its data and an
 * optional type string, all set only in the constructor.
 */
package com.dorsavik.web.table;

public class DefaultWebTableCell implements WebTableCell {
	private int ivColumnSpan;
	private int ivRowSpan;

	private int ivOriginRow;
	private int ivOriginColumn;

	private Object ivData;
	private String ivType;

	/**
	 * Row span is the first argument and column span the second; AbstractWebTableDataModel passes
	 * 1, 1 for a single-position cell.
	 */
	public DefaultWebTableCell(int rowSpan, int colSpan, int originRow, int originColumn,
			Object data, String type) {
		ivColumnSpan = colSpan;
		ivRowSpan = rowSpan;
		ivData = data;
		ivType = type;

		ivOriginRow = originRow;
		ivOriginColumn = originColumn;
	}

	public int getColumnSpan() {
		return ivColumnSpan;
	}

	public int getRowSpan() {
		return ivRowSpan;
	}

	public int getOriginRow() {
		return ivOriginRow;
	}

	public int getOriginColumn() {
		return ivOriginColumn;
	}

	public Object getData() {
		return ivData;
	}

	public String getType() {
		return ivType;
	}

}
