/*
 * Accumulates the select, from, where and group-by pieces of one aggregation over
 * FACT_SPEND_TRANSACTION_MONTH. Callers add measures, id filters and count joins in any order, and
 * getExpression then renders the current state as SQL text. Pieces are only ever added, never
 * removed.
 */
package com.melnenix.zport.analytics.dimension;

import java.util.HashMap;
import java.util.Map;

/**
 *    A simple state-based aggregation query builder. It takes the attributes and the conditions and updates the current state information.
 *
 */
public class MeasureBuilder
{
   /**
	 *	Clauses
	 */
    private static final String SELECT   = "select ";
    private static final String FROM     = " from ";
    private static final String GROUP_BY = " group by ";
    private static final String WHERE    = " where ";

    /**
     * The query state information
     */
    private ClauseBuilder select = null;
    private ClauseBuilder from = null;
    private ClauseBuilder where = null;
    private ClauseBuilder groupBy = null;

    /**
     * Measure listing for duplication avoidance
     */
    private Map<String, Object> measures = new HashMap<String, Object>();

    /**
     * Selects and groups by the dimension's id column. Example: "VENDOR" gives VENDOR_ID in both
     * clauses.
     */
    public MeasureBuilder(String dimension)
    {
        select = new ClauseBuilder( SELECT );
        from = new ClauseBuilder( FROM );
        from.addElement( "FACT_SPEND_TRANSACTION_MONTH" );
        where = new ClauseBuilder( WHERE );
        groupBy = new ClauseBuilder( GROUP_BY );

        String idField = dimension + "_ID";
        select.addElement(idField);
        groupBy.addElement(idField);
    }

    /**
     * groupBy stays null here, so getExpression adds no GROUP BY, and addDimCount or
     * addDimCountForAllLeafs would throw a NullPointerException.
     */
    public MeasureBuilder()
    {
        select = new ClauseBuilder( SELECT );
        from = new ClauseBuilder( FROM );
        from.addElement( "FACT_SPEND_TRANSACTION_MONTH" );
        where = new ClauseBuilder( WHERE );
    }

    public String getExpression()
    {
        // WHERE is added only when some filter or join was applied.
        StringBuffer result = new StringBuffer( select.buildClause(",") ).append( this.from.buildClause(",") );
        if(this.where.hasElements())
            result.append(this.where.buildClause( "AND" ));
        if(this.groupBy != null)
            result.append(groupBy.buildClause(","));

        return result.toString();
    }



    /**
     * The security, context and session methods all add the same IN predicate. The ids are
     * inserted verbatim and must already be a comma-separated list.
     */
    public void applySecurityFilter(String dimName, String ids)
    {
        this.where.addElement("fact_spend_transaction_month." + dimName + "_id " + " IN ( " + ids + " )");
    }

    public void applyContextFilter(String dimName, String ids)
    {
        this.where.addElement("fact_spend_transaction_month." + dimName + "_id " + " IN ( " + ids + " )");
    }

    public void applySessionFilter(String dimName, String ids)
    {
        this.where.addElement("fact_spend_transaction_month." + dimName + "_id " + " IN ( " + ids + " )");
    }

    /**
     * Joins FLATTENED_<dim>, aliased by its own name, on the fact row's id. It exposes and groups
     * by the node id at the given level as L<level>_<dim>_ID for the outer COUNT DISTINCT.
     */
    public void addDimCount(String dimName, int level)
    {
        String flattenedTable = "FLATTENED_" + dimName;
        this.select.addElement(flattenedTable + ".HIER_LEVEL"+level+"_NODE_ID  L"+level+"_"+dimName+"_ID  ");
        this.from.addElement(flattenedTable + " " + flattenedTable);
        this.where.addElement(flattenedTable + ".node_id = fact_spend_transaction_month." + dimName + "_id");
        this.groupBy.addElement("L"+level+"_"+dimName + "_ID ");
    }

    /**
     * The leaf count needs no join, because it exposes the fact table's own id column.
     */
    public void addDimCountForAllLeafs(String dimName)
    {
        this.select.addElement("fact_spend_transaction_month."+dimName + "_ID LEAF_"+dimName+"_ID ");
        this.groupBy.addElement(" LEAF_"+dimName+"_ID ");
    }

    public void addMeasure(String measure)
    {
        // Names are compared in upper case, so "spend" and "SPEND" are added once, keeping the
        // first spelling.
        if(!measures.containsKey(measure.toUpperCase()))
        {
            select.addElement("sum("+measure+") "+measure);
            measures.put(measure.toUpperCase(), null);
        }
    }
}
