/*
 * Service contract for dimension rollup trees, single nodes with chosen attributes, node levels,
 * hierarchy text and leaf node ids below parents given as a collection or a string.
 */
package com.melnenix.zport.dashboards.service.olap;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface OlapService {
	
	TreeNode getRootNode(RollupRequestContext context);
	
	TreeNode getDimensionRollup(RollupRequestContext context) throws OlapException;
	
	String getNodeHierarchy(String dimName, int nodeId);
	
	Set<Integer> getLeafNodes(String dimName, Collection<Integer> parentNodeIdSet);
	
	Set<Integer> getLeafNodes(String dimName, String parentNodeIds);
	
	DimensionNode getNode(String dimName, int nodeId, List<String> attrNames) throws OlapException;
	
	int getNodeLevel(String dimName, int nodeId) throws OlapException;
}
