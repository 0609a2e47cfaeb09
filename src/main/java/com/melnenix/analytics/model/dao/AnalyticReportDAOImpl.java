/*
 * Supplies shared JDBC plumbing for analytic report DAOs over one connection given at
 * construction: mapping result column classes to column types, appending ORDER BY clauses,
 * dropping per-report tables and collecting base-dimension node ids per level. Subclasses build
 * the report itself in getReport and reach the connection through getConnection. After close the
 * connection field is null, so close must come after every other call.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AnalyticReportDAOImpl implements AnalyticReportDAO {
    private static final ClassLogger LOGGER = ClassLogger
            .getInstance(AnalyticReportDAOImpl.class);

    /**
     * Owned by this object once passed in: close closes it and clears the reference.
     */
    private Connection connection = null;

    public AnalyticReportDAOImpl(Connection connection) {
        this.connection = connection;
    }

    /**
     * Double is tested before Number because Double is itself a Number, so java.lang.Double maps
     * to DOUBLE, java.lang.Integer to NUMERIC and java.sql.Timestamp, a java.util.Date subclass,
     * to DATE. Any other class, or a name that cannot be loaded, falls back to STRING.
     */
    protected final ColumnType getColumnType(String className) {
        try {
            Class<?> target = Class.forName(className);
            if (String.class.isAssignableFrom(target)) {
                return ColumnType.STRING;
            } else if (Double.class.isAssignableFrom(target)) {
                return ColumnType.DOUBLE;
            } else if (Number.class.isAssignableFrom(target)) {
                return ColumnType.NUMERIC;
            } else if (Date.class.isAssignableFrom(target)) {
                return ColumnType.DATE;
            }
        } catch (ClassNotFoundException e) {
            // ignore.
        }
        return ColumnType.STRING;
    }

    public final void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.info("Unable to close connection due to error : " + e);
            }
        }
        // Cleared even when closing fails, so a second close call does nothing.
        connection = null;
    }

    protected final Connection getConnection() {
        return connection;
    }

    /**
     * Close errors are swallowed so these helpers can run in finally blocks without replacing an
     * exception already in flight.
     */
    protected final void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
    }

    protected final void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * The sort column is a select-list position, written as ORDER BY n.
     */
    protected void applySortCondition(AnalyticRequestContext context,
            StringBuffer selectQuery) throws DataAccessException {

        String sortBy = context.getSortOrder();
        if (sortBy != null) {
            if (context.getSortColumn() != -1) {

                // ASC is dropped because ascending is the SQL default; any other order text is
                // appended as is, so column 2 with DESC gives " ORDER BY 2 DESC ".
                if (sortBy.equals("ASC")) {
                    sortBy = "";
                }

                selectQuery.append(" ORDER BY " + context.getSortColumn()
                        + " " + sortBy + " ");
            }
        } else {
            sortBy = "";
            selectQuery.append(" ORDER BY " + context.getSortColumn() + " "
                    + sortBy + " ");
        }
    }

    /**
     * Drops the report data tables of the given analytics, skipping templates
     * and the reserved report ids -1 and -2.
     *
     * @throws DataAccessException
     */
    public void deleteReportData(List<Analytic> analyticList)
            throws DataAccessException {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            for (Analytic analytic : analyticList) {
                if (analytic.getMaster().isTemplate()
                        || analytic.getEriReportId().equals("-1")
                        || analytic.getEriReportId().equals("-2")) {
                    continue;
                }
                // For a report type named X and report id 42 the table is analytics_X_42.
                StringBuffer sb = new StringBuffer();
                sb.append("analytics_").append(
                        analytic.getMaster().getReportType().name()).append(
                        "_").append(analytic.getEriReportId());
                try {
                    stmt.execute("drop table " + sb.toString());
                } catch (SQLException dropEx) {
                    // Error code 1051 is treated as a missing table and skipped; any other failure
                    // leaves the loop, so earlier drops stay done and later ones are not tried.
                    if (dropEx.getErrorCode() != 1051) {
                        throw dropEx;
                    }
                    // ignore, table not found.
                }
            }
        } catch (SQLException sqe) {
            // Code 1051 raised outside the drop itself is ignored as well; every other
            // SQLException is wrapped in DataAccessException.
            if (sqe.getErrorCode() == 1051) {
                // ignore, table not found.
            } else {
                LOGGER.debug("MySQLCubeDAOImpl.deleteReport()", "SQLException "
                        + sqe);
                throw new DataAccessException("", sqe);
            }
        } finally {
            closeStatement(stmt);
        }
    }

    public abstract AnalyticReportVO getReport(AnalyticRequestContext context)
            throws DataAccessException;

    public Map<String, Set<String>> getNumberOfRecordsPerLevel(
            AnalyticRequestContext context) throws DataAccessException {
        // Keys are level numbers as strings plus "-1" for all rows; values are sets, so each id
        // appears once per key.
        Map<String, Set<String>> nodesPerLevel = new HashMap<String, Set<String>>();
        int levels = context.getBaseDimensionLevels();
        StringBuffer query = new StringBuffer("select ").append(
                context.getBaseDimension()).append("_ID from analytics_")
                .append(context.getReportType()).append("_").append(
                        context.getEriId());

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Set<String> nodeIds = new HashSet<String>();
        try {

            pstmt = connection.prepareStatement(query.toString());
            rs = pstmt.executeQuery();
            while (rs.next()) {
                nodeIds.add(rs.getString(1));
            }
            nodesPerLevel.put("-1", nodeIds);

            // The same select is reused with a level_num parameter; the first result set and
            // statement are closed before re-preparing so neither stays open.
            query.append(" where level_num = ? ");
            closeResultSet(rs);
            rs = null;
            closeStatement(pstmt);
            pstmt = connection.prepareStatement(query.toString());

            // Walks from the deepest level down to 1, e.g. levels 3 adds keys "3", "2" and "1"
            // after "-1"; with zero or fewer levels only "-1" is filled.
            while (levels > 0) {
                pstmt.setInt(1, levels);
                rs = pstmt.executeQuery();
                nodeIds = new HashSet<String>();
                while (rs.next()) {
                    nodeIds.add(rs.getString(1));
                }
                nodesPerLevel.put(String.valueOf(levels), nodeIds);
                levels -= 1;
                closeResultSet(rs);
                rs = null;
            }

        } catch (SQLException sqe) {
            LOGGER.debug("MySQLCubeDAOImpl.getNumberOfRecordsPerLevel()",
                    "SQLException " + sqe);
            throw new DataAccessException(sqe);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
        }

        return nodesPerLevel;
    }
}
