/*
 * Serves transaction analytic reports from a table named analytics_transaction_ followed by the
 * request's id. getReport builds the select from the user's preferred columns through
 * QueryBuilder, adds sort and limit clauses, reads every returned row into lists, fills column
 * labels on the context when absent and stores the total row count from FOUND_ROWS on the context.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticColumnMetaData;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.model.helpers.QueryBuilder;
import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalyticTransactionReportDAOImpl extends AnalyticReportDAOImpl {
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(AnalyticTransactionReportDAOImpl.class);

	public AnalyticTransactionReportDAOImpl(Connection conn) {
		super(conn);
	}

	@Override
	public AnalyticReportVO getReport(AnalyticRequestContext context)
			throws DataAccessException {
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			stmt = getConnection().createStatement();
			StringBuffer queryBuffer = new StringBuffer(getQuery(context));
			// A missing sort column defaults to the first select-list column; the change is
			// written into the context, so later calls with the same context see 1.
			if (context.getSortColumn() == -1) {
			    context.setSortColumn(1);
			}
			applySortCondition(context, queryBuffer);
			queryBuffer.append(AnalyticUtil.getLimit(context));
			LOGGER.info("Query generated : '" + queryBuffer.toString() + "'");
			rs = stmt.executeQuery(queryBuffer.toString());

			List<List<Object>> data = new ArrayList<List<Object>>();
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 0; i < colCount; i++) {
				    try {
				        // Double columns are read as strings and other columns as their JDBC
				        // objects; the class name comes from the result metadata, and one that
				        // cannot be loaded ends in DataAccessException.
				        if (Double.class.isAssignableFrom(Class.forName(rsmd.getColumnClassName(i+1)))) {
				            row.add(rs.getString(i+1));
				        } else {
				            row.add(rs.getObject(i+1));
				        }
				    } catch (SQLException e) {
                        // Only errors whose message contains 0000-00-00 are tolerated: that cell
                        // becomes an empty string and the row is kept, while any other
                        // SQLException aborts the report.
                        if (e.getMessage().indexOf("0000-00-00") == -1) {
                            throw e;
                        }
                        LOGGER.error("getReport", "Ignore conversion error for date 0000-00-00 ", e);
                        row.add("");
                    }
				}
				data.add(row);
			}

			AnalyticReportVO report = new AnalyticReportVO();
			report.setData(data);
			// Labels are built once per context, so a later page reuses the ones built on the
			// first call.
			if (context.getColumnLabels() == null) {
				context.setColumnLabels(Arrays.asList(getColumnMeta(rsmd,
						context.getUserPreferences())));
			}
			report.setDefaultSortColumn(0);
			// Runs on the same statement after the paged query, which closes the earlier result
			// set; the count goes into the context, not the report.
			rs = stmt.executeQuery("SELECT FOUND_ROWS()");
			rs.next();
			context.setTotalRec(rs.getInt(1));

			return report;
		} catch (SQLException e) {
			LOGGER.error("getReport", "", e);
			throw new DataAccessException("", e);
		} catch (ClassNotFoundException e) {
			LOGGER.error("getReport", "", e);
			throw new DataAccessException("", e);
		} finally {
			this.closeResultSet(rs);
			this.closeStatement(stmt);
			this.closeStatement(ps);
		}
	}

	/**
	 * Pairs the i-th preference column with result column i+1, so it relies on the select list
	 * following preference order, as getQuery adds them; the result has one entry per preference
	 * column.
	 */
	private AnalyticColumnMetaData[] getColumnMeta(ResultSetMetaData rsmd,
			ColumnVO[] columns) throws DataAccessException {
		AnalyticColumnMetaData[] columnMeta = null;
		try {
			columnMeta = new AnalyticColumnMetaData[columns.length];

			for (int i = 0; i < columns.length; i++) {
				columnMeta[i] = new AnalyticColumnMetaData();
				columnMeta[i].setDisplayName(columns[i].getDisplayName());
				columnMeta[i].setName(columns[i].getName());
				columnMeta[i].setType(getColumnType(rsmd.getColumnClassName(i
						+ 1)));
			}
		} catch (SQLException e) {
			LOGGER.error("getColumnMeta()", "", e);
			throw new DataAccessException("", e);
		}

		return columnMeta;
	}

	private String getBaseTableName(AnalyticRequestContext context) {
		return "analytics_transaction_" + context.getEriId();
	}

	private String getQuery(AnalyticRequestContext context)
			throws DataAccessException {
		QueryBuilder builder = new QueryBuilder(context,
				getBaseTableName(context));

		for (ColumnVO column : context.getUserPreferences()) {
			builder.select(column);
		}
		return builder.getQuery();
	}

	@Override
	public List<AnalyticsDataPointsLabel> getTrendReportDataPoints(String eriId)
			throws DataAccessException {
		return null;
	}

}
