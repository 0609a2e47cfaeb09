/*
 * Writes the header rows of a crosstab with row dimensions down the side and column dimensions
 * across the top. writeColumnHeaders emits one row per column-tree level, then calls
 * writeMeasureHederRow for the row-dimension, attribute and measure headers. Each level records
 * the row span written at every column position, keyed by position, and the next level uses it to
 * insert empty cells where a taller cell from above occupies a column.
 */
package com.melnenix.viewer.crosstab.renderer;

import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrosstabRowByColumnCSVRenderer extends CrosstabRowByColumnRenderer {

	/**
	 * Per-dimension cache of viewable attributes, filled on first request by
	 * getViewableAttributes.
	 */
	private Map<String,List<ColumnMeta>> dimensionColumnMetaMap;

	public CrosstabRowByColumnCSVRenderer (CrosstabData crosstabData, CrosstabWriter crosstabWriter) {
		super(crosstabData, crosstabWriter);
		dimensionColumnMetaMap = new HashMap<String, List<ColumnMeta>>();
	}

	/**
	 * Each level opens with the dimension's display name, spanning maxRowDepth columns, or with
	 * maxRowDepth empty cells when the level keeps the previous dimension; the row totals cell is
	 * written only on the first level.
	 */
	protected void writeColumnHeaders() {
		int maxColDepth = crosstabData.getMaxColDepth();
		int maxRowDepth = crosstabData.getMaxRowDepth() + extraAttributeOffset;
		MeasureMeta[] crosstabMeasures = crosstabData.getCrosstabMeasures();
		List<CrosstabTreeNode> levelNodes = null;
		CrosstabTreeNode tmpNode = null;
		String currentDim = "";
		String previousDim = "";
		int j=1;
		// Maps column position, starting at 1, to the row span written there on the previous
		// level; older keys persist unless overwritten.
		Map<Integer, Integer> previousRowIndex = new HashMap<Integer, Integer>();
		Map<Integer, Integer> rowIndex = new HashMap<Integer, Integer>();
		for (int i = 1; i <= maxColDepth; i++) {
			rowIndex.clear();
			crosstabWriter.beginRow();
			levelNodes = crosstabData.getColtree().getNodesByTreeLevels(i);
			tmpNode = levelNodes.get(0);
			currentDim = tmpNode.getDimName();
			if(!currentDim.equalsIgnoreCase(previousDim)){
				rowIndex.put(j, crosstabData.getMaxColDimDepthMap().get(currentDim));
				crosstabWriter.writeHeaderCell( crosstabData.getPrferenceMap().get(currentDim).getDimensionMeta().getDisplayName(),"" , crosstabData.getMaxColDimDepthMap().get(currentDim), maxRowDepth, null);
			}
			else{
				rowIndex.put(j, 0);
				crosstabWriter.writeEmptyDataCell(0, maxRowDepth);
			}
			for(CrosstabTreeNode crosstabTreeNode : levelNodes){
				tmpNode = crosstabTreeNode;
				if (tmpNode.isLeaf()) {
					// At level 2 of 4, a leaf spans 4 - 2 + 1 = 3 rows and one column per measure.
					if (maxColDepth > i){		
						j = writeCaptureEmptyCellRowSpan(previousRowIndex, j, crosstabWriter, rowIndex, currentDim, previousDim);
						j = captureCurrentCellRowSpan(j, rowIndex, crosstabMeasures.length, (maxColDepth -i) + 1);
						crosstabWriter.writeHeaderCell( getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()) ,"", (maxColDepth -i) + 1, crosstabMeasures.length, null);
					}
					else {
						j = writeCaptureEmptyCellRowSpan(previousRowIndex, j, crosstabWriter, rowIndex, currentDim, previousDim);
						j = captureCurrentCellRowSpan(j, rowIndex, crosstabMeasures.length, 0);
						crosstabWriter.writeHeaderCell( getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()) , "", 0, crosstabMeasures.length, null);
					}
				}
				else {
					int y = 0 ;
					int x = 0;
					if (tmpNode.getLeafChildrenCount() > 0 ) {
						// With 3 leaf children and 2 measures the node spans 3 * 2 = 6 columns;
						// only ragged nodes get a row span.
						y = tmpNode.getLeafChildrenCount() * crosstabMeasures.length;
					}
					if (isRaggedColumnNode(tmpNode)) {
						x = crosstabData.getMaxColDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;			
					
					}
					j = writeCaptureEmptyCellRowSpan(previousRowIndex, j, crosstabWriter, rowIndex, currentDim, previousDim);
					j = captureCurrentCellRowSpan(j, rowIndex, y, x);
					crosstabWriter.writeHeaderCell( getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()),"", x, y, null);
				}
			}
			previousDim = currentDim;
			if(i == 1){
				crosstabWriter.writeRowColumnSpanCell(bundle.getValue("crosstab.render.row.totals"),  maxColDepth,  crosstabMeasures.length );
			}

			crosstabWriter.endRow();
			previousRowIndex.putAll(rowIndex);
			j = 1;
		}
		writeMeasureHederRow(maxRowDepth);
	}
	/**
	 * From j = 1 with colSpan 2 and rowSpan 3, positions 2 and 3 get 3 and 3 is returned.
	 */
	private int captureCurrentCellRowSpan(int j, Map<Integer, Integer> rowIndex,
			int colSpan, int rowSpan) {
		for(int k = 1; k <= colSpan;k++) {
			j++;
			rowIndex.put(j, rowSpan);
		}
		return j;
	}

	/**
	 * Matches only the consecutive run of positions after j whose previous span exceeded 1, since
	 * k advances only on a match; when the dimension is unchanged it writes one empty cell per
	 * match, records span 2 and advances j.
	 */
	private int writeCaptureEmptyCellRowSpan(
			Map<Integer, Integer> previousRowIndex, int j, CrosstabWriter crosstabWriter, Map<Integer, Integer> rowIndex, String currentDim, String previousDim) {
		int k = j+1;
		for(int i = 1; i <= previousRowIndex.size();i++){
			if(previousRowIndex.get(i) > 1 && i == k){
				if (currentDim.equalsIgnoreCase(previousDim)){
					crosstabWriter.writeEmptyDataCell(0, 1);
					j++;
					rowIndex.put(j, 2);
				}
				k++;
			}
		}
		return j;
	}

	/**
	 * Only the first row leaf node is used: each dimension on its ancestor chain gets a header
	 * spanning depth plus extra attributes, e.g. depth 3 with 2 attributes gives 4 columns. With
	 * no row leaf nodes only measure headers are written.
	 */
	protected void writeMeasureHederRow(int maxRowDepth) {
		Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
		List<String> dimNames = new ArrayList<String>();
		String prevDim = "";
		crosstabWriter.beginRow();

		//Only the first row leaf node is used
		for(CrosstabTreeNode treeNode: crosstabData.getRowLeafNodes()){
			if(treeNode.getParent() != null && treeNode.getNodeID() !=0 && isRenderingRequired(treeNode)){
				prevDim = treeNode.getParent().getDimName();
				writeRowParents(treeNode, prevDim, dimNames);
			}
			else{
				prevDim = treeNode.getDimName();
				writeRowParents(treeNode, prevDim, dimNames);
			}
			// Only stores this dimension's attribute list in dimensionColumnMetaMap.
			getViewableAttributes(treeNode, crosstabData.getPrferenceMap());
			int colSpan = 0;
			colSpan = crosstabData.getMaxDimDepthMap().get(treeNode.getDimName());
			colSpan += crosstabData.getPrferenceMap().get(treeNode.getDimName()).getViewableAttributes().size()-1;
			crosstabWriter.writeHeaderCell( prferenceMap.get(treeNode.getDimName()).getDimensionMeta().getDisplayName(), "",  0, colSpan, null);
			dimNames.add(treeNode.getDimName());
			crosstabWriter.endRow();
			crosstabWriter.beginRow();
			break;
		}
		//Attribute header row split by dimension
		for(String dimName : dimNames){
			int i = 0;
			int colAttrSpan = 0;
			for(ColumnMeta columnMeta : crosstabData.getPrferenceMap().get(dimName).getViewableAttributes()){
				// The first attribute spans the dimension's hierarchy depth, the rest one column
				// each.
				if(i == 0){
					colAttrSpan = crosstabData.getMaxDimDepthMap().get(dimName);
					i++;
				}
				else{ 
					colAttrSpan = 1;
				}
				crosstabWriter.writeHeaderCell( columnMeta.getDisplayName(), prferenceMap.get(dimName).getColor().getColorCode(), 0, colAttrSpan, "center");

			}

		}
		writeMeasureHeaders();
		writeMeasureHeadersForRowTotals();
		crosstabWriter.endRow();
	}

	/**
	 * Recurses to the outermost qualifying ancestor first, so headers come out outermost to
	 * innermost; a null parent or node id 0 ends the chain.
	 */
	private void writeRowParents(CrosstabTreeNode treeNode, String prevDim, List<String> dimNames) {
		int colSpan;
		CrosstabTreeNode workingNode = treeNode.getParent();
		if(workingNode != null && workingNode.getNodeID() !=0 && isRenderingRequired(workingNode)){
			if(workingNode.getParent() != null && workingNode.getParent().getNodeID() !=0 && isRenderingRequired(workingNode.getParent())){
				writeRowParents(workingNode, workingNode.getParent().getDimName(), dimNames);
			}
			else{
				writeRowParents(workingNode, workingNode.getDimName(), dimNames);
			}

			// Writes the raw dimension name, not its display name, and records the dimension for
			// the attribute row.
			if(!prevDim.equals(treeNode.getDimName())){
				dimNames.add(workingNode.getDimName());
				colSpan = crosstabData.getMaxDimDepthMap().get(workingNode.getDimName());
				colSpan += crosstabData.getPrferenceMap().get(workingNode.getDimName()).getViewableAttributes().size()-1;
				crosstabWriter.writeHeaderCell( workingNode.getDimName(), "", 0, colSpan, null);
			}
		}
	}

	private List<ColumnMeta> getViewableAttributes(CrosstabTreeNode tmpNode, Map<String, EMDimensionPreferences> prferenceMap) {
		List<ColumnMeta> columnMetas  = null;
		if(!dimensionColumnMetaMap.containsKey(tmpNode.getDimName())){
			columnMetas = prferenceMap.get(tmpNode.getDimName()).getViewableAttributes();
			dimensionColumnMetaMap.put(tmpNode.getDimName(), columnMetas);
		}
		else{
			columnMetas = dimensionColumnMetaMap.get(tmpNode.getDimName());
		}
		return columnMetas;
	}
	@Override
	protected boolean isRenderingRequired(CrosstabTreeNode workingNode) {
		return true;
	}

}
