package com.melnenix.viewer.crosstab.renderer;

import com.melnenix.viewer.crosstab.data.CrosstabCell;
import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.melnenix.viewer.crosstab.data.RowByRowCrosstabData;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Crosstab renderer that renders crosstab in which the data is represented row wise i.e left column of
 * tabular data would represent header for a row of crosstab.
 * 
 */
public class CrosstabRowByRowRenderer extends CrosstabRenderer {
    /**
     * The logger is registered under CrosstabRowByColumnRenderer, so this class's messages appear
     * under that name.
     */
    private static final ClassLogger logger = ClassLogger.getInstance(CrosstabRowByColumnRenderer.class);
    private RowByRowCrosstabData crosstabData;
    private CrosstabWriter crosstabWriter;
    int extraAttributeOffset;
    EmResourceBundle bundle = null;

    protected static final String CENTER = "center";
    protected static final String CENTER_BOLD = "center_bold";

    private Map<String, List<ColumnMeta>> dimensionColumnMetaMap = new HashMap<String, List<ColumnMeta>>();

    public CrosstabRowByRowRenderer(RowByRowCrosstabData crosstabData, CrosstabWriter crosstabWriter) {
        this.crosstabWriter = crosstabWriter;
        this.crosstabData = crosstabData;
        this.extraAttributeOffset = getextraAttributeOffset();
        this.bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                crosstabData.getZs().getUser().getLocale());
    }

    /**
     * Renders the crosstab: column headers, one row per row leaf node with its
     * data cells, and the final totals row. Everything is written using the
     * included <code>CrosstabWriter</code>.
     * 
     */
    @Override
    public void renderCrosstab() throws IOException, ParserException {

        long start = System.currentTimeMillis();

        logger.info("Column tree rendering started.");
        crosstabWriter.beginTable();
        // write the column dimension headers
        writeColumnHeaders();
        // write out the header rows rendered so far
        crosstabWriter.writeIntermediateData();
        logger.info("Column tree rendering done.\n Starting Rows with data cell rendering");

        int count = 0;
        int rowIndex = 0;
        for (CrosstabTreeNode crosstabTreeNode : crosstabData.getRowLeafNodes()) {
            crosstabWriter.beginRow();
            writeRowHeaders(crosstabTreeNode);
            writeDataForThisRow(crosstabTreeNode, rowIndex++);
            crosstabWriter.endRow();

            // here we need to free up resources which have already been rendered
            if (count >= 1000) {
                crosstabWriter.writeIntermediateData();
                count = 0;
                logger.info("Completed batch of 1000 leaf rendering");
            }
            count++;
        }
        logger.info("Rows with data cell rendering done.\n Starting Final Total Rendering");
        // The row tree is dropped once every leaf row is written; nothing after this point may
        // walk it.
        crosstabData.setRowtree(null);
        // Pending rows are flushed before the totals row so the totals are written after all leaf
        // rows.
        crosstabWriter.writeIntermediateData();
        writeFinalTotals();
        // Cell lists are removed as each row is written, so clearing here drops only cells whose
        // tree node id matched no rendered leaf.
        crosstabData.getCrosstabCellDataMap().clear();
        crosstabWriter.endTable();
        crosstabWriter.writeCrossTab();
        logger.info("Final Total Rendering done.");
    }

    /**
     * Writes all column headers
     * 
     */
    private void writeColumnHeaders() {
        crosstabWriter.setRenderRow(true);
        crosstabWriter.beginRow();
        List<String> dimNames = new ArrayList<String>();
        for (CrosstabTreeNode treeNode : crosstabData.getRowLeafNodes()) {
            // A parent that is a total node (id 0) or already marked rendered ends the chain, so
            // this leaf's own dimension becomes the previous one.
            if (treeNode.getParent() != null && treeNode.getNodeID() != 0 && this.isRenderingRequired(treeNode)) {
                writeRowParents(treeNode, treeNode.getParent().getDimName(), dimNames);
            }
            else {
                writeRowParents(treeNode, treeNode.getDimName(), dimNames);
            }

            getViewableAttributes(treeNode, crosstabData.getPrferenceMap());
            // The dimension header spans every hierarchy level plus each viewable attribute beyond
            // the first; for example, depth 3 with 2 viewable attributes gives a span of 4.
            int colSpan = crosstabData.getMaxDimDepthMap().get(treeNode.getDimName());

            colSpan += crosstabData.getPrferenceMap().get(treeNode.getDimName()).getViewableAttributes().size() - 1;
            crosstabWriter.setRenderDimension(true);
            crosstabWriter.writeHeaderCell(crosstabData.getPrferenceMap().get(treeNode.getDimName())
                                                .getDimensionMeta().getDisplayName(),
                    crosstabData.getPrferenceMap().get(treeNode.getDimName()).getColor().getColorCode(), 0, colSpan,
                    CENTER_BOLD);
            dimNames.add(treeNode.getDimName());

            // lets reset the crosstab writer and restart with second row
            crosstabWriter.endRow();
            crosstabWriter.beginRow();
            for (String dimName : dimNames) {
                int colAttrSpan = 0;
                int i = 0;

                Set<String> displayColumns = new LinkedHashSet<String>();
                // The FULL_NM display name goes first in place of the level columns; the set's
                // insertion order keeps it first and drops a repeated name.
                boolean addFullNmColumn = true;
                for (ColumnMeta columnMeta : crosstabData.getPrferenceMap().get(dimName).getViewableAttributes()) {
                    if (addFullNmColumn) {
                        displayColumns.add(columnMeta.getDimensionMeta().getColumnByName("FULL_NM").getDisplayName());
                        addFullNmColumn = false;
                    }
                    displayColumns.add(columnMeta.getDisplayName());
                }

                Iterator<String> diColumn = displayColumns.iterator();
                while (diColumn.hasNext()) {
                    String columnDisplayName = diColumn.next();
                    if (i == 0) {
                        // The first column spans all hierarchy levels of the dimension, and every
                        // other attribute column takes one cell.
                        colAttrSpan = crosstabData.getMaxDimDepthMap().get(dimName);
                        i++;
                    }
                    else {
                        colAttrSpan = 1;
                    }

                    crosstabWriter.writeHeaderCell(columnDisplayName, crosstabData.getPrferenceMap().get(dimName)
                            .getColor().getColorCode(), 0, colAttrSpan, CENTER);
                }

            }
            // Only the first leaf node is used: the dimension chain from a leaf to its root fixes
            // the header layout for every row.
            break; // the first leaf node is enough, we don't want to traverse everything

        }
        writeMeasureHederRow();

    }

    /**
     * This method is used to write all dimension a row belongs to
     * 
     * @param treeNode
     * @param prevDim
     * @param dimNames
     */
    private void writeRowParents(CrosstabTreeNode treeNode, String prevDim, List<String> dimNames) {
        CrosstabTreeNode workingNode = treeNode.getParent();
        if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {
            // recursively print up
            if (workingNode.getParent() != null && workingNode.getParent().getNodeID() != 0
                    && this.isRenderingRequired(workingNode.getParent())) {
                writeRowParents(workingNode, workingNode.getParent().getDimName(), dimNames);
            }
            else {
                writeRowParents(workingNode, workingNode.getDimName(), dimNames);
            }
            // A dimension title is written only where the chain crosses into a new dimension, so
            // levels within one dimension share a single title.
            if (!prevDim.equals(treeNode.getDimName())) {
                dimNames.add(workingNode.getDimName());
                // Write the dimension name on first row
                int colSpan = (crosstabData.getMaxDimDepthMap().get(workingNode.getDimName()));

                colSpan += crosstabData.getPrferenceMap().get(workingNode.getDimName()).getViewableAttributes().size() - 1;

                crosstabWriter.setRenderDimension(true);
                crosstabWriter.writeHeaderCell(crosstabData.getPrferenceMap().get(workingNode.getDimName())
                                                    .getDimensionMeta().getDisplayName(),
                        crosstabData.getPrferenceMap().get(workingNode.getDimName()).getColor().getColorCode(), 0,
                        colSpan, CENTER_BOLD);
            }
        }
    }

    /**
     * Returns extra cells required to render the attributes of all row dimensions
     */
    private int getextraAttributeOffset() {
        int totalExtraAttributes = 0;
        for (String dimName : this.crosstabData.getRowDimensions()) {
            // The first viewable attribute is shown within the level columns, so each dimension
            // adds its attribute count minus one.
            totalExtraAttributes += crosstabData.getPrferenceMap().get(dimName).getViewableAttributes().size() - 1;
        }
        return totalExtraAttributes;
    }

    /**
     * Returns extra attribute cells of the row dimensions from the given one onwards
     */
    private int getRelativeExtraAttributeOffset(String thisDimName) {
        int totalExtraAttributes = 0;
        boolean counting = false;
        for (String dimName : this.crosstabData.getRowDimensions()) {
            // The names are compared ignoring case, and the offset includes the named dimension.
            if (dimName.equalsIgnoreCase(thisDimName)) {
                counting = true;
            }
            if (counting) {
                totalExtraAttributes += crosstabData.getPrferenceMap().get(dimName).getViewableAttributes().size() - 1;
            }
        }
        return totalExtraAttributes;
    }

    /**
     * method to write measure header row.
     * 
     */
    private void writeMeasureHederRow() {
        writeMeasureHeaders();
        crosstabWriter.endRow();
    }

    /**
     * Writes all headers for a <code>RowNode</code>
     * 
     * @param tmpNode
     *            <code>RowNode</code> object for which we are rendering headers
     */
    private void writeRowHeaders(CrosstabTreeNode tmpNode) {
        crosstabWriter.setRenderRow(true);
        renderRowParents(tmpNode);
        if (tmpNode.getNodeID() != 0) {
            // non total node. Write it's node value
            Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
            List<ColumnMeta> columnMetas = this.getViewableAttributes(tmpNode, prferenceMap);
            if (this.isRaggedNode(tmpNode)) {
                // ragged node spans the remaining levels of its dimension
                int colspan = crosstabData.getMaxDimDepthMap().get(tmpNode.getDimName()) - tmpNode.getLevel() + 1;
                crosstabWriter.setRenderDimension(false);
                crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), (int) tmpNode.getNodeID()),
                        prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, colspan, null);

                // Write the node's attribute values
                for (ColumnMeta columnMeta : columnMetas) {
                    // FULL_NM is already shown as the node name cell, so it is skipped among the
                    // attribute cells.
                    if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
                        crosstabWriter.setRenderDimension(false);
                        crosstabWriter.writeHeaderCell(
                                getDimensionAttributeValue(tmpNode.getDimName(), (int) tmpNode.getNodeID(), columnMeta),
                                prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
                    }
                }
            }
            else {
                // write node value and it's column attributes
                crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), (int) tmpNode.getNodeID()),
                        prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);

                for (ColumnMeta columnMeta : columnMetas) {
                    if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
                        crosstabWriter.setRenderDimension(false);
                        crosstabWriter.writeHeaderCell(
                                getDimensionAttributeValue(tmpNode.getDimName(), (int) tmpNode.getNodeID(), columnMeta),
                                prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
                    }
                }
            }
        }
        else {
            // this is total Node
            int colspan = crosstabData.getMaxRowDepth() - (tmpNode.getTreeLevel()) + 1
                    + getRelativeExtraAttributeOffset(tmpNode.getDimName());
            crosstabWriter.writeRowColumnSpanCell(tmpNode.getNodeName(bundle.getValue("crosstab.render.sum.rest")), 1,
                    colspan);
        }
    }

    /**
     * This method is used for rendering data cells for a row node. Simply writes
     * <code>CrossCellData</code> using included <code>CrosstabWriter</code>.
     * This method does not collect any data.
     * 
     * @param aNode
     * @param rowIndex
     */
    private void writeDataForThisRow(CrosstabTreeNode aNode, int rowIndex) {
        // The cells are removed from the map as they are read, so each row's cells can be fetched
        // only once and memory is released while rendering.
        List<CrosstabCell> thisRowCells = getAllRowCells(aNode);
        boolean isRendered = false;
        // A node with no entry in the map writes no data cells at all. Empty cells are written
        // only when the list exists but is empty.
        if (thisRowCells != null) {
            for (CrosstabCell thisRowCell : thisRowCells) {
                for (MeasureMeta ctMeasure : crosstabData.getCrosstabMeasures()) {
                    // A node id of 0 marks a sum-of-rest row, which has its own cell style.
                    if (aNode.getNodeID() != 0) {
                        crosstabWriter.writeDataCell(formatMeasureValue(
                                thisRowCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure,
                                crosstabData.getNumberFormat()), rowIndex, aNode.getTreenodeId(), 0, ctMeasure
                                .getType(), ctMeasure.getSignificantDigits());
                    }
                    else {
                        crosstabWriter.writeSumOfRestDataCell(formatMeasureValue(
                            thisRowCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure,
                            crosstabData.getNumberFormat()), rowIndex, aNode.getTreenodeId(), 0, ctMeasure
                            .getType(), ctMeasure.getSignificantDigits());
                        
                    }
                }
                isRendered = true;
            }
            if (!isRendered) {
                crosstabWriter.writeEmptyDataCell(rowIndex, crosstabData.getCrosstabMeasures().length);
            }
        }
    }

    /**
     * Writes row for final totals
     * 
     */
    private void writeFinalTotals() {
        crosstabWriter.beginRow();
        crosstabWriter.writeRowHeaderForTotals(bundle.getValue("crosstab.render.column.totals"),
                crosstabData.getMaxRowDepth() + extraAttributeOffset);
        writeColumnTotals();
        crosstabWriter.endRow();

    }

    /**
     * Writes all headers for a <code>RowNode</code> and it's ancestor
     * 
     * @param node
     *            <code>RowNode</code> object for which we are rendering
     *            headers
     */
    private void renderRowParents(CrosstabTreeNode node) {
        crosstabWriter.setRenderRow(true);
        CrosstabTreeNode workingNode;
        workingNode = node.getParent();

        if (workingNode != null && workingNode.getNodeID() != 0 && isRenderingRequired(workingNode)) {
            // recursively print up
            renderRowParents(workingNode);

            // Write the node name
            int rowSpan = 0;
            int colSpan = 0;

            // A parent spans the rows of its leaf children; a span of 0 is passed when there is
            // only one.
            if (workingNode.getLeafChildrenCount() > 1) {
                rowSpan = workingNode.getLeafChildrenCount();
            }

            // Ragged node spans the remaining levels of its dimension
            if (this.isRaggedNode(workingNode)) {
                colSpan = crosstabData.getMaxDimDepthMap().get(workingNode.getDimName()) - workingNode.getLevel() + 1;
            }

            Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
            List<ColumnMeta> columnMetas = this.getViewableAttributes(workingNode, prferenceMap);

            crosstabWriter.setRenderDimension(false);
            crosstabWriter.writeHeaderCell(getDimensionNodeName(workingNode.getDimName(), (int) workingNode.getNodeID()),
                    prferenceMap.get(workingNode.getDimName()).getColor().getColorCode(), rowSpan, colSpan, null);
            // Attribute cells are written only for dimension leaves; higher ancestors show just
            // their name.
            if (workingNode.isDimensionLeaf()) {
                for (ColumnMeta columnMeta : columnMetas) {
                    if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
                        crosstabWriter.setRenderDimension(false);
                        crosstabWriter.writeHeaderCell(
                                getDimensionAttributeValue(workingNode.getDimName(), (int) workingNode.getNodeID(),
                                        columnMeta),
                                prferenceMap.get(workingNode.getDimName()).getColor().getColorCode(), rowSpan, 0, null);
                    }
                }
            }

            // Marking the node as rendered stops later sibling rows from writing its spanning cell
            // again.
            workingNode.setRendered(true);
        }
    }

    protected boolean isRenderingRequired(CrosstabTreeNode workingNode) {
        return !workingNode.isRendered();
    }

    /**
     * Writes data cells for column total nodes
     * 
     */
    private void writeColumnTotals() {
        // Only the first column total cell is used in this layout.
        CrosstabCell colTotalCell = crosstabData.getColumnTotals().get(0);
        if (colTotalCell != null) {
            for (MeasureMeta ctMeasure : crosstabData.getCrosstabMeasures()) {
                // Hybrid and calc-in-calc measures show N/A instead of a summed value.
                if (!ctMeasure.isHybridMeasure() && !ctMeasure.isCalInCalMeasure()) {
                    crosstabWriter
                            .writeTotalDataCell(formatMeasureValue(
                                    colTotalCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure,
                                    crosstabData.getNumberFormat()), ctMeasure.getType(), ctMeasure
                                    .getSignificantDigits());
                }
                else {
                    crosstabWriter.writeTotalDataCell("N/A", ctMeasure.getType(), ctMeasure.getSignificantDigits());
                }
            }
        }
        else {
            crosstabWriter.writeEmptyDataCell(0, crosstabData.getCrosstabMeasures().length);
        }
    }

    /**
     * Returns List of CrosstabCell objects for given Row node
     * 
     * @param aNode
     * @return
     */
    private List<CrosstabCell> getAllRowCells(CrosstabTreeNode aNode) {
        return crosstabData.getCrosstabCellDataMap().remove(aNode.getTreenodeId());
    }

    /**
     * Used to write all measure headers required for total row
     * 
     */
    private void writeMeasureHeadersForRowTotals() {
        ACUser user = crosstabData.getZs().getUser();
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(user.getLocale());
        for (MeasureMeta aMeasure : crosstabData.getCrosstabMeasures()) {
            crosstabWriter.writeCenterHeaderCell(FormatUtil.applyCurrencySymbol(CubeUtil.genMeasureInfo(aMeasure,
                    crosstabData.getZs().getVirtualCurrencySymbol()), nameResolver
                    .getMeasureDisplayName(aMeasure), user.getNumberFormat()));
        }
    }

    /**
     * Writes all measure headers
     * 
     */
    private void writeMeasureHeaders() {
        writeMeasureHeadersForRowTotals();
    }

    /**
     * Returns true if this rowNode is a ragged node. Methos uses data collected
     * in data map and checks if this node is ragged or not
     * 
     * @param aNode
     * @return
     */
    private boolean isRaggedNode(CrosstabTreeNode aNode) {
        // A node is ragged when it is a dimension leaf above its dimension's maximum depth.
        if (aNode.getLevel() < crosstabData.getMaxDimDepthMap().get(aNode.getDimName()) && aNode.isDimensionLeaf()) {
            return true;
        }
        return false;
    }

    /**
     * Returns display name for a <code>RowNode</code>. This method gets this
     * value from data map from processed data
     * 
     * @param dimName
     * @param nodeId
     * @return
     */
    private String getDimensionNodeName(String dimName, int nodeId) {
        return crosstabData.getDimensionNodeName(dimName, nodeId);
    }

    /**
     * Returns value for a <code>RowNode</code> and <code>ColumnMeta</code>.
     * This method gets this value from data map from processed data
     * 
     * @param dimName
     * @param nodeId
     * @param columnMeta
     * @return
     */
    private String getDimensionAttributeValue(String dimName, int nodeId, ColumnMeta columnMeta) {
        String attributeVal = crosstabData.getDimensionAttributeValue(dimName, nodeId, columnMeta);
        // A missing attribute value is replaced by the writer's space value, so the cell is still
        // written and the columns stay aligned.
        return attributeVal != null ? attributeVal : crosstabWriter.putSpace();
    }

    private List<ColumnMeta> getViewableAttributes(CrosstabTreeNode tmpNode,
            Map<String, EMDimensionPreferences> prferenceMap) {
        List<ColumnMeta> columnMetas = null;
        // Viewable attributes are cached per dimension name, so preference changes made after the
        // first lookup are not seen.
        if (!dimensionColumnMetaMap.containsKey(tmpNode.getDimName())) {
            columnMetas = prferenceMap.get(tmpNode.getDimName()).getViewableAttributes();
            dimensionColumnMetaMap.put(tmpNode.getDimName(), columnMetas);
        }
        else {
            columnMetas = dimensionColumnMetaMap.get(tmpNode.getDimName());
        }
        return columnMetas;
    }

}
