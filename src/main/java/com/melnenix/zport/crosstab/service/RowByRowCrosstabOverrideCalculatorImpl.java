/*
 * Builds a row-only crosstab for requests with a calendar or fiscal override dimension, deriving
 * the whole row tree from the fact rows rather than from per-dimension rollup trees. calculate
 * makes one pass over the facts, creating a node for each non-zero level id of every row dimension
 * and summing measures into it. It then sorts and trims the tree and rebuilds the inherited holder
 * from it. A second pass sums each fact into the cell of its row leaf, and save replaces the
 * stored tree and cells for the request id.
 */
package com.melnenix.zport.crosstab.service;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.melnenix.zport.crosstab.data.CrosstabCell;
import com.melnenix.zport.crosstab.data.TreeNode;
import com.melnenix.zport.crosstab.service.olap.OlapService;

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
 * a Dimension of Crosstab has calendar or Fiscal Override Date Dimension.
 * The row tree is built from the rollup data row by row.
 */


public class RowByRowCrosstabOverrideCalculatorImpl extends AbstractCrosstabCalculator {

	private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");

	// ROW tree with all its nodes and row node children 

	private TreeNode rowRootNode;
	
    // cells for base and hybrid measures, keyed by row leaf node key
	private Map<String, CrosstabCell> cells = new LinkedHashMap<String, CrosstabCell>();
	/**
	 * Written by save only when hybrid measures exist; keyed, like cells, by row leaf key.
	 */
	private Map<String, CrosstabCell> hybridCells = new LinkedHashMap<String, CrosstabCell>();

    public RowByRowCrosstabOverrideCalculatorImpl(CrosstabRequest request, Connection conn) throws SQLException { 
        initialize(request, conn);
    }
     
    public void calculate() {
        try {
            loggerCrossTab.debug("calculate : Method Start");

            OlapService olapService = new OlapService(connection);
            rollupData = olapService.getRollupData(request);

            List<Dimension> rows = request.getRowDimensions();

            rowRootNode = new TreeNode();
            rowRootNode.setDimension(rows.get(0));
            rowRootNode.setNodeId(0);
            rowRootNode.setNodeLevel(0);
            // Registered so that first-level nodes of the outermost dimension can find it as their
            // parent.
            treeNodeHolder.put(rowRootNode.getKey(), rowRootNode);

			// For each dimension sorted by attribute, maps a node id to the nodes that need that
			// attribute. With no rollup trees here, every new positive-id node of such a dimension
			// is queued, and populateNodeAttributes fills them after the pass.
			Map<String, Map<Integer, List<TreeNode>>> nodeToUpdateSortAttrMap = new HashMap<String, Map<Integer, List<TreeNode>>>(0);
			for(Dimension dim : rows) {
				if(!dim.isSortByMeasure()) {
					nodeToUpdateSortAttrMap.put(dim.getName(), new HashMap<Integer,List<TreeNode>>());
				}
			}

            Iterator<List<Object>> factRowIter = rollupData.getIterator();

            // go through each row
            while (factRowIter.hasNext()) {

            	loggerCrossTab.debug("calculate : rollupData processing  Start");

            	List<Object> factRow = factRowIter.next();

            	// process each row dimension for this row
            	
    			for (Dimension dim : rows) {
    				long beginTime = System.currentTimeMillis();

    	            loggerCrossTab.debug("calculate : start rollupData processing row dimension | " + dim.getName());

    	            // go through each level for a row dimension
                     for (int j = 1; j <= dim.getLevels(); j++) {

                         // Levels run from 1 downward and stop at the first id 0; ids 4, 12, 0
                         // touch nodes at levels 1 and 2 only.
                         int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(dim.getNodeColumnName(j)));

                         if (nodeId == 0) {
                             break;
                         }

                         String nodeKey = calculateRowNodeKey(factRow, rollupData, dim, j);
                         
                         TreeNode node = treeNodeHolder.get(nodeKey);

                         // The first sight of a key creates the node and attaches it to the parent
                         // given by calculateRowParentKey. That parent must already be in the
                         // holder, either as the root or as a node created earlier in this pass.
                         if(node == null) {
                             node = new TreeNode();
                             node.setNodeId(nodeId);
                             node.setNodeLevel(j);
                             node.setDimension(dim);

                             String nodeParentKey = calculateRowParentKey(factRow, rollupData, dim, j);

                             TreeNode parent = treeNodeHolder.get(nodeParentKey);
                             parent.addChild(node);

                             if(nodeId > 0 && !dim.isSortByMeasure()) {
                                 Map<Integer, List<TreeNode>> nodeMap =  nodeToUpdateSortAttrMap.get(dim.getName());
                                 List<TreeNode> nodeList = nodeMap.get(nodeId);
                                 if(nodeList == null) {
                                     nodeList = new ArrayList<TreeNode>();
                                     nodeMap.put(nodeId, nodeList);
                                 }
                                 nodeList.add(node);
                             }

                             // Registered so that later rows with the same key reuse this node.
                             treeNodeHolder.put(node.getKey(), node);
                         }
                         
                         // add measure

                         for (MeasureVO m : request.getBaseMeasures()) {
                             // Every node on the path, outermost dimension included, receives the
                             // row's base and hybrid measures, so a node's totals cover all facts
                             // that pass through it.
                             node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
                         }

                         for (MeasureVO m : request.getHybridMeasures()) {
                       	  
                             node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
                         }
                     }

    	            loggerCrossTab.debug("calculate : Time taken for End rollupData processing row dimension | "
    	            			+ dim.getName() + "| is |" 
    			    		+ (System.currentTimeMillis() - beginTime));
    	       }
            }

            // Emptied before sorting and trimming; buildTreeNodeHolderFromRowTree refills it from
            // the tree that remains, and processFact searches that.
            treeNodeHolder.clear();

            // populate Node attributes
            populateNodeAttributes(nodeToUpdateSortAttrMap);

            // sort the tree
            rowRootNode.sortAndTrimChildren(true);
            
            buildTreeNodeHolderFromRowTree(rowRootNode);
                        
            // The second pass sums every fact into a row-leaf cell using the final tree.
            Iterator<List<Object>> processFactIter = rollupData.getIterator();

            while (processFactIter.hasNext()) {

                    List<Object> factRow = processFactIter.next();
                    processFact(factRow);
            }

            save();
        }
        finally {
             // Runs whether or not save completed, emptying both cell maps.
             cleanUp();
            cells.clear();
            hybridCells.clear();
       }
    }

     /**
      * processes Fact and sums its measures into the cell of its row leaf node
      */
     private void processFact(List<Object> factRow) {

         List<Dimension> rows = request.getRowDimensions();

         Dimension innermostRowDimension = rows.get(rows.size() - 1);

         TreeNode rowLeafNode = null;
         
         // Takes the deepest non-zero level of the innermost dimension; ids 4, 12, 0 pick the
         // level-2 node. The lookup yields null if that node is no longer in the holder.
         for (int j = innermostRowDimension.getLevels(); j >= 1; j--) {

             int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(innermostRowDimension.getNodeColumnName(j)));

             if (nodeId != 0) {
                 String nodeKey = calculateRowNodeKey(factRow, rollupData, innermostRowDimension, j);

                 rowLeafNode = treeNodeHolder.get(nodeKey);
                 break;
             }
         }

         if(rowLeafNode == null){

        	 // Falls back to the rightmost child under the nearest ancestor still present, or
        	 // throws if there is none.
        	 rowLeafNode = getCorrectVirtualRowNodeForFact(factRow, rows);
         }

         // There is no column axis, so every cell pairs its row leaf with this empty column node.
         TreeNode dummyColumnLeafNode = new TreeNode();
         // dummy column leaf node has node id and tree node id zero
         dummyColumnLeafNode.setNodeId(0);
         dummyColumnLeafNode.setTreeNodeId(0);
         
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
             
             // Created for each leaf even when there are no hybrid measures; save then skips these
             // cells.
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
      * Walks parent keys from the innermost dimension's deepest level outward and returns the last
      * child of the first parent still in the holder. Throws IllegalStateException if no candidate
      * parent is found.
      */
     private TreeNode getCorrectVirtualRowNodeForFact(List<Object> factRow, List<Dimension> rows) {

         for(int i=rows.size()-1; i >= 0; i--) {
             Dimension d = rows.get(i);

             for (int j = d.getLevels(); j >= 1; j--) {

                 String nodeParentKey = calculateRowParentKey(factRow, rollupData, d, j);

                 TreeNode parentNode = treeNodeHolder.get(nodeParentKey);

                 if (parentNode != null) {
                     return parentNode.getChildren().get(parentNode.getChildren().size() - 1); // rightmost child
                 }
             }
         }

         throw new IllegalStateException("No row cell can be found!!");
     }
     
     
     /**
      * Clears stored data for the request id before writing, so results are replaced; hybrid data
      * is cleaned and saved only when hybrid measures exist.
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
