package com.dorsavik.expensemap.analytic;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * This interface has declarations for methods that provide filtering capacity
 * to an Analytic. The Analytic can contain a collection of objects that
 * implement this interface.
 */
public interface AnalyticFilter extends Serializable {

    public Integer getId();

    public void setId(Integer id);

    public DimensionFilterType getType();

    public void setType(DimensionFilterType type);

    public String getDimensionName();

    public void setDimensionName(String dimensionName);

    public AnalyticMaster getMaster();

    public void setMaster(AnalyticMaster master);

    public List<AnalyticFilterMember> getFilterMembers();

    /**
     * Gets the node ids associated with this filter.
     *
     * @return the node ids of the filter members
     */
    public Set<Integer> getFilterMemberNodeIds();

    public void setFilterMembers(List<AnalyticFilterMember> filterMembers);

    /**
     * Appends one member to the list from getFilterMembers.
     */
    public void addFilterMember(AnalyticFilterMember analyticFilterMember);
}
