/*
 * Bundles what one cell's view generator needs: the writer, the table-wide settings, the cell's
 * row and column, the cell itself and the spans to draw it with. All of it is set once in the
 * constructor and read back through getters.
 */
package com.dorsavik.web.table;

import java.io.PrintWriter;

/**
 * The cell view generation environment.
 */ 
public class WebTableCellViewGeneratorEnv {
	private PrintWriter ivOut;
	private WebTableGeneratorEnv ivTableEnv;
	private int ivRow;
	private int ivColumn;
	private WebTableCell ivCell;
	/**
	 * The render spans are held apart from the cell's own getRowSpan and getColumnSpan. This lets
	 * a generator be given a span other than the one the cell declares.
	 */
	private int ivRenderRowSpan;
	private int ivRenderColSpan;

	public WebTableCellViewGeneratorEnv(PrintWriter out ,
	WebTableGeneratorEnv tableEnv ,int row, int column ,WebTableCell cell ,
	int renderRowSpan, int renderColSpan  ){
		ivOut = out;
		ivTableEnv = tableEnv;
		ivRow = row;
		ivColumn = column;
		ivCell = cell;
		ivRenderRowSpan= renderRowSpan;
		ivRenderColSpan = renderColSpan;
	}
		
	public PrintWriter getOut() { return ivOut; }
	public WebTableGeneratorEnv getTableEnv() {return ivTableEnv; }
	public int getRow() { return ivRow; }    
	public int getColumn() { return ivColumn; }    
	public WebTableCell getCell() { return ivCell; }	
	public int getRenderRowSpan() { return ivRenderRowSpan; } 
	public int getRenderColumnSpan() { return ivRenderColSpan; } 
}
