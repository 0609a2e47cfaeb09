/*
 * Holds a filter on one dimension as a list of applied node ids and turns that list into an SQL
 * condition on the dimension's _ID column. Fields marked with XStreamOmitField are left out of
 * XStream output, so in that form only the dimension name and the applied node ids remain, and the
 * rest must be set again afterwards.
 */
package com.melnenix.analytics.common.valueobjects;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorsavik.expensemap.analytic.DimensionFilterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DimensionFilter implements Serializable {

    private static final long serialVersionUID = -4626047572701334450L;
    @XStreamOmitField
    private DimensionFilterType type;
    private String dimension;
    @XStreamOmitField
    private String dimensionDisplayName;
    /**
     * Keeps insertion order and duplicates; getExpression, hasMembers and toString all read this
     * list.
     */
    private List<Integer> nodeIds = new ArrayList<Integer>();
    @XStreamOmitField
    private Set<Integer> filterNodeIds = new LinkedHashSet<Integer>();
    @XStreamOmitField
    private Set<String> filterNodeNames = null;
    @XStreamOmitField
    private String filterId;

    public String getDimension() {
	return dimension;
    }

    public void setDimension(String dimension) {
	this.dimension = dimension;
    }

    public final String getDimensionDisplayName() {
	return dimensionDisplayName;
    }

    public final void setDimensionDisplayName(String dimensionDisplayName) {
	this.dimensionDisplayName = dimensionDisplayName;
    }

    public final DimensionFilterType getType() {
	return type;
    }

    public final void setType(DimensionFilterType type) {
	this.type = type;
    }

    /**
     * Copies into a new int array, so changing the result does not change the filter.
     */
    public int[] getNodeIds() {
	int[] temp = new int[nodeIds.size()];
	int index = 0;
	for (int i : nodeIds) {

	    temp[index++] = i;
	}
	return temp;
    }

    public void addNodeId(int id) {
	nodeIds.add(new Integer(id));
    }

    public void addFilterNodeId(int id) {
	filterNodeIds.add(id);
    }

    public final Set<String> getFilterNodeNames() {
	return filterNodeNames;
    }

    public final void setFilterNodeNames(Set<String> filterNodeNames) {
	this.filterNodeNames = filterNodeNames;
    }

    public int[] getFilterNodeIds() {
	int[] temp = new int[filterNodeIds.size()];
	int index = 0;
	for (int i : filterNodeIds) {
	    temp[index++] = i;
	}
	return temp;
    }

    @Override
    public String toString() {
	return "DimensionFilter[Type='" + (type == null ? null : type.name()) + "', name='" + dimension
		+ ", ids='" + nodeIds + "']";
    }

    public boolean hasMembers() {
	return !nodeIds.isEmpty();
    }

    /**
     * One id gives an equality test, e.g. dimension region with [5] yields "region_ID = 5";
     * several give an IN list, e.g. [3,7] yields "region_ID IN (3,7)" once setLength drops the
     * trailing comma.
     */
    public String getExpression() {
	StringBuffer result = new StringBuffer(dimension).append("_ID");
	if (nodeIds.size() == 1) {
	    result.append(" = ").append(nodeIds.get(0));
	    return result.toString();
	}
	result.append(" IN (");
	for (int i : nodeIds) {
	    result.append(i).append(",");
	}
	result.setLength(result.length() - 1);
	result.append(")");
	return result.toString();
    }

    public String getFilterId() {
	return filterId;
    }

    public void setFilterId(String filterId) {
	this.filterId = filterId;
    }

    /**
     * Returns the backing list itself, so a caller that modifies it changes the filter.
     */
    public List<Integer> getAppliedFilterNodeIds() {
	return nodeIds;
    }
}
