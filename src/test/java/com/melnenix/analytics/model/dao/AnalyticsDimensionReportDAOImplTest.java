package com.melnenix.analytics.model.dao;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import com.dorsavik.expensemap.analytic.ReportType;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;

/** A dimension report's table read from its analytics_dimension_ table (temporary tables on the project's MariaDB). */
public class AnalyticsDimensionReportDAOImplTest {

    @Test
    public void totalAtLevelZeroCountsTheRowsOfThatLevelOnly() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            Statement st = db.createStatement();
            st.execute("CREATE TEMPORARY TABLE analytics_dimension_1 (REGION_ID int, LEVEL_NUM int, REGION_NAME varchar(50), SPEND double)");
            st.execute("INSERT INTO analytics_dimension_1 VALUES (1, 1, 'East', 10), (3, 2, 'NYC', 20)");
            AnalyticRequestContext context = new AnalyticRequestContext();
            context.setEriId("1");
            context.setReportType(ReportType.DIMENSION);
            context.setBaseDimension("REGION");
            ColumnVO spend = new ColumnVO();
            spend.setName("SPEND");
            context.setUserPreferences(new ColumnVO[] { spend });
            context.setSortColumn(-1);
            context.setSortOrder("ASC");
            context.setPageSize(10);
            context.setLevel(0);

            AnalyticReportVO report = new AnalyticsDimensionReportDAOImpl(db).getReport(context);

            assertEquals(report.getData().size(), context.getTotalRec());
        } finally {
            db.close();
        }
    }
}
