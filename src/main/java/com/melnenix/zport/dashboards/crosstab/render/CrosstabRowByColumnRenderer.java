package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabCell;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabData;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabTreeNode;
import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.OlapException;
import com.melnenix.zport.dashboards.service.olap.OlapService;
import com.melnenix.zport.dashboards.service.olap.impl.OlapServiceImpl;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.melnenix.zport.dashboards.util.FormatUtil;
import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.java2tex.core.LatexDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Renders cross tab data from the cross tab tree into a table using a writer.
 * <p> Rendering is a wide mixed mode process that renders the column tree, row headers, row cells and totals.
 * <p> The output is produced by the writer as an xhtml table.
 */
public class CrosstabRowByColumnRenderer extends CrosstabRenderer {

	private static final Logger logger = Logger
			.getLogger(CrosstabRowByColumnRenderer.class);
	protected CrosstabData crosstabData;
	
	private OlapService olapService = null;
	
	private Locale languagelocale = null;

	/**

	 * @param crosstabData					The cross tab data tree.
	 * @param crosstabWriter				The writer to use for output.
	 * @param numberFormat				  	String used to construct the number format for measure values.
	 * @param dateFormat				  	String used to construct the date format for date values.
	 * @param virtualCurrencySymbol		  	The virtual currency symbol.
	 * @param locale						Locale used to load the message bundle.
	 */
	public CrosstabRowByColumnRenderer(final CrosstabData crosstabData, final CrosstabWriter crosstabWriter
			, final String numberFormat, final String dateFormat
			, final String virtualCurrencySymbol, final Locale locale) {
		this.crosstabWriter = crosstabWriter;
		this.crosstabData = crosstabData;
		// This must run after crosstabData is assigned, because the offset is read from its row
		// dimensions and preference map.
		this.extraAttributeOffset = getextraAttributeOffset();
		this.decimalFormat = FormatUtil.getDecimalFormat(numberFormat);
	
		this.dateFormat = new SimpleDateFormat(dateFormat);
		this.languagelocale = locale;
		this.bundle = EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle", locale);
		this.olapService = new OlapServiceImpl(crosstabData.getConnection());
		this.virtualCurrencySymbol = virtualCurrencySymbol;
	}

	/**
	 * Generates the XHTML table containing the column tree and data cells. Rendering is a mixed mode process. The
	 * operations performed are:
	 * <ul>
	 * <li>Begin the document (done by the writer).</li>
	 * <li>Generate column headers.</li>
	 * <li>Visit the leaf nodes in the column tree and store a list of references to each node for future use.</li>
	 * <li>Visit the leaf nodes in the row tree.</li>
	 * <li>For each row in the row headers and labels create the row, render the row label.</li>
	 * <li>Visit the column leaves.</li>
	 * <li>Render cells for each column by matching the row x column combination with an entry in the cell data map.</li>
	 * <li>Render column totals (total for each column or column group).</li>
	 * <li>Render row sum (total row).</li>
	 * <li>End the document (done by the writer).</li>
	 * </ul>
	 */
	public void renderCrosstab() throws ZPortException {
		logger.info("Column tree rendering started.");
		try {
			crosstabWriter.beginTable();
			writeColumnHeaders();
		
			// The leaf list is taken before the column tree is nulled on the next line;
			// writeColumnHeaders and writeMeasureHeaders read getColtree(), so both must run
			// before this point.
			final List<CrosstabTreeNode> colLeafNodeList = crosstabData.getColtree().getLeafNodes();

			// Dropping the column tree here releases it for the long row loop; only
			// colLeafNodeList is used afterwards.
			crosstabData.setColtree(null);

			logger.info("Column tree rendering done.\n Starting Rows with data cell rendering");
			int count = 0;
			for (int rowIndex = 0; rowIndex < crosstabData.getRowLeafNodes().size(); rowIndex++) {
				crosstabWriter.beginRow();

				writeRowHeaders(rowIndex);
				writeDataForThisRow(rowIndex, colLeafNodeList);
				crosstabWriter.endRow();
				count++;
			}
			
			logger.info("Rows with data cell rendering done.\n Starting Final Total Rendering");
			// The row tree is released only after every row is written; getRowLeafNodes() is still
			// used by the loop above.
			crosstabData.setRowtree(null);

			writeFinalTotals(colLeafNodeList);
			// Both collections are cleared only after writeFinalTotals, which still walks
			// colLeafNodeList.
			colLeafNodeList.clear();
			crosstabData.getCrosstabCellDataMap().clear();
			crosstabWriter.endTable();
			logger.info("Final Total Rendering done.");
		} catch (OlapException ex) {
			logger.error("\nOlapException in renderCrosstab() " + ex.getMessage(), ex);
			throw new ZPortException(100003, ex);
		}
	}

	/**
	 * Writes headers for column dimensions. This method initializes the right dimension names and colspans. For more
	 * information about how column headers are rendered please consult the writer methods
	 * <code>endRow()</code> and <code>writeHeaderCell()</code>.
	 * @throws OlapException 
	 */
	protected void writeColumnHeaders() throws OlapException {
		List<CrosstabTreeNode> levelNodes = null;
		final int maxColDepth = crosstabData.getMaxColDepth();
		// The corner header spans every row-header column: one per level plus one for each extra
		// attribute.
		final int maxRowDepth = crosstabData.getMaxRowDepth() + extraAttributeOffset;
		CrosstabTreeNode tmpNode = null;
		String prevDim = "";
		final List<Measure> crosstabMeasures = crosstabData.getCrosstabMeasures();

		for (int i = 1; i <= maxColDepth; i++) {
			crosstabWriter.beginRow();
			levelNodes = crosstabData.getColtree().getNodesByTreeLevels(i);
			String dim = levelNodes.get(0).getDimName();
			// The dimension label is written only on the first level of each column dimension;
			// deeper levels of the same dimension reuse it.
			if (!dim.equals(prevDim)) {
				crosstabWriter.writeHeaderCell(crosstabData.getDimNameDisplayNameMap().get(dim), crosstabData.getMaxColDimDepthMap().get(dim), maxRowDepth,
						"right");
			}
			prevDim = dim;
			// column TD size = leafChildrenCount * no of measure
			for (CrosstabTreeNode crosstabTreeNode : levelNodes) {
				tmpNode = crosstabTreeNode;
				if (tmpNode.isLeaf()) {
					// A leaf above the deepest level spans down to the last header row, so every
					// leaf header ends on the same row.
					if (maxColDepth > i) {
						crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()), (maxColDepth - i + 1), crosstabMeasures.size(),
								"center");
					} else {
						crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()), 0, crosstabMeasures.size(),
								"center");
					}
				} else {
					int colSpan = 0;
					int rowSpan = 0;
					if (tmpNode.getLeafChildrenCount() > 0) {
						// Each header cell covers all measures of all leaves below it. For
						// example, 3 leaf children and 2 measures give colSpan 6.
						colSpan = tmpNode.getLeafChildrenCount() * crosstabMeasures.size();
					}
					if (isRaggedColumnNode(tmpNode)) {
						// A ragged non-leaf spans down the missing levels. For example, with a
						// dimension depth of 4 and the node at level 2, rowSpan is 3.
						rowSpan = crosstabData.getMaxColDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;
					}
					crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()), rowSpan, colSpan,
							"center");
				}
			}
			if (i == 1) {
				// The row-totals header is written once, on the first header row, and spans all
				// column levels and one column per measure.
				crosstabWriter.writeRowColumnSpanCell(bundle.getString("crosstab.render.row.totals"), maxColDepth, crosstabMeasures.size());
			}
			crosstabWriter.endRow();
		}
		writeMeasureHederRow();
	}

	/**
	 * calculate the total no of attributes selected beyond the first one, summed over all row dimensions.
	 * @return
	 */
	private int getextraAttributeOffset() {

		int totalExtraAttributes = 0;
		for (String dimName : crosstabData.getRowDimensions()) {
			final List<DetailColumn> attibuteColumns = crosstabData.getPrferenceMap().get(dimName);
			// Each row dimension adds its attribute count minus one, because the first attribute
			// shares the node's own column. For example, dimensions with 3 and 1 attributes give 2
			// + 0 = 2.
			totalExtraAttributes += (attibuteColumns.size() - 1);
		}
		return totalExtraAttributes;
	}
	
	/**
	 * calculate the total no of attributes selected beyond the first one, summed over the row dimensions
	 * from the dimension provided onwards.
	 * @return
	 */
	protected int getRelativeExtraAttributeOffset(String thisDimName) {

		int totalExtraAttributes = 0;
		boolean counting = false;
		
		for (String dimName : crosstabData.getRowDimensions()) {
			// Counting starts at the named dimension, compared ignoring case; the attribute cells
			// of earlier dimensions are written by the row's ancestors.
			if (dimName.equalsIgnoreCase(thisDimName)) {
				counting = true;
			}
			if (counting) {
				final List<DetailColumn> attibuteColumns = crosstabData.getPrferenceMap().get(dimName);
				totalExtraAttributes += (attibuteColumns.size() - 1);
			}
		}
		return totalExtraAttributes;
	}
	
	
	

	/**
	 * Render measure names, that are used for row as well as column totals
	 */
	private void writeMeasureHederRow() {

		crosstabWriter.beginRow();

		CrosstabTreeNode treeNode = null;
		List<String> dimNames = new ArrayList<String>();

		for (int i = 0; i < crosstabData.getRowLeafNodes().size(); i++) {
			// Only the first row leaf drives this header row; the loop does nothing for later
			// indexes.
			if (i == 0) {
				treeNode = crosstabData.getRowLeafNodes().get(i);
                
                if(treeNode.getParent() != null && treeNode.getNodeID() != 0 && isRenderingRequired(treeNode)) {
                    writeRowParents(treeNode, treeNode.getParent().getDimName(), dimNames);
                } else {
                    writeRowParents(treeNode, treeNode.getDimName(), dimNames);
                }
				//rowDepth..
				int colSpan = 0;

				colSpan = crosstabData.getMaxDimDepthMap().get(treeNode.getDimName());
				// The dimension label spans its level columns plus its extra attributes, so it
				// matches the width of the attribute header row below it.
				colSpan = colSpan + crosstabData.getPrferenceMap().get(treeNode.getDimName()).size() - 1;

				crosstabWriter.writeHeaderCell(crosstabData.getDimNameDisplayNameMap().get(treeNode.getDimName()), 0, colSpan, "center_bold");

				int totalNoOfLeafNode = crosstabData.getColtree().getLeafNodes().size();

				// render 'blank cell for top level column header' + 'total measure header'
				crosstabWriter.writeHeaderCell("", 0, totalNoOfLeafNode * crosstabData.getCrosstabMeasures().size() +crosstabData.getCrosstabMeasures().size() , null);

				dimNames.add(treeNode.getDimName());

				crosstabWriter.endRow();

				crosstabWriter.beginRow();

				for (String dimName : dimNames) {

					int j = 0;
					int colAttrSpan = 0;
					//render dimension attribute cells
					for (final DetailColumn columnMeta : crosstabData.getPrferenceMap().get(dimName)) {
						// The first attribute occupies the dimension's level columns; each further
						// attribute takes exactly one column.
						if (j == 0) {
							colAttrSpan = crosstabData.getMaxDimDepthMap().get(dimName);
							j++;
						} else {
							colAttrSpan = 1;
						}
						crosstabWriter.writeHeaderCell(columnMeta.getDisplayName(), 0, colAttrSpan, "center");
					}
				}
			}

		}
		writeMeasureHeaders();
		writeMeasureHeadersForRowTotals();

		crosstabWriter.endRow();
	}

	private void writeRowParents(CrosstabTreeNode treeNode, String prevDim, List<String> dimNames) {
		
		CrosstabTreeNode workingNode = treeNode.getParent();
		if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {

            if (workingNode.getParent() != null && workingNode.getParent().getNodeID() != 0 && isRenderingRequired(workingNode.getParent())) {
                writeRowParents(workingNode, workingNode.getParent().getDimName(), dimNames);
            } else {
                writeRowParents(workingNode, workingNode.getDimName(), dimNames);
            }
            
            // The parent's dimension label is written only when the dimension changes between
            // child and parent, so each row dimension is labelled once.
            if (!prevDim.equals(treeNode.getDimName())) {
				dimNames.add(workingNode.getDimName());				
				//rowDepth..
				int colSpan = 0;
				colSpan = crosstabData.getMaxDimDepthMap().get(workingNode.getDimName());
				colSpan = colSpan + crosstabData.getPrferenceMap().get(workingNode.getDimName()).size() - 1;

				crosstabWriter.writeHeaderCell(crosstabData.getDimNameDisplayNameMap().get(workingNode.getDimName()), 0, colSpan, "center_bold");

				
			}

		}
	}

	private void writeRowHeaders(final int rowCount) throws OlapException {
		final CrosstabTreeNode tmpNode = crosstabData.getRowLeafNodes().get(rowCount);
		renderRowParents(tmpNode);
		if (tmpNode.getNodeID() != 0) {
			final Map<String, List<DetailColumn>> prferenceMap = crosstabData.getPrferenceMap();
			if (isRaggedNode(tmpNode)) {
				// A ragged leaf spans the levels its dimension lacks, so that its attribute cells
				// stay in the same columns as those of deeper leaves.
				final int colspan = crosstabData.getMaxDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;
				crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()), 0, colspan, null);
				for (final DetailColumn columnMeta : prferenceMap.get(tmpNode.getDimName())) {
					if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
						crosstabWriter.writeHeaderCell(getDimensionAttributeValue(tmpNode.getDimName(), tmpNode.getNodeID(), columnMeta,
								standardDateFormat, dateFormat), 0, 0, null);
					}
				}
			} else {
				crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()), 0, 0,
						null);
				for (final DetailColumn columnMeta : prferenceMap.get(tmpNode.getDimName())) {
					if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
						crosstabWriter.writeHeaderCell(getDimensionAttributeValue(tmpNode.getDimName(), tmpNode.getNodeID(), columnMeta,
								standardDateFormat, dateFormat), 0, 0, null);
					}
				}
			}
		} else {
			// A sum-of-rest row has no node to look up. It spans from its tree level to the
			// deepest row level plus the extra attribute columns from its dimension on. For example,
			// with max depth 3, level 2 and 1 extra attribute, the span is 3 - 2 + 1 + 1 = 3.
			final int colspan = crosstabData.getMaxRowDepth() - tmpNode.getTreeLevel()+ 1  + getRelativeExtraAttributeOffset(tmpNode.getDimName());
			crosstabWriter.writeRowColumnSpanCell(tmpNode.getNodeName(bundle.getString("crosstab.render.sum.rest")), 0, colspan);
		}
	}
	
	
	protected void writeDataForThisRow(final int rowIndex, final List<CrosstabTreeNode> colLeafNodeList) {
		final CrosstabTreeNode aNode = crosstabData.getRowLeafNodes().get(rowIndex);
		final List<CrosstabCell> thisRowCells = getAllRowCells(aNode);
		for (final CrosstabTreeNode colNode : colLeafNodeList) {
			boolean isRendered = false;
	
			if (thisRowCells != null) {
				for (final CrosstabCell thisRowCell : thisRowCells) {
					// Cells are matched to a column leaf by tree node id. A column with no
					// matching cell gets one empty cell spanning the measure count, which keeps
					// the row as wide as the header.
					if (colNode.getTreenodeId() == thisRowCell.getColLeafNodeId()) {
						for (final Measure ctMeasure : crosstabData.getCrosstabMeasures()) {
							// A node id of 0 marks the "sum of the rest" row, which is written
							// with its own cell style.
							if (aNode.getNodeID() != 0) {
								
								crosstabWriter.writeDataCell(formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure,
										decimalFormat), rowIndex, aNode.getTreenodeId(), colNode.getTreenodeId());
							} else {
								crosstabWriter.writeSumOfRestDataCell(formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure.getName()),
										ctMeasure, decimalFormat), rowIndex, aNode.getTreenodeId(), colNode.getTreenodeId());

							}
						}
						isRendered = true;
					}
				}
			}
			if (!isRendered) {
				crosstabWriter.writeEmptyDataCell(rowIndex, crosstabData.getCrosstabMeasures().size());
			}

		}
		writeRowTotals(aNode, rowIndex);
	}



	/**
	 * writes footer row for Total across all column. In addition, write footer row for truncated columns and
	 * Total of all including truncated columns (Last Row)
	 * @param colLeafNodeList
	 *            - Columns Leaf NodeList
	 */
	private void writeFinalTotals(final List<CrosstabTreeNode> colLeafNodeList) {
		final List<MeasureInfo> calculatedCrosstabMeasureList = new ArrayList<MeasureInfo>(5);
		final List<Measure> measuresReqForCalcInCalList = new ArrayList<Measure>(5);
		final List<Measure> nonCalculatedMeasureList = new ArrayList<Measure>(5);
		final List<MeasureInfo> hybridCrosstabMeasureList = new ArrayList<MeasureInfo>(5);

		// Creating NON - Calculated Measure List for cube
		for (final Measure measureMeta : crosstabData.getCubeMeasures()) {
			if (!measureMeta.isCalculatedMeasure()) {
				nonCalculatedMeasureList.add(measureMeta);
			}
		}

		// Creating Calculated and Hybrid crosstab measure lists
		final MeasureInfo[] measureInfo = crosstabData.getCrosstabMeasures().<MeasureInfo> toArray(new MeasureInfo[0]);
		for (int i = 0; i < measureInfo.length; i++) {
			final MeasureInfo measureMeta = measureInfo[i];
			// A calculated measure goes to exactly one list: the calculated list if it is not
			// hybrid, the hybrid list if it is. Non-calculated crosstab measures go to neither,
			// because the cube's non-calculated list covers them.
			if (measureMeta.isCalculatedMeasure() && !measureMeta.isHybrid()) {
				calculatedCrosstabMeasureList.add(measureMeta);
			} else {
				if (measureMeta.isCalculatedMeasure() && measureMeta.isHybrid()) {
					hybridCrosstabMeasureList.add(measureMeta);
				}
			}
		}

		// Creating measureReqForCalcInCalculated i.e. Measure used in Calculated measure is of type calculated and we
		// need to calculate it firstly
		// before computing our main calculated measure
		for (final Measure calcMeasure : crosstabData.getCrosstabMeasures()) {
			if (calcMeasure.isCalculatedInCalculated()) {				
				// Every measure used in a nested calculated formula is collected, and it may
				// appear more than once. Duplicates are harmless because the loops skip names
				// already in the map.
				final List<Measure> measuresInFormula = MeasureInfo.getMeasuresUsedInCalculatedMeasureFormula(calcMeasure, crosstabData.getCubeMeasures(), true);
				for (Measure m : measuresInFormula) {
					measuresReqForCalcInCalList.add(m);
				}
			}
		}

		crosstabWriter.beginRow();
		crosstabWriter.writeRowHeaderForTotals(bundle.getString("crosstab.render.column.totals"), crosstabData.getMaxRowDepth() + this.extraAttributeOffset);

		writeColumnTotals(colLeafNodeList);

		final Map<String, Double> measureTotalmap = getMeasureTotalMap(nonCalculatedMeasureList, hybridCrosstabMeasureList,
				calculatedCrosstabMeasureList, measuresReqForCalcInCalList);

		// Column totals..
		final List<Measure> crosstabMeasures = crosstabData.getCrosstabMeasures();
		for (final Measure aMeasure : crosstabMeasures) {
			// Hybrid measures and measures calculated from other calculated measures are not
			// aggregated here; they show "N/A" in every total cell.
			if (aMeasure.isHybrid() || aMeasure.isCalculatedInCalculated()) {
				crosstabWriter.writeTotalDataCell("N/A");
			} else {
				crosstabWriter.writeTotalDataCell(formatMeasureValue(
						(measureTotalmap.get(aMeasure.getName()).doubleValue()), aMeasure,
						decimalFormat));
			}
		}
		crosstabWriter.endRow();

		// Truncated Column Sum Row..
		if (!crosstabData.getTrunctedNodesTotals().isEmpty()) {
			crosstabWriter.beginRow();
			crosstabWriter.writeRowHeaderForTotals(bundle.getString("crosstab.render.truncated.columns.sum"), crosstabData.getMaxRowDepth() + extraAttributeOffset);
			crosstabWriter.writeColumnSpacer((colLeafNodeList.size() * crosstabMeasures.size()));
			for (final Measure ctMeasure : crosstabMeasures) {
				if (ctMeasure.isHybrid() || ctMeasure.isCalculatedInCalculated()) {
					crosstabWriter.writeTotalDataCell("N/A");
				} else {
					crosstabWriter.writeTotalDataCell(
							 formatMeasureValue(
									crosstabData.getTrunctedNodesTotals().get(ctMeasure.getName()), ctMeasure
									, decimalFormat));
				}
			}
			crosstabWriter.endRow();
		}

		// Grand Total..
		crosstabWriter.beginRow();
		crosstabWriter.writeRowHeaderForTotals(bundle.getString("ui.label.Total"), crosstabData.getMaxRowDepth() + extraAttributeOffset);
		crosstabWriter.writeColumnSpacer(colLeafNodeList.size() * crosstabMeasures.size());
		final Map<String, Double> granTotalsMap = new HashMap<String, Double>();
		for (final Measure aMeasure : nonCalculatedMeasureList) {
			if (crosstabData.getTrunctedNodesTotals().containsKey(aMeasure.getName())) {
				double value = crosstabData.getTrunctedNodesTotals().get(aMeasure.getName());
				// An infinite truncated total is counted as 0 so that it does not make the whole
				// grand total infinite.
				if (Double.isInfinite(value)) {
					value = 0d;
				}
				granTotalsMap.put(aMeasure.getName(), measureTotalmap.get(aMeasure.getName()) + value);
			} else {
				granTotalsMap.put(aMeasure.getName(), measureTotalmap.get(aMeasure.getName()).doubleValue());
			}
		}
		// The order of these loops is required. calcMeasure.evaluate reads granTotalsMap, so every
		// measure a formula uses must already be in the map: plain measures first, then measures
		// needed by nested calculations, then hybrids, then calculated measures.
		for (final Measure calcMeasure : measuresReqForCalcInCalList) {
			if (!granTotalsMap.containsKey(calcMeasure.getName())) {
				if (calcMeasure.isHybrid()) {
					if (crosstabData.getTrunctedNodesTotals().containsKey(calcMeasure.getName())) {
						double value = crosstabData.getTrunctedNodesTotals().get(calcMeasure.getName());
						if (Double.isInfinite(value)) {
							value = 0d;
						}
						granTotalsMap.put(calcMeasure.getName(), measureTotalmap.get(calcMeasure.getName())
								+ value);
					} else {
						granTotalsMap.put(calcMeasure.getName(), measureTotalmap.get(calcMeasure.getName()).doubleValue());
					}
				} else {
					// This evaluates the formula on grand totals rather than summing per-row
					// values, so ratios are computed from the totals.
					granTotalsMap.put(calcMeasure.getName(), calcMeasure.evaluate(granTotalsMap, null,null));
				}
			}
		}
		for (final MeasureInfo aMeasure : hybridCrosstabMeasureList) {
			if (!granTotalsMap.containsKey(aMeasure.getName())) {
				if (crosstabData.getTrunctedNodesTotals().containsKey(aMeasure.getName())) {
					double value = crosstabData.getTrunctedNodesTotals().get(aMeasure.getName());
					if (Double.isInfinite(value)) {
						value = 0d;
					}
					granTotalsMap.put(aMeasure.getName(), measureTotalmap.get(aMeasure.getName()) + value);
				} else {
					granTotalsMap.put(aMeasure.getName(), measureTotalmap.get(aMeasure.getName()).doubleValue());
				}
			}
		}
		for (final MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
			if (!granTotalsMap.containsKey(calcMeasure.getName())) {
				granTotalsMap.put(calcMeasure.getName(), calcMeasure.evaluate(granTotalsMap, null, null));
			}
		}

		for (final Measure aMeasure : crosstabMeasures) {
			if (aMeasure.isHybrid() || aMeasure.isCalculatedInCalculated()) {
				crosstabWriter.writeTotalDataCell("N/A");
			} else {
				crosstabWriter.writeTotalDataCell(
						formatMeasureValue(granTotalsMap.get(aMeasure.getName()).doubleValue(), aMeasure
								, decimalFormat));
			}
		}
		crosstabWriter.endRow();
	}

	/**
	 * Render row parent cells.
	 * @param node
	 *            of which parent is to be rendered.
	 * @throws OlapException 
	 */
	private void renderRowParents(final CrosstabTreeNode node) throws OlapException {
		int rowSpan;
		CrosstabTreeNode workingNode = node.getParent();
		if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {
			renderRowParents(workingNode);
			// A parent with a single leaf row gets rowSpan 0, so no spanning is requested; only a
			// parent with two or more leaf rows spans them.
			if (workingNode.getLeafChildrenCount() > 1) {
				rowSpan = workingNode.getLeafChildrenCount();
			} else {
				rowSpan = 0;
			}
			int colSpan = 0;
			if (isRaggedNode(workingNode)) {
				// A ragged parent stretches to fill the missing levels. For example, with a max
				// depth of 4 and the node at level 2, colSpan is 4 - 2 + 1 = 3.
				colSpan = crosstabData.getMaxDimDepthMap().get(workingNode.getDimName()) - workingNode.getLevel() + 1;
			}
			final Map<String, List<DetailColumn>> prferenceMap = crosstabData.getPrferenceMap();

			crosstabWriter.writeHeaderCell(getDimensionNodeName(workingNode.getDimName(), workingNode.getNodeID()), rowSpan, colSpan,
					null);
			// Attribute cells are written only for a node that ends its dimension, and they share
			// the parent's rowSpan.
			if (workingNode.isDimensionLeaf()) {
				for (final DetailColumn columnMeta : prferenceMap.get(workingNode.getDimName())) {
					if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
						crosstabWriter.writeHeaderCell(getDimensionAttributeValue(workingNode.getDimName(), workingNode.getNodeID(), columnMeta,
								standardDateFormat, dateFormat), rowSpan, 0, null);
					}
				}
			}
			// Marking the parent as rendered makes later rows under the same parent skip it. Its
			// cell was written once with a rowspan covering all of its leaf rows.
			workingNode.setRendered(true);
		}
	}
	
	
	/**
	 * Determine if a node still needs to be rendered.
	 * @param workingNode			
	 *            node to render or not.
	 * @return true if the node is not rendered yet.
	 */
	protected boolean isRenderingRequired(CrosstabTreeNode workingNode) {
		return !(workingNode.isRendered());
	}

	/**
	 * Render column total for each leaf column node in the cross by...
	 * @param colLeafNodeList
	 *            Indicates leaf nodes...
	 */
	private void writeColumnTotals(final List<CrosstabTreeNode> colLeafNodeList) {
		for (final CrosstabTreeNode coNode : colLeafNodeList) {
			CrosstabCell colTotalCell = null;
			for (final CrosstabCell colTotCell : crosstabData.getColumnTotals()) {
				// Column totals are matched by cell id against the leaf's tree node id. A leaf
				// with no total gets one blank cell per measure so the columns stay aligned.
				if (colTotCell.getCellId() == coNode.getTreenodeId()) {
					colTotalCell = colTotCell;
					break;
				}
			}
			if (colTotalCell != null) {
				for (final Measure ctMeasure : crosstabData.getCrosstabMeasures()) {
					if (ctMeasure.isHybrid() || ctMeasure.isCalculatedInCalculated()) {
						crosstabWriter.writeTotalDataCell("N/A");
					} else {
						crosstabWriter.writeTotalDataCell(
								formatMeasureValue(colTotalCell.getIntersectionMeasure(ctMeasure.getName()),
										ctMeasure, decimalFormat));
					}
				}
			} else {
				int totalNoOfMeasure = crosstabData.getCrosstabMeasures().size();
				for (int i = 0; i < totalNoOfMeasure; i++) {
					crosstabWriter.writeTotalDataCell(crosstabWriter.putSpace());
				}
			}
		}
	}

	/**
	 * Render row total for rows...
	 * @param aNode
	 *            Indicates this node...
	 * @param rowIndex
	 *            indicates row number...
	 */
	private void writeRowTotals(final CrosstabTreeNode aNode, final int rowIndex) {
		CrosstabCell rTotalCell = null;
		for (final CrosstabCell rowTotalCell : crosstabData.getRowTotals()) {
			// There is no break here, so if several row totals share the id, the last one wins.
			// writeColumnTotals keeps the first match instead.
			if (rowTotalCell.getCellId() == aNode.getTreenodeId()) {
				rTotalCell = rowTotalCell;
			}
		}
		if (rTotalCell != null) {
			for (final Measure ctMeasure : crosstabData.getCrosstabMeasures()) {
				if (ctMeasure.isHybrid() || ctMeasure.isCalculatedInCalculated()) {
					crosstabWriter.writeDataCell("N/A", rowIndex);
				} else {
					crosstabWriter.writeDataCell(
							formatMeasureValue((rTotalCell.getIntersectionMeasures().get(ctMeasure.getName())).doubleValue(), ctMeasure,
									decimalFormat), rowIndex);
				}
			}
		} else {
			crosstabWriter.writeEmptyDataCell(rowIndex, crosstabData.getCrosstabMeasures().size());
		}

	}

	/**
	 * Builds the map of measure name to total over all row totals, evaluating calculated measures from the
	 * totals computed before them.
	 * @return measure totals by measure name
	 */
	private Map<String, Double> getMeasureTotalMap(List<Measure> nonCalculatedMeasureList,
			List<MeasureInfo> hybridCrosstabMeasureList, List<MeasureInfo> calculatedCrosstabMeasureList,
			List<Measure> measuresReqForCalcInCalList) {
		Map<String, Double> measureTotalMap = new HashMap<String, Double>();

		for (final Measure aMeasure : nonCalculatedMeasureList) {
			measureTotalMap.put(aMeasure.getName(), new Double(getTotalForMeasure(aMeasure.getName())));
		}

		// This uses the same dependency order as the grand totals: a formula is evaluated only
		// after the totals it reads have been stored in measureTotalMap.
		for (final Measure calcMeasure : measuresReqForCalcInCalList) {
			if (!measureTotalMap.containsKey(calcMeasure.getName())) {
				if (calcMeasure.isHybrid()) {
					measureTotalMap.put(calcMeasure.getName(), new Double(getTotalForMeasure(calcMeasure.getName())));
				} else {
					measureTotalMap.put(calcMeasure.getName(), calcMeasure.evaluate(measureTotalMap, null,	null));
				}
			}
		}

		for (final MeasureInfo aMeasure : hybridCrosstabMeasureList) {
			if (!measureTotalMap.containsKey(aMeasure.getName())) {
				measureTotalMap.put(aMeasure.getName(), new Double(getTotalForMeasure(aMeasure.getName())));
			}
		}

		for (final MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
			if (!measureTotalMap.containsKey(calcMeasure.getName())) {
				measureTotalMap.put(calcMeasure.getName(), calcMeasure.evaluate(measureTotalMap, null, null));
			}
		}
		return measureTotalMap;
	}

	/**
	 * Get total for a measure
	 * @param measureStr
	 *            Indicated measure name..
	 * @return measure total as double
	 */
	private double getTotalForMeasure(final String measureStr) {
		double mTotal = 0;
		for (final CrosstabCell rTotCell : crosstabData.getRowTotals()) {
			// Infinite row totals add 0, so one infinite cell does not swamp the column sum.
			mTotal += Double.isInfinite(rTotCell.getIntersectionMeasure(measureStr)) ? 0 :  rTotCell
					.getIntersectionMeasure(measureStr);
		}
		return mTotal;
	}

	/**
	 * Get all row data for this row position.
	 * @param aNode
	 *            This row node.
	 * @return A list of crosstab cells for this row.
	 */
	private List<CrosstabCell> getAllRowCells(final CrosstabTreeNode aNode) {
		// The row's cells are removed from the map, not just read, so each row's cells are
		// consumed once. A second call for the same tree node id returns null, and that row then
		// gets empty cells.
		return crosstabData.getCrosstabCellDataMap().remove(aNode.getTreenodeId());
	}

	/**
	 * Render row header and total mearure names.
	 */
	protected void writeMeasureHeadersForRowTotals() {
		for (final Measure aMeasure : crosstabData.getCrosstabMeasures()) {
			crosstabWriter.writeCenterHeaderCell(aMeasure.getDisplayName());
		}
	}

	/**
	 * Render row, total measure header with respect to all columns,
	 */
	protected void writeMeasureHeaders() {

		int totalNoOfLeafNode = crosstabData.getColtree().getLeafNodes().size();
		for (int i = 0; i < totalNoOfLeafNode; i++) {
			writeMeasureHeadersForRowTotals();
		}
	}

	private boolean isRaggedNode(final CrosstabTreeNode aNode) {
		if (aNode.getLevel() < crosstabData.getMaxDimDepthMap().get(aNode.getDimName()) && aNode.isDimensionLeaf()) {
			return true;
		}
		return false;
	}

	protected boolean isRaggedColumnNode(final CrosstabTreeNode aNode) {
		if (aNode.getLevel() < crosstabData.getMaxColDimDepthMap().get(aNode.getDimName()) && aNode.isDimensionLeaf()) {
			return true;
		}
		return false;
	}

	protected String getDimensionNodeName(String dimName, int nodeId) throws OlapException {

	    List<DetailColumn> attributes = crosstabData.getPrferenceMap().get(dimName);
		List<String> list = new ArrayList<String>();
		for (DetailColumn column : attributes) {
			list.add(column.getName());
		}
		DimensionNode xDim1Node = olapService.getNode(dimName, nodeId, list);
	    // Names are wrapped in CDATA so that markup characters in node names survive the XHTML
	    // buffer and the XML parse in render. A space is appended before the closing marker.
	    return "<![CDATA[" + xDim1Node.getName() + " ]]>";
	}

	private String getDimensionAttributeValue(String dimName, int nodeId, DetailColumn columnMeta, SimpleDateFormat date, DateFormat formatter) throws OlapException {
	    List<String> list = new ArrayList<String>();
	    list.add(columnMeta.getName());
	    DimensionNode xDim1Node = olapService.getNode(dimName, nodeId, list);
	    return "<![CDATA[" + xDim1Node.getAtributeValue(columnMeta, date, formatter) + " ]]>";
	}
	
	public void render(LatexDocument latexDocument, String caption) throws ZPortException{

	    renderCrosstab();
	    // An XML declaration is added so that the buffer parses as UTF-8 XML; the table element
	    // becomes the document root.
	    String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + crosstabWriter.getHtmlBuffer();
	    Document doc = parseDocument(DashboardUtil.decode(html));
	    Element tableElement = doc.getDocumentElement();
	    // The column count comes only from the first row, summing its colspans. That row must
	    // therefore span the full table width.
	    int numCols = getNumColumns(tableElement.getChildNodes().item(0));
	    Table table = new Table(latexDocument.getNewTableId(), caption, numCols);
	    for(int i=0; i<tableElement.getChildNodes().getLength(); i++) {
	        processRow(table, tableElement.getChildNodes().item(i));
	    }
	    latexDocument.add(table.getLatexString());

	}

	private static void processRow(Table table, Node rowNode) {
	    Row row = table.createRow();
	    NodeList cellList = rowNode.getChildNodes();
	    for(int i=0; i<cellList.getLength(); i++) {
	        int colSpan = 1;
	        int rowSpan = 1;
	        Node cell = cellList.item(i);
	        // A cell without colspan or rowspan counts as 1 in both directions.
	        if(cell.getAttributes().getNamedItem("colspan") != null) {
	            colSpan = Integer.parseInt(cell.getAttributes().getNamedItem("colspan").getNodeValue());
	        }
	        if(cell.getAttributes().getNamedItem("rowspan") != null) {
	            rowSpan = Integer.parseInt(cell.getAttributes().getNamedItem("rowspan").getNodeValue());
	        }
	        row.addCell(new Cell(colSpan, rowSpan, DashboardUtil.replaceSpecialCharacters(cell.getTextContent())));
	    }
	}

	private static int getNumColumns(Node row) {
	    int numCols = 0;
	    NodeList cellList = row.getChildNodes();
	    for(int i=0; i<cellList.getLength(); i++) {
	        int colSpan = 1;
	        Node cell = cellList.item(i);
	        if(cell.getAttributes().getNamedItem("colspan") != null) {
	            colSpan = Integer.parseInt(cell.getAttributes().getNamedItem("colspan").getNodeValue());
	        }
	        numCols += colSpan;
	    }
	    return numCols;
	}

	private static Document parseDocument(String xmlString) {
	    try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // the rendered table never carries a DTD, so reject any to keep entities out
	        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        ByteArrayInputStream bin = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
	        Document doc = db.parse(bin);
	        return doc;
	    } catch (ParserConfigurationException e) {
	        System.out.println("Invalid Parser Configuration"+ e.getMessage());
	    } catch (SAXException e) {
	        System.out.println("While parsing the query, system encountered some problems.Please check the query."+ e.getMessage());
	    } catch (IOException e) {
	        System.out.println("IOException occured while parsing the query."+ e.getMessage());
	    }
	    return null;
	}
}
