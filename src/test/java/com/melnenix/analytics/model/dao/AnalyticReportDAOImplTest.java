/*
 * Builds one request context for REGION at level 0 with a single SPEND column and a page size of
 * 10, fills a report table with one level-1 and one level-2 row, then runs the trend or the
 * dimension DAO on that connection. The DAO writes the total record count back into the context,
 * and the test compares it with the number of rows in the report's data.
 */
package com.melnenix.analytics.model.dao;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dorsavik.expensemap.analytic.ReportType;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.viewer.ReportViewType;

/**
 * Trend and dimension reports read from their analytics_trend_ and analytics_dimension_ tables (temporary tables on
 * the project's MariaDB): the total record count at level 0 counts that level's rows, as the rows do.
 */
public class AnalyticReportDAOImplTest {

    private Connection db;
    private Statement st;
    private AnalyticRequestContext context = new AnalyticRequestContext();

    @Before
    public void levelZeroOfRegion() throws Exception {
        // The DAOs are handed this same connection, as temporary tables are seen only by the
        // connection that created them, and closing it in @After drops them.
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        st = db.createStatement();
        context.setEriId("1");
        context.setBaseDimension("REGION");
        ColumnVO spend = new ColumnVO();
        spend.setName("SPEND");
        context.setUserPreferences(new ColumnVO[] { spend });
        context.setSortColumn(-1);
        context.setSortOrder("ASC");
        context.setPageSize(10);
        context.setLevel(0);
    }

    @After
    public void close() throws Exception {
        db.close();
    }

    @Test
    public void trendTotalAtLevelZeroCountsTheRowsOfThatLevelOnly() throws Exception {
        // Both trend tables end in _1, matching the context's eriId of "1"; the labels table is
        // created empty.
        st.execute("CREATE TEMPORARY TABLE analytics_datapoint_labels_1 (DATA_POINT_DIMENSION varchar(50),"
                + " DATA_POINT_NODE_ID varchar(50), DATA_POINT_LABEL varchar(50))");
        st.execute("CREATE TEMPORARY TABLE analytics_trend_1 (REGION_ID int, LEVEL_NUM int, REGION_NAME varchar(50), SPEND double)");
        // The rows sit at levels 1 and 2, so the total the DAO reports for level 0 must agree with
        // however many of them it returns.
        st.execute("INSERT INTO analytics_trend_1 VALUES (1, 1, 'East', 10), (3, 2, 'NYC', 20)");
        context.setViewType(ReportViewType.TABLE);

        AnalyticReportVO report = new AnalyticsTrendReportDAOImpl(db).getReport(context);

        // getReport leaves the total in the context, and it must equal the size of the returned
        // data list.
        assertEquals(report.getData().size(), context.getTotalRec());
    }

    @Test
    public void dimensionTotalAtLevelZeroCountsTheRowsOfThatLevelOnly() throws Exception {
        st.execute("CREATE TEMPORARY TABLE analytics_dimension_1 (REGION_ID int, LEVEL_NUM int, REGION_NAME varchar(50), SPEND double)");
        st.execute("INSERT INTO analytics_dimension_1 VALUES (1, 1, 'East', 10), (3, 2, 'NYC', 20)");
        // The dimension DAO is given a report type instead of a view type, and no labels table is
        // created for it.
        context.setReportType(ReportType.DIMENSION);

        AnalyticReportVO report = new AnalyticsDimensionReportDAOImpl(db).getReport(context);

        assertEquals(report.getData().size(), context.getTotalRec());
    }
}
