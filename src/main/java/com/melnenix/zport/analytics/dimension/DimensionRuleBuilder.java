/*
 * Gathers the conditions and filters for one dimension and turns them into SQL text for that
 * dimension's hierarchy levels. The constructor seeds three MeasureBuilder instances with the base
 * measures. processCondition sorts each condition by type into lists and into those builders, and
 * the security, context and session filter methods add IN restrictions to the builders. getQuery
 * reads all of this state to build one query per level: it joins the flattened table, a rollup
 * subquery from measureBuilder, the detail table and, when needed, a per-node total subquery. All
 * conditions and filters must therefore be registered before getQuery is called, and
 * setMeasureTotalMap must be called first when a non-cumulative measure condition uses a
 * cube-total or drill-point percentage.
 */
package com.melnenix.zport.analytics.dimension;

import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.Dimension;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.PercentTotalOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *    Helper that manages the dimension attributes, measures and filters (conditions)
 *  that may influence the dimension's query.
 */
public class DimensionRuleBuilder
{
   /**
	 *	Logger
	 */
	protected static final Logger log = Logger.getLogger(DimensionRuleBuilder.class);

	/**
	 * Clauses
	 */
    private static final String SELECT   = "select ";
    /**
     * Each keyword carries its own spaces, so the clauses can be appended one after another into
     * the SQL string without extra separators.
     */
    private static final String FROM     = " from ";
    private static final String WHERE    = " where ";
    private static final String GROUP_BY = "  group by ";
    private static final String HAVING   = "  having  ";

    /**
     *  Dimension
     */
    private Dimension dimension = null;

    /**
     * The dimension attribute selected as the node name
     */
    private String defaultAttribute = null;

    /**
     * Base measures
     */
    private List<MeasureInfo> baseMeasures = null;

    /**
     * Calculated measures
     */
    private List<MeasureInfo> calMeasures = null;

    /**
     * Plain attribute conditions
     */
    private List<AnalyticConditionVO> attributeConditions = new ArrayList<AnalyticConditionVO>( );
    /**
     * Measure conditions (e.g (total_savings > 1000 )
     */
    private List<AnalyticConditionVO> measureConditions = new ArrayList<AnalyticConditionVO>();
    /**
     * Dimension member's count conditions
     */
    private List<AnalyticConditionVO> dimCountConditions = new ArrayList<AnalyticConditionVO>( );
    /**
     * Session filters
     */
    private List<DimensionFilter> sessionFilters = new ArrayList<DimensionFilter>(  );

    /**
     * Security filters
     */
    private List<DimensionFilter> securityFilters = new ArrayList<DimensionFilter>(  );

    /**
     * The measure total map
     */
    private Map<String, Map<String, Double>> measureTotalMap;

    /**
     * An instance of the measure builder (area defined by the where clause, and the group by list)
     */
    private  MeasureBuilder measureBuilder;

    //An instance of the measure builder for the top of cube rollup
    private  MeasureBuilder topOfCubeMeasureBuilder;

    //An instance of the measure builder for the drill rollup
    private  MeasureBuilder drillCubeMeasureBuilder;


    /**
     * Every base measure is added to all three builders, so each rollup exposes a summed column
     * per measure. A null baseMeasures list fails here with a NullPointerException.
     */
    public DimensionRuleBuilder(Dimension baseDimension, String defaultAttribute, List<MeasureInfo> baseMeasures, List<MeasureInfo> calMeasures) {
        this.dimension = baseDimension;
        // The attribute is added to the caller's Dimension object, so that object is changed as
        // well.
        this.dimension.addAttribute( defaultAttribute);
        this.measureBuilder = new MeasureBuilder(baseDimension.getName());
        this.topOfCubeMeasureBuilder = new MeasureBuilder(baseDimension.getName());
        this.drillCubeMeasureBuilder = new MeasureBuilder(baseDimension.getName());

        for(MeasureInfo measure : baseMeasures)
        {
            measureBuilder.addMeasure( measure.getName() );
            topOfCubeMeasureBuilder.addMeasure( measure.getName() );
            drillCubeMeasureBuilder.addMeasure( measure.getName() );
        }

        this.defaultAttribute = defaultAttribute;
        this.baseMeasures = baseMeasures;
        this.calMeasures  = calMeasures;
    }

    public final void setMeasureTotalMap(Map<String, Map<String, Double>> measureTotalMap) {
        this.measureTotalMap = measureTotalMap;
    }

    /**
     * The type is matched case-sensitively against three fixed strings, and a condition of any
     * other type is dropped without error.
     */
    public void processCondition(AnalyticConditionVO filter) {
        if ("DIMENSION_ATTRIBUTE".equals( filter.getType() )) {
            processDimAttributeCondition(filter);
        }else if ("DIMENSION_MEASURE".equals(filter.getType())) {
            processDimMeasureCondition(filter);
        }else if ("DIMENSION_COUNT".equals(filter.getType())) {
            processDimCountCondition(filter);
            
        }
    }


    /**
     * A level of -1 selects the leaf count path. Any other level joins the flattened table at that
     * level. Only measureBuilder is changed, so the top-of-cube and drill rollups carry no count
     * columns. The condition is kept so getQuery can select and filter the count.
     */
    private void processDimCountCondition(AnalyticConditionVO f) {
        //alter the dimCount query
        if(f.getLevel() != -1)
            this.measureBuilder.addDimCount( f.getCategoryForDimCountConditionAttribute(), f.getLevel() );
        else
            this.measureBuilder.addDimCountForAllLeafs( f.getCategoryForDimCountConditionAttribute() );

        this.dimCountConditions.add(f);
    }

    private void processDimAttributeCondition(AnalyticConditionVO f) {
        this.attributeConditions.add(f);
    }

    private void processDimMeasureCondition(AnalyticConditionVO filter) {
        //remember the filter
        this.measureConditions.add(filter);
        //Add the measure, if not previously added
        this.measureBuilder.addMeasure(filter.getAttribute());
        // The measure is added to all three builders so the percentage paths and rollups can
        // reference it. MeasureBuilder ignores names it already holds, ignoring case.
        this.topOfCubeMeasureBuilder.addMeasure(filter.getAttribute());
        this.drillCubeMeasureBuilder.addMeasure(filter.getAttribute());
    }

    /**
     * Searches only baseMeasures and ignores case, so a condition on a calculated measure with a
     * percent option makes getQuery throw this exception.
     */
    private MeasureInfo getMeasureInfo(String measureName) {
        for(MeasureInfo m : baseMeasures) {
            if(m.getName().equalsIgnoreCase( measureName ))
                return m;
        }
        throw new IllegalArgumentException("Unknown measure " + measureName);
    }


    // Builds the aggregation query for the nodes of the given hierarchy level,
    // applying the measure, dimension count and attribute conditions.
    public String getQuery( int currentLevel )
    {
        // Create Clause Builders
        ClauseBuilder select  = new ClauseBuilder( SELECT );
        ClauseBuilder from    = new ClauseBuilder( FROM );
        ClauseBuilder where   = new ClauseBuilder( WHERE );
        ClauseBuilder groupBy = new ClauseBuilder( GROUP_BY );
        ClauseBuilder having  = new ClauseBuilder( HAVING );
        StringBuilder sql     = new StringBuilder( );

        // Example: at level 2 with key field VENDOR_ID this selects "HIER_LEVEL2_NODE_ID
        // VENDOR_ID", renaming the node of that level to the key field.
        select.addElement("HIER_LEVEL" + currentLevel + "_NODE_ID " + this.dimension.getKeyField());
        select.addElement(currentLevel + " LEVEL_NUM");
        select.addElement(this.dimension.getDetailTableName() + "." +this.defaultAttribute +" "+ this.dimension.getName() + "_NAME");

        // add measures
        for(MeasureInfo measure : this.baseMeasures)
            select.addElement( "round(SUM(rollup." + measure.getName() +"), " + measure.getSignificantDigits()+ ") " + measure.getName());

        // add the flattened table
        from.addElement(this.dimension.getFlattenedTableName());
        // The measureBuilder output becomes the inner aggregate aliased rollup. Its filters and
        // count columns all come from earlier process calls.
        from.addElement("(" + measureBuilder.getExpression() + ") rollup");

        // The break means the node-total subquery is joined only once, however many conditions ask
        // for node-total percentages.
        for(AnalyticConditionVO measureCondition : measureConditions)
        {
            if (PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(measureCondition.getPercentTotalOption())) {
                from.addElement("(" + this.getCubeTotalRollupQuery( currentLevel ) + " ) cube_total_rollup");
                where.addElement("cube_total_rollup." + dimension.getKeyField() +" = "+"HIER_LEVEL" + currentLevel + "_NODE_ID");
                break;
            }
        }

        // Selects the TOTAL_ column from cube_total_rollup for each node-total condition, which
        // the HAVING expression built below divides by.
        for(AnalyticConditionVO measureCondition : measureConditions)
        {
            if (PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(measureCondition.getPercentTotalOption())) {
                MeasureInfo mInfo = getMeasureInfo(measureCondition.getAttribute());
                select.addElement("round(TOTAL_"+mInfo.getName()+", " + mInfo.getSignificantDigits()+ ") TOTAL_" + mInfo.getName());
            }
        }

        from.addElement(this.dimension.getDetailTableName());

        where.addElement(this.dimension.getFlattenedTableName() + ".NODE_ID = ROLLUP." + this.dimension.getKeyField());
        where.addElement(this.dimension.getDetailTableName() + "." + this.dimension.getKeyField() +" = " +"HIER_LEVEL" + currentLevel + "_NODE_ID");

        // Aggregates the rolled-up rows of all descendants into their ancestor node at the current
        // level.
        groupBy.addElement("HIER_LEVEL" + currentLevel + "_NODE_ID");

        // Cumulative conditions add no HAVING filter here.
        for(AnalyticConditionVO measureCondition : measureConditions)
        {
            if(measureCondition.isCumulative())
            {
                continue;
            }
            // The cube and drill-point options divide by a precomputed total. It is looked up
            // first by measure name and then by the option's enum name. Example: total 2000,
            // operator ">", low limit 10, 2 digits gives "ROUND(SPEND/2000.0*100,2) > ROUND(10,2)
            // ". A missing map or entry throws a NullPointerException.
            if(PercentTotalOptions.PERCENT_OF_CUBE_TOTAL.equals(measureCondition.getPercentTotalOption()) || PercentTotalOptions.PERCENT_OF_DRILL_POINT.equals(measureCondition.getPercentTotalOption()))
            {
                StringBuilder expr = new StringBuilder();
                MeasureInfo mInfo = getMeasureInfo(measureCondition.getAttribute());
                double measureTotal = measureTotalMap.get(mInfo.getName()).get(measureCondition.getPercentTotalOption().name());
                expr.append("ROUND(").append(mInfo.getName()).append("/").append(measureTotal).append("*100,"+mInfo.getSignificantDigits()+") ").append(measureCondition.getOperator()).append(" ROUND(").append(measureCondition.getLowLimit()).append("," +mInfo.getSignificantDigits()+ ") ");
                // For "between", the high limit supplies the second bound. The operator string
                // itself already carries the BETWEEN keyword.
                if(measureCondition.getOperator().equalsIgnoreCase("between"))
                {
                    expr.append(" AND ROUND(").append(measureCondition.getHighLimit()).append("," +mInfo.getSignificantDigits()+ ") ");
                }
                having.addElement(expr.toString());
            } else if(PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(measureCondition.getPercentTotalOption())) {
                StringBuilder expr = new StringBuilder();
                MeasureInfo mInfo = getMeasureInfo(measureCondition.getAttribute());
                expr.append("( ROUND((").append(mInfo.getName()).append("/TOTAL_").append(mInfo.getName()).append("*100)," +mInfo.getSignificantDigits()+ "))");
                having.addElement(expr.toString()+" "+measureCondition.getExpression());
            } else {
                having.addElement(measureCondition.getAttribute() + " " + measureCondition.getExpression());
            }
        }

        // Counts the distinct ids that measureBuilder exposed through addDimCount or
        // addDimCountForAllLeafs. Example: level 3 and category REGION select "COUNT(DISTINCT
        // L3_REGION_ID) L3_REGION_COUNT".
        for(AnalyticConditionVO dimCountCondition : dimCountConditions)
        {
            String categoryForDimCount = dimCountCondition.getCategoryForDimCountConditionAttribute();
            if(dimCountCondition.getLevel() != -1)
                select.addElement("COUNT(DISTINCT L"+dimCountCondition.getLevel()+"_" + categoryForDimCount +"_ID) L"+dimCountCondition.getLevel()+"_" + categoryForDimCount + "_COUNT");
            else
                select.addElement("COUNT(DISTINCT LEAF_"+categoryForDimCount+"_ID) LEAF_"+categoryForDimCount+"_COUNT");
            // Cumulative count conditions are selected but not filtered.
            if(!dimCountCondition.isCumulative())
            {
                if(dimCountCondition.getLevel() != -1)
                    having.addElement("L"+dimCountCondition.getLevel()+"_" + categoryForDimCount + "_COUNT" + " " + dimCountCondition.getExpression());
                else
                    having.addElement(" LEAF_"+categoryForDimCount+"_COUNT " + dimCountCondition.getExpression());
            }
        }

        //add all attribute conditions
        Set<String> attributes = new LinkedHashSet<String>();
        attributes.add(this.defaultAttribute.toLowerCase());
        attributes.add(this.dimension.getKeyField().toLowerCase());
        attributes.add("LEVEL_NUM".toLowerCase());
        for(AnalyticConditionVO attrCondition : attributeConditions)
        {
            if(!attributes.contains( attrCondition.getAttribute().toLowerCase() ))
            {
                select.addElement(this.dimension.getDetailTableName() + "." + attrCondition.getAttribute());
                attributes.add( attrCondition.getAttribute().toLowerCase() );
            }
            where.addElement(this.dimension.getDetailTableName() + "." + attrCondition.getAttribute() + " " + attrCondition.getExpression());
        }

        sql.append( select.buildClause( "," ) );
        sql.append( from.buildClause( "," ) );
        sql.append( where.buildClause( "AND" ) );
        if(groupBy.hasElements())
            sql.append(groupBy.buildClause("," ));
        // HAVING is appended only when at least one non-cumulative measure or count condition
        // produced an element.
        if( having.hasElements())
        {
            sql.append( having.buildClause("AND") );
        }

        return sql.toString();
    }

    /**
     * Builds per-node totals of each base measure at the current level from the fact table joined
     * to the flattened table. It applies only the filters recorded in securityFilters and
     * sessionFilters.
     */
    private String getCubeTotalRollupQuery(int currentLevel) {
        ClauseBuilder select  = new ClauseBuilder( "SELECT" );
        ClauseBuilder from = new ClauseBuilder("FROM");
        ClauseBuilder where   = new ClauseBuilder( "WHERE" );
        ClauseBuilder groupBy = new ClauseBuilder("GROUP BY");

        select.addElement("HIER_LEVEL" + currentLevel + "_NODE_ID "+this.dimension.getKeyField());
        for(MeasureInfo measure : this.baseMeasures)
            select.addElement("SUM(" + measure.getName() + ") TOTAL_" + measure.getName());

        from.addElement("FACT_SPEND_TRANSACTION_MONTH");
        from.addElement(this.dimension.getFlattenedTableName());

        where.addElement("FACT_SPEND_TRANSACTION_MONTH."+this.dimension.getKeyField() + " = " + this.dimension.getFlattenedTableName()+"."+this.dimension.getKeyField());

        // add Security filters
        if(!securityFilters.isEmpty())
        {
            // Each recorded filter becomes an IN list on the fact table's id column for that
            // filter's dimension.
            for(DimensionFilter filter : securityFilters)
            {
                where.addElement("fact_spend_transaction_month." + filter.getDimension() + "_id " + " IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");
            }
        }

        if(!sessionFilters.isEmpty())
        {
            for(DimensionFilter filter : sessionFilters)
            {
                where.addElement("fact_spend_transaction_month." + filter.getDimension() + "_id " + " IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");
            }
        }
        // The totals are grouped by the same level node id that getQuery joins on through the key
        // field alias.
        groupBy.addElement("HIER_LEVEL"+currentLevel + "_NODE_ID");

        StringBuilder sql     = new StringBuilder( );
        sql.append( select.buildClause( "," ) );
        sql.append( from.buildClause( "," ) );
        sql.append( where.buildClause("AND"));
        sql.append(groupBy.buildClause(","));
        // The generated subquery is written to the log at info level every time getQuery needs
        // node totals.
        log.info("Cube Node Total query : " + sql.toString() );
        return sql.toString();
    }

    /**
     * Return the whole cube rollup for the current measures.
     */

    public String getCubeTotalRollupQuery()
    {
        // This builder receives the base and condition measures plus security and session filters,
        // but no context filters or count joins.
        return topOfCubeMeasureBuilder.getExpression();
    }

    /**
     * Return the whole cube drill upper rollup for the current measures.
     */

    public String getCubeDrillRollupQuery()
    {
        // Unlike the top-of-cube builder, this one also receives context filters, but it gets no
        // count joins.
        return drillCubeMeasureBuilder.getExpression();
    }

    /**
     * Applied to all three builders and also recorded, so that the per-node total subquery applies
     * it too.
     */
    public void processSecurityFilter(DimensionFilter filter)
    {
        measureBuilder.applySecurityFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        topOfCubeMeasureBuilder.applySecurityFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        drillCubeMeasureBuilder.applySecurityFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        securityFilters.add(filter);
    }

    /**
     * Context filters go only to measureBuilder and the drill builder, and they are not recorded
     * in any list.
     */
    public void processContextFilter(DimensionFilter filter)
    {
        measureBuilder.applyContextFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        drillCubeMeasureBuilder.applyContextFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
    }

    /**
     * Handled like security filters: applied to all three builders and recorded for the node-total
     * subquery.
     */
    public void processSessionFilter(DimensionFilter filter)
    {
        measureBuilder.applySessionFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        topOfCubeMeasureBuilder.applySessionFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        drillCubeMeasureBuilder.applySessionFilter(filter.getDimension(), filter.getCommaSeperatedNodeIdsValue());
        sessionFilters.add(filter);
    }
}
