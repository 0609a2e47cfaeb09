/*
 * Holds a cell's horizontal alignment code and turns it into the matching LaTeX column letter.
 */
package com.melnenix.zport.dashboards.crosstab.render;

public class CellMeta {
	
	public static final int CENTER_ALIGNED = 0;
	public static final int LEFT_ALIGNED = 1;
	public static final int RIGHT_ALIGNED = 2;
	
	int cellAlignment;

    /**
     * CellMeta
     */
	public CellMeta() {
		// default alignment
        cellAlignment = CENTER_ALIGNED;
	}
	
	/**
	 * @return the cellAlignment
	 */
	public int getCellAlignment() {
		return cellAlignment;
	}
	
	/**
	 * @return the LaTeX column alignment letter
	 */
	public String getLatextString() {
		// The case labels match the constants: 0 gives c, 1 gives l, 2 gives r, and any other code
		// gives an empty string.
		switch (cellAlignment) {
			case 0:
				return "c";
			case 1:
				return "l";
			case 2:
				return "r";
			default:
				return "";
		}
	}
}
