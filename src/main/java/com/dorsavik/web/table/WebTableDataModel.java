package com.dorsavik.web.table;

public interface WebTableDataModel extends WebTableInteractionStateModel {
	/**
	 * Counts include header rows and columns, since the scrollbar subtracts header sizes from
	 * them.
	 */
	public int getDataRowCount();
	public int getDataColumnCount();
	// return the cell data for the given row , column combo.
	public WebTableCell getData(int row, int column);
}
