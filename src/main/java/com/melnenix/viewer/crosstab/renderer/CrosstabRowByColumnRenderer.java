package com.melnenix.viewer.crosstab.renderer;

import com.melnenix.viewer.crosstab.data.CrosstabCell;
import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 
 * Rendered class, which renders the crosstab coulmnwise, means
 * spread the coumns across the xtab and flips the columns
 * data for row dimensions as columns.  
 * 
 * This class depends on other derived class of {@link CrosstabWriter}
 * to write the crosstab 
 *
 */
public class CrosstabRowByColumnRenderer extends CrosstabRenderer {

	private static final ClassLogger logger = ClassLogger.getInstance(CrosstabRowByColumnRenderer.class);
	
	/**
	 * data structure which holds crosstab cell data,
	 * dimension tree and measures
	 */
	protected CrosstabData crosstabData;
	
	/**
	 * writer for renderer to write xtab cells and 
	 * structure data.
	 */
	protected CrosstabWriter crosstabWriter;
	
	/*CSS styling classes for representing different styles on web pages*/
	protected static final String CENTER = "center";
	protected static final String CENTER_BOLD = "center_bold";
	protected static final String RIGHT = "right";
	protected int extraAttributeOffset;
	EmResourceBundle bundle = null;
	/**
	 * constructor to create row by column renderer
	 * @param crosstabData
	 * @param crosstabWriter
	 */
	public CrosstabRowByColumnRenderer(CrosstabData crosstabData,
			CrosstabWriter crosstabWriter) {
		this.crosstabWriter = crosstabWriter;
		this.crosstabData = crosstabData;
		this.extraAttributeOffset = getextraAttributeOffset();
		this.bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", crosstabData.getZs().getUser().getLocale());
	}
	
	private Map<String, List<ColumnMeta>> dimensionColumnMetaMap = new HashMap<String, List<ColumnMeta>>();

	/**
	 * renders the crosstab
	 * first renders the crosstab column header then followed 
	 * by row header and cell data and writes the final total
	 * at the end. Final writes in done at concrete classes
	 * which are driven by the {@linkplain CrosstabWriter}
	 * 
	 */
	@Override
	public void renderCrosstab()  throws IOException, ParserException {
		
		logger.info("Column tree rendering started.");
		
		crosstabWriter.beginTable();
		// Here we write the column header which represent columns 
		writeColumnHeaders();
		
		/*
		 * instead of going to the tree node and iterate through the tree for each
		 * row to get leaf column  we can simply first get all leaf columns and 
		 * iterate through them for each row and render the row data properly for
		 * respective column
		 */  
		Set<CrosstabTreeNode> colLeafNodeList = crosstabData.getColtree()
				.getLeafNodes();
		/*
		 * we are ones done with column headers so set its root to null, so system
		 * can reclaim it.
		 */
		crosstabData.setColtree(null);
		crosstabWriter.writeIntermediateData();
		
		logger.info("Column tree rendering done.\n Starting Rows with data cell rendering");
		
		int count = 0;
		int rowIndex = 0;
		// For each of the row dimension node, data cells are rendered from left to right 
		for (CrosstabTreeNode aNode : crosstabData.getRowLeafNodes()) {
			//render the tr
			crosstabWriter.beginRow();
			//renders row header
			writeRowHeaders(aNode);
			//writes the cell data
			writeDataForThisRow(aNode, colLeafNodeList, rowIndex++);
			//close the tr
			crosstabWriter.endRow();
			// Flushes output every 1001 rows, because count is checked before it is incremented:
			// the first flush follows row 1001 (count 0 to 1000), and every later flush follows
			// another 1001 rows.
			if (count >= 1000) {
				crosstabWriter.writeIntermediateData();
				count = 0;
				logger.info("Completed batch of 1000 leaf rendering"); 
			}
			count++;
		}
		
		logger.info("Rows with data cell rendering done.\n Starting Final Total Rendering");
		
		/*
		 * we are ones done with rows headers so set its root to null, so
		 * system can reclaim it.
		 */
		crosstabData.setRowtree(null);
		crosstabWriter.writeIntermediateData();
		
		//writes the total row and its data
		writeFinalTotals(colLeafNodeList);
		
		// clears the column leaf node list
		colLeafNodeList.clear();
		//removes crosstabcells data from cache
		crosstabData.getCrosstabCellDataMap().clear();
		
		crosstabWriter.endTable();
		
		//render the whole crosstab 
		crosstabWriter.writeCrossTab();
		
		logger.info("Final Total Rendering done.");
	}

	/**
	 * Renders the column header for the crosstab.
	 */
	protected void writeColumnHeaders() {
		
		// Header rows are written with row rendering off; writeMeasureHederRow switches it back on
		// for the row dimension headers.
		crosstabWriter.setRenderRow(false);
		
		int maxColDepth = crosstabData.getMaxColDepth();
		// Row header area width is the row tree depth plus the extra attribute columns, so the
		// dimension header cells line up with the row header cells below.
		int maxRowDepth = crosstabData.getMaxRowDepth() + this.extraAttributeOffset;
		MeasureMeta[] crosstabMeasures = crosstabData.getCrosstabMeasures();
		
		List<CrosstabTreeNode> levelNodes = null;
		CrosstabTreeNode tmpNode = null;
		
		Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap(); 
				
		String prevDim = "";
		
		// here in each outer loop we will get one level of tree (dimension) nodes
		// and all the nodes of tree at level will be rendered in same sequence starting 
		// from left to rights
		for (int i = 1; i <= maxColDepth; i++) {//each Level as rows
			//start the row
			crosstabWriter.beginRow();
			// gets all the nodes at i th level
			levelNodes = crosstabData.getColtree().getNodesByTreeLevels(i);
			
			// get the dimension name for this column
			String dim = levelNodes.get(0).getDimName();
			
			// writes the dimension header for this column
			// if its not same as of previous column
			if (!dim.equals(prevDim)) {
				// The dimension header is written only on the first level of each column
				// dimension, and its row span is that dimension's maximum depth.
				crosstabWriter.setRenderDimension(true);
				crosstabWriter.writeHeaderCell(prferenceMap.get(dim).getDimensionMeta().getDisplayName(),
						prferenceMap.get(dim).getColor().getColorCode(), crosstabData.getMaxColDimDepthMap().get(dim), maxRowDepth, RIGHT);
			}
			prevDim = dim;
			// navigates through each column node
			// and render each dimension member as column
			for (CrosstabTreeNode crosstabTreeNode : levelNodes) {

				// set current tree node for column
				tmpNode = crosstabTreeNode;
				// leaf node lies just above the measure header
				if (tmpNode.isLeaf()) {
					// if there are deeper levels below this one
					// then span the remaining levels
					if (maxColDepth > i) {
						crosstabWriter.setRenderDimension(false);
						// A leaf above the deepest level spans the header rows still remaining.
						// Example: 4 column levels with the leaf at level 2 give 4 - 2 + 1 = 3
						// rows.
						crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()),prferenceMap
								.get(tmpNode.getDimName()).getColor().getColorCode(), maxColDepth - i + 1, crosstabMeasures.length,CENTER);  
					} else {
						// last level, no row span
						crosstabWriter.setRenderDimension(false);
						crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()),prferenceMap
								.get(tmpNode.getDimName()).getColor().getColorCode(), 0,crosstabMeasures.length,CENTER);
					}
				} else {
					int colSpan = 0, rowSpan =0;
					// non leaf column can have multiple leaf child and hence it colspan depends upon that
					if(tmpNode.getLeafChildrenCount() > 0) {
						// Each leaf under this node takes one column per crosstab measure.
						// Example: 3 leaves and 2 measures give a colspan of 6.
						colSpan = tmpNode.getLeafChildrenCount() * crosstabMeasures.length;
					} 
					if(isRaggedColumnNode(tmpNode)) {
						// The column version of ragged spanning: a node that ends early spans
						// downward to the deepest header row of its dimension.
						rowSpan = crosstabData.getMaxColDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;
					}
					crosstabWriter.setRenderDimension(false); 
					crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()),prferenceMap
							.get(tmpNode.getDimName()).getColor().getColorCode(), rowSpan, colSpan,CENTER);  
					}
			}
			// The row-totals header is written once, on the first header row, and spans every
			// column header level.
			if (i == 1) {
			crosstabWriter.writeRowColumnSpanCell(bundle.getValue("crosstab.render.row.totals"), maxColDepth, crosstabMeasures.length);
			}
			crosstabWriter.endRow();
		}
		
		writeMeasureHederRow();
	}

	
	
	private int getextraAttributeOffset() {
		int totalExtraAttributes = 0;
		for(String dimName : this.crosstabData.getRowDimensions()) {
			// Each row dimension adds one column for every viewable attribute after the first,
			// because the first attribute's value is written in the member-name cell. Example: two
			// dimensions with 3 and 1 attributes give 2 + 0 = 2 extra columns.
			totalExtraAttributes += this.crosstabData.getPrferenceMap().get(dimName).getViewableAttributes().size() - 1;	
		}
			return totalExtraAttributes;
	}
	
	/**
	 * Adds up the extra attribute columns of the row dimensions from the given one onwards,
	 * compared case-insensitively.
	 */
	protected int getRelativeExtraAttributeOffset(String thisDimName) {
		int totalExtraAttributes = 0;
		boolean counting = false;
		for(String dimName : this.crosstabData.getRowDimensions()) {
			if(dimName.equalsIgnoreCase(thisDimName))
				counting = true;
			if(counting)
				totalExtraAttributes += this.crosstabData.getPrferenceMap().get(dimName).getViewableAttributes().size() - 1;
		}
		return totalExtraAttributes;
	}
	
	/**
	 * Writes measure headers for each leaf column node and
	 * Writes row header for the crosstab down 
	 */
	private void writeMeasureHederRow() {
		
		Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
		List<String> dimNames = new ArrayList<String>();
		
		// crosstab writer starts the row holding the row dimension headers
		crosstabWriter.beginRow();
		
		crosstabWriter.setRenderRow(true);
		
		
		Iterator rowLeafIterator = crosstabData.getRowLeafNodes().iterator();
		if (rowLeafIterator.hasNext()) {//get the first node for drilldowns
			CrosstabTreeNode treeNode =(CrosstabTreeNode) rowLeafIterator.next();
			// The first row leaf decides the dimension header row; its parent's dimension is
			// passed as the previous dimension, so writeRowParents writes a header only when the
			// dimension changes going up the chain.
			if(treeNode.getParent() != null && treeNode.getNodeID() != 0 && isRenderingRequired(treeNode)) {
				writeRowParents(treeNode, treeNode.getParent().getDimName(), dimNames);
			} else {
				writeRowParents(treeNode, treeNode.getDimName(), dimNames);
			}
			
			//write the value for tis dim name
			int colSpan = crosstabData.getMaxDimDepthMap().get(treeNode.getDimName());
			//Lets add space for rest of the right attributes that needs to be added
			colSpan += crosstabData.getPrferenceMap().get(treeNode.getDimName()).getViewableAttributes().size() - 1;
			 
			crosstabWriter.setRenderDimension(true);
			crosstabWriter.writeHeaderCell(crosstabData.getPrferenceMap().get(treeNode.getDimName()).getDimensionMeta().getDisplayName(),						
					crosstabData.getPrferenceMap().get(treeNode.getDimName()).getColor()
							.getColorCode(), 0, colSpan, CENTER_BOLD);
			dimNames.add(treeNode.getDimName());
			crosstabWriter.endRow();
			crosstabWriter.beginRow();
			/** Adding Attribute codes and names.**/
			for(String dimName : dimNames){
				int i = 0, colAttrSpan = 0; 
				Set<String> displayColumns = new LinkedHashSet<String>();
				//add everything from prefMap
				boolean addFullNmColumn = true;
				for (ColumnMeta columnMeta : prferenceMap.get(dimName).getViewableAttributes()) {
					if(addFullNmColumn){
						// The FULL_NM display name always comes first; LinkedHashSet keeps
						// insertion order and drops a later attribute with the same display name,
						// so the header count can differ from the attribute count.
						displayColumns.add(columnMeta.getDimensionMeta().getColumnByName("FULL_NM").getDisplayName());
						addFullNmColumn = false;
					}
					displayColumns.add(columnMeta.getDisplayName());
				}
				
				
				for(String columnDisplayName : displayColumns){
					// The first heading spans the dimension's depth to line up over the
					// member-name cells, and each later heading takes one column.
					if(i==0){
						colAttrSpan = crosstabData.getMaxDimDepthMap().get(dimName); 
						i++;
					} else {
						colAttrSpan = 1;
					}
					
					//write the column heading
					crosstabWriter.writeHeaderCell(columnDisplayName, prferenceMap.get(dimName).getColor().getColorCode(),
							0, colAttrSpan, CENTER);					
				}
			}
			
		}
		// Writes measure name under each leaf column node
		writeMeasureHeaders();
		// writes measure headers for row total column
		writeMeasureHeadersForRowTotals();
		
		// end the row
		crosstabWriter.endRow();
	}
	
	/**
	 * Walks up the parents of the passed tree node and writes a
	 * dimension header cell whenever the dimension changes.
	 * 
	 * @param treeNode
	 * @param prevDim
	 * @param dimNames
	 */
	private void writeRowParents(CrosstabTreeNode treeNode, String prevDim, List<String> dimNames) {
		crosstabWriter.setRenderRow(true);
		
		CrosstabTreeNode workingNode = treeNode.getParent();

		// if this parent exist or not root node
		if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {

			if(workingNode.getParent() != null && workingNode.getParent().getNodeID() != 0 && isRenderingRequired(workingNode.getParent())) {
				this.writeRowParents(workingNode, workingNode.getParent().getDimName(), dimNames);
			} else {
				this.writeRowParents(workingNode, workingNode.getDimName(), dimNames);
			}
			
			// Compares the previous dimension with the child's dimension rather than the parent's,
			// so a header is written only where the parent belongs to a different dimension than
			// the node below it.
			if(!prevDim.equals(treeNode.getDimName())) {
				dimNames.add(workingNode.getDimName());
				//Get the number of columns which will be used to render this
				int colSpan = crosstabData.getMaxDimDepthMap().get(workingNode.getDimName());
				
				//Lets add space for rest of the right attributes that needs to be added
				colSpan += crosstabData.getPrferenceMap().get(workingNode.getDimName()).getViewableAttributes().size() - 1;
				  
				crosstabWriter.setRenderDimension(true);
				crosstabWriter.writeHeaderCell(crosstabData.getPrferenceMap().get(workingNode.getDimName()).getDimensionMeta().getDisplayName(),						
						crosstabData.getPrferenceMap().get(workingNode.getDimName()).getColor()
								.getColorCode(), 0, colSpan, CENTER_BOLD);
				
			}				
		}
	}
	
	
	/**
	 * <li> Writes the not yet rendered parent nodes of this row node </li>
	 * <li> Writes the member name of this node followed by its attribute values </li>
	 * <li> For the sum-of-rest node a single spanning cell is written </li>
	 * 
	 * @param tmpNode
	 */
	private void writeRowHeaders(CrosstabTreeNode tmpNode) {
		
		/*
		 * This recursive method starts from the node and navigates back to the top level
		 * parent node, writing each parent that is not rendered yet
		 */
		crosstabWriter.setRenderRow(true);
		renderRowParents(tmpNode);
		if(tmpNode.getNodeID() != 0) {
			Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
			List<ColumnMeta> columnMetas = getViewableAttributes(tmpNode, prferenceMap); 
			if(isRaggedNode(tmpNode)) {
				// A ragged node stops above the deepest level of its dimension, so its name cell
				// stretches to fill the missing levels. Example: max depth 4 and level 2 give a
				// colspan of 3.
				int colspan = crosstabData.getMaxDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;
				crosstabWriter.setRenderDimension(false);
				crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()),
						prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, colspan, null);
				for (ColumnMeta columnMeta : columnMetas) {
					crosstabWriter.setRenderDimension(false);
					// FULL_NM is skipped because the member name has already been written in the
					// cell before it.
					if(!columnMeta.getName().equalsIgnoreCase("FULL_NM")){
						crosstabWriter.writeHeaderCell(getDimensionAttributeValue(tmpNode.getDimName(), tmpNode.getNodeID(),columnMeta),
								prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
					}
				}
			} else {
				crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()),
						prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
				
				for (ColumnMeta columnMeta : columnMetas) {
					if(!columnMeta.getName().equalsIgnoreCase("FULL_NM")){
						crosstabWriter.writeHeaderCell(getDimensionAttributeValue(tmpNode.getDimName(), tmpNode.getNodeID(),columnMeta),
								prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
					}
				}
			}
		} else {
			//lets write the cell for the total row cell
			//+ keepin into account the extra colspan for additional attribute columns
				int colspan = crosstabData.getMaxRowDepth() - tmpNode.getTreeLevel() + 1 + 
						this.getRelativeExtraAttributeOffset(tmpNode.getDimName());
				crosstabWriter.writeRowColumnSpanCell(tmpNode.getNodeName(bundle.getValue("crosstab.render.sum.rest"), 
						crosstabData.getPrferenceMap().get(tmpNode.getDimName()).getDimensionMeta().getDisplayName()), 1, colspan);
		}
	}

	/**
	 * Writes row wise data for each column leaf node of this row node 
	 * 
	 * @param aNode
	 * @param colLeafNodeList
	 * @param rowIndex
	 */
	protected void writeDataForThisRow(CrosstabTreeNode aNode,
			Set<CrosstabTreeNode> colLeafNodeList, int rowIndex) {
		
		// gets all the crosstab cell details for this node
		List<CrosstabCell> thisRowCells = getAllRowCells(aNode);
		
		MeasureMeta ctMeasure = null;
		
		// for each of leaf column node
		// crosstabwriter writes blank cell if no measure cell exist for 
		//both corresponding row and column
		for (CrosstabTreeNode colNode : colLeafNodeList) {
			boolean isRendered = false;
			if (thisRowCells != null) {
				for (CrosstabCell thisRowCell : thisRowCells) {
					// if column id and measure cell column id is same
					// then get measures for this cell and write it to 
					// new cell attached to current row
					if (colNode.getTreenodeId() == thisRowCell
							.getColLeafNodeId()) {
						// write the measure cell
						// for each measure separate cell needs to be added
						for (MeasureMeta meta : crosstabData.getCrosstabMeasures()) {
							ctMeasure = meta;
							// Node id 0 marks the sum-of-rest row, whose cells go through a
							// separate writer method.
							if(aNode.getNodeID() != 0) {
								crosstabWriter.writeDataCell(
										formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure
											.getName()), ctMeasure, crosstabData.getNumberFormat()), 
											rowIndex,
											aNode.getTreenodeId(),
											colNode.getTreenodeId(),
											ctMeasure.getType(),
											ctMeasure.getSignificantDigits());
							} else {
								crosstabWriter.writeSumOfRestDataCell(formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure
									.getName()), ctMeasure, crosstabData.getNumberFormat()), 
									rowIndex,
									aNode.getTreenodeId(),
									colNode.getTreenodeId(),
									ctMeasure.getType(),
									ctMeasure.getSignificantDigits());
							}
						}
						
						isRendered = true;
					}
				}

			}
			// A column with no matching cell still takes one blank cell for each measure, so the
			// columns stay aligned.
			if(!isRendered) {
				crosstabWriter.writeEmptyDataCell(rowIndex,
						crosstabData.getCrosstabMeasures().length);
			}
		}

		// write total for this row
		writeRowTotals(aNode, rowIndex);
	}

	/**
	 * Writes final total row of crosstab which include column 
	 * total, measure values column by column, Truncated column sum, 
	 * GranTotal, truncated measure values for Hybrid Measures and 
	 * grand total of truncated grand total for only measures which 
	 * are not calculated and hybrid
	 * 
	 * @param colLeafNodeList
	 * 
	 * @throws ParserException
	 */
	private void writeFinalTotals(Set<CrosstabTreeNode> colLeafNodeList) throws ParserException{
		List<MeasureInfo> calculatedCrosstabMeasureList = new ArrayList<MeasureInfo>(0);
		List<MeasureMeta> nonCalculatedMeasureList = new ArrayList<MeasureMeta>(0);
		List<MeasureInfo> measuresReqForCalcInCalList = new ArrayList<MeasureInfo>();

		//Get all the non calculated measures of the cube
		for(MeasureMeta measureMeta  :  crosstabData.getZs().getCubeMeta().getMeasureMetas()){
			if(!measureMeta.isCalculatedMeasure()){
				nonCalculatedMeasureList.add(measureMeta);
			}
		}
		//Get all the calculated measures in this crosstab
		for(MeasureMeta measureMeta  :  crosstabData.getCrosstabMeasures()){
			if(measureMeta.isCalculatedMeasure()){
				calculatedCrosstabMeasureList.add(CubeUtil.genMeasureInfo(measureMeta, crosstabData.getZs().getVirtualCurrencySymbol()));
			}			
		}
		//for Measures-in-Measure
		 for(MeasureMeta measureMeta : crosstabData.getCrosstabMeasures()){
			 if(measureMeta.isCalInCalMeasure()){
				 Set<String> measuresUsed = MeasureInfo.getMeasuresFromFormula(TableViewUtil.decode((measureMeta.getFormula())));
				 for (String measure : measuresUsed){
					 MeasureMeta usedMeasureMeta = crosstabData.getZs().getCubeMeta().getMeasureByName(measure);
					 // The contains check compares a MeasureMeta against a list of MeasureInfo, so
					 // it is true only if MeasureInfo equality accepts a MeasureMeta; otherwise a
					 // used calculated measure is always added, and can appear in the list more
					 // than once.
					 if(!calculatedCrosstabMeasureList.contains(usedMeasureMeta) && usedMeasureMeta.isCalculatedMeasure()){
						 measuresReqForCalcInCalList.add(CubeUtil
								 .genMeasureInfo(usedMeasureMeta, crosstabData.getZs().getVirtualCurrencySymbol()));
					 }
				 }
			 }
		 }
		crosstabWriter.beginRow();
		crosstabWriter.writeRowHeaderForTotals(bundle.getValue("crosstab.render.column.totals"), crosstabData.getMaxRowDepth() + extraAttributeOffset);
		this.writeColumnTotals(colLeafNodeList);
		Map<String, Double> measureTotalmap = getMeasureTotalMap(nonCalculatedMeasureList, calculatedCrosstabMeasureList,measuresReqForCalcInCalList);
		  
		MeasureMeta[] crosstabMeasures = crosstabData.getCrosstabMeasures();
		
		for (MeasureMeta aMeasure : crosstabMeasures) {
			// Hybrid and calculated-in-calculated measures cannot be summed meaningfully here, so
			// their total cells show N/A; this same rule is used for every total row.
			if(aMeasure.isHybridMeasure() || aMeasure.isCalInCalMeasure()){
				crosstabWriter.writeTotalDataCell("N/A", aMeasure.getType(), 
						aMeasure.getSignificantDigits());
			} else {
				crosstabWriter.writeTotalDataCell(formatMeasureValue(measureTotalmap.get(aMeasure.getName()), aMeasure, crosstabData.getNumberFormat()),
						aMeasure.getType(), aMeasure.getSignificantDigits());
			}
		}
		crosstabWriter.endRow();
		// The truncated-columns row is written only when truncated totals exist; the spacer covers
		// all leaf columns times measures so that the values fall under the row-totals columns.
		if(!crosstabData.getTrunctedNodesTotals().isEmpty()){
			crosstabWriter.beginRow();
			//Write Truncated Column total
			crosstabWriter.writeRowHeaderForTotals(bundle.getValue("crosstab.render.truncated.columns.sum"), 
					crosstabData.getMaxRowDepth() + extraAttributeOffset);
			crosstabWriter.writeColumnSpacer(colLeafNodeList.size()
					* crosstabMeasures.length);
			for (MeasureMeta ctMeasure : crosstabMeasures) {
				if(ctMeasure.isHybridMeasure() || ctMeasure.isCalInCalMeasure())
					crosstabWriter.writeTotalDataCell("N/A", ctMeasure.getType(), 
							ctMeasure.getSignificantDigits());
				else{
					crosstabWriter.writeTotalDataCell(formatMeasureValue(crosstabData.getTrunctedNodesTotals().get(ctMeasure.getName()), ctMeasure, crosstabData.getNumberFormat()),
							ctMeasure.getType(), ctMeasure.getSignificantDigits());
					}
			}
			crosstabWriter.endRow();
		}
		crosstabWriter.beginRow();
		crosstabWriter.writeRowHeaderForTotals(bundle.getValue("ui.label.Total"), crosstabData.getMaxRowDepth() + extraAttributeOffset);
		crosstabWriter.writeColumnSpacer(colLeafNodeList.size()
				* crosstabMeasures.length);
		//Get all the total values first for non calculated measure
		//Consider the truncated total also
		Map<String, Double> granTotalsMap = new HashMap<String,Double>(0);
		for (MeasureMeta aMeasure : nonCalculatedMeasureList) {
			double  measureValue = getTruncatedTotal(measureTotalmap, aMeasure);
			granTotalsMap.put(aMeasure.getName(), measureValue);
		}
		
		for(MeasureInfo calcMeasure : calculatedCrosstabMeasureList){
			if(calcMeasure.isCalInCalMeasure()){
				continue;
			}
			if(calcMeasure.getMeasure().isHybridMeasure()){
				double  measureValue = getTruncatedTotal(measureTotalmap, calcMeasure.getMeasure());
				granTotalsMap.put(calcMeasure.getName(), measureValue);
			} else{
				// Each calculated measure is evaluated against the map built so far, so every
				// non-calculated total must be added first; a formula that refers to a measure not
				// yet in the map is evaluated without that value.
				granTotalsMap.put(calcMeasure.getName(), calcMeasure.evaluate(granTotalsMap).doubleValue());
			}
			
		}
		// This adds the calculated measures that are used inside calculated-in-calculated formulas
		// but are not themselves shown in the crosstab, so those formulas can be evaluated below.
		for(MeasureInfo calcMeasure : measuresReqForCalcInCalList){
			if(calcMeasure.getMeasure().isHybridMeasure()){
				double  measureValue = getTruncatedTotal(measureTotalmap, calcMeasure.getMeasure());
				granTotalsMap.put(calcMeasure.getName(), measureValue);
			} else{
				granTotalsMap.put(calcMeasure.getName(), calcMeasure.evaluate(granTotalsMap).doubleValue());
			}
			
		}
		//Get the Totals for calculated-in-calculated Measures
		for(MeasureInfo calcMeasure : calculatedCrosstabMeasureList){
			if(!calcMeasure.isCalInCalMeasure()){
				continue;
			}
			// Calculated-in-calculated measures run last, because their formulas refer to other
			// calculated measures that the two loops above must already have put into the map.
			granTotalsMap.put(calcMeasure.getName(), calcMeasure.evaluate(granTotalsMap).doubleValue());			
		}
		for (MeasureMeta aMeasure : crosstabMeasures) {
			if(aMeasure.isHybridMeasure() || aMeasure.isCalInCalMeasure()){
				crosstabWriter.writeTotalDataCell("N/A", aMeasure.getType(), 
						aMeasure.getSignificantDigits());
			} else {
			//Grand total already includes the truncated total
				crosstabWriter.writeTotalDataCell(formatMeasureValue(granTotalsMap.get(aMeasure.getName()), aMeasure, 
						crosstabData.getNumberFormat()),aMeasure.getType(), aMeasure.getSignificantDigits());
			}
		}
		crosstabWriter.endRow();
	}


	private double getTruncatedTotal(Map<String, Double> measureTotalmap,
			MeasureMeta aMeasure) {
		if (crosstabData.getTrunctedNodesTotals().containsKey(aMeasure.getName())) {
			Double value = crosstabData.getTrunctedNodesTotals().get(aMeasure.getName());
			// Infinite truncated totals count as zero, the same rule getTotalForMeasure applies to
			// row totals; a measure whose name is missing from measureTotalmap makes the unboxing
			// throw.
			if (Double.isInfinite(value))
				value = 0.0;
			return measureTotalmap.get(aMeasure.getName()).doubleValue() + value;
		}
		return measureTotalmap.get(aMeasure.getName()).doubleValue();
	}


	private void renderRowParents(CrosstabTreeNode node) {
		crosstabWriter.setRenderRow(true);
		
		CrosstabTreeNode workingNode = node.getParent();

		// if this parent exist or not root node
		if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {
				
			renderRowParents(workingNode);
			int rowSpan=0, colSpan=0;
			// A parent spans as many rows as it has leaf children; with only one child the span
			// stays 0, which is passed to the writer as the value meaning no span.
			if(workingNode.getLeafChildrenCount() > 1) {
				rowSpan=workingNode.getLeafChildrenCount();
			}
			if(this.isRaggedNode(workingNode)) {
				colSpan= crosstabData.getMaxDimDepthMap().get(workingNode.getDimName())
						- workingNode.getLevel() + 1;
			}
			Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
			List<ColumnMeta> columnMetas = getViewableAttributes(workingNode, prferenceMap);
			crosstabWriter.setRenderDimension(false);
			crosstabWriter.writeHeaderCell(getDimensionNodeName(workingNode.getDimName(), workingNode.getNodeID()),
					
					prferenceMap.get(workingNode.getDimName()).getColor().getColorCode(), rowSpan, colSpan, null);
			// Attribute cells are written only for dimension-leaf parents; parents that are not
			// leaves show just their name.
			if(workingNode.isDimensionLeaf()) {
				for (ColumnMeta columnMeta : columnMetas) {
					if(!columnMeta.getName().equalsIgnoreCase("FULL_NM")){
						crosstabWriter.setRenderDimension(false);
						crosstabWriter.writeHeaderCell(getDimensionAttributeValue(workingNode.getDimName(), workingNode.getNodeID(), columnMeta),
								prferenceMap.get(workingNode.getDimName()).getColor().getColorCode(), rowSpan, 0, null);
					}
				}
			} 
			//mark as rendered so the parent is written only once
			workingNode.setRendered(true);
		}
	}


	protected boolean isRenderingRequired(CrosstabTreeNode workingNode) {
		return !workingNode.isRendered();
	}


	/**
	 * Write column total row values
	 * 
	 * @param colLeafNodeList
	 */
	private void writeColumnTotals(
			Set<CrosstabTreeNode> colLeafNodeList) {

		CrosstabCell colTotalCell;
		
		for (CrosstabTreeNode coNode : colLeafNodeList) {
			colTotalCell = null;
			for (CrosstabCell colTotCell : crosstabData.getColumnTotals()) {
				// Linear search for each column leaf; a column with no total cell gets one blank
				// cell for each measure, so the columns still line up.
				if (colTotCell.getCellId() == coNode.getTreenodeId()) {
					colTotalCell = colTotCell;
					break;
				}
			}
			if (colTotalCell != null) {
				for (MeasureMeta ctMeasure : crosstabData.getCrosstabMeasures()) {
					if(ctMeasure.isHybridMeasure() || ctMeasure.isCalInCalMeasure()){
						crosstabWriter.writeTotalDataCell("N/A", ctMeasure.getType(),
								ctMeasure.getSignificantDigits());
					} else{
						crosstabWriter.writeTotalDataCell(formatMeasureValue(colTotalCell
							.getIntersectionMeasure(ctMeasure.getName()), ctMeasure, 
								crosstabData.getNumberFormat()),
								ctMeasure.getType(),
								ctMeasure.getSignificantDigits());
					}
				}
			} else {
				int totalNoOfMeasure = crosstabData.getCrosstabMeasures().length;
				for (int i = 0; i < totalNoOfMeasure; i++) {
					crosstabWriter.writeTotalDataCell(crosstabWriter
							.putSpace());
				}
			}
		}
	}
	
	/**
	 * Write cell for each measure under rows
	 * 
	 * @param aNode
	 * @param rowIndex
	 */
	private void writeRowTotals(CrosstabTreeNode aNode, int rowIndex) {
		CrosstabCell rTotalCell = null;
		// Without a break the last matching cell wins if ids repeat; with no match the row gets
		// empty cells, one for each measure.
		for (CrosstabCell rowTotalCell : crosstabData.getRowTotals()) {
			if (rowTotalCell.getCellId() == aNode.getTreenodeId()) {
				rTotalCell = rowTotalCell;
				
			}
		}
		if (rTotalCell != null) {
			for (MeasureMeta ctMeasure : crosstabData.getCrosstabMeasures()) {
				if(ctMeasure.isHybridMeasure() || ctMeasure.isCalInCalMeasure()){
					crosstabWriter.writeDataCell("N/A",rowIndex
							, ctMeasure.getType(),
							ctMeasure.getSignificantDigits());
				} else{
				crosstabWriter.writeDataCell(formatMeasureValue(rTotalCell
						.getIntersectionMeasures().get(ctMeasure.getName()), ctMeasure, 
							crosstabData.getNumberFormat()),
						rowIndex, ctMeasure.getType(),
						ctMeasure.getSignificantDigits());
				}
			}
		} else {
			crosstabWriter.writeEmptyDataCell(
					rowIndex,
					crosstabData.getCrosstabMeasures().length);
		}
	}	

	/**
	 * Builds the map of measure name to total, first for the
	 * non calculated measures, then for the calculated ones.
	 * 
	 * @param nonCalculatedMeasureList
	 * @param calculatedCrosstabMeasureList
	 * @param measuresReqForCalcInCalList
	 * @throws ParserException 
	 */
	private Map<String, Double> getMeasureTotalMap(
			List<MeasureMeta> nonCalculatedMeasureList, List<MeasureInfo> calculatedCrosstabMeasureList, 
				List<MeasureInfo> measuresReqForCalcInCalList) throws ParserException {
		Map<String, Double> measureTotalMap = new HashMap<String,Double>();
		for(MeasureMeta aMeasure : nonCalculatedMeasureList ){
			measureTotalMap.put(aMeasure.getName(), new Double(getTotalForMeasure(aMeasure.getName())));
		}
		for(MeasureInfo calcMeasure : calculatedCrosstabMeasureList){
			if(calcMeasure.isCalInCalMeasure()){
				continue;
			}
			if(calcMeasure.getMeasure().isHybridMeasure()){
				measureTotalMap.put(calcMeasure.getName(), new Double(getTotalForMeasure(calcMeasure.getName())));
			} else{
				measureTotalMap.put(calcMeasure.getName(), calcMeasure.evaluate(measureTotalMap).doubleValue());
			}
			
			
		}
		//Original Measures if not present in the Crosstab
		for(MeasureInfo calcMeasure : measuresReqForCalcInCalList){
			// A required measure that was already computed is skipped, so a measure that appears
			// both in the crosstab and in a formula is put into the map only once.
			if(measureTotalMap.containsKey(calcMeasure.getName())){
				continue;
			}
			if(calcMeasure.getMeasure().isHybridMeasure()){
				measureTotalMap.put(calcMeasure.getName(), new Double(getTotalForMeasure(calcMeasure.getName())));
			} else{
				measureTotalMap.put(calcMeasure.getName(), calcMeasure.evaluate(measureTotalMap).doubleValue());
			}
			
		}
		//Calculated-in-calculated Measures in Crosstab
		for(MeasureInfo calcMeasure : calculatedCrosstabMeasureList){
			if(!calcMeasure.isCalInCalMeasure()){
				continue;
			}
			measureTotalMap.put(calcMeasure.getName(), calcMeasure.evaluate(measureTotalMap).doubleValue());
			
		}
		return measureTotalMap;
	}

	/**
	 * Gets the total for this measure from all available row total 
	 * cell object.
	 * 
	 * @param measureStr
	 * @return
	 */
	private double getTotalForMeasure(String measureStr) {

		double value = 0.0;
		double mTotal = 0.0;
		for (CrosstabCell rTotCell : crosstabData.getRowTotals()) {
			value = rTotCell.getIntersectionMeasure(measureStr);
			// Skips infinite intersection values so a single such cell cannot turn the whole total
			// into infinity; NaN is not skipped.
			mTotal += Double.isInfinite(value) ? 0.0 : value;
		}

		return mTotal;
	}
	
	/**
	 * removes and returns the list of crosstab cell objects for passed tree
	 * node id
	 * @param aNode
	 * @return
	 */
	private List<CrosstabCell> getAllRowCells(CrosstabTreeNode aNode) {
		// Removes rather than reads the row's cell list, so each row's cells are consumed exactly
		// once and the cache shrinks as rendering proceeds; a null result (no cells for this row)
		// makes every column of the row render as empty cells.
		return crosstabData.getCrosstabCellDataMap().remove(aNode.getTreenodeId());
	}
	
	/**
	 * Writes measure header for each row total cells 
	 * of rows.
	 */
	protected void writeMeasureHeadersForRowTotals() {
		ACUser user = crosstabData.getZs().getUser();
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(user.getLocale());
		for (MeasureMeta aMeasure : crosstabData.getCrosstabMeasures()) {
			 
			crosstabWriter.writeCenterHeaderCell(FormatUtil.applyCurrencySymbol(CubeUtil.genMeasureInfo(aMeasure, 
					crosstabData.getZs().getVirtualCurrencySymbol()),
					nameResolver.getMeasureDisplayName(aMeasure), user.getNumberFormat()));
		}
	}
	
	/**
	 * Writes the measure name header for each leaf 
	 * node of columns in crosstab 
	 */
	protected void writeMeasureHeaders() {
		// Reads the column tree, so this must run before renderCrosstab sets it to null;
		// writeColumnHeaders calls it through writeMeasureHederRow while the tree is still
		// present.
		int toalNoOfLeafNode = crosstabData.getColtree().getLeafNodes().size();
		for (int i = 0; i < toalNoOfLeafNode; i++){
			this.writeMeasureHeadersForRowTotals();
		}
	}
	
	/**
	 * Checks whether the row node's
	 * level is less than max dim depth 
	 * and tree node is dimension leaf means
	 * it don't have any child 
	 * 
	 * @param aNode
	 * @return
	 */
	private boolean isRaggedNode(CrosstabTreeNode aNode){
		
		if (aNode.getLevel() < crosstabData.getMaxDimDepthMap().get(aNode.getDimName())
				&& aNode.isDimensionLeaf()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the column node's
	 * level is less than max column dim depth 
	 * and tree node is dimension leaf means
	 * it don't have any child 
	 * 
	 * @param aNode
	 * @return
	 */
	protected boolean isRaggedColumnNode(CrosstabTreeNode aNode){
		
		if (aNode.getLevel() < crosstabData.getMaxColDimDepthMap().get(aNode.getDimName())
				&& aNode.isDimensionLeaf()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns labelled and displayed dimension member name
	 * which needs to be rendered in header cell representing
	 * this node.
	 * 
	 * @param dimName
	 * @param nodeId
	 * @return
	 */
	protected String getDimensionNodeName(String dimName, int nodeId) {
		return crosstabData.getDimensionNodeName(dimName, nodeId);
	}
	
	/**
	 * Returns attribute value of each dimension member for its
	 * supplied attribute column meta information of passed dimension name
	 * 
	 * @param dimName
	 * @param nodeId
	 * @param columnMeta
	 * @return
	 */
	private String getDimensionAttributeValue(String dimName, int nodeId, ColumnMeta columnMeta) {
		String attributeVal = crosstabData.getDimensionAttributeValue(dimName, nodeId, columnMeta);
		return attributeVal != null ? attributeVal : crosstabWriter.putSpace();
	}

	/**
	 * Returns the viewable attributes of the node's dimension,
	 * caching them per dimension name.
	 */
	private List<ColumnMeta> getViewableAttributes(
			CrosstabTreeNode tmpNode,
			Map<String, EMDimensionPreferences> prferenceMap) {
		List<ColumnMeta> columnMetas = null;
		// Caches each dimension's attribute list on first use; the list object from the
		// preferences is stored as-is.
		if(!dimensionColumnMetaMap.containsKey(tmpNode.getDimName())){
			columnMetas = prferenceMap.get(tmpNode.getDimName()).getViewableAttributes();
			dimensionColumnMetaMap.put(tmpNode.getDimName(), columnMetas);
		} else {
			columnMetas = dimensionColumnMetaMap.get(tmpNode.getDimName());
		}
		return columnMetas;
	}

	
}
