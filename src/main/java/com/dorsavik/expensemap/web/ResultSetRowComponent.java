/*
 * Renders every remaining row of a JDBC result set as one HTML table, turned sideways so that each
 * column of a row becomes its own two-cell table row holding the column name and the value.
 * Records are separated by an empty row, and values are HTML-escaped before output.
 */
package com.dorsavik.expensemap.web;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 *  ResultSetRowComponent  component displays a resultset one row 
 *  at a time. Each column in the row are displayed in separate rows in the
 *  table with 2 columns.
 *
 */
public class ResultSetRowComponent {
    /**
     * Advances the cursor to the end of the result set; startDisplayColumn is 1-based as in JDBC,
     * so 1 shows every column and 3 skips the first two.
     */
    public static void render(
        Writer out, 
        ResultSet rs, 
        int startDisplayColumn
    ) throws SQLException  {
        PrintWriter pout = new PrintWriter(out);   
        pout.println("<TABLE align=\"center\" BORDER=\"1\" CELLPADDING=\"1\">");
        ResultSetMetaData rsMeta = rs.getMetaData();
        while(rs.next()) {
            for(
                    int index=startDisplayColumn; 
                    index<=rsMeta.getColumnCount(); 
                    index++
                ) {
                pout.println("<TR>");
                pout.println("<TD nowrap bgcolor=\"#DEE2EA\">" + rsMeta.getColumnName(index) + " </TD>");
                Object oval = rs.getObject(index);
                pout.print("<TD nowrap");
                // Null and every non-String value, such as a number or date, gets right alignment.
                if (!(oval instanceof String)) {
                    pout.print(" ALIGN=" + "\"" + "right" + "\" ");                
                }
                pout.println(">");
                // A non-breaking space keeps null or empty cells from collapsing.
                if (oval == null || oval.toString().equals("")) {
                    pout.print("&nbsp;");
                }
                else {
                    pout.print(StringEscapeUtils.escapeHtml("" + oval));
                }
                pout.println("</TD>");
                pout.println("</TR>");
            }
            pout.println("<tr></tr>");
        }
        pout.println("</TABLE>");
    }
}
