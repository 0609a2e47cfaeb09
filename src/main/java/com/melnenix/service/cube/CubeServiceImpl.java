package com.melnenix.service.cube;

import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.service.cube.cache.CubeCacheManager;
import com.melnenix.service.cube.dao.CubeDao;
import com.melnenix.service.cube.dao.DimensionNodeDao;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.SearchAttributes;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.service.olap.OlapRouter;
import com.melnenix.service.olap.OlapService;
import com.melnenix.service.olap.exception.OlapException;
import com.dorsavik.expensemap.framework.cache.CacheManager;
import com.dorsavik.expensemap.framework.cache.ICacheService;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * This class implements the ICubeService interface which is the external service
 * interface to the Cube component.  This interface will route CubeDatasource request
 * to the correct OLAP service.
 */
final class CubeServiceImpl implements IOlapAccessService, ICubeService {
    private static CubeServiceImpl _instance;
    /**
     * One DAO is shared by every caller of the singleton.
     */
    private DimensionNodeDao dimensionNodeDao = new DimensionNodeDao();


    private static final ClassLogger logger = ClassLogger.getInstance(CubeServiceImpl.class);
    private static final ClassLogger perfLogger = ClassLogger.getInstance("melnenix.analyzer.performance");

    // hide constructor and implement singleton pattern
    static {
        _instance = new CubeServiceImpl();
    }


    private CubeServiceImpl() {
    }

    public static CubeServiceImpl getInstance() {
        return _instance;
    }
    //------- Cube Datasource Access Methods ---------

    /**
     * Returns the Cube associated with the supplied Cube Name.
     *
     * @param cubeName name of the cube.
     * @return the cube as held by the cube cache manager.
     */
    public Cube getCube(String cubeName) {
        return CubeCacheManager.getInstance().getCube(cubeName);
    }

    public boolean isCubeLoaded(String cubeName) {
        return CubeCacheManager.getInstance().isCubeLoaded(cubeName);
    }

    /**
     * Returns the Node dimension with given node-id and dimension for given cube
     *
     * @param cube      the cube to get
     * @param dimension - dimension
     * @param nodeId    - node id
     * @return the requested DimensionNode item.
     */
    public DimensionNode getNode(Cube cube, Dimension dimension, int nodeId) {
        return CubeCacheManager.getInstance().getNode(cube, dimension, nodeId);
    }

    /**
     * Returns the Node dimension with given node-id and dimension for given cube
     *
     * @param cubeName  the cube name to get
     * @param dimension - dimension
     * @param nodeId    - node id
     * @return the requested DimensionNode item.
     */
    public DimensionNode getNode(String cubeName, Dimension dimension, int nodeId) {
        Cube cube = this.getCube(cubeName);
        return CubeCacheManager.getInstance().getNode(cube, dimension, nodeId);
    }

    /**
     * Utility method to get all the nodes for the given dimension on the given cube, sorted using the ordering past in.
     *
     * @param cube          The cube to use
     * @param dimensionName The dimension to get the tree for
     * @param sortOrder     The attribute to sort by
     * @param desc          Whether or not to return in descending order
     * @return all dimensions with the given sort order.
     */
    public List<DimensionNode> getAllNodes(Cube cube, String dimensionName, String sortOrder, boolean desc) throws CubeException {
        return getOlapService(cube.getName()).getAllNodes(cube, dimensionName, sortOrder, desc);
    }

    /**
     * Return the hierarchy string of the given node.
     *
     * @param nodeId node identifier to search within.
     * @return a string representing the heirarchy > -delimited
     */
    public String getHierarchyStr(Cube cube, Dimension dimension, int nodeId) {
        StringBuilder displayName = new StringBuilder();
        // Positive ids are rendered as the full path from the top, for example "A > B > C" for a
        // level-3 node; id 0 and below show only the cached node's own name.
        if (nodeId > 0) {
            DimensionNode[] hier = getHierarchy(cube, dimension, nodeId);
            for (int i = 0; i < hier.length; i++) {
                displayName.append(hier[i].getName());
                if (i != hier.length - 1) {
                    displayName.append(" > ");
                }
            }
        } else {
            DimensionNode node = CubeCacheManager.getInstance().getNode(cube, dimension, nodeId);
            displayName.append(node.getName());
        }
        return displayName.toString();
    }

    /**
     * Return the hierarchy for dimension attribute string.
     *
     * @param nodeId node identifier to search within.
     * @return a string representing the heirarchy > -delimited
     */
    public String getHierarchyForDimensionAttribute(Cube cube, Dimension dimension, String attrName, int nodeId) {
        StringBuffer hierarchyStr = new StringBuffer();
        // Same split as getHierarchyStr, but each path element is the named attribute value
        // instead of the node name.
        if (nodeId > 0) {
            DimensionNode[] hier = getHierarchy(cube, dimension, nodeId);
            for (int i = 0; i < hier.length; i++) {
                hierarchyStr.append(hier[i].getAtributeValue(attrName));
                if (i != hier.length - 1) {
                    hierarchyStr.append(" > ");
                }
            }
        } else {
            DimensionNode node = CubeCacheManager.getInstance().getNode(cube, dimension, nodeId);
            hierarchyStr.append(node.getAtributeValue(attrName));
        }
        return hierarchyStr.toString();
    }

    /**
     * Return an array of DimensionNode matching the hierarchy of the given node identifier.
     *
     * @param nodeId node identifier to search within.
     * @return an array of matching DimensionNode items
     */
    public DimensionNode[] getHierarchy(Cube cube, Dimension dimension, int nodeId) {
        // Ids below 1 have no ancestor chain and give null; callers that print a hierarchy handle
        // those ids on their own branch instead.
        if (nodeId < 1) return null;
        int beginIndex = 1;
        DimensionNode node;
        DimensionNode parentNode;
        int parentNodeId;
        node = CubeCacheManager.getInstance().getNode(cube, dimension, nodeId);
        // The array is sized by the node's level, so each ancestor fills one slot from the end
        // back to index 0; the result runs root first, the given node last. Level 3 gives three
        // slots: the node at index 2, its parent at 1, the top ancestor at 0. This holds only if
        // every parent's level is one less than its child's; a longer parent chain would index
        // below zero.
        DimensionNode[] nodeArray = new DimensionNode[node.getLevel()];
        nodeArray[nodeArray.length - (beginIndex++)] = node;
        parentNodeId = node.getParentId();
        while (parentNodeId > 0) {
            parentNode = CubeCacheManager.getInstance().getNode(cube, dimension, parentNodeId);
            nodeArray[nodeArray.length - (beginIndex++)] = parentNode;
            parentNodeId = parentNode.getParentId();
        }
        return nodeArray;
    }

    /**
     * Return the leaf node details for the given node and dimension.
     *
     * @param dimension the dimension to access for leaf node details
     * @param node      the given node to access details for
     * @return the leaf node details
     */
    public DimensionNodeLeafDetail getLeafNodes(Cube cube, Dimension dimension, DimensionNode node) {
        return CubeCacheManager.getInstance().getLeafNodes(cube, dimension, node);
    }

    /**
     * Return the leaf node details for the given node and dimension.
     *
     * @param dimension the dimension to access for leaf node details
     * @param node      the given node to access details for
     * @return the leaf node details
     */
    public DimensionNodeLeafDetail getLeafNodesForDimensionalViewer(Cube cube, Dimension dimension, DimensionNode node) {
        return CubeCacheManager.getInstance().getLeafNodesForDimensionalViewer(cube, dimension, node);
	}

	//------------ Dimension Search Methods -----------

    /**
     * Search dimension entries based on the given dimension and search properties.
     *
     * @param dimension  the dimension to search
     * @param attributes the attributes that need to match on the search
     * @return a list of matching results.
     */
    public List<TreeNode> getSearchNodes(Cube cube, Dimension dimension, SearchAttributes attributes) {
        CubeDao cubeDao = new CubeDao(cube.getName());
        return cubeDao.getSearchNodes(dimension, attributes);
    }

    /**
     * Search dimension entries based on the given dimension and search properties.
     *
     * @param dimension  the dimension to search
     * @param attributes the attributes that need to match on the search
     * @return count of matching results.
     */
    public int getSearchNodesCount(Cube cube, Dimension dimension, SearchAttributes attributes, String filterClause) {
        CubeDao cubeDao = new CubeDao(cube.getName());
        return cubeDao.getSearchNodesCount(dimension, attributes, filterClause);
    }

    /**
     * Search dimension entries based on the given dimension and search properties. Return the results
     * with rolled up measure values.
     *
     * @param dimension  the dimension to search
     * @param attributes the attributes that need to match on the search
     * @return a tree node array of matching results with rolled up measure values.
     */
    public TreeNode[] getSearchWithRollup(Dimension dimension, TreeNodeAttributes attributes) throws CubeException {
        return getSearchWithRollup(dimension, attributes, false);
    }

    public TreeNode[] getFeedbackSearchWithRollup(Dimension dimension, TreeNodeAttributes attributes, boolean includeNonSpendNodes) throws CubeException {
        return getSearchWithRollup(dimension, attributes, includeNonSpendNodes);
    }

    private TreeNode[] getSearchWithRollup(Dimension dimension, TreeNodeAttributes attributes, boolean includeNonSpendNodes) throws CubeException {

        Cube cube = dimension.getCube();

        ClassLogger perfLogger = ClassLogger.getInstance("melnenix.analyzer.performance");
        if (perfLogger.isInfoEnabled()) {
            perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - cube search begin - Free memory "
                    + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
        }
        TreeNode[] treeNodes;
        long beginTime = System.currentTimeMillis();
        // Get the Nodes for the properties
        // Set the properties we need to display on the UI
        attributes.getSearchAttributes().setColumnsForDisplay(attributes.getAttributesToPopulate());

        List<TreeNode> searchNodes = getSearchNodes(cube, dimension, attributes.getSearchAttributes());

        if (perfLogger.isInfoEnabled()) {
            perfLogger.info(attributes.getUsername() + " - " + dimension.getName() + " done retrieving search nodes from detail table. Time taken "
                    + (System.currentTimeMillis() - beginTime) + " ms");
        }
        // Check for no results
        if (searchNodes == null || searchNodes.isEmpty()) {
            logger.info("No nodes found matching the search criterion");
            return null;
        }

        // Determine the largeness of the matched nodes
        // This information is needed during rollup
        int largeCountThreshold = getLargeNodeThreshold();
        beginTime = System.currentTimeMillis();

        // Capacity is about 1.25 times the match count with a 0.95 load factor so all search nodes
        // fit without rehashing.
        Map<Integer, com.melnenix.service.cube.data.TreeNode> nodesMap = new HashMap<Integer, com.melnenix.service.cube.data.TreeNode>(searchNodes.size() + (searchNodes.size() / 4), 0.95f);
        for (com.melnenix.service.cube.data.TreeNode node : searchNodes) {
            nodesMap.put(node.getId(), node);
            if (isLargeNode(dimension, node.getId(), largeCountThreshold)) {
                node.setNodeType(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE);
            }
        }

        if (perfLogger.isInfoEnabled()) {
            perfLogger.info(attributes.getUsername() + " - " + dimension.getName() + " done retrieving large node info from cache. Time taken "
                    + (System.currentTimeMillis() - beginTime) + " ms");
        }
        treeNodes = null;
        OlapService lmyra = getOlapService(cube.getName());

        if (perfLogger.isInfoEnabled()) {
            perfLogger.info(attributes.getUsername() + " - " + dimension.getName() + " begin ROLLUP for search nodes.");
        }

        try {
            lmyra.getSearchNodesWithRollup(attributes, nodesMap);

            Measure[] measures = attributes.getMeasuresForDisplay();
            Iterator<Map.Entry<Integer, TreeNode>> treeNodeIter = nodesMap.entrySet().iterator();
            // Remove from map nodes that do not have any measure data (without spend). Otherwise they will be displayed on UI.
            while (treeNodeIter.hasNext()) {
                Map.Entry<Integer, TreeNode> entry = treeNodeIter.next();
                // Only the first display measure is checked: a null value there means the node has
                // no spend. Such nodes are dropped unless the caller asked to keep them, in which
                // case every display measure is set to zero and the level is filled from the
                // cache.
                if (entry.getValue().getMeasureValue(measures[0]) == null) {
                    if (!includeNonSpendNodes) {
                        treeNodeIter.remove();
                    } else {
                        DimensionNode dimNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, entry.getValue().getId());
                        entry.getValue().setLevel(dimNode.getLevel());
                        for (int l = 0; l < measures.length; l++) {
                            Measure measure = measures[l];
                            entry.getValue().sumMeasure(measure.getName(), 0.0);
                        }

                    }
                }
            }

            treeNodes = nodesMap.values().toArray(new TreeNode[nodesMap.values().size()]);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
        perfLogger.info(attributes.getUsername() + " - " + dimension.getName() + " done ROLLUP for search nodes.");
        SortAttribute sortAtt = attributes.getSortAttribute();
        // Sorting is skipped when no sort attribute is set, leaving the map's order.
        if (sortAtt != null && treeNodes != null) {
            // Sort the results by the given sort order
            Arrays.sort(treeNodes, attributes.getComparator());
            perfLogger.info(attributes.getUsername() + " - " + dimension.getName() + " done sorting search nodes.");

        }
        if (perfLogger.isInfoEnabled()) {

            perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " dimension search end. Free memory "
                    + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
        }
        return treeNodes;
    }

    public TreeNode[] getDimensionFilterNodes(int[] nodeIds, Dimension dimension, TreeNodeAttributes attributes) throws CubeException {

        Cube cube = dimension.getCube();

        OlapService lmyra = getOlapService(cube.getName());
        try {
            long beginTime = System.currentTimeMillis();
            Map<Integer, com.melnenix.service.cube.data.TreeNode> requiredNodes = new HashMap<Integer, com.melnenix.service.cube.data.TreeNode>(nodeIds.length);
            for (int nodeId : nodeIds) {
                com.melnenix.service.cube.data.TreeNode node = new com.melnenix.service.cube.data.TreeNode(TreeNode.NodeType.NODE_TYPE_DIMENSION);
                node.setId(nodeId);
                requiredNodes.put(nodeId, node);
            }
            TreeNode[] nodes = lmyra.getSearchNodesWithRollup(attributes, requiredNodes).toArray(new TreeNode[0]);
            logger.info("Completed rollup for getDimensionFilterNodes in " + (System.currentTimeMillis() - beginTime));
            if (nodes != null && nodes.length > 0) {
                TreeNode node;
                DimensionNode dimnode;
                for (int i = 0; i < nodes.length; i++) {
                    node = nodes[i];
                    // Id 0 stands for the rolled-up total of all nodes and takes the dimension's
                    // display name, since it has no cached node.
                    if (node.getId() == 0) {
                        node.setName(attributes.getDimensionDisplayName()); //all nodes are selected and rolled up
                    } else {
                        dimnode = this.getNode(cube, dimension, node.getId());
                        node.setName(dimnode.getName());
                    }
                }
            }
            logger.info("Completed getDimensionFilterNodes for dimension " + attributes.getDimensionName()
                    + " in " + (System.currentTimeMillis() - beginTime));
            return nodes;

        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }


    public TreeNode getDimensionFilterNodeTotal(Dimension dimension, TreeNodeAttributes attributes, int[] nodeIds) throws CubeException {
        Cube cube = dimension.getCube();

        OlapService lmyra = getOlapService(cube.getName());
        try {

            TreeNode node;
            long beginTime = System.currentTimeMillis();
            node = lmyra.getDimensionRollupForTopTotal(attributes, nodeIds);
            logger.info("Completed rollup for getDimensionFilterNodes in " + (System.currentTimeMillis() - beginTime));
            // The filter node ids are added as children of the total; a null total from the OLAP
            // service would fail at addChild below.
            if (node != null) {
                node.setName(attributes.getDimensionDisplayName());
            }
            logger.info("Completed getDimensionFilterNodeTotal for dimension " + attributes.getDimensionName() + " in " + (System.currentTimeMillis() - beginTime));
            List<Integer> listOfNodes = new ArrayList<Integer>(nodeIds.length);
            for (int nodeId : nodeIds) {
                listOfNodes.add(nodeId);
            }
            List<DimensionNode> nodes = getNodes(cube, dimension, listOfNodes);
            for (DimensionNode dl : nodes) {
                TreeNode filterNode = new TreeNode(TreeNode.NodeType.NODE_TYPE_DIMENSION);
                filterNode.setId(dl.getId());
                filterNode.setName(dl.getName());
                node.addChild(filterNode);
            }
            return node;
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }
//  ------------- OLAP Methods ------------------------

    /**
     * Retrieves the root nodes specified in the passed in attributes.
     *
     * @param attributes The attributes specifying the rollup
     * @return The Root nodes
     * @throws CubeException If there is an error retrieving the root node
     */
    public TreeNode getRootNode(Cube cube, TreeNodeAttributes attributes) throws CubeException {
        // Only the unfiltered top-of-cube total is cached, and only when no virtual currency
        // conversion factor is set, since a converted total would differ per request. The key
        // depends only on the cube name, so every cached request must produce the same root.
        boolean useCache = attributes.isTopOfCubeQuery() && attributes.getVirtualCurrencyConversionFactor() == 0d;
        TreeNode rootNode = null;
        String key = cube.getName() + "rootNodeTotalsCubeTop";
        if (useCache) {
            rootNode = (TreeNode) CacheManager.getInstance().getCacheServiceDefaultRegion().get(key);
            if (rootNode != null) {
                return rootNode;
            }
        }
        OlapService lmyra = getOlapService(cube.getName());
        try {
            rootNode = lmyra.getRootNode(attributes);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
        if (useCache) {
            CacheManager.getInstance().getCacheServiceDefaultRegion().put(key, rootNode);
        }
        return rootNode;
    }

    public int getDimensionLeafCount(Dimension dimension, TreeNodeAttributes attributes) throws CubeException {
        Cube cube = dimension.getCube();
        OlapService lmyra = getOlapService(cube.getName());

        try {
            return lmyra.getDimensionLeafCount(attributes);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public TreeNode getDimensionRollup(Dimension dimension, TreeNodeAttributes attributes, boolean isSnapshotCall) throws CubeException {
        TreeNode root = null;
        try {
            long beginTime = System.currentTimeMillis();

            Cube cube = dimension.getCube();

            if (perfLogger.isInfoEnabled()) {
                perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - get OLAP agent to service rollup request.");
            }

            // a negative limit marks a CSV export request
            boolean isCSVExport = (attributes.getLimt() < 0);

            if (perfLogger.isInfoEnabled()) {
                perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension rollup begin - Free memory "
                        + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M" + " - Time taken to get free OLAP agent: " + (System.currentTimeMillis() - beginTime)
                        + " - dim node total: " + dimension.getNodeTotal() + " - limit: " + attributes.getLimt() + " - is CSVExport request? " + isCSVExport
                        + " - default expand level: " + attributes.getDefaultExpandLevel() + " - desired levels: " + attributes.getDesiredLevel() + " - is expand all request? "
                        + attributes.isExpandAllToNextLevel());
            }

            EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", attributes.getLocale());

            boolean quickRollup = false;

            // A single database rollup is used for the first level of the top of the tree with
            // nothing expanded, or whenever a specific root node is requested so its ancestors are
            // never calculated. Any hybrid measure forces the multi-step path.
            if (attributes.getRootNodeId() == 0 && attributes.getDesiredLevel() == 1 && attributes.getExpandedNodeCount() == 0) {
                quickRollup = true;
            }

            //Rollup to the node in question so that parent nodes to it do not get calculated
            if (attributes.getRootNodeId() > 0) {
                quickRollup = true;
            }
            if (attributes.getHybridMeasuresForDisplay().length !=0){
            	quickRollup =false;
            }

            if (quickRollup) {
                return performSingleStepRollup(dimension, attributes, cube, bundle);
            }

            TreeNode topLevelRoot = null;
            Map<TreeNode.NodeType, TreeNode> virtualNodes = new HashMap<TreeNode.NodeType, TreeNode>(2);
            // For a normal view from the top, the first database rollup decides which top-level
            // nodes are visible; virtual total rows are kept aside and reattached after sorting
            // and trimming.
            if (!isCSVExport && attributes.getRootNodeId() == 0) {
                topLevelRoot = this.getOlapService(cube.getName()).getRollupDB(attributes);
                Set<Integer> topLevelNodes = new HashSet<Integer>();
                for (TreeNode treeNode : topLevelRoot.getChildren()) {
                    if (treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION)) {
                        topLevelNodes.add(treeNode.getId());
                    } else {
                        virtualNodes.put(treeNode.getNodeType(), treeNode);
                    }
                }
                attributes.setTopLevelNodes(topLevelNodes);
            }
            // getRollup reads the top-level node set placed on the attributes just above; it is
            // reset to null afterwards so the shared attributes do not carry it into later calls.
            root = this.getOlapService(cube.getName()).getRollup(attributes, virtualNodes, isSnapshotCall);
            if (topLevelRoot != null) {
                root.setActualChildCount(topLevelRoot.getActualChildrenCount());
                root.addAllDynamicMaskMeasureDimId(topLevelRoot.getDynamicMaskMeasure());
            } else if (!attributes.getDynamicMaskMeasures().isEmpty()) {
                topLevelRoot = this.getOlapService(cube.getName()).getDimensionNodeRollup(attributes);
                root.setDynamicMaskMeasure(topLevelRoot.getDynamicMaskMeasure());
            }

            attributes.setTopLevelNodes(null);

            if (perfLogger.isInfoEnabled()) {
                perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension rollup completed - Time taken: "
                        + (System.currentTimeMillis() - beginTime) + " - Free memory " + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
                beginTime = System.currentTimeMillis();
                perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension sort&trim begin - Free memory "
                        + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
            }

            // Populate the nodes with the details, sort&trim it and make it ready to display on UI.
            // CSV export request
            if (isCSVExport) {
                logger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension rollup begin - Free memory "
                        + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M" + " - dim node total: " + dimension.getNodeTotal() + " - limit: " + attributes.getLimt()
                        + " - is CSVExport request? " + isCSVExport + " - default expand level: " + attributes.getDefaultExpandLevel() + " - desired levels: "
                        + attributes.getDesiredLevel() + " - is expand all request? " + attributes.isExpandAllToNextLevel());

                long startTime_databaseFetch = System.currentTimeMillis();
                TreeNode baseNode = populateNodeAttributesFormDB(dimension, attributes, root, cube);
                long endTime_databaseFetch = System.currentTimeMillis();
                logger.info("Time Taken : Db Fetch " + (endTime_databaseFetch - startTime_databaseFetch));

                long startTime_sortResults = System.currentTimeMillis();
                baseNode.sortChildren(attributes.getComparator());
                long endTime_sortResults = System.currentTimeMillis();
                logger.info("Time Taken : Sort " + (endTime_sortResults - startTime_sortResults));

                return baseNode;
            }

            // not a CSV export request
            sortAndTrim(cube, dimension, root, attributes);

            logger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension sort completed - Free memory "
                    + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
            logger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName()
                    + " - dimension populate,sort&trim completed - Time taken: " + (System.currentTimeMillis() - beginTime) + " - Free memory "
                    + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");

            // The hidden-children total is added into the root's measures, so the root total
            // includes rows not shown. Both virtual nodes are required here; getMeasureValue on a
            // missing one would fail.
            if (!virtualNodes.isEmpty()) {
                root.addChild(virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN));
                TreeNode hidden = virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
                root.addChild(hidden);
                for (Measure m : attributes.getMeasuresForDisplay()) {
                    root.sumMeasure(m.getName(), hidden.getMeasureValue(m).doubleValue());
                }

                constructVirtualCheckedNode(cube, root, attributes, bundle, dimension);
            }

            return root;
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    /**
     * Retrieves the data from the db with a single query and returns the rolled up data ready for display.
     *
     * @param dimension  The dimension to perform the rollup on
     * @param attributes The attributes used to define the rollup
     * @param cube       The cube the dimension is in
     * @param bundle     The localization bundle
     * @return The rolled up data ready for display.
     * @throws OlapException If there is any error
     * @throws CubeException If one is thrown from one of the helper methods.
     */
    private TreeNode performSingleStepRollup(Dimension dimension, TreeNodeAttributes attributes, Cube cube, EmResourceBundle bundle) throws OlapException, CubeException {
        long beginTime = System.currentTimeMillis();
        TreeNode root = null;
        root = this.getOlapService(cube.getName()).getRollupDB(attributes);

        // Only the top-level root with id 0 gets the virtual checked-nodes row.
        if (root.getId() == 0) {

            constructVirtualCheckedNode(cube, root, attributes, bundle, dimension);
        }

        perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension rollup and sort&trim completed in db - Time taken: "
                + (System.currentTimeMillis() - beginTime) + " - Free memory " + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
        return root;
    }

    /**
     * Walks the whole subtree depth first so every node, the root included, can be looked up by id
     * for one attribute load. A repeated id keeps the last node seen.
     */
    private void populateNodeMap(Map<Integer, TreeNode> nodeMap, TreeNode node) {
        nodeMap.put(node.getId(), node);
        TreeNode children[] = node.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                populateNodeMap(nodeMap, child);
            }
        }
    }

    private TreeNode populateNodeAttributesFormDB(Dimension dimension, TreeNodeAttributes attributes, TreeNode root, Cube cube) {
        int childCount = 0;
        if (root.getChildren() != null) {
            childCount = root.getChildren().length;
        }
        populateParentNodeAttribute(root, cube, dimension, attributes);
        // Capacity is based on the root's immediate child count only; the map grows as deeper
        // nodes are added by populateNodeMap.
        HashMap<Integer, TreeNode> childrenHolder = new HashMap<Integer, TreeNode>((int) (childCount + 0.25 * childCount), 0.75f);
        populateNodeMap(childrenHolder, root);

        dimensionNodeDao.populateAttributesForNodes(childrenHolder, dimension, attributes.getAttributesToPopulate());

        if (perfLogger.isInfoEnabled()) {
            perfLogger.info(attributes.getUsername() + " - " + cube.getName() + "-" + dimension.getName() + " - dimension populate completed - Free memory "
                    + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M");
        }

        // Cleanup
        if (childrenHolder != null) {
            childrenHolder.clear();
            childrenHolder = null;
        }
        return root;
    }

    public boolean isLeafNode(Cube cube, Dimension dimension, int nodeId) {

        if (nodeId == 0) {
            return false;
        }
        DimensionNode dimNode = getNode(cube, dimension, nodeId);
        if (dimNode.getLevel() == dimension.getLevels()) {
            return true;
        }
        DimensionNodeLeafDetail leafNodes = getLeafNodes(cube, dimension, dimNode);
        return leafNodes.isLeaf();

    }

    private void sortAndTrim(Cube cube, Dimension dimension, TreeNode parent, TreeNodeAttributes attributes) throws CubeException, OlapException {

        // if the parent is not in the expanded state, meaning
        // the parent node dimension is collapsed, clear children if any, then sort and return

        if (!attributes.isExpandAllToNextLevel()) {
            if (attributes.isCollapsed(parent.getId())) {
                // clear the cache collection to reduce data to send to the client
                // remove all children and childnode collections if this node has never been used

                parent.clearChildrenList();
                populateParentNodeAttribute(parent, cube, dimension, attributes);
                return;
            }
        }
        boolean bTruncateChildren = false;
        boolean bInExpandState = attributes.isExpanded(parent.getId());

        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", attributes.getLocale());
        // This part is to check if this is a parent node in collapse state beyond the default expand level
        // since it's collapsed, we should clean up the children if exist
        if (!bInExpandState && parent.getLevel() >= attributes.getDefaultExpandLevel()) {
            bTruncateChildren = true;
        }


        boolean putChildrenInExpandList = false;
        boolean clearGrandChilrenList = false;
        // In expand-all mode the children of an expanded node are themselves marked for expansion,
        // and a collapsed node is opened one level only: its grandchildren are cleared so the next
        // recursion stops there.
        if (attributes.isExpandAllToNextLevel()) {
            if (bInExpandState) {
                putChildrenInExpandList = true;
            }
            if (parent.getLevel() <= attributes.getDefaultExpandLevel()) {
                bTruncateChildren = false;
            }
            if (attributes.isCollapsed(parent.getId())) {
                attributes.addExpandChildNodes(parent.getId());
                clearGrandChilrenList = true;
            }
        }

        if (attributes.isExpandChildNodes(parent.getId())) {
            bTruncateChildren = false;
        }
        if (bTruncateChildren) {
            // clear the cache collection to reduce data to send to the client
            // remove all children and childnode collections if this node has never been used
            parent.clearChildrenList();
            return;
        }

        //if we're not working with measures in this sort the children will have hasn't had their attributes populated
        if (!attributes.getSortAttribute().isMeasure()) {
            populateNodeAttribute(parent, cube, dimension, attributes);
        }
        //Sort immediate children before trimming them
        parent.sortImmediateChildren(attributes.getComparator());

        int beginIndex = 1; //default value, will need to check if this is the first time the sort has been performed
        // check the node travelsal information to see if this node has been
        // trimmed before, if so, use the begin index instead of 1
        if (attributes.getNodeTravelsalInfo().containsKey(parent.getId())) {
            beginIndex = attributes.getNodeTravelsalInfo().get(parent.getId());
        }

        parent.setBeginIndex(beginIndex);

        int limit = attributes.getLimt();
        // If no limitation , just sort and send it back
        TreeNode children[] = parent.getChildren();
        if (children != null && children.length > 0) {
            int numberOfChildren = children.length;

            // if the begin index is greater than the total number of children,
            // set it to 1
            if (numberOfChildren < beginIndex) {
                beginIndex = 1;
            }

            TreeNode childNode;
            TreeNode visibleNodesTotal = null;
            TreeNode hiddenNodesTotal = null;

            StringBuilder visibleNodeIDs = new StringBuilder();
            StringBuilder hiddenNodeIDs = new StringBuilder();

            // The two virtual total rows exist only when the children really overflow the page;
            // otherwise nothing is summed and no total rows are appended.
            if (limit > 0 && numberOfChildren > limit) {
                visibleNodesTotal = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN);
                visibleNodesTotal.setAttributeTypes(attributes.getAttributeTypes());
                visibleNodesTotal.setLevel(parent.getLevel() + 1);
                hiddenNodesTotal = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
                hiddenNodesTotal.setAttributeTypes(attributes.getAttributeTypes());
                hiddenNodesTotal.setLevel(parent.getLevel() + 1);
            }

            // index should start with 1, not zero based.
            int endIndex = beginIndex - 1;
            int lastRowIndex = limit + endIndex;
            for (int i = 0; i < numberOfChildren; i++) {
                childNode = children[i];
                // Children are 1-based here: a child at zero-based i is shown only when beginIndex
                // <= i+1 <= beginIndex+limit-1. With beginIndex 11 and limit 10, children 11 to 20
                // stay and the rest are folded into the hidden total and removed. A limit of -1
                // keeps every child, and a zero or negative lastRowIndex disables the upper bound.
                if (limit != -1 && (i + 1 < beginIndex || (lastRowIndex > 0 && i > lastRowIndex - 1))) {
                    if (hiddenNodesTotal != null) {
                        copyMeasuresValues(childNode, hiddenNodesTotal, attributes);
                        hiddenNodeIDs.append((childNode.getId())).append(", ");
                        hiddenNodesTotal.addAllDynamicMaskMeasureDimId(childNode.getDynamicMaskMeasure());
                    }
                    parent.removeChild(childNode);
                } else {
                    if (visibleNodesTotal != null) {
                        copyMeasuresValues(childNode, visibleNodesTotal, attributes);
                        visibleNodeIDs.append((childNode.getId())).append(", ");
                        visibleNodesTotal.addAllDynamicMaskMeasureDimId(childNode.getDynamicMaskMeasure());
                    }
                    endIndex++;
                    if (putChildrenInExpandList) {
                        attributes.addExpandChildNodes(childNode.getId());
                    }
                    if (clearGrandChilrenList) {
                        childNode.clearChildrenList();
                    }
                    // Recursion only follows children that still have children, so each visible
                    // subtree is paged and trimmed the same way.
                    if (childNode.getActualChildrenCount() > 0) {
                        sortAndTrim(cube, dimension, childNode, attributes);
                    }
                }

            }
            // Population is deferred to here for measure sorts so that removed children are not
            // looked up in the cache.
            if (attributes.getSortAttribute().isMeasure()) {
                populateNodeAttribute(parent, cube, dimension, attributes);
            }
            if (visibleNodesTotal != null) {
                parent.addChild(visibleNodesTotal);
                parent.addChild(hiddenNodesTotal);
                // Labels are built after the loop because endIndex is only final once every child
                // has been examined.
                visibleNodesTotal.setName(bundle.getValue("ui.label.Total.for.rows") + " " + beginIndex + "-" + endIndex);
                hiddenNodesTotal.setName(bundle.getValue("ui.label.Sum.of.rest.of") + " " + parent.getName());
            }
        }
    }

    private void constructVirtualCheckedNode(Cube cube, TreeNode root, TreeNodeAttributes attributes, EmResourceBundle bundle, Dimension dimension) throws CubeException, OlapException {
        Set<Integer> checkedNodesFromClient = attributes.getCheckedNodes();
        // The checked-nodes total is built only when the client sent checked ids and the root has
        // hidden children; otherwise it would add nothing. It is inserted at index 0 so it comes
        // before the regular children.
        if (!CollectionOperations.isEmpty(checkedNodesFromClient) && root.hasHiddenChildNodes()) { //empty list in the case no hidden checked node is present from user
            int[] checkedNodeIds = new int[checkedNodesFromClient.size()];
            Iterator<Integer> iter = checkedNodesFromClient.iterator();
            // The set is copied into an int array in iteration order because the OLAP call takes
            // ids as an array.
            for (int i = 0; i < checkedNodesFromClient.size(); i++) {
                checkedNodeIds[i] = iter.next();
            }

            OlapService lmyra = this.getOlapService(cube.getName());
            TreeNode hiddenCheckedNodesTotal = lmyra.getDimensionRollupForTopTotal(attributes, checkedNodeIds);
            hiddenCheckedNodesTotal.setNodeType(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_CHECKED_NODES);
            hiddenCheckedNodesTotal.setName(bundle.getValue("ui.label.Sum.of.the.Rest.of.Checked") + " " + root.getName());
            //populate the attribute types for table column, otherwise no any data displays in children rows
            hiddenCheckedNodesTotal.setAttributeTypes(attributes.getAttributeTypes());
            //there is no effect on root level if root has no hidden child, so only add it when there is hidden child
            root.addChild(0, hiddenCheckedNodesTotal);
        }
    }

    private void populateParentNodeAttribute(TreeNode parent, Cube cube, Dimension dimension, TreeNodeAttributes attributes) {
        // Populate the attributes for the given children
        DimensionNode dimnode;
        int largeCountThreshold = getLargeNodeThreshold();
        // populate parent node if it has not been
        if (null == parent.getName()) {
            if (parent.getId() == 0) {
                parent.setName(attributes.getDimensionDisplayName());
            } else {
                dimnode = this.getNode(cube, dimension, parent.getId());
                parent.setName(dimnode.getName());

                boolean isLargeNode = this.isLargeNode(dimension, parent.getId(), largeCountThreshold);
                if (isLargeNode) {
                    parent.setNodeType(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE);
                }
                String columnName;
                for (DetailColumn dc : attributes.getAttributesToPopulate()) {
                    columnName = dc.getName();
                    parent.addAttribute(columnName, dimnode.getAtributeValue(columnName));
                }
            }
        }

    }

    /**
     * Populate the attributes for the given children
     */
    private void populateNodeAttribute(TreeNode parent, Cube cube, Dimension dimension, TreeNodeAttributes attributes) throws CubeException {
        DimensionNode dimnode;
        int largeCountThreshold = getLargeNodeThreshold();

        // populate parent node if it has not been
        populateParentNodeAttribute(parent, cube, dimension, attributes);

        // populate children
        TreeNode children[] = parent.getChildren();
        if (children != null && children.length > 0) {
            int numberOfChildren = children.length;
            for (int i = 0; i < numberOfChildren; i++) {

                TreeNode childNode = children[i];
                dimnode = this.getNode(cube, dimension, childNode.getId());
                childNode.setName(dimnode.getName());

                boolean isLargeNode = this.isLargeNode(dimension, childNode.getId(), largeCountThreshold);
                if (isLargeNode) {
                    childNode.setNodeType(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE);
                }

                String columnName;
                for (DetailColumn dc : attributes.getAttributesToPopulate()) {
                    columnName = dc.getName();
                    childNode.addAttribute(columnName, dimnode.getAtributeValue(columnName));
                }
            }
        }
    }

    private void copyMeasuresValues(TreeNode sourceNode, TreeNode targetNode, TreeNodeAttributes attributes) {
        Measure[] measureMetas = attributes.getMeasuresForDisplay();
        Number val;
        String name;
        for (int j = 0; j < measureMetas.length; j++) {
            name = measureMetas[j].getName();
            // Every display measure must have a value on the source node; a null value would
            // fail at doubleValue.
            val = (sourceNode.getMeasureValue(measureMetas[j]));
            targetNode.sumMeasure(name, val.doubleValue());
        }
        MeasureInfo hybridMeasures[] = attributes.getHybridMeasuresForDisplay();
        for (int hybridMeasureCount = 0; hybridMeasureCount < hybridMeasures.length; hybridMeasureCount++) {
            name = hybridMeasures[hybridMeasureCount].getName();

            val = (sourceNode.getHybridMeasureValue(hybridMeasures[hybridMeasureCount]));
            // The cube's top node carries no hybrid values; a missing one adds nothing.
            if (val != null) {
                targetNode.sumMeasure(name, val.doubleValue());
            }
        }
    }

    /**
     * Each call asks the cube's router for the next OLAP service; OlapException becomes
     * CubeException with the same message key.
     */
    private OlapService getOlapService(String cubeName) throws CubeException {
        OlapService service;
        try {
            service = OlapRouter.getRouter(cubeName).getNextLMyRA();
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
        return service;
    }


    public TreeNode getDimensionRollupForTopTotal(Dimension dimension, TreeNodeAttributes attributes, TreeNode filteredRoot) throws CubeException {

        OlapService lmyra;

        TreeNode root;
        try {

            // Process the given dimension and based on the root node contained in the attributes get the rollup

            Cube cube = dimension.getCube();
            TreeNode topOfTheCube = null;

            // The top-total path applies only at the dimension's root id 0 when the filtered view
            // had a sum-of-rest row. Only real dimension nodes, large ones included, count as
            // visible top-level nodes.
            if (filteredRoot.getId() == 0 && filteredRoot.getSumOfRestOfVirtualChild() != null) {
                topOfTheCube = getRootNode(cube, attributes);
                Set<Integer> topLevelNodes = new HashSet<Integer>();
                for (TreeNode topLevelNode : filteredRoot.getChildren()) {
                    if (topLevelNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION) ||
                            topLevelNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE)) {
                        topLevelNodes.add(topLevelNode.getId());
                    }
                }
                attributes.setTopLevelNodes(topLevelNodes);
            }

            lmyra = this.getOlapService(cube.getName());
            Map<TreeNode.NodeType, TreeNode> virtualNodes = null;
            // At root level 0 the rollup fills two placeholder virtual nodes, which give the
            // hybrid sums used further down.
            if (attributes.getRootLevel() == 0) {
                virtualNodes = new HashMap<TreeNode.NodeType, TreeNode>();
                TreeNode visibleSum = new TreeNode();
                TreeNode sumOfRestOf = new TreeNode();
                virtualNodes.put(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN, visibleSum);
                virtualNodes.put(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN, sumOfRestOf);
                root = lmyra.getRollup(attributes, virtualNodes, false);
            } else {
                root = lmyra.getRollup(attributes, null, false);
            }

            calculateSumOfRestForTopTotal(root, filteredRoot, attributes);

            if (filteredRoot.getId() == 0 && filteredRoot.getSumOfRestOfVirtualChild() != null) {
                //statisfies top level total case
                for (TreeNode child : root.getChildren()) {
                    if (child.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) ||
                            child.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN)) {
                        root.removeChild(child);
                    }
                }
                TreeNode virtualSumOfVisible = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN);
                virtualSumOfVisible.setLevel(root.getLevel() + 1);
                TreeNode virtualSumOfRestOf = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
                virtualSumOfRestOf.setLevel(root.getLevel() + 1);

                // populate measure value
                if (topOfTheCube != null && attributes.getRootLevel() == 0) {
					for (MeasureInfo measure : attributes.getHybridMeasuresForDisplay()) {
                        Number hybridSumOfRestOf = virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN).getHybridMeasureValue(measure);
                        Number hybridSumOfVisible = virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN).getHybridMeasureValue(measure);
                        virtualSumOfRestOf.sumMeasure(measure.getName(), hybridSumOfRestOf.doubleValue());
                        virtualSumOfVisible.sumMeasure(measure.getName(), hybridSumOfVisible.doubleValue());
                    }
                }

                // The sum-of-rest starts from the cube's top total, then each visible child is
                // added to the visible sum and subtracted from the rest. Top 100 with visible
                // children 30 and 20 gives visible 50 and rest 50. topOfTheCube is set in this
                // branch by getRootNode.
                copyMeasuresValues(topOfTheCube, virtualSumOfRestOf, attributes);
                for (TreeNode child : root.getChildren()) {
                    for (Measure m : attributes.getMeasuresForDisplay()) {
                        double mValue = child.getMeasureValue(m).doubleValue();
                        virtualSumOfVisible.sumMeasure(m.getName(), mValue);
                        virtualSumOfRestOf.sumMeasure(m.getName(), -1.0d * mValue);
                    }
                }

                // The root then gains the rest-of amount, so its total covers the hidden rows.
                for (Measure m : attributes.getMeasuresForDisplay()) {
                    double mValue = virtualSumOfRestOf.getMeasureValue(m).doubleValue();
                    root.sumMeasure(m.getName(), mValue);
                }


                root.addChild(virtualSumOfVisible);
                root.addChild(virtualSumOfRestOf);

                EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", attributes.getLocale());
                constructVirtualCheckedNode(cube, root, attributes, bundle, dimension);
            }

            return root;
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }


    private void calculateSumOfRestForTopTotal(TreeNode root, TreeNode filteredRoot, TreeNodeAttributes attr) {

        TreeNode[] children = root.getChildren();
        TreeNode[] filteredChildren = filteredRoot.getChildren();

        if (children == null || filteredChildren == null) {
            return;
        }
        TreeNode visibleNodesTotal = null;
        TreeNode hiddenNodesTotal = null;

        boolean populateSumOfRestOf = false; // if virtual node exist in filtered root (filter root), this flag will be set to true

        populateSumOfRestOf = filteredRoot.hasHiddenChildNodes();
        if (populateSumOfRestOf) {
            visibleNodesTotal = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN);
            hiddenNodesTotal = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
        }

        // A child is kept only if the filtered tree has a node with the same id; matches recurse
        // so the filtered shape is kept at every level, and non-matches go into the hidden total
        // and are removed. The inner scan is linear, so cost grows with children times filtered
        // children.
        for (TreeNode childNode : children) {

            boolean bVisibleNode;
            bVisibleNode = false;
            TreeNode filteredChild;
            //search and recursive
            for (TreeNode filteredChild1 : filteredChildren) {
                filteredChild = filteredChild1;
                if (filteredChild.getId() == childNode.getId()) {
                    calculateSumOfRestForTopTotal(childNode, filteredChild, attr);
                    if (populateSumOfRestOf) {
                        copyMeasuresValues(childNode, visibleNodesTotal, attr);
                    }
                    bVisibleNode = true;
                    break;
                }
            }

            if (!bVisibleNode) {
                if (populateSumOfRestOf) {
                    copyMeasuresValues(childNode, hiddenNodesTotal, attr);
                }
                root.removeChild(childNode);
            }

        }


        // Visible and hidden totals are appended only when the filtered root itself had hidden
        // children.
        if (populateSumOfRestOf) {
            visibleNodesTotal.setLevel(root.getLevel() + 1);
            hiddenNodesTotal.setLevel(root.getLevel() + 1);

            root.addChild(visibleNodesTotal);
            root.addChild(hiddenNodesTotal);

        }

    }


    public int getLargeNodeThreshold() {
        int threshold = ExpenseMapAppProperties.getEmAppLeafCountThreshold();
        return threshold;
    }

    public boolean isLargeNode(Dimension dimension, int nodeId, int largeNodeThreshold) {

        // Ids below 1 are never large. A dimension whose total node count does not exceed the
        // threshold has no large node, so the cache is skipped.
        if (nodeId < 1) {
            return false;
        }

        int totalNodeCount = dimension.getNodeTotal();
        if (totalNodeCount <= largeNodeThreshold) {
            return false;
        }

        ICacheService cache = CubeCacheManager.getInstance().getLargeNodeCache(dimension.getCube().getName());
        // The cache key is the dimension name followed directly by the node id, so the dimension
        // name plus id must be unique within the cube's large-node cache. A missing entry counts
        // as not large.
        Integer leafCount = (Integer) cache.get(dimension.getName() + nodeId);
        if (leafCount != null && leafCount > largeNodeThreshold) {
            return true;
        }

        return false;
    }

    public List<DimensionNode> getNodes(Cube cube, Dimension dimension, List<Integer> nodeIds) {
        return CubeCacheManager.getInstance().getNodes(cube, dimension, nodeIds);
    }

    public boolean hasTransactions(String cubeId, List<DimensionFilter> filters, String currentFiltersClause) throws CubeException {
        OlapService lmyra = this.getOlapService(cubeId);

        Cube cube = this.getCube(cubeId);
        for (DimensionFilter filter : filters) {
            Dimension dimension = cube.getDimension(filter.getDimension());
            // Each filter node is expanded to its leaves: a node at the dimension's deepest level
            // is added itself, any other adds all its leaf ids. The filter object passed in is
            // modified.
            for (int nodeId : filter.getFilterNodeIds()) {
                DimensionNode node = getNode(cube, dimension, nodeId);
                if (node.getLevel() == dimension.getLevels()) {
                    filter.addNodeId(nodeId);
                } else {
                    DimensionNodeLeafDetail leafDetails = getLeafNodes(cube, dimension, node);
                    for (int leaf : leafDetails.getLeafNodeIds()) {
                        filter.addNodeId(leaf);
                    }
                }
            }
        }
        try {
            return lmyra.hasTransactions(filters, currentFiltersClause);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public Set<Integer> getImmediateChildren(String cubeId, String dimensionName, int nodeId, TreeNodeAttributes attr) throws CubeException {
        OlapService lmyra = this.getOlapService(cubeId);
        Cube cube = this.getCube(cubeId);
        Dimension dimension = cube.getDimension(dimensionName);
        DimensionNode dimNode = this.getNode(cube, dimension, nodeId);
        try {
            return lmyra.getImmediateChildren(dimension, dimNode, nodeId, attr);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public Set<Integer> getAllChildren(String cubeId, String dimensionName, int nodeId) throws CubeException {
        OlapService lmyra = this.getOlapService(cubeId);
        Cube cube = this.getCube(cubeId);
        Dimension dimension = cube.getDimension(dimensionName);
        DimensionNode dimNode = this.getNode(cube, dimension, nodeId);
        try {
            return lmyra.getAllChildren(dimension, dimNode, nodeId);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public int getMaxLevelOfExpandedNode(String cubeId, String dimName, Collection<Integer> expandedNodes) throws CubeException {
        OlapService lmyra = this.getOlapService(cubeId);
        try {
            return lmyra.getMaxLevelOfExpandedNode(dimName, expandedNodes);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public Set<Integer> getAllLeafChildren(String cubeId, String dimensionName, String nodeIds) throws CubeException {
        OlapService lmyra = this.getOlapService(cubeId);
        Cube cube = this.getCube(cubeId);
        Dimension dimension = cube.getDimension(dimensionName);
        try {
            return lmyra.getAllLeafChildren(dimension, nodeIds);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public TreeNode getDimensionNodeRollup(Dimension dimension, TreeNodeAttributes attributes) throws CubeException {
        Cube cube = dimension.getCube();
        OlapService lmyra = this.getOlapService(cube.getName());
        try {
            return lmyra.getDimensionNodeRollup(attributes);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }


    public Collection<Integer> getNoSpendNodes(String cubeId, String dimensionName, Collection<Integer> nodeIds) throws CubeException {
        OlapService lmyra = getOlapService(cubeId);
        Cube cube = getCube(cubeId);
        Dimension dimension = cube.getDimension(dimensionName);
        try {
            return lmyra.getNoSpendNodes(dimension, nodeIds);
        } catch (OlapException e) {
            throw new CubeException(e.getIl8nKey(), e);
        }
    }

    public Map<String, List<Integer>> getSpendNodesForVSMIds(Cube cube, String dimensionName, final Set<String> nodeIds, final DataSet dataSet) {
        CubeDao cubeDao = new CubeDao(cube.getName());
        DBConnectionParameters dbParams = new DBConnectionParameters(dataSet.getJdbcURL());
        // Every call opens a new single-connection data source from the data set's JDBC URL, apart
        // from the cube's usual connection.
        SingleConnectionDataSource dataSource = new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(), dbParams.getPassword(), true);
        cubeDao.setDataSource(dataSource);

        try {
            return cubeDao.getSpendNodesForVsmIds(dimensionName, nodeIds);
        } finally {
            dataSource.destroy();
        }
    }

    public int[] getNodesForTimePeriod(Cube cube, String timeDimension, String startDate, String endDate,
                                       final DataSet dataSet) {
        CubeDao cubeDao = new CubeDao(cube.getName());
        DBConnectionParameters dbParams = new DBConnectionParameters(dataSet.getJdbcURL());
        // Same per-call single-connection data source as getSpendNodesForVSMIds.
        SingleConnectionDataSource dataSource = new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(), dbParams.getPassword(), true);
        cubeDao.setDataSource(dataSource);

        try {
            return cubeDao.getNodesForTimePeriod(timeDimension, startDate, endDate);
        } finally {
            dataSource.destroy();
        }

    }


}
