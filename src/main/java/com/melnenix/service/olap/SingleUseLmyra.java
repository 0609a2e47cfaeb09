/*
 * Wraps one pooled LMyRAService as an OlapService good for a single call. Every method forwards to
 * the wrapped worker and then, in a finally block, clears the reference whether the call returned
 * or threw, so a second call on the same handle fails with NullPointerException.
 * OlapRouter.getNextLMyRA creates one of these for each worker it hands out.
 */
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

class SingleUseLmyra implements OlapService {

    /**
     * The borrowed worker; non-null only until the first method call.
     */
    private LMyRAService _service;

    /**
     * In getNextLMyRA, the worker passed here has just been taken from the router's queue.
     */
    public SingleUseLmyra(LMyRAService service) {
        _service = service;
    }

    public TreeNode getRollup(TreeNodeAttributes attributes, Map<TreeNode.NodeType, TreeNode> virtualNodes, boolean isSnapshotCall) throws OlapException {
        try {
            TreeNode node = _service.getRollup(attributes, virtualNodes,isSnapshotCall);
            return node;
        } finally {
            // Clearing in finally means a failed call also uses up the handle.
            _service = null;
        }
    }
    

    public TreeNode getRootNode(TreeNodeAttributes attributes) throws OlapException {
        try {
            TreeNode node = _service.getRootNode(attributes);
            return node;
        } finally {
            _service = null;
        }
    }

    public int getDimensionLeafCount(TreeNodeAttributes attributes) throws OlapException {
        try {
            return _service.getDimensionLeafCount(attributes);

        } finally {
            _service = null;
        }
    }

    public TreeNode getRollupDB(TreeNodeAttributes attributes) throws OlapException {
        try {
            // Only the first node of the direct-DB result is returned; an empty array would throw
            // ArrayIndexOutOfBoundsException.
            TreeNode []node = _service.getRollupInternalDirectDB(attributes);
            return node[0];
        } finally {
            _service = null;
        }

    }

    public Collection<TreeNode> getSearchNodesWithRollup(TreeNodeAttributes attributes, Map<Integer,TreeNode> searchNodes) throws OlapException{
        try {
            return _service.getSearchNodesWithRollup(attributes,searchNodes);

        } finally {
            _service = null;
        }
    }
    /**
     * Served by the worker's getDimensionFilterNodeTotal, with the node ids passed through
     * unchanged.
     */
    public TreeNode getDimensionRollupForTopTotal(TreeNodeAttributes attributes, int[] nodeIds) throws OlapException{
        try {
            return _service.getDimensionFilterNodeTotal(attributes, nodeIds);

        } finally {
            _service = null;
        }
    }

    /**
     * Returns the worker's answer as is; the filters and clause are not checked here.
     */
    public boolean hasTransactions(List<DimensionFilter> filters, String currentFiltersClause) throws OlapException {
        try {
            return _service.hasTransactions(filters, currentFiltersClause);

        } finally {
            _service = null;
        }
    }

    public Set<Integer> getImmediateChildren(Dimension dimension, DimensionNode dimNode, int nodeId, TreeNodeAttributes attr) throws OlapException{
        try {
            return _service.getImmediateChildren(dimension, dimNode, nodeId, attr);
        }finally {
            _service = null;
        }
    }

    public Set<Integer> getAllChildren(Dimension dimension, DimensionNode dimNode, int nodeId) throws OlapException {
        try {
            return _service.getAllChildren(dimension, dimNode, nodeId);
        } finally {
            _service = null;
        }
    }

    public int getMaxLevelOfExpandedNode(String dimName, Collection<Integer> expandedNodes) throws OlapException {
        try {
            return _service.getMaxLevelOfExpandedNode(dimName, expandedNodes);
        } finally {
            _service = null;
        }
    }
    
    /**
     * nodeIds is passed on as a single string that this wrapper does not interpret.
     */
    public Set<Integer> getAllLeafChildren(Dimension dimension, String nodeIds) throws OlapException {
        try {
            return _service.getAllLeafChildren(dimension, nodeIds);
        } finally {
            _service = null;
        }
    }
    
    public TreeNode getDimensionNodeRollup(TreeNodeAttributes attributes) throws OlapException {
        try {
            return _service.getDimensionNodeRollup(attributes);
        } finally {
            _service = null;
        }
    }
    public Collection<Integer> getNoSpendNodes(Dimension dimension, Collection<Integer> nodeIds) throws OlapException{
        try {
            return _service.getNoSpendNodes(dimension,nodeIds);
        } finally {
            _service = null;
        }
    }
    
    /**
     * This method declares no OlapException, so only unchecked exceptions can reach the caller,
     * and the handle is consumed either way.
     */
    public List<DimensionNode> getAllNodes(Cube cube, String dimensionName, String sortOrder, boolean desc) {
        try {
            return _service.getAllNodes(cube, dimensionName, sortOrder, desc);
        } finally {
            _service = null;
        }
    }

}
