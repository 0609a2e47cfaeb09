package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabCell;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabTreeNode;
import com.melnenix.zport.dashboards.crosstab.data.RowByRowCrosstabData;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.OlapException;
import com.melnenix.zport.dashboards.service.olap.OlapService;
import com.melnenix.zport.dashboards.service.olap.impl.OlapServiceImpl;
import com.melnenix.zport.dashboards.util.FormatUtil;
import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Renders a crosstab that has row dimensions only: the left columns of the table are the row
 * headers (dimension nodes and their attributes), followed by one column a measure, and a final
 * row of column totals.
 * <p> The output is produced by the writer as an xhtml table.
 */
public class CrosstabRowByRowRenderer extends CrosstabRenderer {

	private static final Logger logger = Logger.getLogger(CrosstabRowByRowRenderer.class);

	private RowByRowCrosstabData crosstabData;

	private OlapService olapService;

	/**
	 * @param crosstabData				The cross tab data tree.
	 * @param crosstabWriter			The writer to use for output.
	 * @param numberFormat				String used to construct the number format for measure values.
	 * @param dateFormat				String used to construct the date format for date values.
	 * @param virtualCurrencySymbol		The virtual currency symbol.
	 * @param locale					Locale used to load the message bundle.
	 */
	public CrosstabRowByRowRenderer(final RowByRowCrosstabData crosstabData, final CrosstabWriter crosstabWriter,
			final String numberFormat, final String dateFormat, final String virtualCurrencySymbol, final Locale locale) {
		this.crosstabWriter = crosstabWriter;
		this.crosstabData = crosstabData;
		this.extraAttributeOffset = getExtraAttributeOffset();
		this.decimalFormat = FormatUtil.getDecimalFormat(numberFormat);
		this.dateFormat = new SimpleDateFormat(dateFormat);
		this.bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
		this.olapService = new OlapServiceImpl(crosstabData.getConnection());
		this.virtualCurrencySymbol = virtualCurrencySymbol;
	}

	/**
	 * Writes the header rows, one row a row leaf node with its measure cells, and the column
	 * totals row.
	 */
	public void renderCrosstab() throws ZPortException {
		logger.info("Row by row crosstab rendering started.");
		try {
			crosstabWriter.beginTable();
			writeColumnHeaders();

			final List<CrosstabTreeNode> rowLeafNodes = crosstabData.getRowLeafNodes();
			for (int rowIndex = 0; rowIndex < rowLeafNodes.size(); rowIndex++) {
				crosstabWriter.beginRow();
				writeRowHeaders(rowLeafNodes.get(rowIndex));
				writeDataForThisRow(rowLeafNodes.get(rowIndex), rowIndex);
				crosstabWriter.endRow();
			}
			// the row tree is not walked after the last row
			crosstabData.setRowtree(null);

			writeFinalTotals();
			crosstabData.getCrosstabCellDataMap().clear();
			crosstabWriter.endTable();
			logger.info("Row by row crosstab rendering done.");
		} catch (OlapException ex) {
			logger.error("\nOlapException in renderCrosstab() " + ex.getMessage(), ex);
			throw new ZPortException(100003, ex);
		}
	}

	/**
	 * Writes the two header rows: the dimension names (over a blank cell covering the measure
	 * columns, so the first row spans the whole table), then the attribute names and the measure
	 * names. The first row leaf's chain of dimensions gives the layout of every row.
	 */
	private void writeColumnHeaders() {
		final List<CrosstabTreeNode> rowLeafNodes = crosstabData.getRowLeafNodes();
		final int measureCount = crosstabData.getCrosstabMeasures().size();
		List<String> dimNames = new ArrayList<String>();

		crosstabWriter.beginRow();
		if (!rowLeafNodes.isEmpty()) {
			CrosstabTreeNode treeNode = rowLeafNodes.get(0);
			if (treeNode.getParent() != null && treeNode.getNodeID() != 0 && isRenderingRequired(treeNode)) {
				writeRowParents(treeNode, treeNode.getParent().getDimName(), dimNames);
			} else {
				writeRowParents(treeNode, treeNode.getDimName(), dimNames);
			}
			writeDimensionHeader(treeNode.getDimName());
			dimNames.add(treeNode.getDimName());
		} else {
			crosstabWriter.writeHeaderCell("", 0, crosstabData.getMaxRowDepth() + extraAttributeOffset, null);
		}
		crosstabWriter.writeHeaderCell("", 0, measureCount, null);
		crosstabWriter.endRow();

		crosstabWriter.beginRow();
		if (dimNames.isEmpty()) {
			crosstabWriter.writeHeaderCell("", 0, crosstabData.getMaxRowDepth() + extraAttributeOffset, null);
		}
		for (String dimName : dimNames) {
			int j = 0;
			for (final DetailColumn columnMeta : crosstabData.getPrferenceMap().get(dimName)) {
				// the first attribute takes the dimension's level columns, each further one a column
				int colAttrSpan = j == 0 ? crosstabData.getMaxDimDepthMap().get(dimName) : 1;
				j++;
				crosstabWriter.writeHeaderCell(columnMeta.getDisplayName(), 0, colAttrSpan, "center");
			}
		}
		for (final Measure aMeasure : crosstabData.getCrosstabMeasures()) {
			crosstabWriter.writeCenterHeaderCell(aMeasure.getDisplayName());
		}
		crosstabWriter.endRow();
	}

	/**
	 * Writes the dimension name cells of the node's ancestors, one a dimension.
	 */
	private void writeRowParents(CrosstabTreeNode treeNode, String prevDim, List<String> dimNames) {
		CrosstabTreeNode workingNode = treeNode.getParent();
		if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {
			if (workingNode.getParent() != null && workingNode.getParent().getNodeID() != 0
					&& isRenderingRequired(workingNode.getParent())) {
				writeRowParents(workingNode, workingNode.getParent().getDimName(), dimNames);
			} else {
				writeRowParents(workingNode, workingNode.getDimName(), dimNames);
			}
			if (!prevDim.equals(treeNode.getDimName())) {
				dimNames.add(workingNode.getDimName());
				writeDimensionHeader(workingNode.getDimName());
			}
		}
	}

	/**
	 * The dimension's name over its level and attribute columns.
	 */
	private void writeDimensionHeader(String dimName) {
		int colSpan = crosstabData.getMaxDimDepthMap().get(dimName) + crosstabData.getPrferenceMap().get(dimName).size() - 1;
		crosstabWriter.writeHeaderCell(crosstabData.getDimNameDisplayNameMap().get(dimName), 0, colSpan, "center_bold");
	}

	/**
	 * Writes the node's ancestors not written yet, then the node's name and attribute values, or
	 * the label of a sum-of-the-rest node.
	 */
	private void writeRowHeaders(final CrosstabTreeNode tmpNode) throws OlapException {
		renderRowParents(tmpNode);
		if (tmpNode.getNodeID() != 0) {
			int colspan = 0;
			if (isRaggedNode(tmpNode)) {
				// a ragged leaf spans the levels its dimension lacks
				colspan = crosstabData.getMaxDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;
			}
			crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID()), 0, colspan, null);
			writeAttributeCells(tmpNode, 0);
		} else {
			final int colspan = crosstabData.getMaxRowDepth() - tmpNode.getTreeLevel() + 1
					+ getRelativeExtraAttributeOffset(tmpNode.getDimName());
			crosstabWriter.writeRowColumnSpanCell(tmpNode.getNodeName(bundle.getString("crosstab.render.sum.rest")), 1, colspan);
		}
	}

	/**
	 * Writes the ancestors of the node not written yet, each spanning the rows of its leaves.
	 */
	private void renderRowParents(final CrosstabTreeNode node) throws OlapException {
		CrosstabTreeNode workingNode = node.getParent();
		if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {
			renderRowParents(workingNode);
			int rowSpan = workingNode.getLeafChildrenCount() > 1 ? workingNode.getLeafChildrenCount() : 0;
			int colSpan = 0;
			if (isRaggedNode(workingNode)) {
				colSpan = crosstabData.getMaxDimDepthMap().get(workingNode.getDimName()) - workingNode.getLevel() + 1;
			}
			crosstabWriter.writeHeaderCell(getDimensionNodeName(workingNode.getDimName(), workingNode.getNodeID()), rowSpan, colSpan, null);
			// attribute values belong to the node that ends its dimension
			if (workingNode.isDimensionLeaf()) {
				writeAttributeCells(workingNode, rowSpan);
			}
			workingNode.setRendered(true);
		}
	}

	private void writeAttributeCells(CrosstabTreeNode node, int rowSpan) throws OlapException {
		for (final DetailColumn columnMeta : crosstabData.getPrferenceMap().get(node.getDimName())) {
			// the full name is the node's own cell
			if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
				crosstabWriter.writeHeaderCell(getDimensionAttributeValue(node.getDimName(), node.getNodeID(), columnMeta), rowSpan, 0, null);
			}
		}
	}

	/**
	 * Writes the measure cells of the row; a row without cells gets empty ones.
	 */
	private void writeDataForThisRow(final CrosstabTreeNode aNode, final int rowIndex) {
		// the row's cells are taken out of the map as they are written
		final List<CrosstabCell> thisRowCells = crosstabData.getCrosstabCellDataMap().remove(aNode.getTreenodeId());
		boolean isRendered = false;
		if (thisRowCells != null) {
			for (final CrosstabCell thisRowCell : thisRowCells) {
				for (final Measure ctMeasure : crosstabData.getCrosstabMeasures()) {
					String value = formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure, decimalFormat);
					// a node id of 0 marks the sum-of-the-rest row
					if (aNode.getNodeID() != 0) {
						crosstabWriter.writeDataCell(value, rowIndex, aNode.getTreenodeId(), 0);
					} else {
						crosstabWriter.writeSumOfRestDataCell(value, rowIndex, aNode.getTreenodeId(), 0);
					}
				}
				isRendered = true;
			}
		}
		if (!isRendered) {
			crosstabWriter.writeEmptyDataCell(rowIndex, crosstabData.getCrosstabMeasures().size());
		}
	}

	/**
	 * Writes the row of column totals; hybrid measures and measures calculated from calculated
	 * measures have no total and show N/A.
	 */
	private void writeFinalTotals() {
		crosstabWriter.beginRow();
		crosstabWriter.writeRowHeaderForTotals(bundle.getString("crosstab.render.column.totals"),
				crosstabData.getMaxRowDepth() + extraAttributeOffset);
		final List<CrosstabCell> columnTotals = crosstabData.getColumnTotals();
		final CrosstabCell colTotalCell = columnTotals == null || columnTotals.isEmpty() ? null : columnTotals.get(0);
		for (final Measure ctMeasure : crosstabData.getCrosstabMeasures()) {
			if (colTotalCell == null) {
				crosstabWriter.writeTotalDataCell(crosstabWriter.putSpace());
			} else if (ctMeasure.isHybrid() || ctMeasure.isCalculatedInCalculated()) {
				crosstabWriter.writeTotalDataCell("N/A");
			} else {
				crosstabWriter.writeTotalDataCell(formatMeasureValue(colTotalCell.getIntersectionMeasure(ctMeasure.getName()),
						ctMeasure, decimalFormat));
			}
		}
		crosstabWriter.endRow();
	}

	/**
	 * The attributes beyond the first of each row dimension.
	 */
	private int getExtraAttributeOffset() {
		int totalExtraAttributes = 0;
		for (String dimName : crosstabData.getRowDimensions()) {
			totalExtraAttributes += crosstabData.getPrferenceMap().get(dimName).size() - 1;
		}
		return totalExtraAttributes;
	}

	/**
	 * The attributes beyond the first of the row dimensions from the one named onwards.
	 */
	private int getRelativeExtraAttributeOffset(String thisDimName) {
		int totalExtraAttributes = 0;
		boolean counting = false;
		for (String dimName : crosstabData.getRowDimensions()) {
			if (dimName.equalsIgnoreCase(thisDimName)) {
				counting = true;
			}
			if (counting) {
				totalExtraAttributes += crosstabData.getPrferenceMap().get(dimName).size() - 1;
			}
		}
		return totalExtraAttributes;
	}

	private boolean isRenderingRequired(CrosstabTreeNode workingNode) {
		return !workingNode.isRendered();
	}

	private boolean isRaggedNode(final CrosstabTreeNode aNode) {
		return aNode.getLevel() < crosstabData.getMaxDimDepthMap().get(aNode.getDimName()) && aNode.isDimensionLeaf();
	}

	private String getDimensionNodeName(String dimName, int nodeId) throws OlapException {
		List<String> list = new ArrayList<String>();
		for (DetailColumn column : crosstabData.getPrferenceMap().get(dimName)) {
			list.add(column.getName());
		}
		DimensionNode node = olapService.getNode(dimName, nodeId, list);
		// names go into CDATA so markup characters survive the XHTML buffer and its parse
		return "<![CDATA[" + node.getName() + " ]]>";
	}

	private String getDimensionAttributeValue(String dimName, int nodeId, DetailColumn columnMeta) throws OlapException {
		List<String> list = new ArrayList<String>();
		list.add(columnMeta.getName());
		DimensionNode node = olapService.getNode(dimName, nodeId, list);
		return "<![CDATA[" + node.getAtributeValue(columnMeta, standardDateFormat, dateFormat) + " ]]>";
	}
}
