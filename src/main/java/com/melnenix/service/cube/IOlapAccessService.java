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
    /**
     * The selected period ids restrict which filter nodes are returned.
     */
    TreeNode[] getDimensionFilterNodes(int[] filterSelectedPeriodIds, Dimension dimension, TreeNodeAttributes attributes) throws CubeException;
    TreeNode getDimensionNodeRollup(Dimension dimension, TreeNodeAttributes attributes) throws CubeException;
    TreeNode getRootNode(Cube cube, TreeNodeAttributes attributes) throws CubeException;
    /**
     * With leafNodesOnly set, the rollup is restricted to leaf nodes.
     */
    TreeNode getDimensionRollup(Dimension dimension, TreeNodeAttributes attributes, boolean leafNodesOnly) throws CubeException;
    TreeNode[] getSearchWithRollup(Dimension dim, TreeNodeAttributes attributes) throws CubeException;
    /**
     * The parents flag controls whether parent nodes are included with the search hits.
     */
    TreeNode[] getFeedbackSearchWithRollup(Dimension dim, TreeNodeAttributes attributes, boolean parents) throws CubeException;
    int getDimensionLeafCount(Dimension dimension, TreeNodeAttributes attributes) throws CubeException;
    TreeNode getDimensionRollupForTopTotal(Dimension dim, TreeNodeAttributes attributes, TreeNode rootNode) throws CubeException;
    /**
     * Returns one total node for the given node ids of the dimension.
     */
    TreeNode getDimensionFilterNodeTotal(Dimension dimension, TreeNodeAttributes attributes,  int[] nodeIds) throws CubeException;
    
    /**
     * Reports whether any transactions exist for the dimension under the given filters in the
     * current period.
     */
    boolean hasTransactions(String dimension, List<DimensionFilter> dimensionFilterList ,String currentPeriod) throws CubeException;
    
    /** Dimension node related APIs.*/
    Set<Integer> getImmediateChildren(String cubeName, String dimensionName, int nodeId, TreeNodeAttributes attributes) throws CubeException;
    /**
     * From the given child nodes, returns those without spend.
     */
    Collection<Integer> getNoSpendNodes(String cubeName, String dimensionName, Collection<Integer> childNodes) throws CubeException;
    
    /**
     * Returns every descendant of the node, not only the direct children.
     */
    Set<Integer> getAllChildren(String cubeName, String dimensionName, int nodeId) throws CubeException;
    /**
     * Unlike the other child lookups, this one takes the node by name instead of by id.
     */
    Set<Integer> getAllLeafChildren(String cubeName, String dimensionName, String nodeName) throws CubeException;
    /**
     * Returns the deepest level among the given expanded nodes.
     */
    int getMaxLevelOfExpandedNode(String cubeName, String dimensionName,Collection<Integer> nodeIds) throws CubeException;
	
}
