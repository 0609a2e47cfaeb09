/*
 * Builds a rollup SQL query for a crosstab request by filling clause builders and concatenating
 * them. Each dimension adds selected and grouped columns, plus a join unless it is single-level,
 * and each base measure adds a summed column. The parts are appended as select, FROM the fact
 * table, joins, the request's filter clause and group by, then logged and returned.
 */
package com.melnenix.zport.crosstab.service.olap;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.MeasureVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CrosstabRollupQueryBuilder {

    private static final Logger LOGGER = Logger.getLogger(CrosstabRollupQueryBuilder.class);

    public String getCrosstabRollupQuery(CrosstabRequest request) {

        ClauseBuilder select = new ClauseBuilder("/* CrossTabID:" + request.getRequestId() + " */ " + "SELECT");
        ClauseBuilder from = new ClauseBuilder("FROM")
        .addElement("fact_spend_transaction_month f");

        List<ClauseBuilder> joins = new ArrayList<ClauseBuilder>(request.getAllDimensionCount());
        ClauseBuilder groupBy = new ClauseBuilder("GROUP BY");

        List<Dimension> rows = request.getRowDimensions();
        List<Dimension> cols = request.getColumnDimensions();

        // Only row dimensions get the hybrid-measure flag; column dimensions use the overload that
        // passes false, and only columns are null-checked.
        processDimension(select, joins, groupBy, rows, request.containsHybridMeasure());
        if (cols != null) {
            processDimension(select, joins, groupBy, cols);

        }

        //build select clause for rollMeasure
        for (MeasureVO m : request.getBaseMeasures())
            select.addElement("sum(" + m.getFieldName() + ") " + m.getFieldName());

        StringBuilder sb = new StringBuilder();
        // Each buildClause throws IllegalStateException on an empty builder, so a request that
        // yields no selected columns or no group-by columns fails here rather than returning a
        // query.
        sb.append(select.buildClause(","));
        sb.append(from.buildClause(","));
        for (ClauseBuilder join : joins) {
            // An empty delimiter removes nothing, so each join renders as "JOIN <table> <alias> on
            // ..." with a trailing space.
            sb.append(join.buildClause(""));
        }

        sb.append(" ").append(request.getFilterClause()).append(" ");
        sb.append(groupBy.buildClause(","));

        String query = sb.toString();
        LOGGER.info(query);
        return query;

    }

    private void processDimension(ClauseBuilder select, List<ClauseBuilder> joins, ClauseBuilder groupBy,
            List<Dimension> dimensions) {
        processDimension(select, joins, groupBy, dimensions, false);
    }

    private void processDimension(ClauseBuilder select, List<ClauseBuilder> joins, ClauseBuilder groupBy,
            List<Dimension> dimensions, boolean containsHybrid) {
        int maxDimension = dimensions.size();
        // Counts from 1 and rises once per dimension in both branches, so it equals maxDimension
        // only on the list's last dimension.
        int currentDimesion = 1;
        for (Dimension dim : dimensions) {

            if (dim.getMaxLevel() == 1) { // Din't do a join for '1' level dimension but simply select/groupBy the
                // flattened column
                select.addElement("f." + dim.getHierNodeColumnNameForFlatDimension() + " " + dim.getNodeColumnName(1));
                groupBy.addElement("f." + dim.getHierNodeColumnNameForFlatDimension());
                currentDimesion++;
            } else {
                for (int i = 1; i <= dim.getLevels(); i++) {
                    select.addElement(dim.getName() + "." + dim.getHierNodeColumnName(i) + " " + dim.getNodeColumnName(i));
                }

                int level;

                // For the last dimension under a hybrid measure, grouping extends to getMaxLevel
                // while selection stays at getLevels; e.g. getLevels 2 and getMaxLevel 4 select
                // two level columns but group by four.
                if (containsHybrid && currentDimesion == maxDimension) {
                    level = dim.getMaxLevel();
                } else {
                    level = dim.getLevels();
                }

                currentDimesion++;

                for (int i = 1; i <= level; i++) {
                    groupBy.addElement(dim.getName() + "." + dim.getHierNodeColumnName(i));
                }

                ClauseBuilder join = new ClauseBuilder("JOIN");

                join.addElement(dim.getFlattenedTableName() + " " + dim.getName() + " on " + dim.getName() + ".node_id = f."
                        + dim.getName() + "_id");

                joins.add(join);
            }
        }
    }
}
