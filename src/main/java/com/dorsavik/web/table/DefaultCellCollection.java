/*
 * Records cell positions as "row,col" string keys in a map, so each membership check is one
 * lookup.
 */
package com.dorsavik.web.table;

import java.util.HashMap;

public class DefaultCellCollection implements CellCollection {
	private HashMap ivCells;

	public DefaultCellCollection() {
		ivCells = new HashMap();
	}

	public void addCell(int row, int col) {
		// The stored value is non-null, so getHasCell can test get() against null.
		ivCells.put("" + row + "," + col, "");
	}

	public void addCells(int row, int col, int height, int width) {
		int maxRow = row + height;
		int maxCol = col + width;

		// addCells(2, 3, 2, 1) adds (2,3) and (3,3); a zero or negative size adds nothing.
		for (int r = row; r < maxRow; r++) {
			for (int c = col; c < maxCol; c++) {
				addCell(r, c);
			}
		}
	}

	public boolean getHasCell(int row, int col) {
		return ivCells.get("" + row + "," + col) != null;
	}
}
