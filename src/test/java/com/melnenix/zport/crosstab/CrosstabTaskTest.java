/*
 * Runs a one-dimension crosstab end to end: requestXml builds a CrosstabRequest for the region
 * dimension and the TXN_AMT measure and serialises it, ZPortServiceImpl submits that XML to the
 * gateway URL found in setUp, and each test waits with waitForEnd until the task ends. The first
 * test then reads the row tree and its cells back from the report_pubcube database. The second
 * compares the number of open connections to that database before and after the run. setUp has to
 * load the cube's SQL before any test submits.
 */
package com.melnenix.zport.crosstab;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.ReportHostSupport;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.crosstab.CrosstabRequestXmlMappingHelper;
import com.melnenix.viewer.crosstab.request.Constraints;
import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.DimensionRollupPreference;
import com.melnenix.viewer.crosstab.request.MeasureVO;

/**
 * A crosstab request, written as 004's CrossTabRequestDispatcher writes it and submitted through
 * ZPortServiceImpl to the stand-in host, fills the x_crosstab_* tables of a small published cube.
 */
public class CrosstabTaskTest {

    /**
     * Set once in setUp and shared by both tests, so neither can run before setUp.
     */
    private static String url;

    @BeforeClass
    public static void setUp() throws Exception {
        // Loads the tables and rows the request reads; it must run before any request is
        // submitted.
        ReportHostSupport.loadSql("/reporttasks/pubcube.sql");
        url = ReportHostSupport.gatewayUrl();
    }

    @Test
    public void crosstabFillsTheCrosstabTables() throws Exception {
        // The returned id is also the crosstab_id that the query below filters on.
        String id = new ZPortServiceImpl().submitRequest("CrosstabRequest", url, "alice", 3, 30, requestXml());

        // Waits for the task to end, with 60 passed as waitForEnd's limit; if the status is not
        // COMPLETED, the status message becomes the failure text.
        RemoteTaskState state = ReportHostSupport.waitForEnd(url, id, 60);
        assertEquals(state.getStatusMessage(), "COMPLETED", state.getRemoteTaskStatus());
        Connection connection = ReportHostSupport.connect("report_pubcube");
        try {
            // The left join keeps tree nodes that have no cell, and their amount reads as null.
            // The id is put straight into the SQL text, and ordering by tree_node_id keeps the
            // list order stable.
            ResultSet rs = connection.createStatement().executeQuery("select t.node_tree_path, c.txn_amt"
                    + " from x_crosstab_row_tree t left join x_crosstab_cells c on c.crosstab_id = t.crosstab_id"
                    + " and c.row_tree_node_id = t.tree_node_id where t.crosstab_id = " + id + " order by t.tree_node_id");
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                rows.add(rs.getString(1) + "=" + rs.getObject(2));
            }
            // The root region:0 and the inner nodes 1 and 2 have no cell row, so they show null.
            // Only the leaves 3, 4 and 5 carry amounts, and each path lists its ancestors joined
            // by colons.
            assertEquals("[region:0=null, region:0:region:1=null, region:0:region:1:region:3=100.0,"
                    + " region:0:region:1:region:4=50.0, region:0:region:2=null, region:0:region:2:region:5=25.0]",
                    rows.toString());
        } finally {
            // Closed in finally so that a failed assertion still releases the connection.
            connection.close();
        }
    }

    @Test
    public void aFinishedCrosstabLeavesNoConnectionOpen() throws Exception {
        // Baseline taken before submitting, so connections that other work already holds do not
        // count against the task.
        int before = openConnections();
        String id = new ZPortServiceImpl().submitRequest("CrosstabRequest", url, "alice", 3, 30, requestXml());

        RemoteTaskState state = ReportHostSupport.waitForEnd(url, id, 60);
        assertEquals(state.getStatusMessage(), "COMPLETED", state.getRemoteTaskStatus());
        // the server drops a closed connection from its list a moment after the close
        long end = System.currentTimeMillis() + 5000;
        // Polls every 100 ms for at most 5 s; if the count never falls back, the loop ends at the
        // deadline and the assertion below fails.
        while (openConnections() > before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(before, openConnections());
    }

    /**
     * The connections to the cube's database, other than the one that counts them.
     */
    private static int openConnections() throws Exception {
        Connection connection = ReportHostSupport.connect("report_pubcube");
        try {
            // Filtering on db keeps only the sessions whose current database is report_pubcube,
            // and excluding connection_id() drops this counting session.
            ResultSet rs = connection.createStatement().executeQuery("select count(*) from information_schema.processlist"
                    + " where db = 'report_pubcube' and id <> connection_id()");
            // count(*) always yields exactly one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        } finally {
            connection.close();
        }
    }

    /**
     * The XML from CrosstabRequestXmlMappingHelper's shared instance is the payload that
     * submitRequest sends.
     */
    public static String requestXml() throws Exception {
        CrosstabRequest request = new CrosstabRequest();
        request.setName("Spend+by+region");
        request.setOverrideMode(false);
        // Points the task at the same report_pubcube database that the assertions query.
        request.setConnectionUrl(ReportHostSupport.connectionString("report_pubcube"));
        request.setLocale(Locale.US);
        Dimension region = new Dimension();
        region.setName("region");
        region.setDepth(0);
        region.setMaxLevel(2);
        region.setSortAttributeColumnName("TXN_AMT");
        region.setSortByMeasure(true);
        region.setSortDesc(true);
        DimensionRollupPreference preference = new DimensionRollupPreference();
        preference.setBeginIndex(1);
        preference.setDefaultExpandLevel(2);
        preference.setDesiredExpandLevel(2);
        preference.setUserCollapsedNodes(new HashSet<Integer>());
        preference.setUserExpandedNodes(new HashSet<Integer>());
        preference.setNodeTraversalInfo(new HashMap<Integer, Integer>());
        region.setDimensionRollupPreference(preference);
        region.setMaxNodesToDisplay(10);
        region.setLevels(2);
        request.addRowDimension(region);
        // An empty Constraints object, with nothing set on it.
        request.setConstraints(new Constraints());
        MeasureVO amount = new MeasureVO();
        amount.setFieldName("TXN_AMT");
        amount.setName("Amount");
        amount.setDisplayName("Amount");
        amount.setSignificantDigits(2);
        amount.setRollupType("DEFAULT");
        // singletonList is immutable, so the request gets exactly one measure.
        request.setDefaultMeasures(Collections.singletonList(amount));
        return CrosstabRequestXmlMappingHelper.getInstance().toXML(request);
    }
}
