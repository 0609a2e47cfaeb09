/*
 * Rectangle of table positions given by its top-left column and row plus a width and height, set
 * only in the constructor.
 */
package com.dorsavik.web.table;

public class DefaultWebTableRectangle implements WebTableRectangle {
	private int ivCol, ivRow;
	private int ivWidth, ivHeight;

	/**
	 * Column comes before row in the arguments, and no value is checked.
	 */
	public DefaultWebTableRectangle(int col, int row, int width, int height) {
		ivCol = col;
		ivRow = row;
		ivWidth = width;
		ivHeight = height;
	}

	public int getColumn() {
		return ivCol;
	}

	public int getRow() {
		return ivRow;
	}

	public int getWidth() {
		return ivWidth;
	}

	public int getHeight() {
		return ivHeight;
	}
}
