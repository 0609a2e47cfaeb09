/*
 * Builds a row-by-column crosstab for one request and saves it through crosstabDao. For every row
 * and column dimension, calculate asks OlapService for a rollup tree and registers its nodes in
 * rollupTreeNodeHolder. The outermost dimension of each axis becomes the top of the crosstab row
 * or column tree. A first pass over the rollup fact rows adds the inner dimensions' nodes and sums
 * their measures. Then pending sort attributes are filled and both trees are sorted, and a second
 * pass sums each fact into the cell where its innermost row and column leaves meet. treeNodeHolder
 * and rollupTreeNodeHolder map keys to nodes and are shared by every step, so the order of steps
 * in calculate matters.
 */
package com.melnenix.zport.crosstab.service;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.crosstab.data.CrosstabCell;
import com.melnenix.zport.crosstab.data.SumOfRestNode;
import com.melnenix.zport.crosstab.service.olap.OlapService;
import com.melnenix.zport.crosstab.service.olap.RollupData;
import com.melnenix.zport.crosstab.service.olap.RollupRequestContext;
import com.melnenix.zport.crosstab.service.olap.TreeNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each instance is built for a single request and connection, and keeps all its working state in
 * instance fields, so one calculation should run at a time.
 */
public class RowByColCrosstabNoOverrideCalculatorImpl extends AbstractCrosstabCalculator {
	private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");
	
	/**
	 * Maps "dimensionName:rollupNodeId" to the rollup node for every dimension of both axes. It is
	 * used to filter facts, to compute node keys and to read sort attributes, and it is cleared at
	 * the end of calculate. A later node with the same dimension and id replaces an earlier one.
	 */
	private Map<String, TreeNode> rollupTreeNodeHolder = new HashMap<String, TreeNode>();
	
	/**
	 * Root of the crosstab row tree, with node id 0 and level 0, carrying the first row dimension;
	 * save writes the tree from here.
	 */
	private com.melnenix.zport.crosstab.data.TreeNode rowRootNode;
	private com.melnenix.zport.crosstab.data.TreeNode colRootNode;
	
	//key = rowNodeKey::columnNodeKey
	private Map<String, CrosstabCell> cells = new LinkedHashMap<String, CrosstabCell>();
	/**
	 * Uses the same keys as cells, but holds only the hybrid measures, so base and hybrid sums are
	 * saved separately.
	 */
	private Map<String, CrosstabCell> hybridCells = new LinkedHashMap<String, CrosstabCell>();
	
	/**
	 * Created on first use by processFact for facts that match no column leaf. It stays null when
	 * every fact lands in a column, and save then writes no truncated columns.
	 */
	private SumOfRestNode truncatedColumns = null;
	
	public RowByColCrosstabNoOverrideCalculatorImpl(CrosstabRequest request,
			Connection connection) throws SQLException {		
		// The inherited initialize receives the request and connection that calculate and save
		// read later.
		initialize(request, connection);
	}

	@Override
	public void calculate() throws ZPortException {
		// The finally block empties the working state even when a step throws, so the cell maps
		// never carry over into another run.
		try {
			loggerCrossTab.debug("calculate : Method Start");
			
			List<Dimension> rows = request.getRowDimensions();
			List<Dimension> cols = request.getColumnDimensions();
			
			OlapService olapService = new OlapService(connection);
			
			//initialize rowRootNode and colRootNode 
			rowRootNode = new com.melnenix.zport.crosstab.data.TreeNode();
			// rows.get(0) and cols.get(0) need at least one row dimension and one column
			// dimension, or they throw IndexOutOfBoundsException.
			rowRootNode.setDimension(rows.get(0));
			rowRootNode.setNodeId(0);
			rowRootNode.setNodeLevel(0);	
			rowRootNode.setSorted(true);
			// The roots go into treeNodeHolder first, because the outermost builders and the
			// parent-key lookups in the fact pass resolve parents through this map.
			treeNodeHolder.put(rowRootNode.getKey(), rowRootNode);
			
			colRootNode = new com.melnenix.zport.crosstab.data.TreeNode();
			colRootNode.setDimension(cols.get(0));
			colRootNode.setNodeId(0);	
			colRootNode.setNodeLevel(0);
			colRootNode.setSorted(true);
			treeNodeHolder.put(colRootNode.getKey(), colRootNode);
			
			//build rowTree and dimension NodeHolders
			for(Dimension dimension: request.getRowDimensions()){
				long beginTime = System.currentTimeMillis();
				loggerCrossTab.debug("calculate : get Node for row dimension | "+dimension.getName());
				// Each dimension costs one rollup query. Registering the nodes must finish before
				// the fact pass, which reads rollupTreeNodeHolder for every fact.
				TreeNode dimensionNode = calculateNodesForDimensions(request, dimension, olapService);
				populateRollupTreeNodeHolder(dimension, dimensionNode);
				// Only a dimension of depth 0 seeds the crosstab tree from its rollup. Inner
				// dimensions are added later from the facts, under the outer nodes they belong to.
				if(dimension.getDepth() == 0){
					for(TreeNode child: dimensionNode.getChildren()){
						buildRowTreeForOutermostDimension(child, rowRootNode, dimension, treeNodeHolder);
					}
				}
				
				loggerCrossTab.debug("calculate : time taken for populateRollupTreeNodeHolder  row dimension | "
							+(System.currentTimeMillis() - beginTime) 
						);
			}
			
			//build columnTree and dimension NodeHolders
			for(Dimension dimension: request.getColumnDimensions()){
				long beginTime = System.currentTimeMillis();
				loggerCrossTab.debug("calculate : get Node for column dimension | "+dimension.getName());	
				TreeNode dimensionNode = calculateNodesForDimensions(request, dimension, olapService);
				populateRollupTreeNodeHolder(dimension, dimensionNode);
				// The column builder copies only nodes of the dimension and virtual-root types,
				// while the row builder copies every rollup node.
				if(dimension.getDepth() == 0){
					for(TreeNode child: dimensionNode.getChildren()){
						buildColumnTreeForOutermostDimension(child, colRootNode, dimension, treeNodeHolder);
					}
				}
				loggerCrossTab.debug("calculate : time taken for populateRollupTreeNodeHolder column dimension | "
						+(System.currentTimeMillis() - beginTime) 
					);	
			}
			
			//scan the facts to build the inner dimensions of the row and column trees
			
			/**we have to keep a track of all measured node items where the sortAttribute is less than node depth column dimension
			 * we will use this map in case we need to override cell sort attribute values and make a second pass to update these values
			 */
			Map<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>> nodeToUpdateSortAttrMap = new HashMap<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>>(0);
			
			// The map gets an entry only for dimensions not sorted by measure. The fact-pass
			// methods record nodes here only for such dimensions, so the nodeMap lookup there
			// always finds an entry.
			for(final Dimension dim :rows){
				if(!dim.isSortByMeasure())
				nodeToUpdateSortAttrMap.put(dim.getName(), new HashMap<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>());
			}
			
			for(final Dimension dim :cols){
				if(!dim.isSortByMeasure())
				nodeToUpdateSortAttrMap.put(dim.getName(), new HashMap<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>());
			}
			
			rollupData = olapService.getRollupData(request);
			
			// The facts are iterated twice, once here to grow the trees and once later to fill the
			// cells, so each call to getIterator must yield all rows.
			Iterator<List<Object>> factRowIter = rollupData.getIterator();
			
			while(factRowIter.hasNext()){
				List<Object> factRow = factRowIter.next();
				
				
					Dimension outermostDim = rows.get(0);
					boolean processThisRow = false;
					// Walks the outermost dimension from level 1 downward. If the fact's node at
					// some level is not registered, the fact is skipped. If it is registered with
					// no children, the fact is used. Example: ids 5, 12 at levels 1 and 2, where
					// "Region:5" has children and "Region:12" has none, gives true at level 2. If
					// every visited node has children, the flag stays false.
					for(int j=1; j<= outermostDim.getLevels(); j++){
						// The node-id column must hold a non-null Integer, or the cast and
						// unboxing throw.
						int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(outermostDim.getNodeColumnName(j)));
						String nodeKey = outermostDim.getName()+":"+nodeId;
						TreeNode node = rollupTreeNodeHolder.get(nodeKey);
						if(node == null){
							processThisRow = false;
							break;
						}else if(node.getChildren() == null || node.getChildren().isEmpty()){
							processThisRow = true;
							break;
						}
					}
					
					if(processThisRow){
						processFactForRowTree(factRow, rollupData, treeNodeHolder, nodeToUpdateSortAttrMap);
					}
					
					// The column test repeats the row test on its own. A fact can add inner nodes
					// to one tree and not the other.
					outermostDim = cols.get(0);//same for column
					processThisRow = false;
					for(int j=1; j<= outermostDim.getLevels(); j++){
						int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(outermostDim.getNodeColumnName(j)));
						String nodeKey = outermostDim.getName()+":"+nodeId;
						TreeNode node = rollupTreeNodeHolder.get(nodeKey);
						if(node == null){
							processThisRow = false;
							break;
						}else if(node.getChildren() == null || node.getChildren().isEmpty()){
							processThisRow = true;
							break;
						}
					}
					
					if(processThisRow){
						processFactForColumnTree(factRow, rollupData, treeNodeHolder, nodeToUpdateSortAttrMap);
					}
				}
			
			
			// The key map is emptied here and rebuilt after sorting. This way the cell pass
			// resolves keys only against nodes that are still in the finished trees.
			treeNodeHolder.clear();
			
			
			//if nodeToUpdateSortAttrMap is non-empty, make a pass to update the nodes of rows and columns
			populateNodeAttributes(nodeToUpdateSortAttrMap);
			
			// Both trees are sorted only after populateNodeAttributes, because sorting reads the
			// sort attributes it fills in.
			rowRootNode.sortAndTrimChildren(true);
			colRootNode.sortAndTrimChildren(false);
			//now all children of nodes in the tree are in correct order, so now we can build nodeHolders to calculate cell orders
			buildTreeNodeHolderFromColumnTree(colRootNode);
			// The column holder is rebuilt first and the row holder second, into the same
			// treeNodeHolder.
			buildTreeNodeHolderFromRowTree(rowRootNode);
			

			Iterator<List<Object>> cellFactIter = rollupData.getIterator();
			
			while(cellFactIter.hasNext()){
				List<Object> factRow = cellFactIter.next();
				processFact(factRow);
			}
			
			// The cell pass was the last step to need rollup nodes for key calculation, so the map
			// can be cleared before saving.
			rollupTreeNodeHolder.clear();
			
			save();
		} finally{
			cleanUp();
			cells.clear();
			hybridCells.clear();
		}
	}
	
	/**
	 * Recurses into every child whatever its type. A registered node below an unregistered one is
	 * still registered.
	 */
	private void populateRollupTreeNodeHolder(Dimension dimension, TreeNode node){
			//only node types 1 and 3 are registered
			if(node.getNodeType() == TreeNode.NODE_TYPE_DIMENSION || node.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_ROOT){ 
				rollupTreeNodeHolder.put(dimension.getName()+":"+node.getId(), node);
			}if(node.getChildren() != null){
				for(TreeNode child: node.getChildren()){
					populateRollupTreeNodeHolder(dimension,child);
				}
			}
	}
	
	/**
	 * Mirrors the rollup subtree one-to-one, giving each crosstab node the rollup id and level. A
	 * node with children is marked sorted so that its order comes from the rollup.
	 */
	private static void buildRowTreeForOutermostDimension(TreeNode rollupNode, com.melnenix.zport.crosstab.data.TreeNode parentCrosstabTreeNode, Dimension dimension,
			Map<String, com.melnenix.zport.crosstab.data.TreeNode> treeNodeHolder){
		
		loggerCrossTab.debug("buildRowTreeForOutermostDimension : Start for dimension |"+dimension.getName());
		com.melnenix.zport.crosstab.data.TreeNode crosstabTreeNode = new com.melnenix.zport.crosstab.data.TreeNode();

		crosstabTreeNode.setDimension(dimension);
		crosstabTreeNode.setNodeId(rollupNode.getId());
		crosstabTreeNode.setNodeLevel(rollupNode.getLevel());
		parentCrosstabTreeNode.addChild(crosstabTreeNode);
		// Registered by key so that inner-dimension nodes and facts can find this node as a
		// parent.
		treeNodeHolder.put(crosstabTreeNode.getKey(), crosstabTreeNode);

		if(rollupNode.getChildren() != null && rollupNode.getChildren().size() > 0){
			crosstabTreeNode.setSorted(true);
			for (TreeNode child : rollupNode.getChildren()) {
				buildRowTreeForOutermostDimension(child, crosstabTreeNode, dimension, treeNodeHolder);
			}
		}
		loggerCrossTab.debug("buildRowTreeForOutermostDimension : End for dimension |"+dimension.getName());
	}	
	/**
	 * A node of any other type is skipped together with its whole subtree, since the recursion
	 * happens only inside the type check.
	 */
	private static void buildColumnTreeForOutermostDimension(TreeNode rollupNode, com.melnenix.zport.crosstab.data.TreeNode parentCrosstabTreeNode, Dimension dimension,
			Map<String, com.melnenix.zport.crosstab.data.TreeNode> treeNodeHolder){

		loggerCrossTab.debug("buildColumnTreeForOutermostDimension : Start for dimension |"+dimension.getName());

		//only node types 1 and 3 become column nodes
		if(rollupNode.getNodeType() == TreeNode.NODE_TYPE_DIMENSION || rollupNode.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_ROOT){

			com.melnenix.zport.crosstab.data.TreeNode crosstabTreeNode = new com.melnenix.zport.crosstab.data.TreeNode();

			crosstabTreeNode.setDimension(dimension);
			crosstabTreeNode.setNodeId(rollupNode.getId());
			crosstabTreeNode.setNodeLevel(rollupNode.getLevel());

			parentCrosstabTreeNode.addChild(crosstabTreeNode);
			treeNodeHolder.put(crosstabTreeNode.getKey(), crosstabTreeNode);

			if(rollupNode.getChildren() != null && rollupNode.getChildren().size() > 0){
				crosstabTreeNode.setSorted(true);
				for (TreeNode child : rollupNode.getChildren()) {
					buildColumnTreeForOutermostDimension(child, crosstabTreeNode, dimension, treeNodeHolder);
				}
			}	
		}
		
		loggerCrossTab.debug("buildColumnTreeForOutermostDimension : End for dimension |"+dimension.getName());
	}	

	/**
	 * Turns the dimension's rollup preferences (collapsed and expanded nodes, begin index, expand
	 * levels, display limit) into one rollup query and returns the root of the resulting tree.
	 */
	private static TreeNode calculateNodesForDimensions(CrosstabRequest request, Dimension dimension, OlapService olapService)
	throws ZPortException{

		loggerCrossTab.debug("calculateNodesForDimensions : Method Start");
		RollupRequestContext context = new RollupRequestContext();
		context.setDimensionName(dimension.getName());
		context.setLocale(request.getLocale());
		context.setFilterSqlWhereClause(request.getFilterClause());
		context.setCollapsedNodes(dimension.getDimensionRollupPreference().getUserCollapsedNodes());
		context.setExpandedNodes(dimension.getDimensionRollupPreference().getUserExpandedNodes());
		context.setBeginIndex(dimension.getDimensionRollupPreference().getBeginIndex());
		context.setDefaultExpandLevel(dimension.getDimensionRollupPreference().getDefaultExpandLevel());
		context.setDesiredLevel(dimension.getDimensionRollupPreference().getDesiredExpandLevel());
		context.setLimit(dimension.getMaxNodesToDisplay());
		context.setNodeTraversalInfo(dimension.getDimensionRollupPreference().getNodeTraversalInfo());
		context.setSortDesc(dimension.isSortDesc());
		context.setSortByMeasure(dimension.isSortByMeasure());
		context.setSortAttributeColumnName(dimension.getSortAttributeColumnName());
		context.setTotalDimensionLevels(dimension.getMaxLevel());
		context.setCrosstabId(request.getRequestId());
		context.setHybridMeasures(request.getHybridMeasures());
		// With measure sorting, the rollup uses the sort column as its measure. Otherwise it uses
		// the first base measure, so the request needs at least one base measure here.
		if(dimension.isSortByMeasure())
		context.setRollupMeasureColumnName(dimension.getSortAttributeColumnName());
		else
		context.setRollupMeasureColumnName(request.getBaseMeasures().get(0).getFieldName());
		loggerCrossTab.debug("calculateNodesForDimensions : Method End");
		return olapService.getDimensionRollup(context);
	}
	
	/**
	 * Adds to the row tree the nodes of every row dimension after the outermost one, level by
	 * level, for one fact row. It also sums the fact's base and hybrid measures into each node
	 * that carries the fact's id.
	 */
	private void processFactForRowTree(List<Object> factRow, RollupData rollup, Map<String, com.melnenix.zport.crosstab.data.TreeNode> treeNodes, 
			Map<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>> nodeToUpdateSortAttrMap){
		
		for(int i=1; i<request.getRowDimensions().size(); i++){
			
			Dimension dim = request.getRowDimensions().get(i);//assumption:rowDimension.get(0) is pinned row container
			loggerCrossTab.debug("processFactForRowTree : Started for dimension |"+dim.getName());
			// Levels are walked from the top. An id of 0 ends the walk, so the deeper levels of
			// this dimension get no nodes from this fact.
			for(int j=1; j<= dim.getLevels(); j++){
				int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(dim.getNodeColumnName(j)));
				
				if(nodeId == 0)
					break;
				
				// The key comes from the inherited helper. It ties the node to the fact's path
				// through the outer dimensions, so the same id under different outer nodes gives
				// separate nodes.
				String nodeKey =  calculateRowNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollup,  dim,  j);
				
				com.melnenix.zport.crosstab.data.TreeNode node = treeNodes.get(nodeKey);
				if(node == null){
					node = new com.melnenix.zport.crosstab.data.TreeNode();
					node.setNodeId(nodeId);
					node.setNodeLevel(j);
					node.setDimension(dim);
					String nodeParentKey = calculateRowParentNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollup,  dim,  j);
					
					// The parent is looked up, not created. It must already be in treeNodes, which
					// holds because the outer dimensions and shallower levels of the same fact are
					// handled first.
					com.melnenix.zport.crosstab.data.TreeNode parent = treeNodes.get(nodeParentKey);
					parent.addChild(node);
					
					// Only positive ids of dimensions sorted by attribute get a sort value. It is
					// copied from the rollup node when that node is registered. Otherwise the node
					// is queued by id so populateNodeAttributes can set it later.
					if(nodeId > 0 && !dim.isSortByMeasure()){
						TreeNode rollupNode = rollupTreeNodeHolder.get(dim.getName()+":"+nodeId);
						if(rollupNode != null)
							node.addAttribute(dim.getSortAttributeColumnName(), rollupNode.getAtributeValue(dim.getSortAttributeColumnName()));
						else{
							/**we have to keep a track of all measured node items where the sortAttribute is less than node depth column dimension
							 * we will use this map in case we need to override cell sort attribute values and make a second pass to update these values
							 */
							Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>> nodeMap = nodeToUpdateSortAttrMap.get(dim.getName());
							List<com.melnenix.zport.crosstab.data.TreeNode> nodeList = nodeMap.get(nodeId);
							if(nodeList == null){
								nodeList = new ArrayList<com.melnenix.zport.crosstab.data.TreeNode>();
								nodeMap.put(nodeId, nodeList);
							}
							nodeList.add(node);
						}
					}
					
					// Registering the new node makes it the node that later facts with the same
					// key find, and the parent of the next level.
					treeNodes.put(node.getKey(), node);
				}
				
				// A key can resolve to a node with another id. Measures are added only when the
				// found node has this fact's id, so a fact is counted once per matching node.
				if(node.getNodeId() == nodeId){
					for(MeasureVO m: request.getBaseMeasures()){
						node.sumMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
					}
					for(MeasureVO m: request.getHybridMeasures()){
						node.sumMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
					}
				}
			}
			
			loggerCrossTab.debug("processFactForRowTree : End for dimension |"+dim.getName());
		}
	}
	/**
	 * Same steps as processFactForRowTree, applied to the column dimensions after the outermost
	 * one and using the column key helpers.
	 */
	private void processFactForColumnTree(List<Object> factRow, RollupData rollup, Map<String, com.melnenix.zport.crosstab.data.TreeNode> treeNodes, 
			Map<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>> nodeToUpdateSortAttrMap){

		for(int i=1; i<request.getColumnDimensions().size(); i++){
			
			Dimension dim = request.getColumnDimensions().get(i);//assumption:columnDimension.get(0) is pinned column container
			loggerCrossTab.debug("processFactForColumnTree : Start for dimension |"+dim.getName());
			for(int j=1; j<= dim.getLevels(); j++){
				int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(dim.getNodeColumnName(j)));
				
				if(nodeId == 0)
					break;
			
				String nodeKey = calculateColumnNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollup,  dim,  j);
				
				com.melnenix.zport.crosstab.data.TreeNode node = treeNodes.get(nodeKey);
				if(node == null){
					node = new com.melnenix.zport.crosstab.data.TreeNode();
					node.setNodeId(nodeId);
					node.setNodeLevel(j);
					node.setDimension(dim);
					String nodeParentKey = calculateColumnParentNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollup,  dim,  j);
					
					com.melnenix.zport.crosstab.data.TreeNode parent = treeNodes.get(nodeParentKey);
					parent.addChild(node);
					// Same sort-attribute rule as in the row tree: copy the value from the rollup
					// node, or queue the node for populateNodeAttributes.
					if(nodeId > 0 && !dim.isSortByMeasure()){
						TreeNode rollupNode = rollupTreeNodeHolder.get(dim.getName()+":"+nodeId);
						if(rollupNode != null)
							node.addAttribute(dim.getSortAttributeColumnName(), rollupNode.getAtributeValue(dim.getSortAttributeColumnName()));
						else{
							/**we have to keep a track of all measured node items where the sortAttribute is less than node depth column dimension
							 * we will use this map in case we need to override cell sort attribute values and make a second pass to update these values
							 */
							Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>> nodeMap = nodeToUpdateSortAttrMap.get(dim.getName());
							List<com.melnenix.zport.crosstab.data.TreeNode> nodeList = nodeMap.get(nodeId);
							if(nodeList == null){
								nodeList = new ArrayList<com.melnenix.zport.crosstab.data.TreeNode>();
								nodeMap.put(nodeId, nodeList);
							}
							nodeList.add(node);
						}
					}
					
					treeNodes.put(node.getKey(), node);
				}
				
				if(node.getNodeId() == nodeId){
					for(MeasureVO m: request.getBaseMeasures()){
						node.sumMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
					}
					for(MeasureVO m: request.getHybridMeasures()){
						node.sumMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
					}
				}
			}
			loggerCrossTab.debug("processFactForColumnTree : End for dimension |"+dim.getName());
		}
	}
	
	/**
	 * Places one fact in a single cell. The cell is found through the deepest nonzero level of the
	 * innermost column dimension and of the innermost row dimension, looked up in the rebuilt
	 * treeNodeHolder.
	 */
	private void processFact(List<Object> factRow){
		List<Dimension> rows = request.getRowDimensions();
		List<Dimension> cols = request.getColumnDimensions();
		
		Dimension innermostColumnDimension = cols.get(cols.size() - 1);
		
		com.melnenix.zport.crosstab.data.TreeNode columnLeafNode = null;
		
		// Levels are scanned from the deepest upward. The first nonzero id decides the key, even
		// when that key is missing from the holder.
		for( int j = innermostColumnDimension.getLevels(); j >= 1; j--){
			int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(innermostColumnDimension.getNodeColumnName(j)));
			if(nodeId != 0){
				String nodeKey = calculateColumnNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollupData,  innermostColumnDimension,  j);
				columnLeafNode = treeNodeHolder.get(nodeKey);
				break;
			}
		}
		
		// A fact whose column is missing is summed only into the sum-of-rest totals. Its row is
		// never looked up and it reaches no cell.
		if(columnLeafNode == null){
			//collect the fact into the sum of rest columns
			if(truncatedColumns == null)
				truncatedColumns = new SumOfRestNode();
			
			for(MeasureVO m: request.getBaseMeasures()){
				truncatedColumns.sumIntersectionMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
			}
			for(MeasureVO m: request.getHybridMeasures()){
				truncatedColumns.sumIntersectionMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
			}
			
			return;
		}
		
		// The row leaf is found the same way, but when it is missing the fact falls back to a node
		// near its path instead of being dropped.
		Dimension innermostRowDimension = rows.get(rows.size() - 1);
		
		com.melnenix.zport.crosstab.data.TreeNode rowLeafNode = null;
		for( int j = innermostRowDimension.getLevels(); j >= 1; j--){
			int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(innermostRowDimension.getNodeColumnName(j)));
			if(nodeId != 0){
				String nodeKey = calculateRowNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollupData,  innermostRowDimension,  j);
				rowLeafNode = treeNodeHolder.get(nodeKey);
				break;
			}
		}
		
		//no row node found for the fact: fall back to the last child of the nearest existing parent
		if(rowLeafNode == null)
			rowLeafNode = getCorrectVirtualRowNodeForFact(factRow);
		
		if(rowLeafNode != null){
			// The key joins the row key and the column key with "::". Facts with the same row leaf
			// and column leaf add into one cell, and the LinkedHashMap keeps the order in which
			// cells first appeared.
			String cellKey = rowLeafNode.getKey()+"::"+columnLeafNode.getKey();
			CrosstabCell cell = cells.get(cellKey);
			if(cell == null){
				cell = new CrosstabCell(rowLeafNode, columnLeafNode);
				cells.put(cellKey, cell);
			}
			
			for(MeasureVO m: request.getBaseMeasures()){
				cell.sumIntersectionMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
			}
			
			// A hybrid cell is created for every cell key, even when the request has no hybrid
			// measures. In that case save leaves these cells unwritten.
			CrosstabCell hybridCell = hybridCells.get(cellKey);
			if(hybridCell == null){
				hybridCell = new CrosstabCell(rowLeafNode, columnLeafNode);
				hybridCells.put(cellKey, hybridCell);
			}
			
			for(MeasureVO m: request.getHybridMeasures()){
				hybridCell.sumIntersectionMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
			}
		}
	}
	
	/**
	 * Searches row dimensions from the innermost outward, and within each one from the deepest
	 * level up. It returns the last child, in sorted order, of the first parent key found in
	 * treeNodeHolder.
	 */
	private com.melnenix.zport.crosstab.data.TreeNode getCorrectVirtualRowNodeForFact(List<Object> factRow){
		List<Dimension> rows = request.getRowDimensions();
		for(int i=rows.size()-1; i>=0; i--){
			Dimension d = rows.get(i);
			for( int j = d.getLevels(); j >= 1; j--){
				String nodeParentKey = calculateRowParentNodeKeyNoOverride( rollupTreeNodeHolder,  factRow,  rollupData,  d,  j);
				com.melnenix.zport.crosstab.data.TreeNode parentNode = treeNodeHolder.get(nodeParentKey);
				if(parentNode != null){
					return parentNode.getChildren().get((parentNode.getChildren().size() -1));
				}
			}
		}
		// This is reached only when no parent key for the fact exists in any row dimension. The
		// exception then ends calculate through its finally block.
		throw new IllegalStateException("No row cell can be found!!");
	}
	
	/**
	 * Old rows for this request id are deleted before the trees, truncated totals and cells are
	 * written again. The hybrid tables are touched only when the request has hybrid measures.
	 */
	private void save(){
		boolean hybridMeasurePresent = !request.getHybridMeasures().isEmpty();
		
		crosstabDao.cleanOldData(request.getRequestId());
		if(hybridMeasurePresent)
			crosstabDao.cleanOldHybridData(request.getRequestId());

		crosstabDao.saveRowTree(request.getRequestId(), rowRootNode);
		crosstabDao.saveColumnTree(request.getRequestId(), colRootNode);
		
		// truncatedColumns is null when every fact matched a column leaf, and then no sum-of-rest
		// data is written.
		if(truncatedColumns != null){
			crosstabDao.saveTruncatedColumns(request.getRequestId(), truncatedColumns, request.getBaseMeasures());
			if(hybridMeasurePresent)
				crosstabDao.saveTruncatedHybridColumns(request.getRequestId(), truncatedColumns, request.getHybridMeasures());
		}
		
		// Cells are written in the order they were first created in the cell pass.
		crosstabDao.saveCells(request.getRequestId(), cells.values(), request.getBaseMeasures());
		
		if(hybridMeasurePresent)
			crosstabDao.saveHybridCells(request.getRequestId(), hybridCells.values(), request.getHybridMeasures());
	}
}
