package com.dorsavik.expensemap.analytic;

import java.io.Serializable;

/**
 * The AnalyticFilterMember is a semantic wrapper for node ids belonging to a dimension for the
 * sake of filtering an Analytic. This entity follows the join model between the Analytic <->
 * Dimension. The ER database table is ANALYTIC_FILTER_MEMBER.
 */
public interface AnalyticFilterMember extends Serializable {

    public Integer getId();

    public void setId(Integer id);

    /**
     * Node id as a primitive int, so it can never be null.
     */
    public int getNodeId();

    public void setNodeId(int nodeId);

    public AnalyticFilter getFilter();

    public void setFilter(AnalyticFilter filter);
}
