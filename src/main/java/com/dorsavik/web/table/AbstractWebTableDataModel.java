package com.dorsavik.web.table;

/**
 * Data and selection behave as placeholders here; subclasses supply row and column counts.
 */
public abstract class AbstractWebTableDataModel implements
		WebTableDataModel, WebTableInteractionStateModel {

	/**
	 * return a table cell no matter what
	 */
	public WebTableCell getData(int row, int column) {
			// Any coordinate, even one out of range, yields a 1x1 cell whose data is the text
			// "row,column", e.g. "2,5", with a null type.
			return new DefaultWebTableCell(1, 1, row, column, row + "," + column, null);
	}

	/**
	 *  return an empty array of selected areas
	 */
	public WebTableRectangle[] getDataSelected() {
		// A fresh empty array, never null, so callers can iterate without a check.
		return new WebTableRectangle[0];
	}

	/**
	 *  Do nothing, note that this is a no-op
	 */
	public void setSelected(WebTableRectangle area) {
	}

	/**
	 *  Do nothing, note that this is a no-op
	 */
	public void clearSelected() {}

	/**
	 *  return false for everything
	 */
	public boolean getIsSelected(int row, int col) {
		return false;
	}
}
