package com.melnenix.zport.dashboards.crosstab.render;

/**
 * A table cell for the LaTeX export. Its column and row spans say how many grid positions it
 * covers.
 */
public class Cell {

	/**
	 * Creates a new Cell object.
	 */
	public Cell() {
		
	}

	/**
	 * Creates a new Cell object.
	 *
	 * @param colSpan
	 * @param rowSpan
	 * @param text
	 */
	public Cell(int colSpan, int rowSpan, String text) {
		this.colSpan = colSpan;
		this.rowSpan = rowSpan;
		this.text = text;
	}
	
	/**
	 * Creates a new Cell object.
	 *
	 * @param text
	 */
	public Cell(String text) {
		this(1, 1, text);
	}

	/**
	 * Creates a new Cell object.
	 *
	 * @param colSpan
	 * @param rowSpan
	 */
	public Cell(int colSpan, int rowSpan) {
		// A spanned cell with no text, used as a placeholder.
		this(colSpan, rowSpan, "");
	}
	
	
	/**
	 * Returns colSpan
	 */
	public int getColSpan() {
		return colSpan;
	}
	
	/**
	 * Returns rowSpan
	 */
	public int getRowSpan() {
		return rowSpan;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String newText) {
		text = newText;
	}
	
	private int colSpan, rowSpan;
	private String text;
	
    /**
     * @return the cell text wrapped in LaTeX multicolumn/multirow commands as needed
     */
    public String getLatextString() {
    	// For example, colSpan 2 and rowSpan 3 with text t produce
    	// \multicolumn{2}{|c|}{\multirow{3}{*}{t}}.
    	final StringBuilder sb = new StringBuilder();
    	if (colSpan > 1) sb.append("\\multicolumn{").append(colSpan).append("}{|c|}{"); 
    	// A colSpan of 0 or less suppresses multirow, so such a cell emits only its text.
    	if (colSpan > 0 && rowSpan > 1) sb.append("\\multirow{").append(rowSpan).append("}{*}{");
    	sb.append(text);
    	if (colSpan > 0 && rowSpan > 1) sb.append("}");
    	if (colSpan > 1) sb.append("}");
    	return sb.toString();
    }
		
}
