package com.melnenix.zport.dashboards.service.olap;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The context of the request for getting a Dimension rollup from the Olap Service.
 * This is the single source of information on the request.
 * 
 *
 */
public interface RollupRequestContext {
	
	/**
	 * Consumers read the request from this one context instead of taking separate parameters.
	 */
	Dimension getDimension();
	int getDesiredLevel();
	void setDesiredLevel(int level);
	
	int getDefaultExpandLevel();
	
	/**
	 * beginIndex and limit set the paging window over the rolled-up rows.
	 */
	int getBeginIndex();
	
	int getLimit();
	
	SortAttribute getSortAttribute();
	
	Locale getLocale();
	
	/**
	 * @return returns the unique ids of the nodes that need to be expanded.
	 */
	Set<Integer> getExpandedNodes();

	/**
	 * @return returns the unique ids of the nodes that need to be collapsed.
	 */
	Set<Integer> getCollapsedNodes();
	
	/**
	 * Map whose key is node id and whose value is integer that corresponds to the number of 
	 * hops that a node has to be expanded.
	 * @return An integer which is returns the number of hops.
	 */
	Map<Integer, Integer> getNodeTraversalInfo();
	
	/**
	 * @return num ber of nodes to be expanded in a database lookup for expanding a parent node.
	 */
	int getExpandedNodeCount();
	
	/**
	 * The Nodes from which rollup begins.
	 * @return ids.
	 */
	Set<Integer> getTopLevelNodes();
	/**
	 * Replacing the set changes what hasTopLevelNodes and the select clause return.
	 */
	void setTopLevelNodes(Set<Integer> topLevelNodes);
	
	/**
	 * Indicates whether this request has top level nodes to begin rollup from.
	 * @return returns true if we have top level nodes.
	 */
	boolean hasTopLevelNodes();
	
	/**
	 * Get the top level nodes depicted as a SQL in clause.
	 * @return returns a string in a format valid in a sql in clause.
	 */
	String getTopLevelNodesSelectClause();

	
	
	/*
	 * Returns where clause to be used for constructing the DB Query
	 */
	String getFilterSqlWhereClause();

	/*
	 * Is top of cube query
	 */
	boolean isTopOfCubeQuery();
	/**
	 * Was  the nodeId collapsed.
	 * @param nodeId node id
	 * @return true if nodeId was collapsed.
	 */
	boolean isCollapsed(int nodeId);
	
	/**
	 * Was  the nodeId was expanded.
	 * @param nodeId node id
	 * @return true if nodeId was expanded.
	 */
	boolean isExpanded(int nodeId);
	
	
	/**
	 * Root id and level of the subtree being rolled up.
	 */
	int getRootNodeId();
	
	int getRootLevel();
	
	/**
	 * @return Returns a list of measures specified by the dimension for display.
	 */
	List<Measure> getDisplayMeasures();
	
	/**
	 * @return Returns a list of measures that are not calculated measures.
	 */
	List<Measure> getCubeMeasures();
	
	/**
	 * @return returns a list of measures which are hybrid OLAP measures.
	 */
	List<Measure> getHybridMeasures();
	
	/**
	 * Returns a list of dimension attributes that has to be displayed on the UI for this dimension. 
	 * @return a list, must be not null.
	 */
	List<DetailColumn> getDisplayAttributes();
	
	/**
	 * The attributes to be populated on each node. 
	 * @return List of attrbutes to be populated.
	 */
	List<DetailColumn> getAttributesToPopulate();
	
	/**
	 * Returns the conversion rate.
	 * @return double
	 */
	double getVirtualCurrencyConversionFactor();
	/**
	 * Set the virtual currency conversion factor for this rollup request.
	 * @param conversionFactor
	 */
	void setVirtualCurrencyConversionFactor(double conversionFactor);
}
