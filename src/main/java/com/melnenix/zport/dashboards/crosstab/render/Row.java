/*
 * Holds one LaTeX table row as a fixed array with one slot per column of the owning Table, filling
 * spanned slots with placeholder cells. A cell spanning several columns takes its first slot and
 * marks the rest with zero-width cells. A cell spanning several rows also reserves its column in
 * the following rows, which the Table creates on demand. Rendering joins the visible cells with
 * ampersands and ends the row with a line break and partial rules.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import java.util.Arrays;
import java.util.List;

public class Row {
	Cell[] cells = null;
	private int numCols;
	private int rowIndex;
	private Table table;
	
	public Row(Table parent, int rowIndex) {
		this.numCols = parent.getNumCols();
		this.cells = new Cell[this.numCols];
		this.rowIndex = rowIndex;
		this.table = parent;
	}

	public void addCell(Cell cell) {
		boolean result = false;
		for (int i=0; i < cells.length; i++) {
			// Slots already taken by placeholders from earlier spans are skipped, so the cell goes
			// into the next free column.
			if (cells[i] == null) { // available space in the row
				addCell(i, cell);
				if (cell.getRowSpan() > 1)
					processMultiRowSpanCell(cell, i);
				
				result = true;
				break;
			}
		}
		if (!result) {
			throw new RuntimeException("No space available in the row");
		}
	}

	private void processMultiRowSpanCell(Cell cell, int cellIndex) {
		// Middle rows get a placeholder built with 0 as its second argument, and the last row gets
		// 1. getClineString draws a rule only under cells whose row span is 1.
		for (int i=1; i < cell.getRowSpan(); i++) {
			Row nextRow = this.table.getRow(this.rowIndex + i);
			if (i < cell.getRowSpan()-1)
				nextRow.addCell(cellIndex,  new Cell(cell.getColSpan(), 0));
			else
				nextRow.addCell(cellIndex,  new Cell(cell.getColSpan(), 1));
		}		
	}

	private void addCell(int index, Cell cell) {
		if (index < 0 || index >= this.numCols) {
			throw new ArrayIndexOutOfBoundsException("No space available in the row");
		}
			
		cells[index] = cell;
		//set the remaining cells 'colspan' off
		if (cell.getColSpan() > 1)
			for (int i=1; i < cell.getColSpan(); i++) {
				// Each covered column gets a placeholder with column span 0, which rendering
				// skips. A span that runs past the last column throws from the array.
				cells[index+i] = new Cell(0, cell.getRowSpan());
			}
	}

	public List<Cell> getCells() {
		return Arrays.asList(cells);
	}

	public String getLatextString() {
		StringBuilder sb = new StringBuilder();
		int cumulativeColCount = 0;
		// Every slot must be filled before rendering. Example: with 3 columns holding a 2-column
		// cell, its placeholder and a 1-column cell, the output is the first cell, " & ", the
		// second cell, then " \\" and the rules.
		for (int i=0; i < cells.length; i++) {
			Cell cell = cells[i];
			if (cell.getColSpan() == 0)
				continue;
			
			cumulativeColCount += cell.getColSpan();
			sb.append(cell.getLatextString());
			
			//no need to add ampersand, if there are no more columns to process
			if (cumulativeColCount >= this.numCols) {
				sb.append(" \\\\");
				sb.append(getClineString());
				break;
			}
			else
				sb.append(" & ");
		}
		
		return sb.toString();
	}

	//go through all the columns and generate string that outlines rows
	//not under multi-row span
	private String getClineString() {
		StringBuilder sb = new StringBuilder();
		// i numbers columns from 1, as \cline expects. One rule is emitted per column whose cell
		// has row span 1.
		for (int i=1; i <= cells.length; i++) {
			Cell cell = cells[i-1];
			if (cell.getRowSpan() == 1) {				
				sb.append(" \\cline{").append(i).append("-").append(i).append("}");
			}
		}
		
		return sb.toString();
	}
	
}
