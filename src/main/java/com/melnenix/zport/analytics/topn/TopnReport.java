package com.melnenix.zport.analytics.topn;

import com.melnenix.zport.analytics.dimension.DimensionReport;
import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.TopnAnalyticCondition;
import com.melnenix.zport.common.ZPortException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class to generate Top N analytic report.
 */
public class TopnReport extends DimensionReport {

    /**
     * @param request
     *            Request for which report needs to be generated
     * @throws ZPortException
     *             if the base report cannot be set up
     */
    public TopnReport(AnalyticsRequest request) throws ZPortException {
        super( request );

    }

    /** {@inheritDoc} */
    @Override
    protected String getBaseQuery(int baseDimLevel) {
        // For a non-percent measure, sorting and the limit go into SQL. A percent-measure report
        // keeps the unsorted base query and is cut in processRowAndInsert by the superclass.
        StringBuilder sb = new StringBuilder(super.getBaseQuery(baseDimLevel));

        TopnAnalyticCondition topnAC = getRequest().getTopnAnalyticCondition();
        if (topnAC.isReportOnPercentMeasure() == false) {
            sb.append(" ORDER BY ").append(topnAC.getSortByColumnName()).append(topnAC.getSortByOrder()).append(
                    topnAC.getSQLLimitClause());
        }

        return sb.toString();
    }

    /**
     * Creates temp table to store the analytics report
     * 
     * @throws SQLException
     *             if error occurs during SQL statement execution
     */
    @Override
    protected void createReportTable() throws SQLException {

        Statement stmt = getConnection().createStatement();
        try {
        //Since Topn report never picks specific Base dimension level, make sure the report table
        //has the highest level of base dimension.

        String strSql =
            getSqlComment() + " create table " + getReportTableName() + " DEFAULT CHARSET=utf8" + " as " + super.getBaseQuery(1)
                + " limit 0";
        // Dropping first lets a table left by an earlier run of the same request be recreated. The
        // create uses "limit 0", so it copies only structure.
        String dropIfExists = getSqlComment() + "drop table if exists " + getReportTableName();
        stmt.execute(dropIfExists);
        stmt.execute(strSql);
        StringBuilder builder = new StringBuilder();

        // The copied NAME column takes the type inferred from the select. Widening it to a
        // nullable VARCHAR(1000) lets the later inserted names and nulls fit.
        builder.append(getSqlComment()).append(" alter table ").append(getReportTableName()).append(" change ").append(
                getBaseDimension().getName() + "_NAME").append(" ").append(getBaseDimension().getName() + "_NAME").append(
                " VARCHAR(1000) NULL");
        stmt.execute(builder.toString());

        log.info("Table created :" + strSql);
        } finally {
            stmt.close();
        }

    }

    /**
     * Insert rows in temp table using the resultset of report query
     * 
     * @param rs
     *            resultset of report query
     * @param insertStmt
     *            insert statement
     * @throws SQLException
     *             if error occurs during SQL statement execution
     * @throws ZPortException
     *             if error occurs while processing a row
     */
    @Override
    protected void processRowAndInsert(ResultSet rs, PreparedStatement insertStmt) throws SQLException, ZPortException {
        TopnAnalyticCondition topnAC = getRequest().getTopnAnalyticCondition();

        if (topnAC.isReportOnPercentMeasure()) {
            super.processRowAndInsert(rs, insertStmt);
        } else {
            ResultSetMetaData rsmd = rs.getMetaData();
            int rowCount = 0;
            // rs.next() is tested first, so processRow only sees a row that exists. Stops at the
            // end of results or when the handler returns false.
            while (rs.next() && rowHandler.processRow(rs)) {
                // The limit string is parsed on every row and must be a decimal integer. Once that
                // many rows are inserted the loop breaks, and the remaining rows are not read.
                if (rowCount < Integer.parseInt(topnAC.getTopNLimitValue())) {
                    insertRow(insertStmt, rs, rsmd);
                    rowCount++;
                } else {
                    break;
                }
            }

            // Clears the handler state so the next use starts fresh.
            rowHandler.reset();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getSortOrderForCumulativeCondition(AnalyticConditionVO condition) {
        // Any operator other than "<" sorts descending. The operator must be non-null.
        String sortOrder = null;
        //if less than operator is used for percentage report,
        //report should have data in sorted order (ascending)
        if (condition.getOperator().equalsIgnoreCase("<")) {
            sortOrder = " asc";
        } else {
            sortOrder = " desc";
        }
        return sortOrder;
    }

}
