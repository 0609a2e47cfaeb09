package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.melnenix.viewer.transaction.logic.TransactionLogic;
import com.melnenix.viewer.transaction.util.TransactionsUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @class PrintTransactionFormatter
 *
 * Formatter to format a view of transaction
 *
 */

public class PrintTransactionFormatter implements IFormatter {

    /**
     * Set once by the constructor and read by every section writer, so all parts of one report
     * reflect the same selection, constraints and row count.
     */
    TransactionAttributes transAttr = null;

    /**
     * The constructor with dependency attribute
     *
     * @param attr: the TransAttr object
     */
    public PrintTransactionFormatter(TransactionAttributes attr) {
        transAttr = attr;
    }

    /**
     *
     * @param viewerCube - The ViewerCube object
     * @param dimension - The dimension name
     * @param out - The printWriter object
     * @throws CubeException
     */
    public void format(ViewerCube viewerCube, String dimension, PrintWriter out) throws CubeException {
        ZResultSet zRs = null;

        // The try only guarantees the result set is closed; any CubeException or runtime failure
        // still propagates after whatever HTML was already written to out.
        try {
            ZSession zs = viewerCube.getZSession();

            // Order matters: each step writes the next fragment of a single HTML page, and
            // formatMemberContext opens a table row that formatNumTxnRows closes.
            formatHeader(zs, out);
            formatBreadCrumb(viewerCube, out);
            formatMemberContext(viewerCube, zs, out);
            formatNumTxnRows(out, zs);

            // The result set is fetched after the page header is written, so a failure here leaves
            // a partial page in out.
            zRs = getTransData(zs);

            formatColumnHeading(out, zs);
            formatDataView(zRs, out, zs);
            formatBottomView(out, zs);

            // Cleanup runs only on the success path; if an earlier step throws, the finally block
            // closes the result set but this call is skipped.
            viewerCube.cleanup();
        } finally {
            // zRs stays null if the failure happens before getTransData returns, so the null check
            // avoids a NullPointerException that would mask the original exception.
            if (zRs != null) {
                zRs.close();
            }
        }
    }
    
    /**
     *
     * @param zs - The ZSession object
     * @param pout - The printWriter object
     */
    private void formatHeader(ZSession zs, PrintWriter pout) {

    	EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                zs.getUser().getLocale());

        pout.print("<HTML>");
        pout.print("<HEAD>");

        pout.print("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        
        pout.println("<link rel='shortcut icon' href='/expensemap/jsp/images/favicon.ico' type='image/x-icon'>");

        // The selected dimension name is escaped because it is data; the product title and bundle
        // text are written as they come.
        pout.print("<TITLE>" + ExpenseMapAppProperties.getExpensemapTitle() + " - " + bundle.getValue("ui.label.Transactions.Report.for") + " " + escapeHtml(transAttr.getSelectedDimDisplayName()) + "</TITLE>");

        pout.print("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"stylesheets/macromap.css\">");
        // The stylesheet is wrapped in an HTML comment so the CSS text is hidden from browsers
        // that do not understand STYLE.
        pout.println("<STYLE TYPE=\"text/css\"> <!--");
        pout.print(".columnHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:center; background-color: #DEE2EA; }");
        pout.print(".columnDataStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:left; background-color: #DEE2EA; }");
        pout.print(".printTitle { font-family:Arial, Helvetica, sans-serif; font-size:24px; color:#003366; }");
        pout.print(".checkStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:center; background-color: #DEE2EA; }");
        pout.print(".rowHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:left; background-color: #DEE2EA; }");
        pout.print(".cellStyle { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000000; text-align:right; }");
        pout.print(".ResultsHeader { font-family:Arial; font-size:12px; color:#FFFFFF}");
        pout.print("TD { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #000000; }");
        pout.print("--></STYLE>");
        // HEAD is never closed explicitly; browsers end it implicitly when BODY starts.
        pout.print("<BODY LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" TOPMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\">");

        TransactionsUtil.buildExpMapMastHead(pout, zs);

       //Add report title
        pout.println("<BR>");
        pout.println("<SPAN CLASS=\"printTitle\">");
        pout.println(bundle.getValue("ui.melnenix") + ": " + bundle.getValue("ui.label.Transactions.Report.for") + ": " + escapeHtml(transAttr.getSelectedDimDisplayName()));
        pout.println("</SPAN>");
        pout.println("<BR><BR>");
    }

    /**
     * Format bread crumb
     *
     * @param viewerCube - The ViewerCube object
     * @param pout - The printWriter object
     * @throws CubeException
     */
    private void formatBreadCrumb(ViewerCube viewerCube, PrintWriter pout) throws CubeException {
        // With constraints included, the cube renders its full breadcrumb; otherwise only the top
        // measure headings and their totals are shown.
        if (transAttr.isIncludeConstraints()) {
            viewerCube.formatBreadCrumb(pout, false);
        } else {
            pout.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            viewerCube.renderTopMeasureHeadings(pout);
            pout.print(viewerCube.getTableRowForNode("bcTotals", viewerCube.getTopMeasureTotals(), false, "breadCrumbHeadingStyle"));
            pout.println("</TABLE>");
        }
    }

    /**
     * Format member context
     *
     * @param viewerCube - The ViewerCube object
     * @param zs - The ZSession object
     * @param pout - The printWriter object
     */
    private void formatMemberContext(ViewerCube viewerCube, ZSession zs, PrintWriter pout) {

    	 EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                 zs.getUser().getLocale());
       
        pout.println("<BR>");
        // This table is left open, and its first row and cell stay unfinished; formatNumTxnRows
        // adds the second cell and closes the row and the table, so the two calls must stay paired
        // and in order.
        pout.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        pout.println("<TR>");
        pout.println("<TD><B>");
//      Add member context
        TransactionsUtil.buildMemberContext(pout, viewerCube,  transAttr, bundle.getValue("ui.label.Transactions.for"), false, false);
        pout.println("<BR>");
        pout.println("</B></TD>");
    }

    /**
     * Continues the row opened by formatMemberContext, so it must run right after it.
     */
    private void formatNumTxnRows(PrintWriter pout, ZSession zs)
    {
//      Display Number of Transaction rows
        pout.println("<TD>&nbsp;&nbsp;");

        // The transaction count is formatted using the user's locale and number format.
        TransactionsUtil.showNumTxnRows(pout, transAttr.getTxncnt(),zs.getUser().getLocale() , zs.getUser().getNumberFormat());
        pout.println("</TD>");
        pout.println("</TR>");
        pout.println("</TABLE>");

    }

    /**
     * Gets transaction data
     *
     * @param zs - The zSession object
     * @return The result set object contains transaction data
     */
    private  ZResultSet getTransData(ZSession zs)
    {
        ZResultSet zRs = null;
        // The caller owns the returned result set and must close it; format does this in its
        // finally block.
        zRs = TransactionLogic.getTransRS(zs, transAttr);
        return zRs;
    }

    /**
     * Create the column heading of the table
     *
     * @param pout - The printWriter object
     * @param zs - The ZSession object
     */
    private  void formatColumnHeading(PrintWriter pout, ZSession zs)
    {
        TransactionsUtil transUtil = new TransactionsUtil();
        transUtil.showColumnHeading(pout, transAttr,zs);
    }

    /**
     * Creates and build the transaction data
     *
     * @param zRS - The ZResultSet contains data
     * @param pout - The printWriter object
     * @param zs - The ZSession object
     */
    private void formatDataView(ZResultSet zRS, PrintWriter pout, ZSession zs) {
        TransactionsUtil transUtil = new TransactionsUtil();
        transUtil.showData(zRS, pout, transAttr, zs, false);
    }

    /**
     * Display the bottom view of the table
     * It will display the user name, company, source, history, description and print date
     *
     * @param pout - The printWriter object
     * @param zs - The ZSession object
     */
    private void formatBottomView(PrintWriter pout, ZSession zs) {

        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                zs.getUser().getLocale());
        
        ACUser user = zs.getUser();
        DataSet ds = zs.getDataSet();
        // Null history or description becomes an empty string, so the report shows an empty cell
        // rather than the text "null".
        String history = ds.getHistoryNotes() == null ? "" : ds.getHistoryNotes();
        String description = ds.getDescription() == null ? "" : ds.getDescription();

        // The date pattern combines the user's date format with the application time format, for
        // example "MM/dd/yyyy" + " " + "HH:mm" gives "MM/dd/yyyy HH:mm".
        SimpleDateFormat sdf = new SimpleDateFormat(user.getDateFormat() + " " + ExpenseMapAppProperties.getTimeFormat());
        // The print time is shown in the user's own time zone, not the server's.
        sdf.setTimeZone(user.getTimeZone());
        
        // The display name is preferred, falling back to the login name when no display name is
        // set.
        String userName = (user.getDisplayName() != null) ? user.getDisplayName() : user.getName();
     
        pout.println("<BR>");
        pout.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
        pout.println("<TR>");

        pout.println("<TD CLASS=\"breadcrumb\" ALIGN=\"right\"><B>" + bundle.getValue("ui.label.Report.Prepared.for.") + " &nbsp;</B></TD>");
        pout.println("<TD CLASS=\"breadcrumb\"><B>&nbsp;" + escapeHtml(userName) + "</B></TD>");
        pout.println("</TR><TR>");

        pout.println("<TD CLASS=\"breadcrumb\" ALIGN=\"right\"><B>" + bundle.getValue("ui.label.Company.") + " &nbsp;</B></TD>");
        pout.println("<TD CLASS=\"breadcrumb\"><B>&nbsp;" + escapeHtml(ds.getAcCompany().getName()) + "</B></TD>");
        pout.println("</TR><TR>");

        pout.println("<TD CLASS=\"breadcrumb\" ALIGN=\"right\"><B>" + bundle.getValue("ui.label.Melnenix.Source.") + " &nbsp;</B></TD>");
        pout.println("<TD CLASS=\"breadcrumb\"><B>&nbsp;" + escapeHtml(ds.getDisplayName()) + "</B></TD>");
        pout.println("</TR><TR>");

        pout.println("<TD CLASS=\"breadcrumb\" ALIGN=\"right\"><B>" + bundle.getValue("ui.label.History.") + " &nbsp;</B></TD>");
        pout.println("<TD CLASS=\"breadcrumb\"><B>&nbsp;" + escapeHtml(history) + "</B></TD>");
        pout.println("</TR><TR>");

        pout.println("<TD CLASS=\"breadcrumb\" ALIGN=\"right\"><B>" + bundle.getValue("ui.label.Description.") + "&nbsp;</B></TD>");
        pout.println("<TD CLASS=\"breadcrumb\"><B>&nbsp;" + escapeHtml(description) + "</B></TD>");
        pout.println("</TR><TR>");

        // Add current date and time to the end of the report.
        pout.println("<TD CLASS=\"breadcrumb\" ALIGN=\"right\"><B>" + bundle.getValue("ui.label.Date.Printed.") + "&nbsp;</B></TD>");
        pout.println("<TD CLASS=\"breadcrumb\"><B>&nbsp;" + sdf.format(new Date()) + "</B></TD>");
        pout.println("</TR>");

        pout.println("<tr><td>&nbsp;</td></tr>");


        pout.println("</TABLE>");
      
       
        // Closes the page opened in formatHeader, so this must stay the last section written.
        pout.println("</BODY>");
        pout.println("</HTML>");
      
    }

    /**
     * Encodes text for output inside HTML content.
     *
     * @param s - The text to encode
     * @return The encoded text
     */
    private static String escapeHtml(String s) {
        // Null passes through unchanged; concatenated into HTML it then prints as "null".
        if (s == null) {
            return null;
        }
        // The initial capacity covers the case with nothing to escape; entities only make the
        // result longer, for example "a<b" becomes "a&lt;b".
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Escaping both quote kinds also keeps the text safe inside single- or
                // double-quoted attribute values.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
