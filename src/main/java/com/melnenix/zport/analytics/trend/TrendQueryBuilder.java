/*
 * Builds the SQL strings for a trend report over the monthly spend fact table joined to a
 * flattened time hierarchy. The state set in the constructor is shared by every builder method:
 * report table, base dimension, measure lists, time-point settings and three filter arrays. The
 * SELECT builders fill ClauseBuilder parts and hand them to buildQuery, which appends every
 * dimension filter to the WHERE part. The ALTER and UPDATE builders both take their column names
 * from the calculated measures, so the ALTER's columns match the UPDATE's SET targets.
 */
package com.melnenix.zport.analytics.trend;

import com.melnenix.zport.analytics.dimension.ClauseBuilder;
import com.melnenix.zport.analytics.request.Dimension;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.TrendAnalyticCondition;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TrendQueryBuilder
{

    /**
     * Prefixed verbatim to the SELECT and UPDATE statements, so it must end in whitespace or a
     * complete comment for the SQL to stay valid.
     */
    private String sqlComment;
    private String reportTableName;
    private Dimension baseDimension = null;

    private List<MeasureInfo> baseMeasures;

    private List<MeasureInfo> calculatedMeasures;

    private TrendAnalyticCondition trendAnalyticCondition;

    private DimensionFilter[] sessionFilters;

    private DimensionFilter[] securityFilters;

    private DimensionFilter[] contextFilters;

    public TrendQueryBuilder(Dimension baseDimension, TrendAnalyticCondition trendAnalyticCondition, List<MeasureInfo> baseMeasures, List<MeasureInfo> calculatedMeasures, DimensionFilter[] sessionFilters, DimensionFilter[] securityFilters, DimensionFilter[] contextFilters,
                             String sqlComment, String tableName)
    {
        this.sqlComment = sqlComment;
        this.reportTableName = tableName;
        this.trendAnalyticCondition = trendAnalyticCondition;
        this.baseMeasures = baseMeasures;
        this.calculatedMeasures = calculatedMeasures;
        this.baseDimension = baseDimension;
        this.sessionFilters = sessionFilters;
        this.securityFilters = securityFilters;
        this.contextFilters = contextFilters;
    }

    public String getAlterTrendReportForCalculatedQuery()
    {
        // Each calculated measure becomes a nullable DOUBLE column, and keys are added on the base
        // dimension key field and on datapoint.
        StringBuilder sql = new StringBuilder(" ALTER TABLE " + reportTableName);
        sql.append(" ADD KEY( " + baseDimension.getKeyField() + " ), ");
        sql.append("ADD KEY datapoint (datapoint),");

        for (MeasureInfo measure : calculatedMeasures)
            sql.append(" ADD COLUMN " + measure.getName() + " DOUBLE DEFAULT NULL,");

        // drop the trailing comma
        sql.setLength(sql.length() - 1);
        return sql.toString();
    }

    public String getTopOfTheCubeQuery()
    {
        ClauseBuilder select = new ClauseBuilder("SELECT");
        ClauseBuilder from = new ClauseBuilder("FROM");
        ClauseBuilder where = new ClauseBuilder("WHERE");

        // Each base measure is summed under its own name as an alias, with no GROUP BY, so the
        // result is a single grand-total row; context filters are not applied here.
        for (MeasureInfo baseMeasure : baseMeasures)
            select.addElement("SUM(" + baseMeasure.getName() + ") " + baseMeasure.getName());

        from.addElement("fact_spend_transaction_month f");
        return buildQuery(select, from, where, null, securityFilters, sessionFilters);
    }

    public String getCubeDrillpointQuery()
    {
        ClauseBuilder select = new ClauseBuilder("SELECT");
        ClauseBuilder from = new ClauseBuilder("FROM");
        ClauseBuilder where = new ClauseBuilder("WHERE");
        ClauseBuilder groupBy = new ClauseBuilder("GROUP BY");

        // The time level picks the hierarchy column: for level 3 this selects
        // fd.HIER_LEVEL3_NODE_ID aliased as datapoint, and the rows are grouped by that alias.
        select.addElement("fd.HIER_LEVEL" + trendAnalyticCondition.getTimePointLevel() + "_NODE_ID datapoint");
        for (MeasureInfo baseMeasure : baseMeasures)
            select.addElement("SUM(" + baseMeasure.getName() + ") " + baseMeasure.getName());

        from.addElement("fact_spend_transaction_month f");
        from.addElement("flattened_dimtime fd");

        where.addElement("f.dimtime_id = fd.node_id");
        groupBy.addElement("datapoint");

        return buildQuery(select, from, where, groupBy, securityFilters, sessionFilters, contextFilters);
    }

    public String getBaseDimensionNodesQuery()
    {
        // The id column is the dimension name plus _id, so a dimension named region reads
        // region_id.
        return sqlComment + "SELECT DISTINCT(" + baseDimension.getName() + "_id), level_num from " + reportTableName;
    }

    /**
     * baseNodes must be a comma-separated id list that fits inside IN ( ); no filters are passed,
     * so only the level condition restricts the rows.
     */
    public String getBaseDimensionLeafNodesQueryForLevel(String baseNodes, int level)
    {
        ClauseBuilder select = new ClauseBuilder("SELECT");
        ClauseBuilder from = new ClauseBuilder("FROM");
        ClauseBuilder where = new ClauseBuilder("WHERE");

        select.addElement("hier_level" + level + "_node_id, node_id");
        from.addElement(baseDimension.getName() + "_in_memory m");
        where.addElement("hier_level" + level + "_node_id in (" + baseNodes + ")");

        return buildQuery(select, from, where, null);
    }

    public String getFSTMQuery(String commaSeparatedBaseDimensionLeafNodes) throws SQLException
    {
        ClauseBuilder select = new ClauseBuilder("SELECT");
        ClauseBuilder from = new ClauseBuilder("FROM");
        ClauseBuilder where = new ClauseBuilder("WHERE");
        ClauseBuilder groupBy = new ClauseBuilder("GROUP BY");

        // Datapoints are joined with commas, so [10, 11] becomes "10,11" for the IN list below.
        String datapoints = StringUtils.join(trendAnalyticCondition.getDatapoints(), ",");

        select.addElement("f." + baseDimension.getName() + "_id");
        select.addElement("fd.HIER_LEVEL" + trendAnalyticCondition.getTimePointLevel() + "_NODE_ID datapoint");

        for (MeasureInfo measure : baseMeasures)
            select.addElement("SUM(" + measure.getName() + ") " + measure.getName());

        from.addElement("fact_spend_transaction_month f");
        from.addElement("flattened_dimtime fd");

        where.addElement("f." + baseDimension.getName() + "_id in (" + commaSeparatedBaseDimensionLeafNodes + ")");
        where.addElement("fd.HIER_LEVEL" + trendAnalyticCondition.getTimePointLevel() + "_NODE_ID in (" + datapoints + ")");
        where.addElement("f.dimtime_id = fd.node_id");

        groupBy.addElement(baseDimension.getName() + "_id");
        // Grouping on both the leaf id and the time node yields one row of sums per base-dimension
        // member per datapoint.
        groupBy.addElement("fd.HIER_LEVEL" + trendAnalyticCondition.getTimePointLevel() + "_NODE_ID");

        return buildQuery(select, from, where, groupBy, sessionFilters, securityFilters, contextFilters);
    }

    public String getCalculatedMeasureUpdateQuery()
    {
        // The result is a prepared statement whose parameters are, in order, one value per
        // calculated measure in list order, then the base dimension id, then the datapoint.
        StringBuilder sql = new StringBuilder(sqlComment + "UPDATE " + reportTableName + " SET ");

        for (MeasureInfo measure : calculatedMeasures)
            sql.append(measure.getName() + " = ? ,");

        // drop the trailing comma
        sql.setLength(sql.length() - 1);

        sql.append("WHERE " + baseDimension.getName() + "_ID = ? AND datapoint = ?");

        return sql.toString();
    }

    public String buildQuery(ClauseBuilder select, ClauseBuilder from, ClauseBuilder where, ClauseBuilder groupBy, DimensionFilter[]... dimensionFilters)
    {
        // Parts are appended in the order SELECT, FROM, WHERE, GROUP BY, so callers only fill the
        // builders and never handle ordering.
        StringBuffer query = new StringBuffer(sqlComment + select.buildClause(","));
        query.append(from.buildClause(","));

        // Each filter becomes a condition on the fact table alias f, for example f.region_id IN (
        // 4,7 ), so the FROM part must alias the fact table as f.
        for (DimensionFilter[] filters : dimensionFilters)
            for (DimensionFilter filter : filters)
                where.addElement("f." + filter.getDimension() + "_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");

        // WHERE conditions are joined with AND, so every fixed join condition and every filter
        // must hold.
        if (where != null && where.hasElements())
            query.append(where.buildClause("AND"));

        if (groupBy != null && groupBy.hasElements())
            query.append(groupBy.buildClause(","));

        return query.toString();
    }
}
