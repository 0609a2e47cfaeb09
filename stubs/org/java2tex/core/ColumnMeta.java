// Stand-in for org.java2tex.core.ColumnMeta of the java2tex LaTeX document library, which no
// registry serves: one column of a table, its LaTeX column format ("|p{3cm}") and its header.
package org.java2tex.core;

public class ColumnMeta {

    private int colSpan;
    private String format;
    private boolean boldHeader;
    private String header = "";

    /**
     * @param colSpan    columns the header spans
     * @param format     the column's LaTeX format, with its rules ("|p{3cm}|")
     * @param boldHeader whether the header is set in bold
     */
    public ColumnMeta(int colSpan, String format, boolean boldHeader) {
        this.colSpan = colSpan;
        this.format = format;
        this.boldHeader = boldHeader;
    }

    public void setHeader(String header) {
        this.header = header == null ? "" : header;
    }

    /**
     * The column's format in the table preamble.
     */
    public String getFormat() {
        return format;
    }

    /**
     * The header cell, as a multicolumn where it spans more than one column.
     */
    public String getHeaderCell() {
        String text = boldHeader ? "\\textbf{" + header + "}" : header;
        if (colSpan > 1) {
            return "\\multicolumn{" + colSpan + "}{" + format + "}{" + text + "}";
        }
        return text;
    }
}
