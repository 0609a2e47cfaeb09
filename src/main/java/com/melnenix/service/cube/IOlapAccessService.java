/*
 * Declares read operations over cube dimensions: filtered node lists and their totals, rollups,
 * search results with rollup, leaf counts, a test for existing transactions, and navigation to
 * children, leaf children and node levels. Most calls take TreeNodeAttributes alongside the
 * dimension, and every method declares the checked CubeException, so callers must handle or
 * propagate it.
 */
package com.melnenix.service.cube;

import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IOlapAccessService {
    TreeNode[] getDimensionFilterNodes(int[] nodeIds, Dimension dimension, TreeNodeAttributes attributes) throws CubeException;
    TreeNode getDimensionNodeRollup(Dimension dimension, TreeNodeAttributes attributes) throws CubeException;
    TreeNode getRootNode(Cube cube, TreeNodeAttributes attributes) throws CubeException;
    /**
     * Same inputs as getDimensionNodeRollup plus the isSnapshotCall flag.
     */
    TreeNode getDimensionRollup(Dimension dimension, TreeNodeAttributes attributes, boolean isSnapshotCall) throws CubeException;
    TreeNode[] getSearchWithRollup(Dimension dim, TreeNodeAttributes attributes) throws CubeException;
    /**
     * Adds an includeNonSpendNodes flag to the inputs of getSearchWithRollup.
     */
    TreeNode[] getFeedbackSearchWithRollup(Dimension dim, TreeNodeAttributes attributes, boolean includeNonSpendNodes) throws CubeException;
    int getDimensionLeafCount(Dimension dimension, TreeNodeAttributes attributes) throws CubeException;
    /**
     * Takes a root node the caller has already obtained, for example from getRootNode, in addition
     * to the dimension and attributes.
     */
    TreeNode getDimensionRollupForTopTotal(Dimension dim, TreeNodeAttributes attributes, TreeNode rootNode) throws CubeException;
    /**
     * Takes the same inputs as getDimensionFilterNodes, with the node ids last, and returns a
     * single node instead of an array.
     */
    TreeNode getDimensionFilterNodeTotal(Dimension dimension, TreeNodeAttributes attributes,  int[] nodeIds) throws CubeException;
    
    /**
     * Reports whether any transactions exist in the cube under the given filters and the current
     * filters clause.
     */
    boolean hasTransactions(String cubeId, List<DimensionFilter> filters ,String currentFiltersClause) throws CubeException;
    
    /** Dimension node related APIs.*/
    Set<Integer> getImmediateChildren(String cubeName, String dimensionName, int nodeId, TreeNodeAttributes attributes) throws CubeException;
    /**
     * Unlike the other child lookups it accepts and returns a Collection rather than a Set, so the
     * child ids may come from getImmediateChildren or any other collection.
     */
    Collection<Integer> getNoSpendNodes(String cubeName, String dimensionName, Collection<Integer> childNodes) throws CubeException;
    
    /**
     * Unlike getImmediateChildren it takes no TreeNodeAttributes.
     */
    Set<Integer> getAllChildren(String cubeName, String dimensionName, int nodeId) throws CubeException;
    /**
     * Unlike the other child lookups, this one takes the node ids as one comma separated string.
     */
    Set<Integer> getAllLeafChildren(String cubeName, String dimensionName, String nodeIds) throws CubeException;
    /**
     * Returns one level number for the whole collection of node ids rather than one per node.
     */
    int getMaxLevelOfExpandedNode(String cubeName, String dimensionName,Collection<Integer> nodeIds) throws CubeException;
	
}
