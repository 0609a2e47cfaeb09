/*
 * Builds a transaction report table named after the request id. generate first lets initialize
 * sort the request's conditions and filters into the two rule builders. With no base dimensions,
 * the final table is created directly from TransactionRuleBuilder's query. Otherwise it creates an
 * empty final table shaped like fact_spend_transaction plus one VARCHAR column per dimension
 * attribute condition, writes the base query into a "_temp" table, runs the
 * TransactionDimRuleBuilder query over that temp table and copies each row into the final table
 * with a positional insert. cleanUp drops the temp table only on that dimension path.
 */
package com.melnenix.zport.analytics.transaction;

import com.melnenix.zport.analytics.AnalyticsReportBase;
import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to generate analytic transaction report.
 * For report request based on transaction attribute(s), single query is used
 */
public class TransactionReport extends AnalyticsReportBase {

    private static final Logger log = Logger.getLogger(TransactionReport.class);

    /**
     * Holds the transaction attribute conditions and all three kinds of dimension filters; its
     * query feeds whichever table generateBaseReport creates.
     */
    TransactionRuleBuilder trxRuleBuilder = new TransactionRuleBuilder();

    /**
     * Set in initialize only when the request has base dimensions; generate reads it only after
     * returning early for the no-dimension case.
     */
    TransactionDimRuleBuilder trxDimRuleBuilder = null;

    /**
     * @param request
     * @throws ZPortException
     */
    public TransactionReport(AnalyticsRequest request) throws ZPortException {
        super(request);
    }

    /**
     * Routes each condition by its type string, and any other type is ignored; null filter lists
     * are skipped.
     */
    private void initialize(AnalyticsRequest request) throws SQLException {

        if (!request.getBaseDimensions().isEmpty()) {
            trxDimRuleBuilder = new TransactionDimRuleBuilder(request.getBaseDimensions());
        }

        for (AnalyticConditionVO c : request.getAnalyticConditions()) {
            if (c.getType().equals("TRANSACTION_ATTRIBUTE")) {
                trxRuleBuilder.addCondition(c);
            }
            if (c.getType().equals("DIMENSION_ATTRIBUTE")) {
                trxDimRuleBuilder.addCondition(c);
            }
        }
        if (getRequest().getDimSecurityFilters() != null) {
            for (DimensionFilter filter : getRequest().getDimSecurityFilters()) {
                trxRuleBuilder.processSecurityFilter(filter);
            }
        }
        if (getRequest().getDimContextFilters() != null) {
            for (DimensionFilter filter : getRequest().getDimContextFilters()) {
                trxRuleBuilder.processContextFilter(filter);
            }
        }
        if (getRequest().getDimSessionFilters() != null) {
            for (DimensionFilter filter : getRequest().getDimSessionFilters()) {
                trxRuleBuilder.processSessionFilter(filter);
            }
        }
    }

    /**
     * Generates this transaction based report
     * 
     * @throws ZPortException
     *             if there is an SQL error generating table
     */
    @Override
    protected void generate() throws ZPortException {
        Statement stmt = null;
        PreparedStatement ps = null;
        PreparedStatement insertStmt = null;
        try {
            // Must run first, because both builders' queries depend on the conditions and filters
            // it adds.
            initialize(getRequest());

            // Without base dimensions the base query goes straight into the final table and
            // nothing is copied.
            if (getRequest().getBaseDimensions().isEmpty()) {
                generateBaseReport(getReportTableName());
                return;
            }

            // The final table has to exist before getInsertQuery, which reads its columns.
            createReportTableForDimConditions();
            //Generate base report into temp
            generateBaseReport(getTempReportTableName());

            // The temp table holds the fact_spend_transaction columns (the base query selects only
            // f.*), so this query yields those columns followed by one concatenated column per
            // dimension condition, the same layout the final table was given.
            String selectQuery = trxDimRuleBuilder.buildQuery(getTempReportTableName());
            log.info("query to apply dimension attribute conditions : " + selectQuery);

            String insertSql = getInsertQuery();
            insertStmt = getConnection().prepareStatement(insertSql);
            stmt = getConnection().createStatement();

            ResultSet rsTempTable = stmt.executeQuery(getSqlComment() + selectQuery);
            // Each row is copied as-is, with no conversion of column values.
            while (rsTempTable.next()) {
                insertRow(insertStmt, rsTempTable);
            }
        } catch (SQLException e) {
            // SQL failures map to SQL_EXCEPTION and any other failure to GENERIC_EXCEPTION, both
            // wrapping the cause.
            log.info("SQLException while executing transaction report query ", e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        } catch (Exception e) {
            log.info("Exception while executing transaction report query ", e);
            throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
        } finally {
            // Runs on success, on the early return and on failure alike.
            ZPortDBUtil.closeStatement(stmt);
            ZPortDBUtil.closeStatement(ps);
            ZPortDBUtil.closeStatement(insertStmt);
            cleanupBeforeExit();
        }
    }

    //Insert one row from the resultset into table
    //NOTE: make sure the numbers of columns in table and resultset are same
    private void insertRow(PreparedStatement ps, ResultSet resultSet) throws SQLException {
        // JDBC parameter and column indexes start at 1, hence i + 1; values bind by position, so
        // column order must match too.
        for (int i = 0; i < resultSet.getMetaData().getColumnCount(); i++) {
            ps.setObject(i + 1, resultSet.getObject(i + 1));
        }
        ps.execute();
    }

    //Build insert query to insert one row into table
    //This query is use to write from temp into final table
    private String getInsertQuery() throws SQLException {
        // The final table is queried only for its metadata; with 3 columns the result is "insert
        // into analytics_transaction_5 values (?,?,?)" after the SQL comment.
        Statement stmt = getConnection().createStatement();
        try {
            String sql = getSqlComment() + " select * from " + getReportTableName();

            ResultSet rs = stmt.executeQuery(sql);

            StringBuffer result = new StringBuffer(getSqlComment() + " insert into ");
            result.append(getReportTableName());
            result.append(" values (");

            ResultSetMetaData rsmd = rs.getMetaData();
            // For 3 columns: j = 0 and j = 1 append "?,", and j = 2 appends "?)".
            for (int j = 0; j < rsmd.getColumnCount(); j++) {
                result.append("?");
                if (j < rsmd.getColumnCount() - 1) {
                    result.append(",");

                } else {
                    result.append(")");
                }
            }

            log.info("getInsertQuery() : '" + result.toString() + "'");
            return result.toString();
        } finally {
            ZPortDBUtil.closeStatement(stmt);
        }
    }

    /**
     * For request id 5 this gives analytics_transaction_5, and the temp table is
     * analytics_transaction_5_temp.
     */
    private String getReportTableName() {
        return "analytics_transaction_" + getRequest().getId();
    }

    private String getTempReportTableName() {
        return getReportTableName() + "_temp";
    }

    /**
     * CREATE TABLE ... AS takes both the columns and the rows from the rule builder's query; no
     * drop precedes it, so the table must not already exist.
     */
    private void generateBaseReport(String tableName) throws SQLException {

        StringBuilder query = new StringBuilder(getSqlComment()).append("create table ").append(tableName).append(
                " DEFAULT CHARSET=utf8 ").append(" as ").append(trxRuleBuilder.getQuery());
        log.info(" \n Query genrated for simple transaction Report => \n" + query);

        Statement stmt = null;
        try {
            log.info("creating table : " + query.toString());
            stmt = getConnection().createStatement();
            stmt.execute(query.toString());
        } finally {
            ZPortDBUtil.closeStatement(stmt);
        }
    }

    /**
     * Drops the temp table only when base dimensions exist, matching the path where generate
     * created it; a failed drop is logged, not rethrown.
     */
    @Override
    protected void cleanUp() {
        Statement stmt = null;
        try {
            if (!getRequest().getBaseDimensions().isEmpty()) {
                stmt = getConnection().createStatement();
                stmt.execute("drop table " + getTempReportTableName());
            }
        } catch (SQLException e) {
            log.info("SQLException while dropping temp table " + getTempReportTableName(), e);
        } finally {
            ZPortDBUtil.closeStatement(stmt);
        }
    }

    //Create final report table structure from fact_spend_transaction
    //by copying all columns, then add a column per dimension attribute condition
    private void createReportTableForDimConditions() throws SQLException {
        // The always-false "1 = 2" copies the fact table's column layout without any rows.
        StringBuilder query = new StringBuilder(getSqlComment()).append(" create table ").append(getReportTableName()).append(
                " DEFAULT CHARSET=utf8 ").append(" as select * from fact_spend_transaction where 1 = 2");

        Statement stmt = null;
        try {
            stmt = getConnection().createStatement();
            stmt.execute(query.toString());

            // Insertion order is kept and identical statements collapse, so two conditions on the
            // same category and attribute add the column once.
            Set<String> alterStrs = new LinkedHashSet<String>();

            for (AnalyticConditionVO c : getRequest().getAnalyticConditions()) {
                if (c.getType().equals("DIMENSION_ATTRIBUTE")) {
                    //alter table analytics_transaction_5 add column cat_category_code varchar(1000);
                    String strSql =
                        getSqlComment() + " alter table " + getReportTableName() + " add column (" + c.getCategory()
                            + "_" + c.getAttribute() + " VARCHAR(1000))";
                    alterStrs.add(strSql);
                }
            }

            // Executed in condition order, so the added columns line up with the order in which
            // TransactionDimRuleBuilder appends its concatenated columns.
            for (String sql : alterStrs) {
                log.info("altering report table " + getReportTableName() + ": " + sql);
                stmt.execute(sql);
            }
        }

        finally {
            ZPortDBUtil.closeStatement(stmt);
        }
    }

}
