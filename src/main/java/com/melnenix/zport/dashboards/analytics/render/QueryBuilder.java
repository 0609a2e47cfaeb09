/*
 * Builds the SQL for a transaction report. The constructor puts the base table, aliased f, into
 * FROM. Each select call adds one column and, when the column lives in another table, joins that
 * table once through a key equality in WHERE. getQuery joins the three clauses, and ClauseBuilder
 * upper-cases every element and drops duplicates.
 */
package com.melnenix.zport.dashboards.analytics.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/** 
 * Builds the SQL query that selects the transaction report columns.
 */
public class QueryBuilder {
    
    private final static Logger LOGGER = Logger.getLogger(QueryBuilder.class);
    private static final String SELECT = "SELECT SQL_CALC_FOUND_ROWS ";
    private static final String FROM = "FROM ";
    private static final String WHERE = "WHERE ";

    private ClauseBuilder select = null;
    private ClauseBuilder from = null;
    private ClauseBuilder where = null;

    /**
     * Used only as a set of joined table names, with null values. The base table is put in first,
     * so it is never joined again.
     */
    private Map<String, String> tables = new HashMap<>();

	private String baseTableName = null;
    private List<AnalyticCondition> conditions;
    
    public QueryBuilder(List<AnalyticCondition> conditions, String baseTableName) {
        this.conditions = conditions;
        select = new ClauseBuilder(SELECT);
        from = new ClauseBuilder(FROM);
        where = new ClauseBuilder(WHERE);
        this.baseTableName = baseTableName;
        from.addElement(baseTableName+" f");
        tables.put(baseTableName, null);
    }
    
    /**
     * True when a DIMENSION_ATTRIBUTE condition names this column and its category matches the
     * column's dimension token, ignoring case.
     */
    private boolean checkPrefColumnInAnalyticCondition (ColumnVO column) {
        for(AnalyticCondition analyticCondition : conditions) {
            if (analyticCondition.getConditionType().equalsIgnoreCase("DIMENSION_ATTRIBUTE")
                    && analyticCondition.getAttribute().equals(column.getName())
                    && column.getDimensionToken().equalsIgnoreCase(analyticCondition.getCategory())
                ) {
                return true;
            }
        }
        return false;
    }

	public void select(ColumnVO column) {
		if (column.getTableName() != null) {
			if (column.getTableName().equalsIgnoreCase(
					"FACT_SPEND_TRANSACTION_DETAIL")) {
				this.joinTable("FACT_SPEND_TRANSACTION_DETAIL", "fd",
						"TRANSACTION_ID", this.baseTableName, "f",
						"TRANSACTION_ID");
				select.addElement("fd." + column.getName());

			} else if (column.getTableName().equalsIgnoreCase(
					"fact_spend_transaction")) {
				select.addElement("f." + column.getName());
			} else {

				if (column.getTableName().toLowerCase().startsWith("hier_node_")) {
					// Rewrites the caller's ColumnVO itself, so hier_node_category becomes
					// detail_category.
					column.setTableName(column.getTableName().toLowerCase().replace("hier_node_", "detail_"));
				}

				// The alias is everything after the first underscore, so detail_supplier yields
				// alias supplier, joined on SUPPLIER_ID = F.SUPPLIER_ID.
				String alias = column.getTableName().substring(
						column.getTableName().indexOf("_") + 1,
						column.getTableName().length());
				joinTable(column.getTableName(), alias, alias + "_ID",
						this.baseTableName, "f", alias + "_ID");
                // When a matching condition exists, the value is read from the fact-table column
                // named token_name instead, such as f.supplier_name. The join above is still
                // added.
                if (checkPrefColumnInAnalyticCondition(column)) {
                    select.addElement("f." + column.getDimensionToken() + "_" + column.getName());
                } else {
                    select.addElement(alias + "." + column.getName());
                }
			}
		}
	}

	public String getQuery() {
		StringBuilder result = new StringBuilder();
		// Each clause keeps a trailing space after its last element, so the parts concatenate
		// directly. One fact column gives SELECT SQL_CALC_FOUND_ROWS  F.AMOUNT FROM  BASE F, and
		// an empty WHERE adds nothing.
		result.append(this.select.buildClause(","));
		result.append(this.from.buildClause(","));
		result.append(this.where.buildClause("AND"));
		String query = result.toString();
		LOGGER.info("Returning SQL to select transaction report " + query);
		return query;
	}
    
    /**
     * Join another table using the supplied keys. If this has already been done nothing will happen.
     * 
     * @param table
     *            the table to join to (e.g. detail_supplier)
     * @param alias
     *            the joined table's alias (e.g. supplier)
     * @param key
     *            the foreign key of the table being joined to (e.g. SUPPLIER_ID)
     * @param leftTable
     *            left table (generally fact transaction table)
     * @param leftAlias
     *            left table's alias
     * @param leftKey
     *            left table's foreign key
     */
    private void joinTable(String table, String alias, String key, String leftTable, String leftAlias, String leftKey) {
        // Skips a table already joined, so several columns from one table add a single join.
        if (tables.containsKey(table)) {
            return;
        }

        from.addElement(table+" "+alias);
        where.addElement(alias+"."+key+" = "+leftAlias+"."+leftKey);
        tables.put(table, null);
    }
    
    public void where(String expression) {
    	this.where.addElement(expression);
    }
    
}
