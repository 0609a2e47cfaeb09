/*
 * Builds the SQL for a top-N analytics report on top of the dimension report DAO. getQuery
 * assembles a select list over the table analytics_<reportType>_<eriId> and also fills the
 * caller's displayColumns map. applySortCondition appends an ORDER BY clause to a separate query
 * buffer. That clause either names an explicit column position or is built from the report's
 * dimension conditions. Both builders read only from the AnalyticRequestContext, so the order in
 * which they are called does not matter.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ConditionType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsTopnReportDAOImpl extends AnalyticsDimensionReportDAOImpl
{
    public AnalyticsTopnReportDAOImpl(
        Connection connection)
    {
        super(connection);
    }

    /**
     * A null sort order, or a sort column of -1 or 1, falls back to condition-based sorting; any
     * other column is ordered by its select-list position. For example, column 4 with order " desc
     * " gives " ORDER BY 4 DESC ".
     */
    protected void applySortCondition(AnalyticRequestContext context, StringBuffer selectQuery)
        throws DataAccessException
    {
        String sortBy = context.getSortOrder();
        if (sortBy != null)
        {
            if (context.getSortColumn() == -1 || context.getSortColumn() == 1)
            {
                applyReportSpecificSortCondition(context, selectQuery);
            }
            else
            {
                // Any value other than DESC becomes an empty direction, which leaves the
                // database's default ascending order.
                if ("DESC".equalsIgnoreCase(sortBy.trim()))
                    sortBy = "DESC";
                else
                    sortBy = "";
                selectQuery.append(" ORDER BY " + context.getSortColumn() + " " + sortBy + " ");
            }
        }
        else
        {
            applyReportSpecificSortCondition(context, selectQuery);
        }
    }

    /**
     * The query always starts with <base>_ID, LEVEL_NUM and <base>_NAME, so base dimension VENDOR
     * gives "select VENDOR_ID, LEVEL_NUM, VENDOR_NAME, ".
     */
    protected String getQuery(AnalyticRequestContext context, Map<String, ColumnVO> displayColumns) throws DataAccessException
    {
        StringBuilder query = new StringBuilder("select ").append(context.getBaseDimension()).append("_ID, ").append("LEVEL_NUM, ").append(context.getBaseDimension() + "_NAME").append(", ");
        String topNSortColumnName = "";
        String sortBy = context.getTopnAnalyticCondition().getSortBy();
        String level = context.getTopnAnalyticCondition().getSelectedLevel();
        // When we have a level (selected from UI), then based on the select query 
        // need to change the column name for sorting.
        // Similarly in case of leaf level also need to make change according to 
        // select query for sorting.
        if (level != null && !level.equals("-1"))
        {
            topNSortColumnName = new StringBuilder("L").append(level.trim())
                    .append("_").append(sortBy.substring(0, sortBy.indexOf(" "))).append("_COUNT").toString();
        }
        else if (level != null && level.equals("-1"))
        {
            topNSortColumnName = new StringBuilder("LEAF").append("_").
                    append(sortBy.substring(0, sortBy.indexOf(" "))).append("_COUNT").toString();
        }
        else
        {
            topNSortColumnName = sortBy;
        }
        // The top-N sort column goes right after the fixed columns. A preference column with the
        // same name (ignoring case) is not repeated and is not added to displayColumns.
        appendQueryWithColumnName(context, query, topNSortColumnName);
        for (ColumnVO column : context.getUserPreferences())
        {
            if (!topNSortColumnName.equalsIgnoreCase(column.getName())) 
            {
                appendQueryWithColumnName(context, query, column.getName());
                displayColumns.put(column.getName(), column);
            }
        }
        // Every append ends in ", ", so trimming two characters removes the last separator before
        // FROM.
        query.setLength(query.length() - 2);
        query.append(" from analytics_").append(context.getReportType()).append("_").append(context.getEriId());
        // A level of -1 selects rows at every level, so no WHERE clause is added.
        if (context.getLevel() != -1)
        {
            query.append(" where level_num = ").append(context.getLevel());
        }
        return query.toString();
    }
    
    /**
     * Skips <base>_NAME because the fixed prefix of the select list already holds it.
     */
    private void appendQueryWithColumnName(AnalyticRequestContext context, StringBuilder query, String colName)
    {
        if (!colName.equalsIgnoreCase(context.getBaseDimension() + "_NAME"))
            query.append(colName).append(", ");
    }

    /**
     * Orders descending by every DIMENSION_MEASURE and DIMENSION_COUNT condition in list order.
     * Hidden-rule columns are moved ahead of the rest. If no condition matches, nothing is
     * appended.
     */
    private void applyReportSpecificSortCondition(AnalyticRequestContext context, StringBuffer baseQuery)
        throws DataAccessException
    {
        boolean isOrderByClauseAdded = false;
        List<AnalyticCondition> analyticConditionList = context.getAnalyticConditions();
        List<String> colNameList = new ArrayList<String>(0);

        for (AnalyticCondition condition : analyticConditionList)
        {
            if (condition.getType().equals(ConditionType.DIMENSION_MEASURE))
            {
                addToSortByColumnNameList(condition.getAttribute(), condition.isHiddenRule(), colNameList);
            }
            if (condition.getType().equals(ConditionType.DIMENSION_COUNT))
            {
                StringBuilder dimCountColName = null;
                // A count column is named by its level plus its attribute with spaces turned into
                // underscores. For example, level "3" and "Item Count" give L3_Item_Count, and
                // level "-1" gives LEAF_Item_Count.
                if (!condition.getLevel().equals("-1"))
                {
                    dimCountColName = new StringBuilder().append("L").append(condition.getLevel()).
                            append("_").append(condition.getAttribute().trim().replace(" ", "_"));
                }
                else
                {
                    dimCountColName = new StringBuilder().append("LEAF").append("_").
                            append(condition.getAttribute().trim().replace(" ", "_"));
                }
                addToSortByColumnNameList(dimCountColName.toString(), condition.isHiddenRule(), colNameList);
            }
        }
        for (String colName : colNameList)
        {
            if (!isOrderByClauseAdded)
            {
                isOrderByClauseAdded = true;
                baseQuery.append(" ORDER BY ");
            }

            baseQuery.append(colName).append(" DESC,");
        }
        // Drop the trailing comma of the ORDER BY list
        if (isOrderByClauseAdded)
            baseQuery.replace(baseQuery.length() - 1, baseQuery.length(), " ");
    }
    
    /**
     * Each hidden-rule column is inserted at index 0, so hidden rules A then B end up as [B, A,
     * ...], ahead of all visible ones.
     */
    private void addToSortByColumnNameList(String colName, boolean ishiddenRule, List<String> colNameList)
    {
        if (ishiddenRule)
            colNameList.add(0, colName);
        else
            colNameList.add(colName);
    }
}
