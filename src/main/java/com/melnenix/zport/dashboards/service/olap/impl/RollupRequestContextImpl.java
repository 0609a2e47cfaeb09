/*
 * Mutable holder for one rollup request, filled through setters and read through the interface.
 * Most getters return fields as set. Some answers are derived: the expanded-node count, a
 * parenthesized comma-separated list of top-level node ids, and a top-of-cube flag that is set
 * when the filter clause is blank. Cube and hybrid measure lists are built from allMeasures on
 * their first request and then cached. This means setAllMeasures must run before either getter,
 * and later changes to allMeasures are not reflected in the cached lists.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Dimension;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.RollupRequestContext;
import com.melnenix.zport.dashboards.service.olap.SortAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RollupRequestContextImpl implements RollupRequestContext {
	private Dimension dimension;

	private int desiredLevel;

	private int defaultExpandLevel;

	private int beginIndex;
	private int limit;

	private SortAttribute sortAttribute;
	private Set<Integer> expandedNodes;
	private Set<Integer> collapsedNodes;
	/**
	 * Maps a node id to the number of levels that node is to be expanded.
	 */
	private Map<Integer, Integer> nodeTraversalInfo;
	private String filterSqlWhereClause;

	private Set<Integer> topLevelNodes;

	private Locale locale;
	private int rootNodeId;
	private int rootLevel;
	private List<Measure> displayMeasures;
	/**
	 * Null until getCubeMeasures first builds it; hybridMeasures follows the same pattern.
	 */
	private List<Measure> cubeMeasures;
	private List<Measure> hybridMeasures;
	/**
	 * Source list for the lazily built cube and hybrid lists; iterating it while it is still null
	 * throws NullPointerException.
	 */
	private List<Measure> allMeasures;
	private List<DetailColumn> displayAttributes;
	private List<DetailColumn> attributesToPopulate;
	
	/**
	 * Stays 0.0 until a factor is set.
	 */
	private double virtualCurrencyConversionFactor;

	public Dimension getDimension() {
		return this.dimension;
	}

	public void setDimension(Dimension dim) {
		this.dimension = dim;
	}

	public int getDesiredLevel() {
		return desiredLevel;
	}

	public void setDesiredLevel(int desiredLevel) {
		this.desiredLevel = desiredLevel;
	}

	public int getDefaultExpandLevel() {
		return defaultExpandLevel;
	}

	public void setDefaultExpandLevel(int defaultExpandLevel) {
		this.defaultExpandLevel = defaultExpandLevel;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public SortAttribute getSortAttribute() {
		return sortAttribute;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setSortAttribute(SortAttribute sortAttribute) {
		this.sortAttribute = sortAttribute;
	}

	public Set<Integer> getExpandedNodes() {
		return expandedNodes;
	}

	public void setExpandedNodes(Set<Integer> expandedNodes) {
		this.expandedNodes = expandedNodes;
	}

	public Set<Integer> getCollapsedNodes() {
		return collapsedNodes;
	}

	public void setCollapsedNodes(Set<Integer> collapsedNodes) {
		this.collapsedNodes = collapsedNodes;
	}

	public Map<Integer, Integer> getNodeTraversalInfo() {
		return nodeTraversalInfo;
	}

	public void setNodeTraversalInfo(Map<Integer, Integer> nodeTravelsalInfo) {
		this.nodeTraversalInfo = nodeTravelsalInfo;
	}

	public int getExpandedNodeCount() {
		// A null expanded set counts as zero nodes.
		if (expandedNodes == null) {
			return 0;
		}
		return this.expandedNodes.size();
	}

	public Set<Integer> getTopLevelNodes() {
		return topLevelNodes;
	}

	public void setTopLevelNodes(Set<Integer> topLevelNodes) {
		this.topLevelNodes = topLevelNodes;
	}

	public boolean hasTopLevelNodes() {
		// Null and empty sets both mean there are no top-level nodes.
		return topLevelNodes != null && topLevelNodes.size() > 0;
	}

	public String getTopLevelNodesSelectClause() {
		// The guard ensures at least one id is appended, so there is always a trailing comma to
		// cut below.
		if (!hasTopLevelNodes()) {
			throw new IllegalStateException(
					"There are no top level nodes in the request.");
		}
		StringBuilder sb = new StringBuilder("(");
		// For the set {3, 17} this yields "(3,17)"; the id order follows the set's iteration
		// order.
		for (Integer topLevelNode : topLevelNodes) {
			sb.append(topLevelNode).append(",");
		}
		// Drops the trailing comma after the last id.
		sb.setLength(sb.length() - 1);
		sb.append(")");
		return sb.toString();
	}

	public String getFilterSqlWhereClause() {
		return filterSqlWhereClause;
	}

	public void setFilterSqlWhereClause(String filterSqlWhereClause) {
		this.filterSqlWhereClause = filterSqlWhereClause;
	}

	public boolean isTopOfCubeQuery() {
		// A null, empty or whitespace-only filter means the query is unfiltered and runs at the
		// top of the cube.
		return filterSqlWhereClause == null || filterSqlWhereClause.trim().length() == 0;
	}

	public boolean isCollapsed(int nodeId) {
		// A null collapsed set means no node is collapsed.
		if ((collapsedNodes != null) && (collapsedNodes.contains(nodeId)))
			return true;
		return false;
	}

	public boolean isExpanded(int nodeId) {
		// A null expanded set means no node is expanded.
		if ((expandedNodes != null) && (expandedNodes.contains(nodeId)))
			return true;
		return false;
	}

	public int getRootNodeId() {
		return rootNodeId;
	}

	public void setRootNodeId(int rootNodeId) {
		this.rootNodeId = rootNodeId;
	}

	public int getRootLevel() {
		return rootLevel;
	}

	public void setRootLevel(int rootLevel) {
		this.rootLevel = rootLevel;
	}

	public List<Measure> getDisplayMeasures() {
		return displayMeasures;
	}

	public void setDisplayMeasures(List<Measure> displayMeasures) {
		this.displayMeasures = displayMeasures;
	}

	public List<Measure> getCubeMeasures() {
		// Built once: if allMeasures holds A with no formula and B with formula "A*2", the result
		// is [A]. Later calls return the same list even after setAllMeasures.
		if (this.cubeMeasures == null) {
			this.cubeMeasures = new ArrayList<Measure>();
			for (Measure m : allMeasures) {
				if (m.isCalculatedMeasure())
					continue;
				this.cubeMeasures.add(m);
			}
		}
		return this.cubeMeasures;
	}

	public List<Measure> getHybridMeasures() {
		if (this.hybridMeasures == null) {
			this.hybridMeasures = new ArrayList<Measure>();
			// Takes every measure flagged hybrid, whether or not it is calculated, and caches the
			// list like getCubeMeasures.
			for (Measure m : allMeasures) {
				if (m.isHybrid()) {
					this.hybridMeasures.add(m);
				}
			}
		}
		return this.hybridMeasures;
	}

	public List<Measure> getAllMeasures() {
		return allMeasures;
	}

	public void setAllMeasures(List<Measure> allMeasures) {
		this.allMeasures = allMeasures;
	}

	public List<DetailColumn> getDisplayAttributes() {
		return this.displayAttributes;
	}

	public void setDisplayAttributes(List<DetailColumn> dimensionAttributes) {
		this.displayAttributes = dimensionAttributes;
	}

	/**
	 * Declared final, so subclasses cannot change how attributes to populate are stored or read.
	 */
	public final List<DetailColumn> getAttributesToPopulate() {
			return this.attributesToPopulate;
	}
	
	public final void setAttributesToPopulate(List<DetailColumn> attributesToPopulate) {
		this.attributesToPopulate = attributesToPopulate;
	}
	
	public double getVirtualCurrencyConversionFactor() {
		return this.virtualCurrencyConversionFactor;
	}
	
	@Override
	public void setVirtualCurrencyConversionFactor(double virtualCurrencyConversionFactor) {
		this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;		
	}
	
}
