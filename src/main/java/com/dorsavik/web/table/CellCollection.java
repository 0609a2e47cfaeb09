/*
 * Contract for recording and checking which row and column positions hold cells.
 */
package com.dorsavik.web.table;

public interface CellCollection {
	public void addCell(int row, int col);
	public void addCells(int row, int col, int height, int width);
	public boolean getHasCell(int row, int col);
}
