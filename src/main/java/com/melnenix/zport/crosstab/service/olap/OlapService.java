package com.melnenix.zport.crosstab.service.olap;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.zport.common.ZPortException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is used as a facade to the olap based services
 * (LMyRAService)
 */

public class OlapService {

    private static Logger log = Logger.getLogger(OlapService.class);

    private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");

    private Connection connection = null;

    /**
     * @param conn current db connection
     */
    public OlapService(Connection conn) {
        connection = conn;
    }

    /**
     * @param request Performs rollup and returns aggregated fact data
     */
    public final RollupData getRollupData(CrosstabRequest request) {
        return new LMyRAService(connection).getRollupData(request);
    }

    /**
     * Will contain logic to sort nodes and remove unwanted chidren of any node
     *
     */
    public TreeNode getDimensionRollup(RollupRequestContext context) throws ZPortException {
        long beginTime = System.currentTimeMillis();
        loggerCrossTab.debug("getDimensionRollup : Method Start for dimension " + context.getDimensionName());
        TreeNode root = null;

        try {
            // in context is request parameters dimension based. Now desired level,
            // expanded nodes, etc are supplied on the context. This information is
            // used to compute children of desired nodes
            LMyRAService lMyRAService = new LMyRAService(connection);
            // A first request, asking for level 1 with nothing expanded, needs only the top level
            // rollup, so the single query path returns early and skips pruning, sorting and
            // paging.
            if (context.getDesiredLevel() == 1 && context.getExpandedNodeCount() == 0) {
                return lMyRAService.getTopLevelRollup(context);
            } else {
                TreeNode hiddenNode = null;
                // This is not the first time this request. So grid on client knows
                // its top level nodes. Need to obtain their sum separately
                TreeNode topLevelRoot = lMyRAService.getTopLevelRollup(context);

                // This set will contain all real top level nodes. Exclude virtual
                // aggregations for hidden top level children.
                Set<Integer> topLevelNodes = new HashSet<Integer>();
                // Any child that is not a dimension node is taken as the virtual total of hidden
                // top level children; only the last such child is kept, and it is set aside so it
                // never reaches the rollup filter or the paging.
                for (TreeNode treeNode : topLevelRoot.getChildren()) {
                    if (treeNode.getNodeType() == TreeNode.NODE_TYPE_DIMENSION) {
                        topLevelNodes.add(treeNode.getId());
                    } else {
                        hiddenNode = treeNode;
                    }
                }

                // The top level ids are set only for the getRollup call below and cleared again
                // afterwards, so later uses of the context do not treat them as a filter.
                context.setTopLevelNodes(topLevelNodes);

                // Use myra to get aggregated rollup fact for specified top level nodes
                // and their children.  Also use nodetraversalinfo to fetch only
                // valid and required nodes.
                root = lMyRAService.getRollup(context);

                // Carry over the actual child count of the top level rollup to the root
                if (topLevelRoot != null) {
                    // The top level query knows how many real top level children exist, while the
                    // paged rollup may hold only some of them.
                    root.setActualChildCount(topLevelRoot.getActualChildCount());
                }

                context.setTopLevelNodes(null);

                // Prune children which are not required as per dimension trimming
                // context.  Example if dimension context of depth 2 is sent, we need to
                // remove level 3 children, etc.
                removeUnwantedChildrenOfNode(root, context);

                // May need to update attribute values if sorting done on attribute.
                if (!context.isSortByMeasure()) {
                    // The map holds every node of the pruned tree by id, so attribute values can
                    // be filled in before an attribute sort reads them; nodes with the same id
                    // collapse into one entry.
                    Map<Integer, TreeNode> childrenHolder = new HashMap<Integer, TreeNode>();
                    populateNodeMap(childrenHolder, root);
                    DimensionNodeDao dao = new DimensionNodeDao(connection);
                    dao.updateNodeAttributes(
                    	context.getDimensionName(), context.getSortAttributeColumnName(), childrenHolder);
                }

                // Sort and remove appropriate set of children nodes
                sortAndTrim(root, context);
                
                log.info(
                	" - dimension sort completed - Free memory "
            		+ (Runtime.getRuntime().freeMemory() / (1024*1024)) + "M");
                
                // Combine hidden node with the rest
                if (hiddenNode != null) {
                    // The hidden total is added after sortAndTrim, so it is not sorted or paged
                    // again, and its measure is added to the root so the root total still covers
                    // the hidden children.
                    root.addChild(hiddenNode);
                    // This throws if the hidden node has no value for the rollup measure; the
                    // catch below wraps it like any other failure.
                    root.sumMeasure(
                    	context.getRollupMeasureColumnName(),
                    	hiddenNode.getMeasureValue(context.getRollupMeasureColumnName()).doubleValue());
                }
                loggerCrossTab.debug(
                	"getDimensionRollup : Method End for dimension |"
                	+ context.getDimensionName()
                	+ "|Time Taken for execution |"
                	+ (System.currentTimeMillis() - beginTime));
                return root;
            }
        } catch (Exception e) {
            log.info(e.getMessage());
            // Every failure, including runtime ones, leaves as a ZPortException with code 100003
            // and the original as its cause.
            throw new ZPortException(100003, e);
        }

    }

    /*
     * Populates root node and its children into map whose key will be node id
     */
    private void populateNodeMap(Map<Integer, TreeNode> childrenHolder, TreeNode parent) {

        childrenHolder.put(parent.getId(), parent);
        if (parent.getChildren() != null) {
            for (TreeNode child : parent.getChildren()) {
                populateNodeMap(childrenHolder, child);
            }
        }
    }

    /*
     * Remove unwanted children of a node based on user specified dimension depth
     */
    private void removeUnwantedChildrenOfNode(TreeNode parent, RollupRequestContext context) {
        // A collapsed node loses its children even when it is also marked as expanded, because the
        // collapsed check comes first.
        if (context.isCollapsed(parent.getId())) {
            // clear out all children
            parent.clearChildrenList();
            return;// we do not need to examine this node further since it will be
            // collapsed anyway
        }
        // first check if the current node is in expanded state,
        // if so, we do not planned to trim it's children.
        boolean bInExpandState = false;
        if (context.isExpanded(parent.getId())) {
            bInExpandState = true;
        }

        // Example: with a default expand level of 2, a level 2 node that is not expanded loses its
        // children, and a level 1 node keeps them and is examined further.
        if (!bInExpandState && parent.getLevel() >= context.getDefaultExpandLevel()) { // we need to trim children
            // clear children and return
            parent.clearChildrenList();
        } else {
            if (parent.getChildren() != null) {
                for (TreeNode aChild : parent.getChildren()) {
                    removeUnwantedChildrenOfNode(aChild, context);
                }
            }
        }
    }

    /*
     * Trim unwanted children using sort criterion
     */
    private void sortAndTrim(TreeNode parent, RollupRequestContext context) {
        // first sort this node's immediate children, then trim children to valid paging size
        parent.sortImmediateChildren(context.getComparator());
        // The traversal info is 1 based and defaults to 1, so this is a 0 based list index; 1
        // gives 0, which means only the tail is trimmed.
        int beginIndex = context.getBeginIndexForNode(parent.getId()) - 1;
        int limit = context.getLimit();

        // remove unwanted chlildren
        if (parent.getChildren() != null) {
            // Paging happens only when there are more children than the limit; with a begin index
            // of 1 and a limit of 10, 25 children become 0 to 9 plus a virtual node.
            if (parent.getChildren().size() > limit) {
                TreeNode hiddenNodesTotal = new TreeNode(TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
                if (beginIndex == 0) {
                	// trim from limit to end
                    parent.getChildren().subList(
                    	limit, parent.getChildren().size()).clear();
                } else {
                	// trim from begin to beginIndex and from limit to end
                    parent.getChildren().subList(0, beginIndex).clear();
                    // Example: with 25 children, a begin index of 11 and a limit of 10, the first
                    // 10 are removed and then all but the next 10, leaving children 11 to 20.
                    if (parent.getChildren().size() > limit) {
                        parent.getChildren().subList(
                        	limit, parent.getChildren().size()).clear();
                    }
                }
                // The virtual node is added after the trim so it is never removed by it; its
                // measures are not filled here.
                parent.addChild(hiddenNodesTotal);
                hiddenNodesTotal.setLevel(parent.getLevel() + 1);
                hiddenNodesTotal.setName("Sum.of.rest.of " + parent.getName());
            }
            // now go over each child and do trim
            for (TreeNode aChild : parent.getChildren()) {
                // Recursion also reaches the virtual node, which has no children, so nothing
                // happens to it.
                sortAndTrim(aChild, context);
            }
        }

    }
}
