/*
 * Runs one analytics request of each report type against the pubcube data and compares the rows
 * the task wrote with a fixed expected string. Each test builds a base request with request() and
 * adds the condition its type needs. It then hands the request to run(), which submits it, waits
 * and asserts a COMPLETED status. The returned request id names the analytics table that rows()
 * dumps. The only shared state is the static gateway URL set in setUp.
 */
package com.melnenix.zport.analytics;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.ReportHostSupport;

import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TopnAnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TrendAnalyticConditionImpl;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.model.helpers.AnalyticRequestDispatcher;

/**
 * Analytics requests as 004 builds them, submitted through AnalyticRequestDispatcher
 * (ZPortServiceImpl) to the stand-in host, fill their analytics_* tables of a small published cube;
 * their status is read back as the dispatcher reads it.
 */
public class AnalyticsTaskTest {

    /**
     * Set once in setUp before any test runs; run() submits and polls through it.
     */
    private static String url;

    /**
     * Loads the SQL data first, then fetches the URL; gatewayUrl starts the host only on its first
     * call, so later test classes reuse the same host.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        ReportHostSupport.loadSql("/reporttasks/pubcube.sql");
        url = ReportHostSupport.gatewayUrl();
    }

    @Test
    public void dimensionReportFillsItsTable() throws Exception {
        // Level 1 totals are the sums of their level 2 children, e.g. East's 150.00 is Boston's
        // 100.00 plus NYC's 50.00, and West's 25.00 is LA's alone.
        String id = run(request(ReportType.DIMENSION));
        assertEquals("[1|1|East|150.00, 2|1|West|25.00, 3|2|East > Boston|100.00, 4|2|East > NYC|50.00, 5|2|West > LA|25.00]",
                rows("select REGION_ID, LEVEL_NUM, REGION_NAME, TXN_AMT from analytics_dimension_" + id + " order by REGION_ID"));
    }

    @Test
    public void topnReportFillsItsTable() throws Exception {
        // Limit clause and value are passed as strings. With TOP 2 sorted by TXN_AMT, level 1
        // keeps both of its two nodes. Of the three level 2 nodes, LA's 25.00 drops out below
        // Boston's 100.00 and NYC's 50.00.
        AnalyticsRequest request = request(ReportType.TOPN);
        TopnAnalyticConditionImpl topn = new TopnAnalyticConditionImpl();
        topn.setTopNLimitClause("TOP");
        topn.setTopNLimitValue("2");
        topn.setSortBy("TXN_AMT");
        request.setTopnAnalyticCondition(topn);
        String id = run(request);
        // the top two of each level
        assertEquals("[1|1|East|150.00, 2|1|West|25.00, 3|2|East > Boston|100.00, 4|2|East > NYC|50.00]",
                rows("select REGION_ID, LEVEL_NUM, REGION_NAME, TXN_AMT from analytics_topn_" + id + " order by REGION_ID"));
    }

    @Test
    public void trendReportFillsItsTable() throws Exception {
        // Time points are dimtime's level 2 nodes from 11 through 12. Each region node gets one
        // row per point, with 0 where it had no spend. East's 100 and 50 add up to its 150.00 of
        // the dimension report.
        AnalyticsRequest request = request(ReportType.TREND);
        TrendAnalyticConditionImpl trend = new TrendAnalyticConditionImpl();
        trend.setTimeDimension("dimtime");
        trend.setTrendType("discrete");
        trend.setTimePointLevel("2");
        trend.setStartPeriod("11");
        trend.setEndPeriod("12");
        request.setTrendAnalyticCondition(trend);
        String id = run(request);
        // each node's spend in Q1 (node 11) and Q2 (node 12)
        assertEquals("[1|11|100, 1|12|50, 2|11|25, 2|12|0, 3|11|100, 3|12|0, 4|11|0, 4|12|50, 5|11|25, 5|12|0]",
                rows("select REGION_ID, DATAPOINT, TXN_AMT from analytics_trend_" + id + " order by REGION_ID, DATAPOINT"));
    }

    @Test
    public void transactionReportAppliesItsConditions() throws Exception {
        AnalyticsRequest request = request(ReportType.TRANSACTION);
        // Both conditions go into the mutable list that request() created. The transaction
        // attribute filters a fact column, and the dimension attribute matches FULL_NM on
        // detail_region.
        request.getAnalyticConditions().add(condition(ConditionType.TRANSACTION_ATTRIBUTE, "fact_spend_transaction", "SUPPLIER", "Acme"));
        request.getAnalyticConditions().add(condition(ConditionType.DIMENSION_ATTRIBUTE, "detail_region", "FULL_NM", "East"));
        String id = run(request);
        // Acme's transactions in the regions under East
        assertEquals("[T1|East > Boston, T2|East > NYC]",
                rows("select TRANSACTION_ID, region_FULL_NM from analytics_transaction_" + id + " order by TRANSACTION_ID"));
    }

    /**
     * Every condition gets the region category, the Exact match operator and only a low limit;
     * type and table decide what the filter applies to.
     */
    private static AnalyticCondition condition(ConditionType type, String table, String attribute, String value) {
        AnalyticConditionImpl condition = new AnalyticConditionImpl();
        condition.setType(type);
        condition.setCategory("region");
        condition.setTableName(table);
        condition.setAttribute(attribute);
        condition.setOperator("Exact match");
        condition.setLowLimit(value);
        return condition;
    }

    /**
     * Submits the request, waits for its end and checks the status that the dispatcher reads.
     */
    private static String run(AnalyticsRequest request) throws Exception {
        AnalyticRequestDispatcher dispatcher = new AnalyticRequestDispatcher();
        String id = dispatcher.submitReportRequest(url, request);
        // Returns once the completion date is set or after 60 seconds; a task still running then
        // fails the COMPLETED assertion below instead of failing here.
        ReportHostSupport.waitForEnd(url, id, 60);
        // Only the id is set beforehand; the status is read back from this same header object, so
        // queryStatus must write it into the array elements it is given.
        AnalyticReportHeaderVO header = new AnalyticReportHeaderVO();
        header.setEriId(id);
        dispatcher.queryStatus(url, new AnalyticReportHeaderVO[] { header });
        assertEquals(ReportStatus.COMPLETED, header.getStatus());
        return id;
    }

    /**
     * The conditions list is a fresh ArrayList because tests add to it; the singleton collections
     * used for measures and dimension cannot be changed.
     */
    private static AnalyticsRequest request(ReportType type) {
        AnalyticsRequest request = new AnalyticsRequest();
        request.setReportName("Spend by region");
        request.setUserId("alice");
        request.setPriority(300);
        // The submission date is the current time in epoch milliseconds, passed as a string.
        request.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
        request.setConnectionString(ReportHostSupport.connectionString("report_pubcube"));
        request.setReportType(type);
        MeasureVO amount = new MeasureVO();
        amount.setFieldName("TXN_AMT");
        amount.setName("Amount");
        amount.setSignificantDigits(2);
        amount.setRollupType("DEFAULT");
        request.setDefaultMeasures(Collections.singletonList(amount));
        // The region dimension is requested to depth 2, which matches the two levels in the
        // expected rows.
        request.setDefaultDimension(Collections.singletonMap("region", 2));
        request.setAnalyticConditions(new ArrayList<AnalyticCondition>());
        return request;
    }

    /**
     * Joins each row's column strings with '|' and formats the rows with List.toString. A NULL
     * column shows as "null" and an empty result as "[]".
     */
    private static String rows(String sql) throws Exception {
        // Opens a new connection on each call and closes it in finally, even when the query
        // throws.
        Connection connection = ReportHostSupport.connect("report_pubcube");
        try {
            ResultSet rs = connection.createStatement().executeQuery(sql);
            ResultSetMetaData meta = rs.getMetaData();
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC columns are 1-based, so the separator goes before every column but the
                // first.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
            return rows.toString();
        } finally {
            connection.close();
        }
    }
}
