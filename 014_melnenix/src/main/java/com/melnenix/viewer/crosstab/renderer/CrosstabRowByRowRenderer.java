/*
 * Renders a crosstab through a CrosstabWriter, streaming row batches so that large results never
 * have to be held whole. renderCrosstab writes two header rows, then calls writeDataForRows once
 * per batch until crosstabData.nextRowNode() reports no more, and ends with a column totals row.
 * For each leaf, renderRowParents first writes the ancestor cells not yet written, marking them
 * rendered so later leaves skip them. Then writeRowHeaders writes the leaf's own name and
 * attribute cells, and writeDataForThisRow writes its measure cells. Per-dimension attribute lists
 * are cached in dimensionColumnMetaMap, and each batch's leaves and cells are cleared once
 * written.
 */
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrosstabRowByRowRenderer extends CrosstabRenderer {
    private static final ClassLogger logger = ClassLogger.getInstance(CrosstabRowByRowRenderer.class);

    protected RowByRowCrosstabData crosstabData;

    private CrosstabWriter crosstabWriter;
    /**
     * Number of attribute columns beyond the name column, summed over all row dimensions; computed
     * once in the constructor, so the preference map must already be filled when the renderer is
     * built.
     */
    int extraAttributeOffset;
    EmResourceBundle bundle = null;

    protected static final String CENTER = "center";
    protected static final String CENTER_BOLD = "center_bold";
    private Map<String, List<ColumnMeta>> dimensionColumnMetaMap = new HashMap<String, List<ColumnMeta>>();

    /**
     * Leaves rendered across all batches; it is never reset, so the flush every 10000 rows keeps
     * its rhythm from one batch to the next.
     */
    int count = 0;

    public CrosstabRowByRowRenderer(RowByRowCrosstabData crosstabData, final CrosstabWriter crosstabWriter) {
        this.crosstabWriter = crosstabWriter;
        this.crosstabData = crosstabData;

        // Runs before bundle is set, and reads the preference map of the crosstabData just
        // assigned.
        this.extraAttributeOffset = getextraAttributeOffset();

        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", crosstabData.getZs().getUser().getLocale());
    }

    public void renderCrosstab() throws IOException, ParserException {

        System.currentTimeMillis();
        logger.info("Column tree rendering started.");

        // Order matters: headers, then every row batch, then the totals row, and only then
        // endTable and writeCrossTab.
        crosstabWriter.beginTable();

        writeColumnHeaders();
        crosstabWriter.writeIntermediateData();

        logger.info("Column tree rendering done.\n Starting Rows with data cell rendering");

        int rows = 1;
        // A do-while is used because the first batch is already loaded and must be written before
        // nextRowNode is asked for the next one; rows only feeds the debug log.
        do {
            logger.debug("writeDataForRows", "CrosstabRowByRowCSVRenderer : Into writeDataForRows for rows = " + rows);
            writeDataForRows();
            rows++;
        } while (crosstabData.nextRowNode());

        crosstabData.setRowtree(null);
        crosstabWriter.writeIntermediateData();

        writeFinalTotals();
        // Emptied again after the totals, so no cell lists remain held once closeRowAndCell
        // releases the data source.
        crosstabData.getCrosstabCellDataMap().clear();
        crosstabData.closeRowAndCell();
        crosstabWriter.endTable();
        crosstabWriter.writeCrossTab();

        logger.info("Final Total Rendering done.");
    }

    /**
     * Row position passed to the writer; as a field it keeps counting across batches instead of
     * restarting at zero for each batch.
     */
    int rowIndex = 0;

    protected void writeDataForRows() {

        logger.info("writeDataForRows() :: Crosstab Data size : " + crosstabData.getRowLeafNodes().size() +
                " and Crosstab cell size : " + crosstabData.getCrosstabCellDataMap().size() +
                " and Memory utilised before iteration" + getMemoryUtilization());

        for (CrosstabTreeNode crosstabTreeNode : crosstabData.getRowLeafNodes()) {
            crosstabWriter.beginRow();
            writeRowHeaders(crosstabTreeNode);
            writeDataForThisRow(crosstabTreeNode, rowIndex++);
            crosstabWriter.endRow();
            // count is tested before it is incremented, so the first flush happens after the very
            // first row, then after rows 10001, 20001 and so on.
            if (count % 10000 == 0) {
                crosstabWriter.writeIntermediateData();
                logger.info("Completed batch of " + count + " leaf rendering");
            }
            count++;
        }
        logger.info("Rows with data cell rendering done.\n Starting Final Total Rendering");
        // Clearing the leaves, the cell map and the row tree after each batch frees that batch's
        // memory before nextRowNode loads the next one.
        crosstabData.getRowLeafNodes().clear();
        crosstabData.getCrosstabCellDataMap().clear();
        crosstabData.setRowtree(null);
        logger.info("writeDataForRows() :: Memory utilised after iteration" + getMemoryUtilization());
    }

    private String getMemoryUtilization() {
        long bytesFree = Runtime.getRuntime().freeMemory();
        long bytesTotal = Runtime.getRuntime().totalMemory();
        // The figure is freeMemory divided by totalMemory, times 100; both raw byte counts follow
        // it in the returned text.
        double memInPer = (double) bytesFree / (double) bytesTotal;
        return "usedHeap= " + (memInPer * 100) + " %" + " (" + bytesFree + "/" + bytesTotal + ")";
    }

    private void writeColumnHeaders() {
        crosstabWriter.setRenderRow(true);
        //Lets write Row Header which starts with Dimension Name
        crosstabWriter.beginRow();
        // Collects dimension names in the order their header cells are written (ancestor
        // dimensions first, the leaf's own last), so the second row's attribute headers line up
        // under them.
        List<String> dimNames = new ArrayList<String>();
        // Only the first leaf node is used to build the header rows
        for (CrosstabTreeNode treeNode : crosstabData.getRowLeafNodes()) {

            // When the parent can take part, the parent's dimension name is passed as prevDim,
            // which writeRowParents compares with the leaf's dimension to spot a dimension
            // boundary.
            if (treeNode.getParent() != null && (treeNode.getNodeID() != 0) && isRenderingRequired(treeNode)) {
                writeRowParents(treeNode, treeNode.getParent().getDimName(), dimNames);
            } else {
                writeRowParents(treeNode, treeNode.getDimName(), dimNames);
            }

            // Called only to fill the per-dimension cache; the returned list is not used here.
            this.getViewableAttributes(treeNode,crosstabData.getPrferenceMap());
            int colSpan = (Integer) crosstabData.getMaxDimDepthMap().get(treeNode.getDimName());
            // The dimension title spans its level columns plus one column per extra attribute; for
            // example, a max depth of 3 with 4 viewable attributes gives 3 + 4 - 1 = 6.
            colSpan = colSpan + ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(treeNode.getDimName())).getViewableAttributes().size() - 1;
            crosstabWriter.setRenderDimension(true);
            crosstabWriter.writeHeaderCell(((EMDimensionPreferences) crosstabData.getPrferenceMap().get(treeNode.getDimName())).getDimensionMeta().getDisplayName()
                    , ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(treeNode.getDimName())).getColor().getColorCode()
                    , 0
                    , colSpan
                    , CENTER_BOLD);
            dimNames.add(treeNode.getDimName());
            crosstabWriter.endRow();

            // Second header row: attribute titles per dimension, followed by the measure titles
            // that writeMeasureHederRow adds before ending this row.
            crosstabWriter.beginRow();

            for (String dimName : dimNames) {
                int i = 0;
                int colAttrSpan = 0;
                Set<String> displayColumns = new LinkedHashSet<String>();
                // The FULL_NM display name goes first; the LinkedHashSet keeps insertion order and
                // drops a later attribute with the same display name, so that title appears only
                // once.
                boolean addFullNmColumn = true;
                for (ColumnMeta columnMeta : ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(dimName)).getViewableAttributes()) {
                    if (addFullNmColumn) {
                        displayColumns.add(columnMeta.getDimensionMeta().getColumnByName("FULL_NM").getDisplayName());
                        addFullNmColumn = false;
                    }
                    displayColumns.add(columnMeta.getDisplayName());
                }
                for (String columnDisplayName : displayColumns) {
                    // The first title (the full name) spans all level columns of the dimension,
                    // and each attribute title spans one column.
                    if (i == 0) {
                        colAttrSpan = (Integer) crosstabData.getMaxDimDepthMap().get(dimName);
                        i++;
                    } else {
                        colAttrSpan = 1;
                    }
                    crosstabWriter.writeHeaderCell(columnDisplayName,
                            ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(dimName)).getColor().getColorCode(),
                            0,
                            colAttrSpan,
                            CENTER);
                }
            }
            // Only the first leaf decides the headers; if there are no leaves, the measure titles
            // land in the row begun at the top of this method.
            break;
        }
        writeMeasureHederRow();
    }

    private void writeRowParents(final CrosstabTreeNode treeNode, String prevDim, List<String> dimNames) {
        // Climbs the ancestors recursively before writing, so the outermost dimension's title
        // comes first; the climb stops at a missing, id-0 or already rendered ancestor.
        CrosstabTreeNode workingNode = treeNode.getParent();

        if (workingNode != null && (workingNode.getNodeID() != 0) && isRenderingRequired(workingNode)) {
            if (workingNode.getParent() != null && (workingNode.getParent().getNodeID() != 0)
                    && isRenderingRequired(workingNode.getParent())) {
                writeRowParents(workingNode, workingNode.getParent().getDimName(), dimNames);
            } else {
                writeRowParents(workingNode, workingNode.getDimName(), dimNames);
            }

            // A title is written only where the parent's dimension differs from the child's, so a
            // dimension with several levels on the path gets one title, not one per level.
            if (!prevDim.equals(treeNode.getDimName())) {
                dimNames.add(workingNode.getDimName());
                int colSpan = (Integer) crosstabData.getMaxDimDepthMap().get(workingNode.getDimName());
                colSpan = colSpan + ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(workingNode.getDimName())).getViewableAttributes().size() - 1;
                crosstabWriter.setRenderDimension(true);
                crosstabWriter.writeHeaderCell(((EMDimensionPreferences) crosstabData.getPrferenceMap().get(workingNode.getDimName())).getDimensionMeta().getDisplayName()
                        , ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(workingNode.getDimName())).getColor().getColorCode()
                        , 0
                        , colSpan
                        , CENTER_BOLD);
            }
        }
    }

    private int getextraAttributeOffset() {
        int totalExtraAttributes = 0;
        for (String dimName : crosstabData.getRowDimensions()) {
            // Each dimension adds its viewable attribute count minus the name column; for example,
            // dimensions with 3 and 1 attributes give 2 + 0 = 2.
            totalExtraAttributes = totalExtraAttributes + ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(dimName)).getViewableAttributes().size() - 1;
        }
        return totalExtraAttributes;
    }

    /**
     * This works like the total offset, but it starts at the named dimension, which is matched
     * ignoring case; earlier dimensions' attribute cells are written by the row's ancestors.
     */
    private int getRelativeExtraAttributeOffset(String thisDimName) {
        int totalExtraAttributes = 0;
        boolean counting = false;
        for (String dimName : crosstabData.getRowDimensions()) {
            // Once the named dimension is met, counting stays on, so every dimension after it is
            // included too; if no name matches, the result is 0.
            if (dimName.equalsIgnoreCase(thisDimName)) counting = true;
            if (counting) totalExtraAttributes = totalExtraAttributes + ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(dimName)).getViewableAttributes().size() - 1;
        }
        return totalExtraAttributes;
    }

    private void writeMeasureHederRow() {
        writeMeasureHeaders();
        crosstabWriter.endRow();
    }

    private void writeRowHeaders(final CrosstabTreeNode tmpNode) {
        crosstabWriter.setRenderRow(true);
        // Ancestor cells come first so they sit to the left of the leaf's own cells in the row.
        renderRowParents(tmpNode);

        if (!(tmpNode.getNodeID() == 0)) {
            Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
            List<ColumnMeta> columnMetas = this.getViewableAttributes(tmpNode,prferenceMap);

            if (isRaggedNode(tmpNode)) {
                // A ragged leaf stops above its dimension's max depth, so its name cell fills the
                // missing levels; for example, max depth 4 at level 2 gives 4 - 2 + 1 = 3 columns.
                int colspan = ((Integer) crosstabData.getMaxDimDepthMap().get(tmpNode.getDimName())).intValue()
                        - tmpNode.getLevel() + 1;
                crosstabWriter.setRenderDimension(false);
                crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID())
                        , prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, colspan, null);
                for (ColumnMeta columnMeta : columnMetas) {
                    // FULL_NM is skipped because the name cell already shows it; every other
                    // viewable attribute gets one cell, with the writer's space in place of a null
                    // value.
                    if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
                        crosstabWriter.setRenderDimension(false);
                        crosstabWriter.writeHeaderCell(getDimensionAttributeValue(tmpNode.getDimName(), tmpNode.getNodeID(), columnMeta)
                                , prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
                    }
                }
            } else {
                crosstabWriter.writeHeaderCell(getDimensionNodeName(tmpNode.getDimName(), tmpNode.getNodeID())
                        , prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);

                for (ColumnMeta columnMeta : columnMetas) {
                    if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
                        crosstabWriter.setRenderDimension(false);
                        crosstabWriter.writeHeaderCell(getDimensionAttributeValue(tmpNode.getDimName(), tmpNode.getNodeID(), columnMeta)
                                , prferenceMap.get(tmpNode.getDimName()).getColor().getColorCode(), 0, 0, null);
                    }
                }
            }
        } else {
            // The sum-of-rest row (node id 0) has no attribute cells, so one cell spans the
            // remaining levels and the attribute columns from its dimension on. For example, a max
            // depth of 5 at tree level 3 with an offset of 2 gives 5 - 3 + 1 + 2 = 5.
            int colspan = crosstabData.getMaxRowDepth() - tmpNode.getTreeLevel() + 1 + getRelativeExtraAttributeOffset(tmpNode.getDimName());
            // The label comes from the bundle's sum-of-rest text joined with the dimension's
            // display name by getNodeName; the cell has a row span of 1.
            crosstabWriter.writeRowColumnSpanCell(tmpNode.getNodeName(bundle.getValue("crosstab.render.sum.rest"),
                    ((EMDimensionPreferences) crosstabData.getPrferenceMap().get(tmpNode.getDimName())).getDimensionMeta().getDisplayName()), 1, colspan);
        }
    }

    private void writeDataForThisRow(final CrosstabTreeNode aNode, int rowIndex) {
        // The cell list is removed from the map, so each row's cells are written once and their
        // memory is released at once; if there is no entry, no data cells are written for the row.
        List<CrosstabCell> thisRowCells = getAllRowCells(aNode);
        boolean isRendered = false;

        if (thisRowCells != null) {
            // Cells form the outer loop and measures the inner one, so each cell's measures stay
            // together in the order of the measure headers.
            for (CrosstabCell thisRowCell : thisRowCells) {
                for (MeasureMeta ctMeasure : crosstabData.getCrosstabMeasures()) {
                    // Sum-of-rest rows (node id 0) go through the writer's sum-of-rest cell
                    // method; other rows go through writeDataCell, with the same formatted value
                    // and arguments.
                    if (aNode.getNodeID() != 0) {
                        crosstabWriter.writeDataCell(formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure, crosstabData.getNumberFormat()),
                                rowIndex, aNode.getTreenodeId(), 0, ctMeasure.getType(), ctMeasure.getSignificantDigits());
                    } else {
                        crosstabWriter.writeSumOfRestDataCell(formatMeasureValue(thisRowCell.getIntersectionMeasure(ctMeasure.getName()), ctMeasure, crosstabData.getNumberFormat()),
                                rowIndex, aNode.getTreenodeId(), 0, ctMeasure.getType(), ctMeasure.getSignificantDigits());

                    }
                }
                isRendered = true;
            }
            // A present but empty cell list still fills the row with one empty cell per measure.
            if (!isRendered) {
                crosstabWriter.writeEmptyDataCell(rowIndex, crosstabData.getCrosstabMeasures().length);
            }
        }
    }

    private void writeFinalTotals() {
        crosstabWriter.beginRow();
        // The label spans every row header column: all level columns plus all extra attribute
        // columns; for example, depth 5 with offset 2 gives 7.
        crosstabWriter.writeRowHeaderForTotals(bundle.getValue("crosstab.render.column.totals"),
                crosstabData.getMaxRowDepth() + this.extraAttributeOffset);
        writeColumnTotals();
        crosstabWriter.endRow();
    }

    private void renderRowParents(final CrosstabTreeNode node) {
        crosstabWriter.setRenderRow(true);
        CrosstabTreeNode workingNode = node.getParent();
        if (workingNode != null && (workingNode.getNodeID() != 0) && isRenderingRequired(workingNode)) {
            // Recursing first writes the outermost unwritten ancestor first, keeping ancestors
            // left of their descendants.
            renderRowParents(workingNode);

            int rowSpan = 0;
            int colSpan = 0;

            // An ancestor over several leaves spans all their rows; with a single leaf the span
            // stays 0.
            if (workingNode.getLeafChildrenCount() > 1) rowSpan = workingNode.getLeafChildrenCount();

            if (isRaggedNode(workingNode)) colSpan = ((Integer) crosstabData.getMaxDimDepthMap().get(workingNode.getDimName())).intValue()
                    - workingNode.getLevel() + 1;

            Map<String, EMDimensionPreferences> prferenceMap = crosstabData.getPrferenceMap();
            List<ColumnMeta> columnMetas = this.getViewableAttributes(workingNode,prferenceMap);
            crosstabWriter.setRenderDimension(false);
            crosstabWriter.writeHeaderCell(getDimensionNodeName(workingNode.getDimName(), workingNode.getNodeID())
                    , prferenceMap.get(workingNode.getDimName()).getColor().getColorCode(), rowSpan, colSpan, null);
            // Attribute cells are written only for ancestors that are dimension leaves, sharing
            // the name cell's row span.
            if (workingNode.isDimensionLeaf()) {
                for (ColumnMeta columnMeta : columnMetas) {
                    if (!columnMeta.getName().equalsIgnoreCase("FULL_NM")) {
                        crosstabWriter.setRenderDimension(false);
                        crosstabWriter.writeHeaderCell(getDimensionAttributeValue(workingNode.getDimName(), workingNode.getNodeID(), columnMeta)
                                , prferenceMap.get(workingNode.getDimName()).getColor().getColorCode(), rowSpan, 0, null);
                    }
                }

            }
            // Marking the ancestor rendered means later leaves under it skip it, because its row
            // span already covers them.
            workingNode.setRendered(true);
        }
    }

    /**
     * Protected, so a subclass can change which nodes count as not yet written; header and row
     * rendering both go through it.
     */
    protected boolean isRenderingRequired(final CrosstabTreeNode workingNode) {
        return !workingNode.isRendered();
    }

    private void writeColumnTotals() {
        // Only the first entry of the column totals is used; a null entry yields one empty cell
        // per measure instead.
        CrosstabCell colTotalCell = (CrosstabCell) crosstabData.getColumnTotals().get(0);
        if (colTotalCell != null) {
            for (MeasureMeta ctMeasure : crosstabData.getCrosstabMeasures()) {
                // Hybrid and calculation-in-calculation measures get the text N/A in place of a
                // summed value.
                if (!ctMeasure.isHybridMeasure() && !ctMeasure.isCalInCalMeasure()) {
                    crosstabWriter.writeTotalDataCell(
                            formatMeasureValue(colTotalCell.getIntersectionMeasure(ctMeasure.getName()),
                                    ctMeasure, crosstabData.getNumberFormat()),
                            ctMeasure.getType(), ctMeasure.getSignificantDigits());
                } else {
                    crosstabWriter.writeTotalDataCell(
                            "N/A",
                            ctMeasure.getType(), ctMeasure.getSignificantDigits());
                }
            }
        } else {
            crosstabWriter.writeEmptyDataCell(0, crosstabData.getCrosstabMeasures().length);
        }
    }

    private List<CrosstabCell> getAllRowCells(final CrosstabTreeNode aNode) {
        return (List<CrosstabCell>) crosstabData.getCrosstabCellDataMap().remove(aNode.getTreenodeId());
    }


    private void writeMeasureHeadersForRowTotals() {
        ACUser user = crosstabData.getZs().getUser();
        // Titles are localized for the requesting user's locale, and the currency symbol is
        // applied with that user's number format.
        final MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(user.getLocale());
        // One centered title per measure, in the same order as the measure loop that writes data
        // and totals.
        for (MeasureMeta aMeasure : crosstabData.getCrosstabMeasures()) {
            crosstabWriter.writeCenterHeaderCell(FormatUtil.applyCurrencySymbol(CubeUtil.genMeasureInfo(aMeasure, crosstabData.getZs().getVirtualCurrencySymbol()), nameResolver.getMeasureDisplayName(aMeasure), user.getNumberFormat()));

        }
    }

    private void writeMeasureHeaders() {
        writeMeasureHeadersForRowTotals();
    }

    private boolean isRaggedNode(final CrosstabTreeNode aNode) {
        // Ragged means a dimension leaf sitting above its dimension's max depth; for example, a
        // leaf at level 2 with a max depth of 4 is ragged, and one at level 4 is not.
        if ((aNode.getLevel() < ((Integer) crosstabData.getMaxDimDepthMap().get(aNode.getDimName())).intValue())
                && aNode.isDimensionLeaf()) {
            return true;
        }
        return false;
    }

    private String getDimensionNodeName(String dimName, int nodeId) {
        return crosstabData.getDimensionNodeName(dimName, nodeId);
    }

    private String getDimensionAttributeValue(String dimName, int nodeId, ColumnMeta columnMeta) {
        String attributeVal = crosstabData.getDimensionAttributeValue(dimName, nodeId, columnMeta);
        // A missing attribute value becomes the writer's space, so the cell is still written and
        // the columns stay aligned.
        return (attributeVal != null) ? attributeVal : crosstabWriter.putSpace();
    }

    private List<ColumnMeta> getViewableAttributes(final CrosstabTreeNode tmpNode, final Map<String, EMDimensionPreferences> prferenceMap) {
        List<ColumnMeta> columnMetas = null;
        // The first lookup for a dimension is cached for the renderer's lifetime; later calls
        // return that same list regardless of the preference map passed in.
        if (!dimensionColumnMetaMap.containsKey(tmpNode.getDimName())) {
            columnMetas = prferenceMap.get(tmpNode.getDimName()).getViewableAttributes();
            dimensionColumnMetaMap.put(tmpNode.getDimName(), columnMetas);
        } else {
            columnMetas = dimensionColumnMetaMap.get(tmpNode.getDimName());
        }
        return columnMetas;
    }
}
