/*
 * Data model with a fixed row and column count; cell content and an empty selection come from
 * AbstractWebTableDataModel, so getData(2, 5) holds "2,5".
 */
package com.dorsavik.web.table;

public class DefaultWebTableDataModel extends AbstractWebTableDataModel implements WebTableDataModel,
WebTableInteractionStateModel {
	private int ivRows;
	private int ivColumns;
	
	public DefaultWebTableDataModel(int rows, int columns) {
		ivRows  = rows;
		ivColumns = columns;
	}

	public int getDataRowCount() {
		return ivRows;
	}

	public int getDataColumnCount() {
		return ivColumns;
	}
}
