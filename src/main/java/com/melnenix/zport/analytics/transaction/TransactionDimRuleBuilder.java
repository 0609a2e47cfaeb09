package com.melnenix.zport.analytics.transaction;

import com.melnenix.zport.analytics.dimension.ClauseBuilder;
import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.Dimension;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the query that applies dimension attribute conditions to a transaction report table.
 */
public class TransactionDimRuleBuilder {

    private static final String SELECT = "select ";

    private static final String FROM = " from ";

    private static final String WHERE = " where ";

    private List<Dimension> baseDimensions = null;

    /**
     * Every loop below walks the conditions in insertion order. This keeps the select columns in
     * the same order as the columns TransactionReport adds.
     */
    private List<AnalyticConditionVO> dimAttributeConditions = new ArrayList<AnalyticConditionVO>();

    /**
     * @param baseDimensions
     */
    public TransactionDimRuleBuilder(List<Dimension> baseDimensions) {
        this.baseDimensions = baseDimensions;
    }

    public void addCondition(AnalyticConditionVO c) {
        this.dimAttributeConditions.add(c);
    }

    /**
     * Matches by exact name. Every DIMENSION_ATTRIBUTE condition's category must name a base
     * dimension, or an IllegalArgumentException is thrown.
     */
    private Dimension getBaseDimension(String dimension) {
        for (Dimension d : baseDimensions) {
            if (d.getName().equals(dimension)) {
                return d;
            }
        }
        throw new IllegalArgumentException("Unknown dimension " + dimension);
    }

    public String buildQuery(String tableName) {
        ClauseBuilder select = new ClauseBuilder(SELECT);
        ClauseBuilder from = new ClauseBuilder(FROM);
        ClauseBuilder where = new ClauseBuilder(WHERE);

        select.addElement("f.*");

        //SELECT clause.
        //select f.*, concat(c_l1.category_code, ' > ', c_l2.category_code, ' > ', c_l3.category_code, ' > ', c_l4.category_code) cat_category_code
        for (AnalyticConditionVO c : dimAttributeConditions) {
            // Joins the attribute across all levels. For example, with 3 levels, detail table c,
            // category cat and attribute code, this gives "concat(c_L1.code, ' > ', c_L2.code, ' >
            // ', c_L3.code) cat_code". The dimension needs at least one level to close the call.
            // The alias must equal the column TransactionReport adds to the report table.
            StringBuilder selectCol = new StringBuilder("concat(");

            Dimension d = getBaseDimension(c.getCategory());
            for (int i = 1; i <= d.getLevels(); i++) {
                selectCol.append(d.getDetailTableName()).append("_L").append(i).append(".").append(c.getAttribute());

                if (i < d.getLevels()) {
                    selectCol.append(", ' > ', ");
                } else {
                    selectCol.append(") ").append(c.getCategory() + "_" + c.getAttribute());
                }
            }

            select.addElement(selectCol.toString());
        }

        //FROM clause.
        //from data f, dim_category_flat cat_l, c c_l1, c c_l2, c c_l3, c c_l4
        from.addElement(tableName + " f");

        //For each dimension attribute condition, add flat tables and joins.
        for (AnalyticConditionVO c : dimAttributeConditions) {
            Dimension d = getBaseDimension(c.getCategory());

            //add the flattened table
            //e.g. in from clause => from dim_category_flat cat_l
            //and in where clause => where cat_l.node_id = d.category_id
            from.addElement(d.getFlattenedTableName());
            where.addElement(d.getFlattenedTableName() + ".node_id = f." + d.getKeyField());

            //add normalized tables for each level in hierarchy
            //e.g. in from clause => from c c_l1 from c c_l2..., c c_l4
            //e.g. in where clause...where c_l1.node_id = cat_l.hier_level1_node_id
            for (int i = 1; i <= d.getLevels(); i++) {
                // Each level gets its own alias of the detail table, joined to the flat table's
                // hier_levelN_node_id column.
                from.addElement(d.getDetailTableName() + " " + d.getDetailTableName() + "_L" + i);
                where.addElement(d.getDetailTableName() + "_L" + i + ".node_id = " + d.getFlattenedTableName()
                        + ".hier_level" + i + "_node_id");
            }
        }

        //For each attribute to which condition references with _L1 , _L2 table..., add join between flat
        //table and normalized table
        //e.g for condition <is x> the below join is added in where clause
        //** ( ( c_l4.category_id = cat_l.hier_level4_node_id ) OR ( c_l1.category_id = cat_l.hier_level1_node_id ) ) **
        for (AnalyticConditionVO c : dimAttributeConditions) {
            // The key-field checks are ORed per level and added as one AND term, like the
            // attribute check below.
            StringBuilder conditionExpr1 = new StringBuilder("( ");

            Dimension d = getBaseDimension(c.getCategory());
            for (int i = 1; i <= d.getLevels(); i++) {
                conditionExpr1.append(
                //e.g. ( c_l1.category_id = cat_l.hier_level1_node_id )
                        "( " + d.getDetailTableName() + "_L" + i + "." + d.getKeyField() + " = "
                                + d.getFlattenedTableName() + ".hier_level" + i + "_node_id" + " )");
                if (i < d.getLevels()) {
                    conditionExpr1.append(" OR ");
                }
            }
            conditionExpr1.append(" ) ");

            where.addElement(conditionExpr1.toString());
        }

        //For each attribute to which the condition references with _L1 , _L2 table...,
        //add where condition if the report condition applies to normalized table referenced with _L1,_L2.
        //e.g for condition country = 'United States' the below condition is added in where clause
        //** ( ( c_L4.country = 'United States' ) OR ( c_L3.country = 'United States' ) ) **
        for (AnalyticConditionVO c : dimAttributeConditions) {
            // The condition's expression is appended verbatim after the column, e.g. "= 'United
            // States'". Because the levels are ORed, a row matches when the attribute at any level
            // matches.
            StringBuilder conditionExpr = new StringBuilder("( ");
            Dimension d = getBaseDimension(c.getCategory());
            for (int i = 1; i <= d.getLevels(); i++) {
                conditionExpr.append("( " + d.getDetailTableName() + "_L" + i + "." + c.getAttribute() + " "
                        + c.getExpression() + " )");
                //Use OR if there are more conditions to be processed
                if (i < d.getLevels()) {
                    conditionExpr.append(" OR ");
                }
            }
            conditionExpr.append(" ) ");
            where.addElement(conditionExpr.toString());
        }

        StringBuilder query = new StringBuilder();
        query.append(select.buildClause(","));
        query.append(from.buildClause(","));
        // Select and from items are joined with commas, and where terms with AND.
        query.append(where.buildClause("AND"));

        return query.toString();
    }
}
