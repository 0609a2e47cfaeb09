package com.dorsavik.web.table;

/**
 * Object representing a cell on a table.
 */
public interface WebTableCell {
    // -----------------------------------------------------------------------
    // Interface Methods
    // -----------------------------------------------------------------------
    // column span
    public int getColumnSpan();
    /**
     * Number of rows the cell covers, counted from its origin row.
     */
    public int getRowSpan();
    // the column of origin
    public int getOriginColumn();
    /**
     * For a spanned cell, every covered position reports the same origin. That lets a renderer
     * emit the cell only once.
     */
    public int getOriginRow();
    // data
    /**
     * @return the data of the cell
     */
    public Object getData();
    /**
     * Get cell type.
     * @return the type of the cell.
     * 
     */
    public String getType();

}
