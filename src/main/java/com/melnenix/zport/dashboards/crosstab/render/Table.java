/*
 * Builds a LaTeX supertabular table. Rows come from createRow and are filled with cells, then
 * getLatexString writes the header, the continuation tail, the caption and every row in order. A
 * row may already exist before createRow reaches it, because Row calls getRow to reserve space for
 * cells that span rows.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.dashboards.util.DashboardUtil;

import java.util.ArrayList;
import java.util.List;

public class Table {
	private String tableId;
	/**
	 * Counts createRow calls; this can be lower than rows.size() when spans have created rows
	 * ahead.
	 */
	private int userCreatedRowCount;
	private List<Row> rows = new ArrayList<Row>();
	private CellMeta[] columnAlignments;
	private int numCols;
	private String caption;
	
	public Table(String tableId, String caption, int numCols) {
		this.tableId = tableId;
		this.caption = caption;
		this.numCols = numCols;
	}
	
	public int getNumCols() {
		return this.numCols;
	}

	private void init() {
		if (this.columnAlignments == null) {
			this.columnAlignments = new CellMeta[this.numCols];
			for (int i=0; i < this.columnAlignments.length; i++) {
				this.columnAlignments[i] = new CellMeta();
			}
		}
	}

	//when a new row needs to be created; reuses rows already added by row spans
	public Row createRow() {
		// Example: if the first row holds a cell spanning 3 rows, getRow has already created rows
		// 1 and 2, so the next two calls return those rows instead of appending new ones.
		this.userCreatedRowCount++;
		Row row = null;
		if (this.rows.size() < this.userCreatedRowCount) {
			row = new Row(this, this.rows.size());
			this.rows.add(row);
		} else {
			row = this.rows.get(this.userCreatedRowCount-1);
		}
		
		return row;
	}
		
	//returns the row in the specified index.  index starts from 0; 
	//if the row is not already there, add rows in between
	public Row getRow(int index) {
		if (index >= this.rows.size()) {
			// Each new row takes the current list size as its index, so row indexes always equal
			// list positions.
			for (int i=this.rows.size(); i <= index; i++) {
				this.rows.add(new Row(this, this.rows.size()));
			}
		}
		
		return this.rows.get(index);
	}
	
	public String getLatexString() {
		if (this.numCols == 0) {
			throw new IllegalStateException("Number of columns in not set.");
		}
		// When no alignments were set, one default CellMeta per column is built here; the
		// column-count check above guards this.
		this.init();
		
		StringBuilder sb = new StringBuilder("\\label{"+this.tableId+"}\n");
		sb.append("\\tablehead {%\n");
		sb.append("\\hline\n");
		sb.append("}\n");
		sb.append("\\tabletail{%\n");
		sb.append("\\hline\n");
		// The continuation note spans all columns.
		sb.append("\\multicolumn{"+this.columnAlignments.length+"}{|l|}{Continued on next page $...$}\\\\\n");
		sb.append("\\hline\n");
		sb.append("}\n");
		sb.append("\\tablelasttail{%\n");
		sb.append("\\hline\n");
		sb.append("}\n");
		// The caption is escaped for LaTeX special characters before it is inserted.
		sb.append("\\bottomcaption{").append(DashboardUtil.escapeMathAndSpecialCharacter(this.caption)).append("}\n");
		sb.append("\\rowcolors{0}{}{}\n");
		
		sb.append("\\begin{supertabular}{");
		// The column spec puts a bar before each column's alignment string, and one closing bar
		// follows.
		for (CellMeta cellMeta : this.columnAlignments) {
			sb.append("|").append(cellMeta.getLatextString());
		}
		sb.append("|}\n");
		sb.append("\\hline\n");
		
		int i = 1;
		for (Row row : this.rows) {			
			sb.append(row.getLatextString());			
			sb.append("\n");
			i++;
		}
		
		sb.append("\n");
		sb.append("\\end{supertabular}");
		
		return sb.toString();
	}
}
