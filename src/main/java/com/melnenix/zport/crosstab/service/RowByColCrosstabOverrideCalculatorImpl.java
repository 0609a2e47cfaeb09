package com.melnenix.zport.crosstab.service;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.melnenix.zport.crosstab.data.CrosstabCell;
import com.melnenix.zport.crosstab.data.SumOfRestNode;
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
 * Implements row by column crosstab calculation
 */
public class RowByColCrosstabOverrideCalculatorImpl extends
		AbstractCrosstabCalculator {

	private final static Logger logger = Logger
	.getLogger(RowByColCrosstabOverrideCalculatorImpl.class);
	
	private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");

	private TreeNode rowRootNode;

	private TreeNode colRootNode;

	private Map<String, CrosstabCell> cells = new LinkedHashMap<String, CrosstabCell>();
	
	private Map<String, CrosstabCell> hybridCells = new LinkedHashMap<String, CrosstabCell>();

	public RowByColCrosstabOverrideCalculatorImpl(CrosstabRequest request, Connection conn)
			throws SQLException {
		initialize(request, conn);
	}

	private SumOfRestNode truncatedColumns = null;

	/**
	 * Steps: 
	 * 1. Initialize root nodes (one for rows, the other for columns). 
	 * 2. Read each record of the rollup data and build the row and column trees. 
	 * 3. Sort and trim the trees, then read the records again. A record whose
	 * column leaf node is no longer in the column tree is added to the SUM OF REST;
	 * otherwise its measures are summed into the cell of its row leaf node and
	 * column leaf node.
	 * 4. Finally save the trees, the truncated columns and the cells to the database.
	 */
	public void calculate() {

		try {
			loggerCrossTab.debug("calculate : Method Start");	
			
			OlapService olapService = new OlapService(connection);
			
			// 1. Get the rollup data for the request
			rollupData = olapService.getRollupData(request);
			
			List<Dimension> rows = request.getRowDimensions();
			List<Dimension> cols = request.getColumnDimensions();
			// initialize row and column root nodes
			// Default Node for Holding the crosstab data
			rowRootNode = new TreeNode();
			// The root takes the first dimension; an empty row or column dimension list would
			// throw IndexOutOfBoundsException here.
			rowRootNode.setDimension(rows.get(0));
			rowRootNode.setNodeId(0);
			rowRootNode.setNodeLevel(0);
			treeNodeHolder.put(rowRootNode.getKey(), rowRootNode);
			// Same for Column
			colRootNode = new TreeNode();
			colRootNode.setDimension(cols.get(0));
			colRootNode.setNodeId(0);
			colRootNode.setNodeLevel(0);
			treeNodeHolder.put(colRootNode.getKey(), colRootNode);

			// Holds lists only for dimensions not sorted by measure; get() on this map for any
			// other dimension would return null, which the id check below avoids.
			Map<String, Map<Integer, List<TreeNode>>> nodeToUpdateSortAttrMap =
				new HashMap<String, Map<Integer, List<TreeNode>>>(0);
			for (Dimension dim : rows) {
				if (!dim.isSortByMeasure()) {
					nodeToUpdateSortAttrMap.put(dim.getName(), new HashMap<Integer, List<TreeNode>>());
				}
			}
			for (Dimension dim : cols) {
				if (!dim.isSortByMeasure()) {
					nodeToUpdateSortAttrMap.put(dim.getName(), new HashMap<Integer, List<TreeNode>>());
				}
			}
			int i = 0;
			Iterator<List<Object>> factRowIter = rollupData.getIterator();
			while (factRowIter.hasNext()) {
			
				loggerCrossTab.debug("calculate : rollupData processing  Start");
				List<Object> factRow = factRowIter.next();

				// iterate over each row dimension and build the row tree from the factRow
				for (Dimension dim : rows) {
					long beginTime = System.currentTimeMillis();
					loggerCrossTab.debug("calculate : start rollupData processing row dimension | "+dim.getName());
					// Till all level of Dimension: to extract theTreeNode for that dimension for the column value
					for (int j = 1; j <= dim.getLevels(); j++) {
						// Get the NodeId for this level
						int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(dim.getNodeColumnName(j)));
						// A zero node id ends the path for this dimension, so deeper levels of
						// this row get no node and no measure sums.
						if (nodeId == 0) {
							break;
						}
						String nodeKey = calculateRowNodeKey(factRow, rollupData, dim, j);
						TreeNode node = treeNodeHolder.get(nodeKey);
						if (node == null) {
							node = new TreeNode();
							node.setNodeId(nodeId);
							node.setNodeLevel(j);

							node.setDimension(dim);
							// Key of the parent node in the row tree
							String nodeParentKey = calculateRowParentKey(factRow, rollupData, dim, j);
							// The parent was created on an earlier level (or is the root), because
							// levels are visited from 1 upward; an absent parent would throw
							// NullPointerException here.
							TreeNode parent = treeNodeHolder.get(nodeParentKey);
							// Add Child into the RowNode level
							parent.addChild(node);
							// Only nodes with a positive id are collected, grouped by dimension
							// name and then by node id, so populateNodeAttributes can fill sort
							// attributes for every node that shares an id.
							if (nodeId > 0 && !dim.isSortByMeasure()) {
								Map<Integer, List<TreeNode>> nodeMap = nodeToUpdateSortAttrMap.get(dim.getName());
								List<TreeNode> nodeList = nodeMap.get(nodeId);
								if (nodeList == null) {
									nodeList = new ArrayList<TreeNode>();									
									nodeMap.put(nodeId, nodeList);
								}
								nodeList.add(node);
							}
							treeNodeHolder.put(node.getKey(), node);
						}
						// Measures are summed into every node on the fact's path, so each ancestor
						// holds the total of its subtree before sorting and trimming.
						for (MeasureVO m : request.getBaseMeasures()) {
							node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
						}
						for (MeasureVO m : request.getHybridMeasures()) {
							node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
						}
					}
					loggerCrossTab.debug("calculate : Time taken for End rollupData processing row dimension | "
							+dim.getName() +"| is |" +(System.currentTimeMillis()-beginTime));
				}
				// Now, From the factRow Get Column, same as Row nodes are constructed term-break attribute by attribute
				for (Dimension dim : cols) {
					loggerCrossTab.debug("calculate : Start rollupData processing column dimension | "+dim.getName());
					for (int j = 1; j <= dim.getLevels(); j++) {
						// Get the NodeId for this level
						int nodeId = (Integer)factRow.get(rollupData.getColumnIndex(dim.getNodeColumnName(j)));
						if (nodeId == 0) {
							break;
						}
						String nodeKey = calculateColumnNodeKey(factRow, rollupData, dim, j);
						TreeNode node = treeNodeHolder.get(nodeKey);
						if (node == null) {
							node = new TreeNode();
							node.setNodeId(nodeId);
							node.setNodeLevel(j);
							node.setDimension(dim);
							String nodeParentKey = calculateColumnParentKey(factRow, rollupData, dim, j);
							TreeNode parent = treeNodeHolder.get(nodeParentKey);
							// Add Child into the ColumnNode level
							parent.addChild(node);
							// Nodes of dimensions not sorted by measure get their sort attributes populated later
							if (nodeId > 0 && !dim.isSortByMeasure()) {
								Map<Integer, List<TreeNode>> nodeMap = nodeToUpdateSortAttrMap.get(dim.getName());
								List<TreeNode> nodeList = nodeMap.get(nodeId);
								if (nodeList == null) {
									nodeList = new ArrayList<TreeNode>();
									nodeMap.put(nodeId, nodeList);
								}
								nodeList.add(node);
							}
							treeNodeHolder.put(node.getKey(), node);
						}
						for (MeasureVO m : request.getBaseMeasures()) {
							node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
						}
						for (MeasureVO m : request.getHybridMeasures()) {
							node.sumMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m.getFieldName())));
						}
					}
					loggerCrossTab.debug("calculate : End rollupData processing column dimension | "+dim.getName());
				}
				i++;
				// Progress and free memory, in thousands of bytes, are logged every 10000 records;
				// for example after 20000 records.
				if (i % 10000 == 0) {
					logger.debug("processed " + i + " records");
					logger.debug(Runtime.getRuntime().freeMemory() / 1000);
				}
			}
			// The holder is emptied and rebuilt only from the sorted and trimmed trees, so in the
			// second pass a failed lookup means the node was trimmed.
			treeNodeHolder.clear();
			populateNodeAttributes(nodeToUpdateSortAttrMap);
			// time to sort nodes in the trees
			// Will Map the TreeNodes to TreeNodeHolder
			rowRootNode.sortAndTrimChildren(true);
			colRootNode.sortAndTrimChildren(false);
			// The column tree is registered first; node keys from the two trees are expected to
			// stay distinct in the shared holder.
			buildTreeNodeHolderFromColumnTree(colRootNode);
			buildTreeNodeHolderFromRowTree(rowRootNode);

			// Second pass over the same rollup data; it relies on getIterator returning a fresh
			// iterator from the start.
			Iterator<List<Object>> factRowIter1 = rollupData.getIterator();
			while (factRowIter1.hasNext()) {
				List<Object> factRow = factRowIter1.next();
				processFact(factRow);
			}

			save();
		} finally {
			// Cells are cleared even on failure, since this object holds them between calls.
			cleanUp();
			cells.clear();
			hybridCells.clear();
		}
	}

	private void processFact(List<Object> factRow) {
		List<Dimension> rows = request.getRowDimensions();
		List<Dimension> cols = request.getColumnDimensions();

		Dimension innermostColumnDimension = cols.get(cols.size()-1);
		TreeNode columnLeafNode = null;
		// The deepest level with a non-zero node id is the fact's leaf, since the first pass stops
		// building at the first zero level.
		for (int j = innermostColumnDimension.getLevels(); j >= 1; j--) {
			int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(innermostColumnDimension
					.getNodeColumnName(j)));
			if (nodeId != 0) {
				String nodeKey = calculateColumnNodeKey(factRow, rollupData, innermostColumnDimension, j);
				columnLeafNode = treeNodeHolder.get(nodeKey);
				break;
			}
		}
		// A null leaf means the fact's innermost column node is no longer in treeNodeHolder after
		// trimming, so its measures go into the single SUM OF REST node rather than a cell.
		if (columnLeafNode == null) {
			// column was trimmed from the tree: add the fact to the sum of the rest
			if (truncatedColumns == null) {
				truncatedColumns = new SumOfRestNode();
			}
			for (MeasureVO m : request.getBaseMeasures()) {
				truncatedColumns.sumIntersectionMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m
								.getFieldName())));
			}
			for (MeasureVO m : request.getHybridMeasures()) {
				truncatedColumns.sumIntersectionMeasure(m.getFieldName(), (Double) factRow.get(rollupData.getColumnIndex(m
								.getFieldName())));
			}
			return;
		}

		Dimension innermostRowDimension = rows.get(rows.size()-1);
		TreeNode rowLeafNode = null;
		for (int j = innermostRowDimension.getLevels(); j >= 1; j--) {
			int nodeId = (Integer) factRow.get(rollupData.getColumnIndex(innermostRowDimension
					.getNodeColumnName(j)));
			if (nodeId != 0) {
				String nodeKey = calculateRowNodeKey(factRow, rollupData, innermostRowDimension, j);
				rowLeafNode = treeNodeHolder.get(nodeKey);
				break;
			}
		}
		// A trimmed row is not dropped like a trimmed column; it is redirected to a node found
		// under the nearest surviving ancestor.
		if (rowLeafNode == null) {
			rowLeafNode = getCorrectVirtualRowNodeForFact(factRow, rows);
		}
		if (rowLeafNode != null) {
			// The cell key combines both leaf keys, so all facts landing on the same row and
			// column leaf accumulate into one cell.
			String cellKey = rowLeafNode.getKey() + "::" + columnLeafNode.getKey();
			CrosstabCell cell = cells.get(cellKey);
			if (cell == null) {
				cell = new CrosstabCell(rowLeafNode, columnLeafNode);
				cells.put(cellKey, cell);
			}
			for (MeasureVO m : request.getBaseMeasures()) {
				cell.sumIntersectionMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
			}
            //Hybrid measures are stored in a separate map
			CrosstabCell hybridCell = hybridCells.get(cellKey);
			if (hybridCell == null) {
				hybridCell = new CrosstabCell(rowLeafNode, columnLeafNode);
				hybridCells.put(cellKey, hybridCell);
			}			
			for (MeasureVO m : request.getHybridMeasures()) {
				hybridCell.sumIntersectionMeasure(m.getFieldName(), (Double)factRow.get(rollupData.getColumnIndex(m.getFieldName())));
			}
			
		}
	}

	private TreeNode getCorrectVirtualRowNodeForFact(List<Object> factRow, List<Dimension> rows) {
		// Dimensions and levels are walked from innermost to outermost, so the deepest surviving
		// ancestor of the fact is used.
		for (int i = rows.size() - 1; i >= 0; i--) {
			Dimension d = rows.get(i);
			for (int j = d.getLevels(); j >= 1; j--) {
				String nodeParentKey = calculateRowParentKey(factRow, rollupData, d, j);
				TreeNode parentNode = treeNodeHolder.get(nodeParentKey);
				if (parentNode != null) {
					// The last child is taken on the assumption that trimming leaves a catch-all
					// node at the end of the parent's child list; if no children remain, get(-1)
					// throws IndexOutOfBoundsException.
					return parentNode.getChildren().get(parentNode.getChildren().size() - 1);
				}
			}
		}

		// Reached only when no ancestor key of the fact is in treeNodeHolder, not even at the
		// outermost level.
		throw new IllegalStateException("No row cell can be found!!");
	}

	private void save() {		
		
		// Hybrid tables are cleaned and written only when hybrid measures were requested.
		boolean hybridMeasurePresent = !request.getHybridMeasures().isEmpty();
		
		//Clean old data for base measure
		crosstabDao.cleanOldData(request.getRequestId());
		
		//If Hybrid Measure is Present Clean them too 
		if(hybridMeasurePresent)
			crosstabDao.cleanOldHybridData(request.getRequestId());
		
		crosstabDao.saveRowTree(request.getRequestId(), rowRootNode);
		crosstabDao.saveColumnTree(request.getRequestId(), colRootNode);
		//Base Measure
		if (truncatedColumns != null) {			
			crosstabDao.saveTruncatedColumns(request.getRequestId(), truncatedColumns, 
					request.getBaseMeasures());
			
			if(hybridMeasurePresent)
			crosstabDao.saveTruncatedHybridColumns(request.getRequestId(), truncatedColumns, 
					request.getHybridMeasures());
		}		
		//Save cells with base measure values
		crosstabDao.saveCells(request.getRequestId(), cells.values(), request.getBaseMeasures());
		
		//Hybrid Measure
		if(hybridMeasurePresent)
		 crosstabDao.saveHybridCells(request.getRequestId(), hybridCells.values(), request.getHybridMeasures());	
		
	}
}
