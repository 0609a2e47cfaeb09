/*
 * Produces a paged dimension report from a table named analytics_<report type>_<ERI id>, filtered
 * to one level unless the level is -1. getReport runs the count query first and stores the
 * distinct node ids and their count in the context. It then builds the column query with getQuery,
 * which also fills a map of display columns. After that it appends the sort and limit, and reads
 * every row. On first use it derives column labels through getColumnMeta from that map. The
 * context is shared state that getReport writes into: total count, node set, a default sort column
 * and the labels.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticColumnMetaData;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsDimensionReportDAOImpl extends AnalyticReportDAOImpl {
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(AnalyticsDimensionReportDAOImpl.class);

	public AnalyticsDimensionReportDAOImpl(Connection connection) {
		super(connection);
	}

	/**
	 * Builds one metadata entry per result column, reading JDBC's 1-based indexes as i + 1. A
	 * display name comes from displayColumns only on an exact, case-sensitive key match. The fixed
	 * ID, LEVEL_NUM and NAME columns never enter the map, so they keep their raw names.
	 */
	protected AnalyticColumnMetaData[] getColumnMeta(ResultSetMetaData rsmd,
			Map<String, ColumnVO> displayColumns) throws DataAccessException {
		AnalyticColumnMetaData[] columnMeta = null;
		try {
			columnMeta = new AnalyticColumnMetaData[rsmd.getColumnCount()];

			for (int i = 0; i < columnMeta.length; i++) {
				columnMeta[i] = new AnalyticColumnMetaData();
				columnMeta[i].setName(rsmd.getColumnName(i + 1));

				if (displayColumns.containsKey(rsmd.getColumnName(i + 1))) {
					columnMeta[i].setDisplayName(displayColumns.get(rsmd.getColumnName(i + 1)).getDisplayName());
				} else {
					columnMeta[i].setDisplayName(rsmd.getColumnName(i + 1));
				}

				if (i == 0) { // The first column (node id) is always treated
							  // as a string.
					columnMeta[i].setType(ColumnType.STRING);
				} else {
					columnMeta[i].setType(getColumnType(rsmd
							.getColumnClassName(i + 1)));
				}
			}
		} catch (SQLException e) {
			LOGGER.error("getColumnMeta()", "", e);
			throw new DataAccessException("", e);
		}

		return columnMeta;
	}

	@Override
	public AnalyticReportVO getReport(AnalyticRequestContext context)
			throws DataAccessException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = getConnection().createStatement();
			// The set keeps each id once, so count rows A, B, A give a total of 2.
			rs = stmt.executeQuery(getCountQuery(context));
			Set<String> allNodeSet = new HashSet<String>();
			while (rs.next()) {
				allNodeSet.add(rs.getString(1));
			}
			context.setTotalRec(allNodeSet.size());
			context.setAllNodeSet(allNodeSet);
			closeResultSet(rs);

			Map<String, ColumnVO> displayColumns = new HashMap<String, ColumnVO>();
			StringBuffer queryBuffer = new StringBuffer(getQuery(context, displayColumns));
			// -1 means no sort column was chosen, so column 1 is used before the sort clause is
			// built.
			if (context.getSortColumn() == -1) {
			    context.setSortColumn(1);
			}
			// The sort text is appended before the limit text, since ORDER BY must precede LIMIT
			// in the SQL.
			applySortCondition(context, queryBuffer);
			queryBuffer.append(AnalyticUtil.getLimit(context));
			LOGGER.info("the query is........" + queryBuffer);

			List<List<Object>> data = new ArrayList<List<Object>>();
			rs = stmt.executeQuery(queryBuffer.toString());
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();

			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();

				for (int i = 0; i < colCount; i++) {
				    try {
				        row.add(rs.getObject(i + 1));
				    } catch (SQLException e) {
                        // Only errors whose message mentions the zero date are swallowed. The cell
                        // becomes an empty string, so the row still has colCount entries. Any
                        // other error is rethrown and wrapped below.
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

			// Labels are built only when the context has none, so a reused context keeps its first
			// labels.
			if (context.getColumnLabels() == null) {
				context.setColumnLabels(Arrays.asList(getColumnMeta(rsmd,
						displayColumns)));
			}
			return report;
		} catch (SQLException e) {
			LOGGER.error("getReport", "", e);
			throw new DataAccessException("", e);
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}
	}

	/**
	 * Selects ID, LEVEL_NUM and NAME, then the preference columns, skipping one named like NAME in
	 * any case. For example, base REGION with preferences region_name and COST gives "select
	 * REGION_ID, LEVEL_NUM, REGION_NAME, COST from ...".
	 */
	protected String getQuery(AnalyticRequestContext context,
			Map<String,ColumnVO> displayColumns) throws DataAccessException {
		StringBuilder query = new StringBuilder("select ").append(
				context.getBaseDimension()).append("_ID, ").append(
				"LEVEL_NUM, ").append(
				context.getBaseDimension() + "_NAME").append(", ");

		for (ColumnVO column : context.getUserPreferences()) {
			if (!column.getName().equalsIgnoreCase(
					context.getBaseDimension() + "_NAME")) {
				query.append(column.getName()).append(", ");
				displayColumns.put(column.getName(), column);
			}
		}
		// Drops the trailing ", "; the three fixed columns guarantee one is present.
		query.setLength(query.length() - 2);

		query.append(" from analytics_").append(context.getReportType())
				.append("_").append(context.getEriId());

		// A level of -1 selects all levels, so no where clause is added.
		if (context.getLevel() != -1) {
			query.append(" where level_num = ").append(context.getLevel());
		}
		return query.toString();
	}

	/**
	 * Uses the same table and level filter as getQuery, so the node set covers every report row
	 * before the limit applies.
	 */
	protected String getCountQuery(AnalyticRequestContext context) {
		StringBuilder query = new StringBuilder("select ").append(
				context.getBaseDimension()).append("_ID ");

		query.append(" from analytics_").append(context.getReportType())
				.append("_").append(context.getEriId());

		if (context.getLevel() != -1) {
			query.append(" where level_num = ").append(context.getLevel());
		}
		return query.toString();
	}

	@Override
	public List<AnalyticsDataPointsLabel> getTrendReportDataPoints(String eriId)
			throws DataAccessException {
		return null;
	}
}
