/*
 * Writes a transaction report as HTML for a spreadsheet. It emits a header with styles, then
 * either the breadcrumb or a top-measure totals table, then a one-row table pairing the member
 * context with a transaction count, and finally the column headings and data rows.
 * TransactionsUtil renders those headings and rows from a result set that TransactionLogic
 * fetches. The TransactionAttributes given at construction drive each step. format fixes the call
 * order, which matters because formatMemberContext leaves a table row open that formatNumTxnRows
 * closes.
 */
package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.melnenix.viewer.transaction.logic.TransactionLogic;
import com.melnenix.viewer.transaction.util.TransactionsUtil;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.PrintWriter;

public class ExcelTransactionFormatter
        implements IFormatter {
    /**
     * Set once by the constructor and read by every step; it supplies the display name, constraint
     * flag, counts, limit, paging values and export option, and is passed to the query and
     * rendering helpers.
     */
    TransactionAttributes transAttr = null;

    /**
     * Instantiates a new ExcelTransactionFormatter object.
     *
     * @param attr TransactionAttributes object
     */
    public ExcelTransactionFormatter(TransactionAttributes attr) {
        this.transAttr = attr;
    }

    public void format(ViewerCube viewerCube, String dimension, PrintWriter out) throws CubeException {
        // Declared outside the try so the finally block can see it; it stays null if a step before
        // the fetch throws, and then nothing is closed.
        ZResultSet zRs = null;
        try {

            ZSession zs = viewerCube.getZSession();
            formatHeader(zs, out);
            formatBreadCrumb(viewerCube, out);

            formatMemberContext(viewerCube, zs, out);
            // Must run right after formatMemberContext: it adds the second cell to the row that
            // method left open, then closes the row and the table.
            formatNumTxnRows(out, zs);

            zRs = getTransData(zs);

            formatColumnHeading(out, zs);

            formatDataView(zRs, out, zs);

            // close out the viewer
            viewerCube.cleanup();

        } finally {
            // Closing in finally releases the result set whether format returns normally or
            // throws.
            if(zRs != null) {
                zRs.close();
            }
        }
    }

    private void formatHeader(ZSession zs, PrintWriter pout) {

        EmResourceBundle bundle = null;

        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());

        // When the retain-cell-value property is set, the root tag declares the Excel namespace;
        // otherwise a bare HTML tag is written.
        if(ExpenseMapAppProperties.isRetainExportExcelCellValue())
            pout.print("<HTML xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\">");
        else
            pout.print("<HTML>");
        pout.print("<HEAD>");
        pout.print("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        // The title joins the application title, a localized label and the selected dimension's
        // display name.
        pout.print("<TITLE>"+ExpenseMapAppProperties.getExpensemapTitle()+" - "+ bundle.getValue("ui.label.Transactions.Report.for") + transAttr.getSelectedDimDisplayName() + "</TITLE>");

        pout.println("<STYLE TYPE=\"text/css\">");

        pout.print(".columnHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:center; background-color: #DEE2EA; }");
        pout.print(".columnDataStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:left; background-color: #DEE2EA; }");
        pout.print(".printTitle { font-family:Arial, Helvetica, sans-serif; font-size:24px; color:#003366; }");
        pout.print(".cellStyle { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000000; text-align:right; }");
        pout.print(".rowHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:left; background-color: #DEE2EA; }");
        pout.print(".cellStyle { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000000; text-align:right; }");
        pout.print("TD { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #000000; }");

        pout.print("</STYLE>");
        pout.print("<BODY LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" TOPMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\">");

        // This heading is written as plain text at the start of the body, not inside a styled
        // element.
        pout.println(bundle.getValue("ui.melnenix") + ": " + bundle.getValue("ui.label.Transactions.Report.for") + ": " + transAttr.getSelectedDimDisplayName());
        pout.println();
        pout.println("<BR><BR>");

    }

    private void formatBreadCrumb(ViewerCube viewerCube, PrintWriter pout) throws CubeException {
        // if Constraints are included use the standard formatting
        // otherwise use a table that shows just top measures
        if(transAttr.isIncludeConstraints()) {
            viewerCube.formatBreadCrumbForExport(pout);
        } else {
            // Without constraints the full breadcrumb is replaced by a borderless table holding
            // the top measure headings and a single totals row styled with breadCrumbHeadingStyle.
            pout.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            viewerCube.renderTopMeasureHeadings(pout);
            pout.print(viewerCube.getTableRowForNodeForExport("bcTotals", viewerCube.getTopMeasureTotals(), false, "breadCrumbHeadingStyle"));
            pout.println("</TABLE>");
        }
    }

    private void formatMemberContext(ViewerCube viewerCube, ZSession zs, PrintWriter pout) {
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());
        pout.println("<BR>");
        // Opens a table, a row and a cell; only the cell is closed here, and the row and table
        // stay open for formatNumTxnRows.
        pout.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        pout.println("<TR>");
        pout.println("<TD>");
        TransactionsUtil.buildMemberContext(pout, viewerCube, transAttr, bundle.getValue("ui.label.Transactions.for"), false, true);

        pout.println("<BR>");
        pout.println("</TD>");
    }

    private void formatNumTxnRows(PrintWriter pout, ZSession zs) {
        pout.println("<TD>&nbsp;&nbsp;");
        // A limit of -1 means no limit, so the total count is also passed as the shown count: with
        // 250 transactions and limit -1 both values are 250, and with limit 100 they are 250 and
        // 100.
        TransactionsUtil.showNumTxnRowsForExport(pout, transAttr.getTxncnt(), transAttr.getLimit().intValue() == -1 ? transAttr.getTxncnt() : transAttr.getLimit().intValue(), zs.getUser().getLocale(), zs.getUser().getExportNumberFormat(), false, transAttr.getCurrentPageNo(), transAttr.getOffset(), transAttr.getExportOption());
        pout.println("</TD>");
        pout.println("</TR>");
        pout.println("</TABLE>");
    }

    private ZResultSet getTransData(ZSession zs) {
        ZResultSet zRs = null;
        zRs = TransactionLogic.getTransRS(zs, transAttr);
        return zRs;
    }

    private void formatColumnHeading(PrintWriter pout, ZSession zs) {
        // A new TransactionsUtil is created for each call because heading and data rendering are
        // instance methods here, while the member-context and count helpers are called statically.
        TransactionsUtil transUtil = new TransactionsUtil();
        transUtil.showColumnHeading(pout, transAttr, zs);
    }

    private void formatDataView(ZResultSet zRS, PrintWriter pout, ZSession zs) {
        TransactionsUtil transUtil = new TransactionsUtil();
        transUtil.showData(zRS, pout, transAttr, zs, true);

    }

}
