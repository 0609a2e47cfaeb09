package com.melnenix.service.olap;

import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.olap.exception.OlapException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every operation here reports failure as OlapException except getAllNodes, which declares no
 * checked exception.
 */
public interface OlapService {

    public int getDimensionLeafCount(TreeNodeAttributes attributes) throws OlapException;

    public TreeNode getRootNode(TreeNodeAttributes attributes) throws OlapException;

    /**
     * virtualNodes is keyed by node type; isSnapshotCall is handed on unchanged by the single-use
     * wrapper.
     */
    public TreeNode getRollup(TreeNodeAttributes attributes, Map<TreeNode.NodeType, TreeNode> virtualNodes, boolean isSnapshotCall) throws OlapException;

    /**
     * Returns one node, although the wrapper reads it out of an array result.
     */
    public TreeNode getRollupDB(TreeNodeAttributes attributes) throws OlapException;
 
    public Collection<TreeNode> getSearchNodesWithRollup(TreeNodeAttributes attributes, Map<Integer, TreeNode> searchNodes) throws OlapException;

    /**
     * nodeIds is a primitive array, whereas the other id-taking methods use a Collection, a String
     * or a single int.
     */
    public TreeNode getDimensionRollupForTopTotal(TreeNodeAttributes attributes, int[] nodeIds) throws OlapException;

    public boolean hasTransactions(List<DimensionFilter> filters, String currentFiltersClause) throws OlapException;

    public Set<Integer> getImmediateChildren(Dimension dimension, DimensionNode dimNode, int nodeId, TreeNodeAttributes attr)  throws OlapException;

    public Set<Integer> getAllChildren(Dimension dimension, DimensionNode dimNode, int nodeId) throws OlapException;

    public int getMaxLevelOfExpandedNode(String dimName, Collection<Integer> expandedNodes) throws OlapException;
    
    /**
     * Node ids arrive here as one String, unlike getAllChildren, which takes a single int id.
     */
    public Set<Integer> getAllLeafChildren(Dimension dimension, String nodeIds) throws OlapException;
    
    /**
     * Returns the rollup of a specific node.
     */
    public TreeNode getDimensionNodeRollup(TreeNodeAttributes attributes) throws OlapException;
    
    /**
     * This searches for every node given the list and determines if any fact is related to it. 
     * The one without a fact is returned.
     * @param dimension
     * @param nodeIds
     * @return nodes, noSpend nodes
     * @throws OlapException
     */
    public Collection<Integer> getNoSpendNodes(Dimension dimension, Collection<Integer> nodeIds) throws OlapException;

    /**
     * Gets all the nodes for the dimension
     * @param cube
     * @param dimensionName
     * @param sortOrder
     * @param desc
     * @return list of Dimension nodes
     */
    public List<DimensionNode> getAllNodes(Cube cube, String dimensionName, String sortOrder, boolean desc);   
    
}
