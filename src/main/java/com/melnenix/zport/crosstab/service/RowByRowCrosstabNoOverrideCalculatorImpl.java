/*
 * Builds a row-only crosstab for requests whose row dimensions carry no calendar or fiscal
 * override, and stores its row tree and cells. calculate fetches the fact rollup and then one
 * rollup tree per row dimension. It indexes those trees in rollupTreeNodeHolder and copies the
 * outermost dimension's tree straight into the crosstab row tree. A first pass over the facts
 * grows the inner dimensions under that tree; the tree is then sorted and trimmed, and the
 * inherited node holder is rebuilt from it. A second pass sums each fact into the cell of its row
 * leaf, and save writes everything under the request id.
 */
package com.melnenix.zport.crosstab.service;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.crosstab.data.CrosstabCell;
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
 * This class generates Crosstab data with row dimensions only for the case when
 * the Dimensions of Crosstab have *no* calendar or Fiscal Override Date Dimension.
 * The rollup of each row dimension is fetched separately and the facts are processed row by row.
 */

public class RowByRowCrosstabNoOverrideCalculatorImpl extends AbstractCrosstabCalculator {

	private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");

	/**
	 * Rollup nodes of every row dimension, keyed as dimension name, colon, node id (for example
	 * "Region:42"); only dimension and virtual-root nodes are stored. Filled before the fact
	 * passes, read by the outermost-dimension filter, processFactForRowTree and the no-override
	 * key methods, and cleared once the cells are summed.
	 */
	private Map<String, TreeNode> rollupTreeNodeHolder = new HashMap<String, TreeNode>();

	// ROW tree with all its nodes and row node children 
	private com.melnenix.zport.crosstab.data.TreeNode rowRootNode;
	
	// cells for base and hybrid measures, keyed by row leaf node key
	private Map<String, CrosstabCell> cells = new LinkedHashMap<String, CrosstabCell>();
	/**
	 * Kept apart from cells because save writes these only when the request has hybrid measures;
	 * the LinkedHashMap keeps leaves in the order facts first reached them.
	 */
	private Map<String, CrosstabCell> hybridCells = new LinkedHashMap<String, CrosstabCell>();

    public RowByRowCrosstabNoOverrideCalculatorImpl(CrosstabRequest request, Connection conn) throws SQLException { 
        initialize(request, conn);
    }
     
    public void calculate() throws ZPortException {
        try {
            loggerCrossTab.debug("calculate : Method Start");

            OlapService olapService = new OlapService(connection);
            rollupData = olapService.getRollupData(request);

            List<Dimension> rows = request.getRowDimensions();

            // The root has id 0 and level 0 and takes the outermost dimension; in fact node
            // columns, an id of 0 is treated below as an absent level.
            rowRootNode = new com.melnenix.zport.crosstab.data.TreeNode();
            rowRootNode.setDimension(rows.get(0));
            rowRootNode.setNodeId(0);
            rowRootNode.setNodeLevel(0);
            rowRootNode.setSorted(true);
            // Registered so that first-level nodes can find it as their parent by key.
            treeNodeHolder.put(rowRootNode.getKey(), rowRootNode);

            //  get rollup nodes for each row dimension
            for (Dimension dimension : request.getRowDimensions()) {

            	long beginTime = System.currentTimeMillis();
		        
		        loggerCrossTab.debug("calculate : get Node for row dimension | " + dimension.getName());
		                    	
		        // One rollup query per row dimension, shaped by that dimension's collapse, expand,
		        // limit and sort preferences.
		        TreeNode dimensionRoot = calculateNodesForDimensions(request, dimension, olapService);

		        populateRollupTreeNodeHolder(dimension, dimensionRoot);

		        // populate CrosstabTreeNode from RollupTreeNode here only for outermost dimension
		        if(dimension.getDepth() == 0) {
		        	
		        	// dimensionRoot  is actually root <Dimension> node and does not have NODE
		        	for (TreeNode child : dimensionRoot.getChildren()) {
			        	// Only the depth-0 dimension gets crosstab nodes up front, copied from its
			        	// rollup tree; deeper dimensions are added from the facts in
			        	// processFactForRowTree.
			        	buildRowTreeForOutermostDimension(child, rowRootNode, dimension, treeNodeHolder);
		        	}
		        }

			    loggerCrossTab.debug("calculate : time taken for populateRollupTreeNodeHolder  row dimension | " 
			    		+ (System.currentTimeMillis() - beginTime));

            }

			// For each dimension sorted by attribute rather than by measure, maps a node id to the
			// crosstab nodes whose sort attribute could not be copied from a rollup node;
			// populateNodeAttributes fills them after the first pass. Dimensions sorted by measure
			// get no entry.
			Map<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>> nodeToUpdateSortAttrMap = new HashMap<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>>(0);
			for(Dimension dim : rows) {
				if(!dim.isSortByMeasure()) {
					nodeToUpdateSortAttrMap.put(dim.getName(), new HashMap<Integer,List<com.melnenix.zport.crosstab.data.TreeNode>>());
				}
			}

            Iterator<List<Object>> factRowIter = rollupData.getIterator();

            // go through each row
            while (factRowIter.hasNext()) {

                List<Object> factRow = factRowIter.next();
                
                // process the row only if the first dimension levels reach a leaf rollup node before a missing one
                Dimension outermostDim = rows.get(0);

                boolean processThisRow = false;
                
                // Walks the outermost levels from the top. The row is kept at the first level id
                // that names a rollup node without children, and dropped at the first id with no
                // rollup node. For ids 5, 17, 23, where "Dim:5" has children and "Dim:17" has
                // none, the row is kept; if "Dim:17" were absent, it is skipped. If every level
                // hits a node with children, the row also stays unprocessed.
                for (int j = 1; j <= outermostDim.getLevels(); j++) {

                    int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(outermostDim.getNodeColumnName(j)));
                    
                    String nodeKey = outermostDim.getName() + ":" + nodeId;
                    TreeNode node = rollupTreeNodeHolder.get(nodeKey );

                    if(node == null) {
                    	processThisRow = false;
                    	break;
                    }
                    else if(node.getChildren() == null || node.getChildren().isEmpty()){
                    	processThisRow = true;
                    	break;
                    }
                }
                
                if(processThisRow) {
                    // Only the inner dimensions are attached here; the outermost path already
                    // exists from the rollup tree.
                    processFactForRowTree(factRow, rollupData, treeNodeHolder, nodeToUpdateSortAttrMap);
                }

            }

            // Emptied before sorting and trimming. buildTreeNodeHolderFromRowTree then refills it
            // from the tree that remains, and processFact searches only that.
            treeNodeHolder.clear();

            // populate Node attributes
            populateNodeAttributes(nodeToUpdateSortAttrMap);

            // sort the tree
            rowRootNode.sortAndTrimChildren(true);
            
            buildTreeNodeHolderFromRowTree(rowRootNode);
                        
            // The second pass covers every fact, including rows the filter above skipped, and sums
            // each into a row-leaf cell.
            Iterator<List<Object>> processFactIter = rollupData.getIterator();

            while (processFactIter.hasNext()) {

                    List<Object> factRow = processFactIter.next();
                    processFact(factRow);
            }

			// clear rollup tree
			rollupTreeNodeHolder.clear();

            // Runs only after the cells are complete and the rollup index has been released.
            save();
        }
        finally {
             // Runs on success and on failure; both cell maps are emptied either way.
             cleanUp();
             cells.clear();
             hybridCells.clear();
        }
    }

	/**
	 * Builds a rollup request from the request's locale, filter clause, id and hybrid measures,
	 * together with the dimension's rollup preferences, node limit and sort settings, and returns
	 * the root that OlapService builds. The rollup measure is the sort attribute column when the
	 * dimension sorts by measure; otherwise it is the first base measure, so that case needs at
	 * least one base measure.
	 */
	private static TreeNode calculateNodesForDimensions(CrosstabRequest request, Dimension dimension, OlapService olapService) throws ZPortException {

	    RollupRequestContext context = new RollupRequestContext();
	    context.setDimensionName(dimension.getName());
	    context.setLocale(request.getLocale());
	    context.setFilterSqlWhereClause(request.getFilterClause());
	
	    context.setCollapsedNodes(dimension.getDimensionRollupPreference().getUserCollapsedNodes());
	    context.setExpandedNodes(dimension.getDimensionRollupPreference().getUserExpandedNodes());
	    context.setBeginIndex(dimension .getDimensionRollupPreference().getBeginIndex());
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
	
	    if(dimension.isSortByMeasure()) {
	    	context.setRollupMeasureColumnName(dimension.getSortAttributeColumnName());
	    }
	    else {
	    	context.setRollupMeasureColumnName(request.getBaseMeasures().get(0).getFieldName());
	    }
	    
	    TreeNode node = olapService.getDimensionRollup(context);
		return node;
	}

	/**
	 * populateRollupTreeNodeHolder populates rollup tree into holder 
	 */
	private void populateRollupTreeNodeHolder(Dimension dimension, TreeNode node) {

    	// only nodes of type 1 and 3 are kept in the holder
		if(node.getNodeType() == TreeNode.NODE_TYPE_DIMENSION || node.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_ROOT ) {
    		// Nodes of other types are not indexed but are still descended, so dimension-type
    		// nodes beneath them are indexed.
    		rollupTreeNodeHolder.put(dimension.getName() + ":" + node.getId(), node);
    	}
    	
    	if(node.getChildren() != null) {
			for (TreeNode child : node.getChildren()) {
					populateRollupTreeNodeHolder(dimension, child);
			  }
    	}
    }

	/**
	 * buildRowTreeForOutermostDimension creates row tree just for outermost dimension
	 * populates both CrosstabTreeNode holder as well as CrosstabTreeNode
	 */
    private static void buildRowTreeForOutermostDimension(TreeNode rollupNode, com.melnenix.zport.crosstab.data.TreeNode parentCrosstabTreeNode, Dimension dimension,
                                                  Map<String, com.melnenix.zport.crosstab.data.TreeNode> treeNodeHolder) {

    	loggerCrossTab.debug("buildRowTreeForOutermostDimension : Start for dimension |" + dimension.getName());

		// populate both CrosstabTreeNode holder as well as CrosstabTreeNode

		com.melnenix.zport.crosstab.data.TreeNode crosstabTreeNode = new com.melnenix.zport.crosstab.data.TreeNode();
		// Keeps the rollup node's id and level and is registered under getKey(), so
		// inner-dimension nodes can find it as a parent.
		crosstabTreeNode.setDimension(dimension);
		crosstabTreeNode.setNodeId(rollupNode.getId());
		crosstabTreeNode.setNodeLevel(rollupNode.getLevel());

		parentCrosstabTreeNode.addChild(crosstabTreeNode);

		treeNodeHolder.put(crosstabTreeNode.getKey(), crosstabTreeNode);
		
		if(rollupNode.getChildren() != null && rollupNode.getChildren().size() > 0) {
			
			// Only nodes with rollup children get the sorted flag, as the root does; leaves are
			// left unflagged.
			crosstabTreeNode.setSorted(true);
			
			for (TreeNode child : rollupNode.getChildren()) {
				
		        buildRowTreeForOutermostDimension(child, crosstabTreeNode, dimension, treeNodeHolder);
		  }
    	}
		
		loggerCrossTab.debug("buildRowTreeForOutermostDimension : End for dimension |" + dimension.getName());
    }
     
     /**
      * For one fact row, creates any missing crosstab nodes of the inner row dimensions along the
      * row's level path and adds the row's base and hybrid measures to them. Levels are walked
      * from 1 downward and stop at the first id 0: ids 8, 31, 0 touch nodes at levels 1 and 2
      * only. Each parent must already be in nodeHolder, either from the outermost tree or created
      * earlier in this walk.
      */
     private void processFactForRowTree(List<Object> factRow, RollupData rollup,
                                  Map<String, com.melnenix.zport.crosstab.data.TreeNode> nodeHolder, Map<String, Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>>> nodeToUpdateSortAttrMap) {

        // SKIP FIRST DIMENSION
        
    	for (int i = 1; i < request.getRowDimensions().size(); i++) {

             Dimension dim = request.getRowDimensions().get(i);

 	        loggerCrossTab.debug("processFactForRowTree : Started for dimension |" + dim.getName());

             for (int j = 1; j <= dim.getLevels(); j++) {

                int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(dim.getNodeColumnName(j)));

                if (nodeId == 0) {
                    break;
                }

                String nodeKey = calculateRowNodeKeyNoOverride(rollupTreeNodeHolder, factRow, rollup, dim, j);
                
                com.melnenix.zport.crosstab.data.TreeNode node = nodeHolder.get(nodeKey);

                if(node == null) {
                    node = new com.melnenix.zport.crosstab.data.TreeNode();
                    node.setNodeId(nodeId);
                    node.setNodeLevel(j);
                    node.setDimension(dim);

                    String nodeParentKey = calculateRowParentNodeKeyNoOverride(rollupTreeNodeHolder, factRow, rollup, dim, j);

                    com.melnenix.zport.crosstab.data.TreeNode parent = nodeHolder.get(nodeParentKey);
                    parent.addChild(node);

                    // Only positive ids of attribute-sorted dimensions get a sort attribute. It is
                    // copied at once from the matching rollup node, or the node is queued by
                    // dimension and id for populateNodeAttributes when no rollup node has that id.
                    if(nodeId > 0 && !dim.isSortByMeasure()) {
                    	TreeNode rollupNode = rollupTreeNodeHolder.get(dim.getName() + ":" + nodeId);
                    	if(rollupNode != null) {
                    		node.addAttribute(dim.getSortAttributeColumnName(), rollupNode.getAtributeValue(dim.getSortAttributeColumnName()));
                    	}
                    	else {
                    		Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>> nodeMap =  nodeToUpdateSortAttrMap.get(dim.getName());
                           	List<com.melnenix.zport.crosstab.data.TreeNode> nodeList = nodeMap.get(nodeId);
                           	if(nodeList == null) {
                           		nodeList = new ArrayList<com.melnenix.zport.crosstab.data.TreeNode>();
                           		nodeMap.put(nodeId, nodeList);
                           	}
                           	nodeList.add(node);
                    	}
                    }
                    // Registered so that later levels and later rows reuse this node instead of
                    // creating a duplicate.
                    nodeHolder.put(node.getKey(), node);
                }

                // Measures are added only when the node found for the key carries this row's id; a
                // key that resolves to a node with another id leaves that node untouched.
                if(node.getNodeId()  == nodeId) {
                    // add measure
                    for (MeasureVO m : request.getBaseMeasures()) {
                        node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
                    }

                    for (MeasureVO m : request.getHybridMeasures()) {
                        node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
                    }
                }
             }

	        loggerCrossTab.debug("processFactForRowTree : End for dimension |" + dim.getName());

        }
    }

     /**
      * processes Fact with no Override Calendar Dimension or Override Fiscal Dimension
      */
     private void processFact(List<Object> factRow) {

         List<Dimension> rows = request.getRowDimensions();

         // There is no column axis, so every cell pairs its row leaf with this empty column node.
         com.melnenix.zport.crosstab.data.TreeNode dummyColumnLeafNode = new com.melnenix.zport.crosstab.data.TreeNode();

         Dimension innermostRowDimension = rows.get(rows.size() - 1);

         com.melnenix.zport.crosstab.data.TreeNode rowLeafNode = null;
         
         // Scans the innermost dimension from its deepest level upward and takes the first
         // non-zero id; ids 8, 31, 0 give the level-2 node with id 31. The lookup yields null if
         // that node is not in the rebuilt holder.
         for (int j = innermostRowDimension.getLevels(); j >= 1; j--) {

             int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(innermostRowDimension.getNodeColumnName(j)));

             if (nodeId != 0) {
                 String nodeKey = calculateRowNodeKeyNoOverride(rollupTreeNodeHolder, factRow, rollupData, innermostRowDimension, j);

                 rowLeafNode = treeNodeHolder.get(nodeKey);
                 break;
             }
         }

         if(rowLeafNode == null){

        	 // Falls back to a sibling under the nearest ancestor still in the tree, or throws if
        	 // there is none.
        	 rowLeafNode = getCorrectVirtualRowNodeForFact(factRow);
         }

         if (rowLeafNode != null) {

             String cellKey = rowLeafNode.getKey(); 
             
             // One cell per row leaf; facts that map to the same leaf accumulate into it.
             CrosstabCell cell = cells.get(cellKey);

             if (cell == null) {
                 cell = new CrosstabCell(rowLeafNode, dummyColumnLeafNode);
                 cells.put(cellKey, cell);
             }

             for (MeasureVO m : request.getBaseMeasures()) {
                 cell.sumIntersectionMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
             }
             
             // A hybrid cell is created for each leaf even when the request has no hybrid
             // measures; save then skips them.
             CrosstabCell hybridCell = hybridCells.get(cellKey);
             if (hybridCell == null) {
                 hybridCell = new CrosstabCell(rowLeafNode, dummyColumnLeafNode);
                 hybridCells.put(cellKey, hybridCell);	  
              }

             for (MeasureVO m : request.getHybridMeasures()) {
                 hybridCell.sumIntersectionMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
              }
           }
     }

     /**
      * Tries parent keys from the innermost dimension's deepest level outward through every row
      * dimension. It returns the last child of the first parent present in the holder, which after
      * sorting is the rightmost node. Throws IllegalStateException when no candidate parent
      * exists.
      */
     private com.melnenix.zport.crosstab.data.TreeNode getCorrectVirtualRowNodeForFact(List<Object> factRow) {

         List<Dimension> rows = request.getRowDimensions();

         for(int i=rows.size()-1; i >= 0; i--) {
             Dimension d = rows.get(i);

             for (int j = d.getLevels(); j >= 1; j--) {

                 String nodeParentKey = calculateRowParentNodeKeyNoOverride(rollupTreeNodeHolder, factRow, rollupData, d, j);

                 com.melnenix.zport.crosstab.data.TreeNode parentNode = treeNodeHolder.get(nodeParentKey);

                 if (parentNode != null) {
                     return parentNode.getChildren().get(parentNode.getChildren().size() - 1); // rightmost child
                 }
             }
         }

         throw new IllegalStateException("No row cell can be found!!");
     }
     
     /**
      * Deletes the stored rows for the request id before writing, so a recalculation replaces them
      * rather than adding to them. Hybrid data is cleaned and written only when hybrid measures
      * were requested.
      */
     private void save() {

         boolean hybridMeasurePresent = !request.getHybridMeasures().isEmpty();

         crosstabDao.cleanOldData(request.getRequestId());
         
         if(hybridMeasurePresent) {
         	crosstabDao.cleanOldHybridData(request.getRequestId());
         }

         crosstabDao.saveRowTree(request.getRequestId(), rowRootNode);
         crosstabDao.saveCells(request.getRequestId(), cells.values(), request.getBaseMeasures());

         if(hybridMeasurePresent) {
         	crosstabDao.saveHybridCells(request.getRequestId(), hybridCells.values(), request.getHybridMeasures());  
         }
     }

}
