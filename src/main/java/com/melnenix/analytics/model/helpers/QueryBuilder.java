/*
 * Assembles a MySQL SELECT for a transaction report around one base fact table aliased f. Each
 * selected column pulls in the table it lives on, adding that table to the FROM list and an
 * equality to WHERE. getQuery then glues the three ClauseBuilder outputs together. The tables map
 * records which tables are already joined, so several columns from one table add a single join.
 * Because ClauseBuilder upper-cases fragments, aliases, columns and where expressions all appear
 * upper-case in the SQL.
 */
package com.melnenix.analytics.model.helpers;

import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.HashMap;
import java.util.Map;

public class QueryBuilder {
    private static final ClassLogger LOGGER = ClassLogger.getInstance(QueryBuilder.class);

    /**
     * SQL_CALC_FOUND_ROWS lets MySQL's FOUND_ROWS() return the full matching row count after this
     * query runs.
     */
    private static final String SELECT = "SELECT SQL_CALC_FOUND_ROWS ";

    private static final String FROM = "FROM ";

    private static final String WHERE = "WHERE ";

    private ClauseBuilder select = null;

    private ClauseBuilder from = null;

    private ClauseBuilder where = null;

    private AnalyticRequestContext context = null;

    private Map<String, String> tables = new HashMap<String, String>();

    private String baseTableName = null;

    public QueryBuilder(final AnalyticRequestContext context, final String baseTableName) {
        this.context = context;
        select = new ClauseBuilder(SELECT);
        from = new ClauseBuilder(FROM);
        where = new ClauseBuilder(WHERE);
        this.baseTableName = baseTableName;
        from.addElement(baseTableName + " f");
        tables.put(baseTableName, null);
    }

    /**
     * True when any DIMENSION_ATTRIBUTE condition names this column's attribute exactly and its
     * category matches the column's dimension token, ignoring case.
     */
    private boolean checkPrefColumnInAnalyticCondition(final ColumnVO column) {
        for (AnalyticCondition analyticCondition : context.getAnalyticConditions()) {
            if (analyticCondition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
                if (analyticCondition.getAttribute().equals(column.getName()) &&
                        column.getDimensionToken().equalsIgnoreCase(analyticCondition.getCategory())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Columns with no table name are ignored. The detail table is joined as fd on TRANSACTION_ID,
     * and the base fact table needs no join. Any other table is joined under the alias after its
     * first underscore: "hier_node_vendor" is renamed on the column itself to "detail_vendor",
     * aliased "vendor" and joined on vendor_ID = f.vendor_ID.
     */
    public void select(final ColumnVO column) {

        if (column.getTableName() != null) {

            if (column.getTableName().equalsIgnoreCase("FACT_SPEND_TRANSACTION_DETAIL")) {
                joinTable("FACT_SPEND_TRANSACTION_DETAIL", "fd", "TRANSACTION_ID", baseTableName, "f", "TRANSACTION_ID");
                select.addElement("fd." + column.getName());
                return;
            }

            if (column.getTableName().equalsIgnoreCase("fact_spend_transaction")) {
                select.addElement("f." + column.getName());
                return;
            }

            if (column.getTableName().toLowerCase().startsWith("hier_node_")) {
                column.setTableName(column.getTableName().toLowerCase().replace("hier_node_", "detail_"));
            }
            String alias = column.getTableName().substring(column.getTableName().indexOf("_") + 1, column.getTableName().length());
            joinTable(column.getTableName(), alias, alias + "_ID", baseTableName, "f", alias + "_ID");
            // When a matching condition exists, the value is read from the fact table column named
            // token_name instead of the joined table; the join above has already been added either
            // way.
            if (checkPrefColumnInAnalyticCondition(column)) {
                select.addElement("f." + column.getDimensionToken() + "_" + column.getName());
            }
            else {
                select.addElement(alias + "." + column.getName());
            }
            return;
        }
    }

    /**
     * Select and from use "," and where uses "AND". With base table t and one column name from
     * dim_vendor, the result reads "SELECT SQL_CALC_FOUND_ROWS  VENDOR.NAME FROM  T F , DIM_VENDOR
     * VENDOR WHERE  VENDOR.VENDOR_ID = F.VENDOR_ID ".
     */
    public String getQuery() {
        StringBuilder result = new StringBuilder();
        result.append(select.buildClause(","));
        result.append(from.buildClause(","));
        result.append(where.buildClause("AND"));
        String query = result.toString();
        LOGGER.info("Returning SQL to select transaction report " + query);
        return query;
    }

    /**
     * Tables are keyed by their exact string, and the constructor registers the base table first,
     * so it is never joined to itself.
     */
    private void joinTable(final String table, final String alias, final String key, final String leftTable,
            final String leftAlias, final String leftKey) {
        if (tables.containsKey(table)) {
            return;
        }
        from.addElement(table + " " + alias);
        where.addElement(alias + "." + key + " = " + leftAlias + "." + leftKey);

        tables.put(table, null);
    }

    /**
     * Adds a raw condition to the AND list; it is upper-cased like every other fragment, string
     * literals included.
     */
    public void where(final String expression) {
        where.addElement(expression);
    }

}
