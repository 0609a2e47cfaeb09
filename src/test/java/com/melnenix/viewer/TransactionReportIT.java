/*
 * Every test runs after chooseTheColumns, which saves three viewable transaction columns for admin
 * and reads the column list back as JSON; the report is checked for a message about missing
 * columns once those are removed. EAST holds the request parameters naming node 1 of REGION,
 * reused by the open, page and export requests, which pass the transaction count and page number
 * in the query.
 */
package com.melnenix.viewer;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The transaction report's jobs over HTTP for the node East of REGION (T1 Paper Boston, T2 Toner NYC,
 * T4 Desks Boston): the columns are chosen first (ManageTransactionPreferences), then the report is opened, paged,
 * one member's transactions viewed and the report exported.
 */
public class TransactionReportIT extends ViewerSession {

    private static final String EAST = "dimension=REGION&selectedNodeId=1";

    @Before
    public void chooseTheColumns() throws Exception {
        // The three columns are sent as repeated viewableFields parameters, together with the
        // session's AuthCode.
        post("/saveTransactionAttributeList.xhtm", "AuthCode=" + authCode + "&viewableFields=ff808081a26ae22401a26ae2313d0027"
                + "&viewableFields=ff808081a26ae22401a26ae2313e002b&viewableFields=ff808081a26ae22401a26ae2314000a2");
        // The first viewable column is then FACT.ID.
        assertTrue(post("/showTranAttributeList.jxhtm", "").contains("\"viewableAttributes\":[{\"label\":\"FACT.ID\""));
    }

    @Test
    public void opensTheReport() throws Exception {
        String page = get("/transaction/openTransactionReport.do?" + EAST);

        // East has three transactions: T1, T2 and T4.
        assertTrue(page, page.contains("REGION: East") && page.contains("3 transactions"));
    }

    @Test
    public void pagesTheReport() throws Exception {
        // Page 1 is asked with the count of 3 passed in, so all three transactions show.
        String page = get("/transaction/getTransactionReportPage.do?" + EAST + "&transactionCount=3&pageNo=1");

        assertTrue(page, page.contains("T1") && page.contains("Toner") && page.contains("T4"));
    }

    @Test
    public void viewsTheTransactionsOfAMember() throws Exception {
        // Member 3 is the one whose two transactions are Paper and Desks, both in Boston, so Toner
        // of NYC must be absent.
        String page = get("/transaction/viewTransaction.do?theAction=showData&dimension=REGION&member=3&pageNo=1&txnCount=2"
                + "&includeConstraints=false");

        assertTrue(page, page.contains("Paper") && page.contains("Desks") && !page.contains("Toner"));
    }

    @Test
    public void exportsTheReport() throws Exception {
        // numberFormat is #,###.## URL-encoded (%23 is #).
        String csv = get("/transaction/exportTransactionReportAction.do?" + EAST + "&transactionCount=3&fileType=csv"
                + "&fileName=transactions&noOfRowsToExport=1000&numberFormat=%23,%23%23%23.%23%23&pageNo=1&AuthCode=" + authCode);

        // The CSV writes each field quoted, one transaction per line.
        assertTrue(csv, csv.contains("\"T1\",\"Paper\",\"Boston\"") && csv.contains("\"T2\",\"Toner\",\"NYC\""));
    }

    /** A viewer whose security filter keeps East is shown none of West's transactions (T3 LA). */
    @Test
    public void theSecurityFilterHidesTheTransactionsOfANodeOutsideIt() throws Exception {
        String viewer = "viewer" + System.nanoTime();
        createViewer(viewer, securityFilter("East " + viewer, 1));
        openTheDatasetAs(viewer);
        // The columns are chosen again in the viewer's session, since the @Before call ran as
        // admin.
        chooseTheColumns();

        // Node 2 is West, outside the viewer's filter.
        String page = get("/transaction/getTransactionReportPage.do?dimension=REGION&selectedNodeId=2&transactionCount=1&pageNo=1");

        // The page still renders its rows line but shows neither West's T3 nor East's T1.
        assertTrue(page, page.contains("Rows: ") && !page.contains("T3") && !page.contains("T1"));
    }

    @Test
    public void withNoColumnChosenTheReportSaysSo() throws Exception {
        // Removes the columns the @Before step chose.
        post("/restoreDefaultAttributeList.xhtm", "AuthCode=" + authCode);

        String page = get("/transaction/openTransactionReport.do?" + EAST);

        // The report says so and links to the page for choosing columns.
        assertTrue(page, page.contains("No transaction columns are chosen") && page.contains("/showTransAttributePage.xhtm"));
    }
}
