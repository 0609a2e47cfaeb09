/*
 * Collects transaction attribute conditions and security, session and context dimension filters,
 * then getQuery turns them into one select of f.* from fact_spend_transaction f. Each filter
 * becomes an IN test on f.<dimension>_id. Each condition on another table adds that table to FROM
 * with a join on its key, and then its own expression. All WHERE parts are joined with AND.
 * Nothing is ever cleared, so added items accumulate and repeated getQuery calls produce the same
 * text.
 */
package com.melnenix.zport.analytics.transaction;

import com.melnenix.zport.analytics.dimension.ClauseBuilder;
import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.DimensionFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds a rule for a query on part of the analytic runs. The rule builds the set of join tables
 * and constraints to be applied on the join tables.
 */
public class TransactionRuleBuilder {

    private static final Logger log = Logger.getLogger(TransactionRuleBuilder.class);

    private static final String SELECT = "select ";

    private static final String FROM = " from ";

    private static final String WHERE = " where ";

    /**
     * The three filter lists differ only in which method fills them; getQuery emits security, then
     * session, then context filters.
     */
    List<DimensionFilter> sessionFilters = new ArrayList<DimensionFilter>();

    List<DimensionFilter> securityFilters = new ArrayList<DimensionFilter>();

    List<DimensionFilter> contextFilters = new ArrayList<DimensionFilter>();

    private List<AnalyticConditionVO> filters = new ArrayList<AnalyticConditionVO>();

    /**
     * Adds a condition to this rule
     * 
     * @param filter
     *            a condition to be applied
     */
    public void addCondition(AnalyticConditionVO filter) {
        filters.add(filter);
    }

    /**
     * @param filter
     */
    public void processSecurityFilter(DimensionFilter filter) {
        securityFilters.add(filter);
    }

    public void processContextFilter(DimensionFilter filter) {
        contextFilters.add(filter);
    }

    public void processSessionFilter(DimensionFilter filter) {
        sessionFilters.add(filter);
    }

    /**
     * Returns the query for this rule
     * 
     * @return a query
     */
    public String getQuery() {
        ClauseBuilder select = new ClauseBuilder(SELECT);
        ClauseBuilder from = new ClauseBuilder(FROM);
        ClauseBuilder where = new ClauseBuilder(WHERE);

        select.addElement("f.*");
        from.addElement("fact_spend_transaction f");

        // Example: dimension supplier with node ids 3 and 7 gives "f.supplier_id  IN ( 3,7 )",
        // assuming the ids are joined with commas.
        for (DimensionFilter f : securityFilters) {
            where.addElement("f." + f.getDimension() + "_id " + " IN ( " + f.getCommaSeperatedNodeIdsValue() + " )");
        }

        for (DimensionFilter f : sessionFilters) {
            where.addElement("f." + f.getDimension() + "_id " + " IN ( " + f.getCommaSeperatedNodeIdsValue() + " )");
        }

        for (DimensionFilter f : contextFilters) {
            where.addElement("f." + f.getDimension() + "_id " + " IN ( " + f.getCommaSeperatedNodeIdsValue() + " )");
        }

        // Conditions on the fact table itself need no join. The detail table joins on
        // transaction_id, and any other table joins through getJoinConditionForAttribute, e.g.
        // dim_supplier gives "f.supplier_id = dim_supplier.supplier_id".
        for (AnalyticConditionVO f : filters) {
            if (f.getTableName().equalsIgnoreCase("fact_spend_transaction")) {
                continue;
            }

            if (f.getTableName().equalsIgnoreCase("fact_spend_transaction_detail")) {
                from.addElement("fact_spend_transaction_detail");
                where.addElement("f.transaction_id = fact_spend_transaction_detail.transaction_id");
            } else {
                from.addElement(f.getTableName());
                where.addElement(getJoinConditionForAttribute(f.getTableName()));
            }

        }

        if (!filters.isEmpty()) {
            for (AnalyticConditionVO f : filters) {
                // transaction_id is always read from f, whatever table the condition names; e.g.
                // attribute amount on fact_spend_transaction with expression "> 100" gives
                // "f.amount > 100".
                if (f.getAttribute().equalsIgnoreCase("transaction_id")
                        || f.getTableName().equalsIgnoreCase("fact_spend_transaction")) {
                    where.addElement("f." + f.getAttribute() + " " + f.getExpression());
                } else {
                    where.addElement(f.getTableName() + "." + f.getAttribute() + " " + f.getExpression());
                }
            }
        }

        StringBuilder query = new StringBuilder();
        query.append(select.buildClause(","));
        query.append(from.buildClause(","));
        // With no filters and no conditions the query has no WHERE clause at all.
        if (where.hasElements()) {
            query.append(where.buildClause("AND"));
        }
        log.info("Query returned " + query.toString());
        return query.toString();
    }

    private String getJoinConditionForAttribute(String tableName) {
        String tableKey = getTableKey(tableName);
        StringBuilder joinCondition = new StringBuilder("f.").append(tableKey).append(" = ").append(tableName).append(
                ".").append(tableKey);
        return joinCondition.toString();
    }

    //Derives the key column from the table name, e.g. dim_supplier -> supplier_id
    private String getTableKey(String tableName) {
        // Keeps everything after the first underscore: dim_supplier gives supplier_id. With no
        // underscore, indexOf returns -1, so the whole name is kept. fact_spend_transaction_detail
        // would give spend_transaction_detail_id, which is why getQuery handles that table on its
        // own.
        String dimName = tableName.substring(tableName.indexOf("_") + 1, tableName.length());
        return dimName.trim() + "_id";
    }

    public static void main(String[] args) {
    }

}
