/*
 * Builds trend reports from a per-id trend table, analytics_trend_<eriId>, and its datapoint label
 * table, analytics_datapoint_labels_<eriId>. getReport first loads the datapoint labels and counts
 * distinct base-dimension ids. It then builds either a table query or a chart query, appends
 * sorting and a limit, and runs it on the same scrollable statement. Table view copies each row as
 * plain objects. Chart view pivots per-datapoint conditional sums into columns and rescans the
 * result once per node name to group values by datapoint label. The request context is both input
 * and output: it receives the total record count, the node id set, a default sort column and the
 * column labels.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticColumnMetaData;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.impl.AnalyticsDataPointsLabelImpl;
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsTrendReportDAOImpl extends AnalyticReportDAOImpl
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticsTrendReportDAOImpl.class);

    public AnalyticsTrendReportDAOImpl(Connection connection)
    {
        super(connection);
    }

    /**
     * Builds one metadata entry per result column, reading JDBC column i+1 for array index i
     * because JDBC columns are 1-based. The display name comes from columnMap keyed by the column
     * label, falling back to the label itself. The first column is always typed STRING, whatever
     * its SQL type, while the others are mapped from the JDBC class name by getColumnType. Three
     * result columns give an array of three entries.
     */
    private AnalyticColumnMetaData[] getColumnMeta(ResultSetMetaData rsmd, Map<String, String> columnMap)
        throws DataAccessException
    {
        AnalyticColumnMetaData columnMeta[];
        try
        {
            columnMeta = new AnalyticColumnMetaData[rsmd.getColumnCount()];
            for (int i = 0; i < columnMeta.length; i++)
            {
                columnMeta[i] = new AnalyticColumnMetaData();
                columnMeta[i].setName(rsmd.getColumnName(i + 1));
                columnMeta[i].setDisplayName(columnMap.containsKey(rsmd.getColumnLabel(i + 1)) ? 
                        columnMap.get(rsmd.getColumnLabel(i + 1)) : rsmd.getColumnLabel(i + 1));
                if (i == 0)
                    columnMeta[i].setType(ColumnType.STRING);
                else
                    columnMeta[i].setType(getColumnType(rsmd.getColumnClassName(i + 1)));
            }
        }
        catch (SQLException e)
        {
            // The SQLException is logged and rethrown wrapped, so callers only see
            // DataAccessException.
            LOGGER.error("getColumnMeta()", "", e);
            throw new DataAccessException("", e);
        }
        return columnMeta;
    }
    
    /**
     * Maps each preference column name to its display name, skipping the base dimension's own
     * _NAME column, compared case-insensitively. For example, base dimension TASK skips
     * "task_name". Empty preferences give an empty map.
     */
    private Map<String, String> getColumnMap(AnalyticRequestContext context)
    {
        Map<String, String> columnMap = new HashMap<String, String>(0);
        for (ColumnVO column : context.getUserPreferences())
        {
            if (!column.getName().equalsIgnoreCase(context.getBaseDimension() + "_NAME"))
            {
                columnMap.put(column.getName(), column.getDisplayName());
            }
        }
        return columnMap;
    }

    public AnalyticReportVO getReport(AnalyticRequestContext context) throws DataAccessException
    {
        Statement stmt = null;
        ResultSet rs = null;
        AnalyticReportVO report = new AnalyticReportVO();
        ReportViewType viewType = context.getViewType();
        Map<String, String> columnMap = new HashMap<String, String>(0);
        try
        {
            // Labels are loaded first through their own statement. They feed both the chart
            // query's pivot columns and the later regrouping of chart rows.
            List<AnalyticsDataPointsLabel> dataPointLabels = getTrendReportDataPoints(context.getEriId());
            // The scroll-insensitive type is needed because the chart branch rewinds the result
            // with beforeFirst several times.
            stmt = getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(getCountQuery(context));
            // The set removes duplicate ids, so totalRec counts distinct ids rather than rows;
            // rows A, A, B give 2.
            Set<String> allNodeSet = new HashSet<String>();
            while(rs.next())
            {
                allNodeSet.add(rs.getString(1));
            }
            context.setTotalRec(allNodeSet.size());
            context.setAllNodeSet(allNodeSet);
            // The count result is closed before the same statement is reused for the report query.
            closeResultSet(rs);
            
            StringBuffer queryBuffer = null;
            // Besides returning the query, the table path fills columnMap, keyed by each column's
            // trend database name, for the labels set at the end.
            if (viewType == ReportViewType.TABLE)
                queryBuffer =  new StringBuffer(getQueryForTable(context, columnMap));
            else
                queryBuffer =  new StringBuffer(getQueryForChart(context, dataPointLabels));
            
            // A sort column of -1 means none was chosen, so the second result column is used by
            // default before the sort clause is applied.
            if (context.getSortColumn() == -1)
            {
                context.setSortColumn(1);
            }
            applySortCondition(context, queryBuffer);
            // The limit must follow the order-by clause appended by applySortCondition, or the
            // query would be malformed.
            queryBuffer.append(AnalyticUtil.getLimit(context));
            LOGGER.debug("\n getReport() from AnalyticsTrendReportDAOImpl : ",
                    "\n Final Render Query : " + queryBuffer);
            List<List<Object>> data = new ArrayList<List<Object>>();
            rs = stmt.executeQuery(queryBuffer.toString());
            ResultSetMetaData rsmd = rs.getMetaData();
            
            int colCount = rsmd.getColumnCount();
            if (viewType == ReportViewType.TABLE)
            {    
                while (rs.next())
                {
                    List<Object> row = new ArrayList<Object>();
                    for (int i = 0; i < colCount; i++)
                    {
                        // Each cell is read on its own, so a bad value affects only that cell.
                        try
                        {
                            row.add(rs.getObject(i + 1));
                        }
                        catch(SQLException e)
                        {
                            // Only a SQLException whose message mentions the zero date is logged
                            // and replaced by an empty string. Any other exception is rethrown and
                            // aborts the whole report.
                            if (e.getMessage().indexOf("0000-00-00") != -1)
                                LOGGER.error("getReport", "Ignore conversion error for date 0000-00-00 ", e);
                            else
                                throw e;
                            row.add("");
                        }
                    }
                    data.add(row);
                }
                report.setData(data);
            }
            else
            {
                // The linked maps keep nodes and labels in the order the sorted query returned
                // them, so the chart keeps the requested sort.
                Map<String, Map<String, List<String>>> chartData = new LinkedHashMap<String, Map<String,List<String>>>(); 
                List<String> columns = new ArrayList<String>();
                // Maps each datapoint label to its pivot column alias. For example, node id node_1
                // and field SPEND_SUM give node_1_SPEND_SUM, with spaces replaced by underscores,
                // following the alias pattern built in getColumnsForSelectQueryForChart.
                Map<String, String> dataPointLableForColumns = new HashMap<String, String>();
                // A chart measure takes priority over a chart column; with neither, the map stays
                // empty.
                if (context.getChartMeasure() != null)
                {
                    MeasureMeta measure = context.getChartMeasure();
                    for (AnalyticsDataPointsLabel label : dataPointLabels)
                    {
                        String name = label.getDataPointNodeId() + "_" + measure.getFieldName();
                        name = name.replaceAll(" ", "_");
                        dataPointLableForColumns.put(label.getDataPointLabel(), name);
                    }
                }
                else if(context.getColumnForChart() != null)
                {
                    ColumnVO columnForChart = context.getColumnForChart();
                    for (AnalyticsDataPointsLabel label : dataPointLabels)
                    {
                        // Since here we are getting only columns which represented datapoints, these
                        // we change the column name in the table to be datapointNodeId_columnname
                        String name = label.getDataPointNodeId() + "_" + columnForChart.getName();
                        name = name.replaceAll(" ", "_");
                        dataPointLableForColumns.put(label.getDataPointLabel(), name);
                    }
                }
                
                // Get the list of columns for rendering in the chart
                while (rs.next())
                {
                    // The first pass collects the node names in result order; they drive the
                    // per-node scans below.
                    columns.add(rs.getString(context.getBaseDimension() + "_NODE_NAME"));
                }
                
                // Rewinds the result so the per-node scans start at the first row.
                rs.beforeFirst();
                List<String> value = null;
                // Each node name triggers a full pass over the result, so the work grows with rows
                // times nodes. A node with several matching rows keeps, per label, the values from
                // the last matching row.
                for (String column : columns)
                {
                    Map<String, List<String>> chartRowData = new LinkedHashMap<String, List<String>>();
                    while (rs.next())
                    {
                        for (AnalyticsDataPointsLabel label : dataPointLabels)
                        {
                            // For single column that we got from the above query, based on the datapoint
                            // label, get the value from the result set and set it in a list and that is
                            // set in the map
                            if (column.equalsIgnoreCase(rs.getString(context.getBaseDimension() + "_NODE_NAME")))
                            {
                                // Each value list holds node name, datapoint label and the summed
                                // value as text, at indexes 0, 1 and 2.
                                value = new ArrayList<String>();
                                value.add(0, column);
                                value.add(1, label.getDataPointLabel());
                                // JDBC getDouble returns 0 for SQL NULL, so empty sums show as
                                // "0.0".
                                value.add(2, String.valueOf(rs.getDouble(dataPointLableForColumns.get(label.getDataPointLabel()))));
                                chartRowData.put(label.getDataPointLabel(), value);
                            }
                        }
                    }
                    // The result is rewound after every node so the next node's scan sees all rows
                    // again.
                    rs.beforeFirst();
                    // Nodes with no matching row are left out of the chart data.
                    if (!chartRowData.isEmpty())
                        chartData.put(column, chartRowData);
                }
                report.setChartData(chartData);
            }
            // In graph view the labels come from the preferences. In table view, columnMap keeps
            // what getQueryForTable filled. Any other non-table view uses the chart branch with an
            // empty map, so raw column labels are shown.
            if (viewType == ReportViewType.GRAPH)
            {
                columnMap = getColumnMap(context);
            }
            // Column labels describe the report query's result, taken from its metadata before the
            // finally block closes the result.
            context.setColumnLabels(Arrays.asList(getColumnMeta(rsmd, columnMap)));
            return report;
        }
        catch (SQLException e)
        {
            LOGGER.error("getReport", "", e);
            throw new DataAccessException("", e);
        }
        finally
        {
            // Both resources are closed here on success and on failure; the count result was
            // already closed above.
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    // The below query is formed for table view, which is then sorted by sortColumnName
    // and with a limit.
    // Table Query : 
    // select node_id, level_num, nodename, distinct_resource_count, count, 
    // leaf_distinct_resource_count, leaf_count from analytics_trend_<<eriid>>
    // group by node_id order by <<sortColumnName>> <<sortorder>> <<range>>
    private String getQueryForTable(AnalyticRequestContext context, Map<String, String> columnMap)
    {
        // The id, level and name columns always come first, so getColumnMeta's forced STRING type
        // applies to the id column.
        StringBuilder query = new StringBuilder("select ").append(context.getBaseDimension()).append("_ID,").
                append("LEVEL_NUM,");
        query.append(context.getBaseDimension() + "_NAME").append(",");
        
        for (ColumnVO column : context.getUserPreferences())
        {
            if (!column.getName().equalsIgnoreCase(context.getBaseDimension() + "_NAME"))
            {
                query.append(column.getName()).append(",");
                columnMap.put(column.getDbColumnNameForTrend(), column.getDisplayName());
            }
        }
        // Drops the trailing comma. There is always one, because the name column is appended with
        // a comma even when no preferences remain.
        query.setLength(query.length() - 1);
        query.append(" from analytics_trend_").append(context.getEriId());
        // A level of -1 means all levels, so no where clause is added.
        if (context.getLevel() != -1)
        {
            query.append(" where level_num = ").append(context.getLevel());
        }
        // Grouping by the base dimension id collapses each id's rows into one report row.
        query.append(" group by " + context.getBaseDimension() + "_ID");
        LOGGER.debug("\n getQueryForTable : ", query.toString());
        return query.toString();
    }
    
    // The below query is formed for Chart view, which is then sorted by sortColumnName
    // and with a limit.
    // If selected preference is Distinct Resource count then query will be
    // select node_id, level_num, nodename, distinct_resource_count, 
    // leaf_distinct_resource_count from analytics_trend_<<eriid>> 
    // group by node_id order by <<sortCol>> <<sortorder>> <<range>>
    private String getQueryForChart(AnalyticRequestContext context, List<AnalyticsDataPointsLabel> dataPointLabels)
    {
        // The chart query selects _NODE_NAME rather than _NAME; getReport reads that column to
        // group chart rows.
        StringBuilder query = new StringBuilder("select ").append(context.getBaseDimension()).append("_ID, ").
                append("LEVEL_NUM, ");
        query.append(context.getBaseDimension() + "_NODE_NAME").append(", ");
        
        // Here the select query need to change acc to the preference columns and                       
        // based on the datapoints as well.
        // For e.g.
        // Preference just shows Distinct resource count
        // and datapoints are node_1_111113, node_1_111114
        
        // Query : 
        // select node_id, level_num, nodename, (SUM(IF(datapoint=node_1_111113, distinct_resource_count, 0))) 
        //  node_1_111113_distinct_resource_count, (SUM(IF(datapoint=node_1_111114, distinct_resource_count, 0))) 
        //  node_1_111114_distinct_resource_count, from <<analyticstrend_tablename>> 
        //  group by <<dimension>>_ID
        for(String column : getColumnsForSelectQueryForChart(context, dataPointLabels))
        {
            // The preference _NAME column is skipped because the node name is already selected
            // above.
            if (!column.equalsIgnoreCase(context.getBaseDimension() + "_NAME"))
            {
               query.append(column).append(", ");
            }
        }
        // Removes only the final comma; the space after it stays before " from", which SQL
        // ignores.
        query.deleteCharAt(query.lastIndexOf(","));
        query.append(" from analytics_trend_").append(context.getEriId());
        if (context.getLevel() != -1)
        {
            query.append(" where level_num = ").append(context.getLevel());
        }
        query.append(" group by " + context.getBaseDimension() + "_ID");
        LOGGER.debug("\n getQueryForChart : ", query.toString());
        return query.toString();
    }
    
    /*
     * This method returns a set of columns that should be returned 
     * in the select query for chart.
     */
    private Set<String> getColumnsForSelectQueryForChart(AnalyticRequestContext context, List<AnalyticsDataPointsLabel> dataPointLabels)
    {
        // The linked set keeps preference order first, then the pivot expressions, and drops exact
        // duplicates.
        Set<String> columns = new LinkedHashSet<String>();
        for (ColumnVO column : context.getUserPreferences())
        {
            columns.add(column.getName());
        }

        if (context.getChartMeasure() != null)
        {
            MeasureMeta measure = context.getChartMeasure();
            for (AnalyticsDataPointsLabel label : dataPointLabels)
            {
                String columnName = "";
                // Conversion applies only when the factor is nonzero and the measure qualifies;
                // otherwise a factor of 0 selects the unscaled form.
                if (context.getVirtualCurrencyConversionFactor() != 0 && isMeasureEligibleForVirtualCurrencyConversion(measure))
                {
                    columnName = getSelectClauseConditionForTrendTable(label, measure.getFieldName(), context.getVirtualCurrencyConversionFactor());
                }
                else
                {
                    columnName = getSelectClauseConditionForTrendTable(label, measure.getFieldName(), 0);
                }
                columns.add(columnName);
            }
        }
        else if (context.getColumnForChart() != null)
        {
            // Here we need to consider the columns which are to be rendered for the
            // Date type.
            // Example for trend on task open date
            // Datapoints are
            // node_2_CY 2007, node_2_CY 2008
            // column = SPEND_SUM
            // columnName => node_2_SPEND_SUM => SUM(IF(datapoint=node_2, SPEND_SUM,0)) node_2_SPEND_SUM
            //               node_2_SPEND_SUM => SUM(IF(datapoint=node_2, SPEND_SUM,0)) node_2_SPEND_SUM
            ColumnVO columnForChart = context.getColumnForChart();
            for (AnalyticsDataPointsLabel label : dataPointLabels)
            {
                String columnName = getSelectClauseConditionForTrendTable(label, columnForChart.getName(), 0);
                // Spaces are replaced across the whole expression, not just the alias, to match
                // the alias that getReport looks up.
                columnName = columnName.replaceAll(" ", "_");
                columns.add(columnName);
            }
        }
        return columns;
    }

    /**
     * Builds one pivot column: sum the field only on rows whose datapoint equals the label's node
     * id, aliased as nodeId_column. For example, node_1 and SPEND_SUM with factor 0 give
     * SUM(IF(datapoint=node_1,SPEND_SUM,0))node_1_SPEND_SUM. With factor 1.5 the result is the
     * same sum followed by *1.5 and a space before the alias.
     */
    private String getSelectClauseConditionForTrendTable(AnalyticsDataPointsLabel datapoint, String columnName, double virtualCurrencyConversionFactor)
    {
        String datapointNodeId = datapoint.getDataPointNodeId(); 
        if(virtualCurrencyConversionFactor == 0)
        {
            return "SUM(IF(datapoint=" + datapointNodeId + "," + columnName + ",0))" + datapointNodeId + "_"
                    + columnName;
        }
        return "SUM(IF(datapoint=" + datapointNodeId + "," + columnName + ",0))*" + virtualCurrencyConversionFactor
                + " " + datapointNodeId + "_" + columnName;
    }

    /**
     * A measure qualifies only when its type is SPEND, ignoring case, and it is not a calculated
     * measure.
     */
    private boolean isMeasureEligibleForVirtualCurrencyConversion(MeasureMeta measure)
    {   
        if ("SPEND".equalsIgnoreCase(measure.getType()) && !measure.isCalculatedMeasure())
        {
            return true;
        }
        return false;
    }

    /**
     * Selects the id column without grouping, honouring the same level filter as the report
     * queries; getReport's set removes the repeated ids.
     */
    private String getCountQuery(AnalyticRequestContext context)
    {
        StringBuilder query = new StringBuilder("select ").append(context.getBaseDimension()).append("_ID ");
        query.append("from analytics_trend_").append(context.getEriId());
        if (context.getLevel() != -1)
        {
            query.append(" where level_num = ").append(context.getLevel());
        }
        LOGGER.debug("\n getCountQuery : ", query.toString());
        return query.toString();
    }
    
    /**
     * Loads every label row for the given id in result order. An empty table gives an empty list,
     * which leaves the chart query with no pivot columns.
     */
    public List<AnalyticsDataPointsLabel> getTrendReportDataPoints(String eriId)
        throws DataAccessException
    {
        List<AnalyticsDataPointsLabel> labels = new ArrayList<AnalyticsDataPointsLabel>();
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // The table name is built by appending eriId, one table per id, matching the trend
            // table naming.
            StringBuilder query = new StringBuilder("select * from analytics_datapoint_labels_").append(eriId);
            LOGGER.debug("\n getTrendReportDataPoints : ", query.toString());
            stmt = getConnection().createStatement();
            rs = stmt.executeQuery(query.toString());
            while (rs.next())
            {
                AnalyticsDataPointsLabel label = new AnalyticsDataPointsLabelImpl();
                label.setDataPointDimension(rs.getString("DATA_POINT_DIMENSION"));
                label.setDataPointNodeId(rs.getString("DATA_POINT_NODE_ID"));
                label.setDataPointLabel(rs.getString("DATA_POINT_LABEL"));
                labels.add(label);
            }
        }
        catch (SQLException e)
        {
            LOGGER.error("getTrendReportDataPoints()", "", e);
            throw new DataAccessException("", e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(stmt);
        }
        return labels;
    }
}
