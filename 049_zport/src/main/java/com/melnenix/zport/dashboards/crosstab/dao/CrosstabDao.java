/*
 * Reads one crosstab's stored row tree, column tree, cells and totals from tables whose names end
 * in the crosstab id, and turns them into CrosstabTree, CrosstabCell and name-to-value maps. The
 * fixed SQL templates get their table names by replacing <cid>, and the measure queries get theirs
 * by appending the id; in both cases the same id also binds the CROSSTAB_ID parameter. Trees are
 * built in two steps: loadRootnode links the rows into parent and child nodes, then loadTree
 * collects the leaves and their ancestors, and per-dimension levels are attached afterwards. Cell
 * and total loaders first build a select from the measure lists and then fill a map per row. That
 * map is filled in this order: base measures, measures needed by calculations, hybrid measures,
 * then calculated measures, so each evaluation can read values placed before it. Every query uses
 * the one connection from the constructor and closes its statement in finally; SQL errors are
 * logged and rethrown as ZPortException 100003.
 */
package com.melnenix.zport.dashboards.crosstab.dao;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabCell;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabTree;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabTreeNode;
import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.service.olap.Measure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Holds no state besides the connection, which it never opens or closes itself, so the caller
 * controls its lifetime and transaction.
 */
public class CrosstabDao {

    private static final Logger logger = Logger.getLogger(CrosstabDao.class);

    /**
     * The <cid> token becomes the crosstab id to name the per-crosstab table, and the ? binds the
     * same id. The ascending TREE_NODE_ID order is what lets loadRootnode find each parent before
     * its children.
     */
    private static String ROW_TREE_SELECT = "select * from x_crosstab_row_tree_<cid> where CROSSTAB_ID = ? order by TREE_NODE_ID asc";

    private static String COLUMN_TREE_SELECT = "select * from x_crosstab_column_tree_<cid> where CROSSTAB_ID = ? order by TREE_NODE_ID asc";

    /**
     * Yields one row per dimension holding that dimension's deepest level; getRowDepth adds these
     * rows up.
     */
    private static String ROW_DEPTH_SELECT = "select max(DIM_NODE_LEVEL) from x_crosstab_row_tree_<cid> where CROSSTAB_ID = ? group by DIM_NAME";

    private static String COL_DEPTH_SELECT = "select max(DIM_NODE_LEVEL) from x_crosstab_column_tree_<cid>  where CROSSTAB_ID = ? group by DIM_NAME";

    /**
     * The maxdimlevel alias is the column name that getColDepthForDimension reads.
     */
    private static String COL_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) maxdimlevel from x_crosstab_column_tree_<cid>  where CROSSTAB_ID = ? group by DIM_NAME";

    /**
     * The dimlvl alias is read by getRelativeRowDepth; the row order of the result decides the key
     * order of its LinkedHashMap.
     */
    private static String RELATIVE_ROW_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) dimlvl from x_crosstab_row_tree_<cid> where CROSSTAB_ID = ? group by DIM_NAME order by TREE_NODE_ID ";

    private static  String RELATIVE_COL_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) dimlvl from x_crosstab_column_tree_<cid> where CROSSTAB_ID = ? group by DIM_NAME order by TREE_NODE_ID";

    private static  String GET_ALL_ROW_DIM_SELECT = "select distinct DIM_NAME from x_crosstab_row_tree_<cid> WHERE CROSSTAB_ID=? order by TREE_NODE_ID desc";

    /**
     * Joins one cell to its row and column tree nodes to fetch both NODE_TREE_PATH strings. Left
     * joins give a null path when no matching node exists. Parameters are crosstab id, column node
     * id, then row node id.
     */
    private static  String GET_TREE_PATH_FOR_CELL = "SELECT ROW_TREE.NODE_TREE_PATH,COL_TREE.NODE_TREE_PATH FROM x_crosstab_cells_<cid> CELL "
                                                    + "left join x_crosstab_row_tree_<cid> ROW_TREE ON ROW_TREE.TREE_NODE_ID = CELL.ROW_TREE_NODE_ID and ROW_TREE.CROSSTAB_ID = CELL.CROSSTAB_ID "
                                                    + "left join x_crosstab_column_tree_<cid> COL_TREE ON COL_TREE.TREE_NODE_ID = CELL.COL_TREE_NODE_ID and COL_TREE.CROSSTAB_ID = CELL.CROSSTAB_ID WHERE CELL.CROSSTAB_ID =? "
                                                    + "AND CELL.COL_TREE_NODE_ID=? AND CELL.ROW_TREE_NODE_ID=?";

    /**
     * Shared by every query in this class.
     */
    private Connection connection;
    public CrosstabDao(Connection connection) {
        this.connection = connection;
    }
    /**
     * Builds the node hierarchy from the row tree table, keeps the leaves and their ancestors,
     * then sets the per-dimension maximum levels as the tree levels.
     */
    public CrosstabTree loadRowTree(int crosstabId) throws ZPortException {
        CrosstabTree aTree = loadTree(crosstabId, loadRootnode(ROW_TREE_SELECT, crosstabId));
        aTree.setTreeLevels(getRelativeRowDepth(crosstabId));
        return aTree;
    }
    public CrosstabTree loadColumnTree(int crosstabId) throws ZPortException {
        CrosstabTree aTree = loadTree(crosstabId, loadRootnode(COLUMN_TREE_SELECT, crosstabId));
        aTree.setTreeLevels(getRelativeColDepth(crosstabId));
        return aTree;
    }

    /**
     * Groups cells by row tree node id. Rows come ordered by row id, so each row's list keeps
     * query order; for example, result rows (1,5), (1,6), (2,5) give {1: [cell(1,5), cell(1,6)],
     * 2: [cell(2,5)]}. An empty result gives an empty map.
     */
    public Map<Integer, List<CrosstabCell>> loadCrosstabCells(int crosstabId, List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList, List<Measure> baseMeasureList, List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int rowId;
        int colId;
        List<CrosstabCell> crosstabdataList = null;
        Map<Integer, List<CrosstabCell>> crosstabdataMap = new HashMap<Integer, List<CrosstabCell>>(0);
        try {
            // The built query has a single placeholder, the crosstab id; the table name already
            // carries the id.
            ps = connection.prepareStatement(buildCrosstabCellSelectQuery(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList,
                    crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            CrosstabCell aCell;
            rs = ps.executeQuery();
            while (rs.next()) {
                rowId = rs.getInt("ROW_TREE_NODE_ID");
                colId = rs.getInt("COL_TREE_NODE_ID");
                aCell = new CrosstabCell(rowId, colId);
                // The first cell seen for a row creates and registers that row's list; later cells
                // of the same row reuse it.
                if (crosstabdataMap.containsKey(rowId)) {
                    crosstabdataList = crosstabdataMap.get(rowId);
                } else {
                    crosstabdataList = new ArrayList<CrosstabCell>(0);
                    crosstabdataMap.put(rowId, crosstabdataList);
                }
                // populateCellValue fills the cell's measures and appends it to the row's list.
                populateCellValue(crosstabdataList, aCell, rs, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList,
                        measuresReqForCalcInCalList);
            }
            return crosstabdataMap;
        } catch (SQLException e) {
            logger.error(("loadCrosstabCells " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Selects columns in this order: hybrid crosstab measures, then the hybrid members of the
     * calculation inputs, then base measures. A measure that sits in more than one list is
     * selected more than once.
     */
    private String buildCrosstabCellSelectQuery(List<Measure> baseMeasureList, List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList, int crosstabId, double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredMeasure = new ArrayList<Measure>();
        allRequiredMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid())
                allRequiredMeasure.add(info);
        }
        allRequiredMeasure.addAll(baseMeasureList);
        StringBuilder sb = new StringBuilder("select cells.CROSSTAB_ID "
                + ", cells.ROW_TREE_NODE_ID " + ",cells.COL_TREE_NODE_ID ");

        for (Measure aMeasure : allRequiredMeasure) {
            // A factor of 0 turns scaling off. With factor 1.5 and column AMT enabled, this
            // appends ", (cells.AMT * 1.5)AMT". The alias keeps the original column name, so
            // populateCellValue can read the value by getColumnName.
            if (virtualCurrencyConversionFactor != 0d && aMeasure.isVirtualCurrencyEnable())
                sb.append(", (").append("cells.").append(aMeasure.getColumnName()).append(" * ").append(virtualCurrencyConversionFactor)
                        .append(")").append(aMeasure.getColumnName());
            else
                sb.append(", ").append("cells.").append(aMeasure.getColumnName());
        }
        // The crosstab id is appended to the table name as an int, while the WHERE clause binds it
        // as a parameter.
        sb.append(" from x_crosstab_cells_").append(crosstabId).append(" cells ").append("where cells.CROSSTAB_ID =  ? ")
                .append("order by cells.ROW_TREE_NODE_ID ");
        return sb.toString();
    }

    /**
     * Reads every row of a tree table into nodes and attaches each node to its parent. It returns
     * the node whose TREE_NODE_ID is 0, or null if there is none. Rows with a NULL parent are kept
     * in the map but hang under no node.
     */
    private CrosstabTreeNode loadRootnode(String sql, int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            sql = replaceWithCrosstabId(sql, crosstabId);
            ps = connection.prepareStatement(sql);
            ps.setInt(1, crosstabId);
            CrosstabTreeNode aNode;
            int parentNodeId;

            Map<Integer, CrosstabTreeNode> nodeMap = new HashMap<Integer, CrosstabTreeNode>();
            rs = ps.executeQuery();
            while (rs.next()) {
                aNode = new CrosstabTreeNode();
                aNode.setTreenodeId(rs.getInt("TREE_NODE_ID"));
                aNode.setDimName(rs.getString("DIM_NAME"));
                aNode.setNodeID(rs.getInt("DIM_NODE_ID"));
                aNode.setLevel(rs.getInt("DIM_NODE_LEVEL"));
                parentNodeId = rs.getInt("PARENT_TREE_NODE_ID");
                // wasNull is needed because getInt returns 0 for SQL NULL, which would be mistaken
                // for the root's id 0.
                if (!rs.wasNull()) {
                    // The parent must already be in the map; the ascending TREE_NODE_ID order of
                    // the select provides this when parents have smaller ids than their children.
                    nodeMap.get(parentNodeId).addChild(aNode);
                }
                nodeMap.put(aNode.getTreenodeId(), aNode);
            }
            CrosstabTreeNode root = nodeMap.get(0);
            // After this only the child links hold the nodes, so only those reachable from node 0
            // survive into the tree.
            nodeMap.clear();
            return root;
        } catch (SQLException e) {
            logger.error(("loadRootnode " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * replaceAll treats "<cid>" as a regex; it has no special characters and every occurrence is
     * replaced, which GET_TREE_PATH_FOR_CELL needs for its three table names.
     */
    private String replaceWithCrosstabId(String sql, int crosstabId) {
        return sql.replaceAll("<cid>", String.valueOf(crosstabId));
    }

    /**
     * Looks up the full name of a dimension node; returns null for the root node.
     */
    private String getNodeName(int nodeId, String dimName) {
        // The root id 0 returns null without running a query.
        if (nodeId == 0) { return null; }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The lookup table is named by appending the dimension name to detail_.
            String sql = "select FULL_NM from detail_" + dimName + " where NODE_ID= ? ";
            ps = connection.prepareStatement(sql);
            ps.setInt(1, nodeId);
            rs = ps.executeQuery();
            // Only the first matching row is read.
            rs.next();
            return rs.getString("FULL_NM");
        } catch (SQLException e) {
            logger.error(("getNodeName " + e.getMessage()), e);
            // This is a RuntimeException rather than a ZPortException because addParents declares
            // no checked exception; loadTree catches it and wraps it in ZPortException.
            throw new RuntimeException("SQLException", e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Returns the height of the row tree
     */
    public int getRowDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(ROW_DEPTH_SELECT, crosstabId));
            ps.setInt(1, crosstabId);
            // Sums each dimension's deepest level; dimensions with maximum levels 2 and 3 give 5.
            // No rows give 0.
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depth += rs.getInt(1);
            }
            return depth;
        } catch (SQLException e) {
            logger.error(("getRowDepth " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Returns the height of the column tree
     */
    public int getColDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(COL_DEPTH_SELECT, crosstabId));
            ps.setInt(1, crosstabId);
            // Same sum as getRowDepth, over the column tree table.
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depth += rs.getInt(1);
            }
            return depth;
        } catch (SQLException e) {
            logger.error(("getColDepth " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Maps each column dimension to its deepest level, in the order the query returns them.
     */
    public Map<String, Integer> getColDepthForDimension(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String, Integer>();
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(COL_DEPTH_DIM_SELECT, crosstabId));
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The level is read as text and parsed, so a NULL level would fail here rather
                // than become 0.
                dimensionLevelMap.put(rs.getString("DIM_NAME"), Integer.valueOf(rs.getString("maxdimlevel")));
            }
            return dimensionLevelMap;
        } catch (SQLException e) {
            logger.error("getColDepthForDimension " + e.getMessage(), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    public Map<String, Integer> getRelativeRowDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // LinkedHashMap keeps the query's row order, and that order is the order the tree levels
        // are set in.
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String, Integer>();
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(RELATIVE_ROW_DEPTH_DIM_SELECT, crosstabId));
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                int depth = rs.getInt("dimlvl");
                dimensionLevelMap.put(rs.getString("DIM_NAME"), Integer.valueOf(depth));
            }
            return dimensionLevelMap;
        } catch (SQLException e) {
            logger.error("getRelativeRowDepth " + e.getMessage(), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    public Map<String, Integer> getRelativeColDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String, Integer>();
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(RELATIVE_COL_DEPTH_DIM_SELECT, crosstabId));
            ps.setInt(1, crosstabId);
            // Holds the last level read; it is reset for every row before use.
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depth = rs.getInt("dimlvl");
                dimensionLevelMap.put(rs.getString("DIM_NAME"), Integer.valueOf(depth));
            }
            return dimensionLevelMap;
        } catch (SQLException e) {
            logger.error("getRelativeColDepth " + e.getMessage(), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Builds a tree from the leaf nodes below the given root and their parents.
     */
    public CrosstabTree loadTree(int crosstabId, CrosstabTreeNode root) throws ZPortException {
        CrosstabTree aTree = new CrosstabTree();
        List<CrosstabTreeNode> leafNodes = new ArrayList<CrosstabTreeNode>();
        try {
            // Collects the leaves depth-first in child order; a root without children is its own
            // single leaf. If no node 0 was found, the null root fails here and is reported as
            // ZPortException.
            populateLeafNodes(leafNodes, root);
            for (CrosstabTreeNode aNode : leafNodes) {

                aNode.setLeaf(true);
                aTree.addNode(aNode);
                // Ancestors are added after each leaf, so a parent shared by several leaves is
                // passed to addNode once for each of them.
                addParents(aNode, aTree);
            }
            return aTree;
        } catch (Exception e) {
            logger.error(("loadTree " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        }
    }

    /**
     * Walks from a node up to the root recursively, adding every ancestor to the tree.
     */
    private void addParents(CrosstabTreeNode node, CrosstabTree colTree) {
        CrosstabTreeNode parent = node.getParent();
        if (parent != null) {
            colTree.addNode(parent);
            addParents(parent, colTree);
            // A parent's name is looked up only when the child has node id 0 and level above 1.
            // For example, a child with nodeID 0 at level 2 makes the parent's name come from
            // detail_<parent dim> by the parent's node id; a parent whose own id is 0 gets null.
            if ((node.getNodeID() == 0) && (node.getLevel() > 1)) {
                parent.setNodeName(getNodeName(parent.getNodeID(), parent.getDimName()));
            }
        }
    }

    /**
     * A node with null or empty children counts as a leaf; otherwise the method recurses into each
     * child in list order.
     */
    private void populateLeafNodes(List<CrosstabTreeNode> leafNodes, CrosstabTreeNode tn) {
        List<CrosstabTreeNode> children = tn.getChildren();
        if (children != null && (!children.isEmpty())) {
            for (CrosstabTreeNode childNode : children) {
                populateLeafNodes(leafNodes, childNode);
            }
        } else
            leafNodes.add(tn);
    }

    private void closeStatement(Statement ps) {
        if (ps != null) {
            try {
                // Close failures are ignored so they neither hide the method's result nor replace
                // the exception that is already propagating.
                ps.close();
            } catch (SQLException e) {}
        }
    }

    /**
     * Loads the measure totals for each row tree node.
     */
    public List<CrosstabCell> loadRowTotals(int crosstabId, List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList, List<Measure> baseMeasureList, List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CrosstabCell> rowTotaldata = new ArrayList<CrosstabCell>();
        try {
            ps = connection.prepareStatement(buildRowTotalQuery(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList,
                    crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            int rowId;
            CrosstabCell aCell;
            rs = ps.executeQuery();
            while (rs.next()) {
                rowId = rs.getInt("ROW_TREE_NODE_ID");
                aCell = new CrosstabCell(rowId);
                populateCellValue(rowTotaldata, aCell, rs, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList,
                        measuresReqForCalcInCalList);
            }
            return rowTotaldata;
        } catch (SQLException e) {
            logger.error(("loadRowTotals " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Fills one result row's measures into a new map, gives the map to the cell and appends the
     * cell to the list. Later phases skip any name already present, so the earlier value wins.
     * Calculated measures are evaluated from the map as it stands, so their inputs must come from
     * an earlier phase or earlier in the same list.
     */
    private void populateCellValue(List<CrosstabCell> cellDataList, CrosstabCell aCell, ResultSet rs,
            List<MeasureInfo> calculatedCrosstabMeasureList, List<MeasureInfo> hybridCrosstabMeasureList, List<Measure> baseMeasureList,
            List<Measure> measuresReqForCalcInCalList) throws SQLException {
        Double measureValue;
        Map<String, Double> intersectionMeasures = new HashMap<String, Double>();
        for (Measure aMeasure : baseMeasureList) {
            // getDouble returns 0 for SQL NULL, so a missing base value reads as 0.
            measureValue = rs.getDouble(aMeasure.getColumnName());
            intersectionMeasures.put(aMeasure.getName(), measureValue);
        }
        for (Measure calcMeasure : measuresReqForCalcInCalList) {
            if (intersectionMeasures.containsKey(calcMeasure.getName()))
                continue;
            if (calcMeasure.isHybrid()) {
                // Hybrid values are read as text so that infinity markers in the column can be
                // recognised before parsing.
                String strMeasureValue = rs.getString(calcMeasure.getColumnName());
                // Any text containing INF becomes positive infinity; any other text must parse as
                // a double or NumberFormatException escapes.
                if (strMeasureValue.contains("INF"))
                    measureValue = Double.POSITIVE_INFINITY;
                else
                    measureValue = Double.parseDouble(strMeasureValue);
                // The value goes through InfinityHandler.unmarshal and then NaNHandler.marshal;
                // the hybrid crosstab loop below uses the same two calls in the same order.
                measureValue = InfinityHandler.getInstance().unmarshal(measureValue);
                measureValue = NaNHandler.getInstance().marshal(measureValue);
                intersectionMeasures.put(calcMeasure.getName(), measureValue);
            } else
                intersectionMeasures.put(calcMeasure.getName(), calcMeasure.evaluate(intersectionMeasures, null, null));
        }
        for (MeasureInfo hybridMeasure : hybridCrosstabMeasureList) {
            if (intersectionMeasures.containsKey(hybridMeasure.getName()))
                continue;
            String strMeasureValue = rs.getString(hybridMeasure.getColumnName());
            if (strMeasureValue.contains("INF"))
                measureValue = Double.POSITIVE_INFINITY;
            else
                measureValue = Double.parseDouble(strMeasureValue);
            measureValue = InfinityHandler.getInstance().unmarshal(measureValue);
            measureValue = NaNHandler.getInstance().marshal(measureValue);
            intersectionMeasures.put(hybridMeasure.getName(), measureValue);
        }
        // Calculated crosstab measures come last, so they can use base, calculation-input and
        // hybrid values.
        for (MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
            if (intersectionMeasures.containsKey(calcMeasure.getName()))
                continue;
            intersectionMeasures.put(calcMeasure.getName(), calcMeasure.evaluate(intersectionMeasures, null, null));
        }
        // The cell receives its own map, which is not shared with other cells.
        aCell.setIntersectionMeasures(intersectionMeasures);
        cellDataList.add(aCell);
    }

    /**
     * Builds the sql query for the row totals, summing each measure per row
     * tree node.
     */
    private String buildRowTotalQuery(List<Measure> baseMeasureList, List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList, int crosstabId, double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredMeasure = new ArrayList<Measure>();
        allRequiredMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid())
                allRequiredMeasure.add(info);
        }
        allRequiredMeasure.addAll(baseMeasureList);
        // Groups by row node. With factor 2 and column QTY enabled, this appends ", sum(cells.QTY
        // * 2.0) QTY"; the double prints as 2.0.
        StringBuilder sb = new StringBuilder("select cells.ROW_TREE_NODE_ID");
        for (Measure aMeasure : allRequiredMeasure) {
            if (virtualCurrencyConversionFactor != 0d && aMeasure.isVirtualCurrencyEnable())
                sb.append(", ").append(
                        "sum(cells." + (aMeasure.getColumnName() + " * " + virtualCurrencyConversionFactor) + ") "
                                + aMeasure.getColumnName());
            else
                sb.append(", ").append("sum(cells." + aMeasure.getColumnName() + ") " + aMeasure.getColumnName());
        }
        sb.append(" from x_crosstab_cells_").append(crosstabId).append(" cells ").append("where cells.CROSSTAB_ID =  ? ")
                .append("group by cells.ROW_TREE_NODE_ID ");
        return sb.toString();
    }

    /**
     * Returns one cell per column tree node, each built with the single-id constructor and holding
     * the measures summed over all rows.
     */
    public List<CrosstabCell> loadColumnTotalTotals(int crosstabId, List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList, List<Measure> baseMeasureList, List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CrosstabCell> colTotaldata = new ArrayList<CrosstabCell>();
        try {
            ps = connection.prepareStatement(buildColTotalQuery(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList,
                    crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            int colId;
            CrosstabCell aCell;
            rs = ps.executeQuery();
            while (rs.next()) {
                colId = rs.getInt("COL_TREE_NODE_ID");
                aCell = new CrosstabCell(colId);
                populateCellValue(colTotaldata, aCell, rs, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList,
                        measuresReqForCalcInCalList);
            }
            return colTotaldata;
        } catch (SQLException e) {
            logger.error(("loadColumnTotals " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Builds the sql query for the column totals, summing each measure per
     * column tree node.
     */
    private String buildColTotalQuery(List<Measure> baseMeasureList, List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList, int crosstabId, double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredMeasure = new ArrayList<Measure>();
        allRequiredMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid())
                allRequiredMeasure.add(info);
        }
        allRequiredMeasure.addAll(baseMeasureList);
        // Same column set and scaling as buildRowTotalQuery, grouped by column node instead of row
        // node.
        StringBuilder sb = new StringBuilder("select cells.COL_TREE_NODE_ID");
        for (Measure aMeasure : allRequiredMeasure) {
            if (virtualCurrencyConversionFactor != 0d && aMeasure.isVirtualCurrencyEnable())
                sb.append(", ").append(
                        "sum(cells." + (aMeasure.getColumnName() + " * " + virtualCurrencyConversionFactor) + ") "
                                + aMeasure.getColumnName());
            else
                sb.append(", ").append("sum(cells." + aMeasure.getColumnName() + ") " + aMeasure.getColumnName());
        }
        sb.append(" from x_crosstab_cells_").append(crosstabId).append(" cells ").append("where cells.CROSSTAB_ID =  ? ")
                .append("group by cells.COL_TREE_NODE_ID ");
        return sb.toString();
    }

    /**
     * Loads the measure totals of the truncated column nodes.
     */
    public Map<String, Double> loadtrunctedNodesTotals(int crosstabId, List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList, List<Measure> baseMeasureList, List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Double> trunctedNodesTotals = new HashMap<String, Double>();
        try {
            ps = connection.prepareStatement(buildTrucatedNodeSelect(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList,
                    crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            Double measureValue;
            rs = ps.executeQuery();
            // Every row writes into the same map. If several rows match, later rows overwrite the
            // base values, but the containsKey checks keep the hybrid and calculated values from
            // the first row.
            while (rs.next()) {
                for (Measure aMeasure : baseMeasureList) {
                    measureValue = rs.getDouble(aMeasure.getColumnName());
                    trunctedNodesTotals.put(aMeasure.getName(), measureValue);
                }
                for (Measure calcMeasure : measuresReqForCalcInCalList) {
                    if (trunctedNodesTotals.containsKey(calcMeasure.getName()))
                        continue;
                    if (calcMeasure.isHybrid()) {
                        String strMeasureValue = rs.getString(calcMeasure.getColumnName());
                        if (strMeasureValue.contains("INF"))
                            measureValue = Double.POSITIVE_INFINITY;
                        else
                            measureValue = Double.parseDouble(strMeasureValue);
                        // Unlike populateCellValue, this value goes into the map without passing
                        // through InfinityHandler or NaNHandler.
                        trunctedNodesTotals.put(calcMeasure.getName(), measureValue);
                    } else
                        trunctedNodesTotals.put(calcMeasure.getName(), calcMeasure.evaluate(trunctedNodesTotals, null, null));
                }
                for (MeasureInfo hybridMeasure : hybridCrosstabMeasureList) {
                    if (trunctedNodesTotals.containsKey(hybridMeasure.getName()))
                        continue;
                    String strMeasureValue = rs.getString(hybridMeasure.getColumnName());
                    if (strMeasureValue.contains("INF"))
                        measureValue = Double.POSITIVE_INFINITY;
                    else
                        measureValue = Double.parseDouble(strMeasureValue);
                    trunctedNodesTotals.put(hybridMeasure.getName(), measureValue);
                }
                for (MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
                    if (trunctedNodesTotals.containsKey(calcMeasure.getName()))
                        continue;
                    trunctedNodesTotals.put(calcMeasure.getName(), calcMeasure.evaluate(trunctedNodesTotals, null, null));
                }
            }
            return trunctedNodesTotals;
        } catch (SQLException e) {
            logger.error(("loadtrunctedNodesTotals " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    private String buildTrucatedNodeSelect(List<Measure> baseMeasureList, List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList, int crosstabId, double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredMeasure = new ArrayList<Measure>();
        allRequiredMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid())
                allRequiredMeasure.add(info);
        }
        allRequiredMeasure.addAll(baseMeasureList);
        // Selects the plain stored columns without sum or group by, from the truncated column
        // measures table. Scaled columns get " AMT" style aliases with a space before the name.
        StringBuilder sb = new StringBuilder("select cells.CROSSTAB_ID");
        for (Measure aMeasure : allRequiredMeasure) {
            if (virtualCurrencyConversionFactor != 0d && aMeasure.isVirtualCurrencyEnable())
                sb.append(", (").append("cells.").append(aMeasure.getColumnName()).append(" * ").append(virtualCurrencyConversionFactor)
                        .append(") ")
                        .append(aMeasure.getColumnName());
            else
                sb.append(", ").append("cells.").append(aMeasure.getColumnName());
        }
        sb.append(" from x_crosstab_truncated_column_measures_").append(crosstabId).append(" cells ")
                .append("where cells.CROSSTAB_ID =  ?  ");
        return sb.toString();
    }

    /**
     * Returns each row dimension name once, in the order the query returns them.
     */
    public List<String> getAllRowdimensions(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> rowDimensions = new ArrayList<String>();
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(GET_ALL_ROW_DIM_SELECT, crosstabId));
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                rowDimensions.add(rs.getString("DIM_NAME"));
            }
            return rowDimensions;
        } catch (SQLException e) {
            logger.error(("getAllRowdimensions " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }
    }

    /*
     * Returns the filter string of a cell, built from the tree paths of its
     * row and column tree nodes.
     */

    public String getFilterNodeStringForCell(int crosstabId, int rowTreeId, int colTreeId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder results = new StringBuilder();
        try {
            ps = connection.prepareStatement(replaceWithCrosstabId(GET_TREE_PATH_FOR_CELL, crosstabId));
            ps.setInt(1, crosstabId);
            // The bind order follows GET_TREE_PATH_FOR_CELL: the column id comes before the row
            // id, the reverse of this method's parameters.
            ps.setInt(2, colTreeId);
            ps.setInt(3, rowTreeId);
            rs = ps.executeQuery();
            if (rs.next()) {
                parseAndUpdateFilterString(rs, results);
            }
        } catch (SQLException e) {
            logger.error(("getFilterNodeStringForCell " + e.getMessage()), e);
            throw new ZPortException(100003, e);
        } finally {
            closeStatement(ps);
        }

        return results.toString();
    }

    /*
     * Parses the row and column tree paths of the result set into dimName and
     * nodeId pairs.
     */
    private void parseAndUpdateFilterString(ResultSet rs, StringBuilder results) throws SQLException {
        String rowTreePath = rs.getString(1);
        String colTreePath = rs.getString(2);
        // A path is null when the left join finds no tree node for that side; that side then adds
        // nothing.
        if (rowTreePath != null)
            results.append(parseTreePath(rowTreePath));
        if (colTreePath != null)
            results.append(parseTreePath(colTreePath));
    }

    /**
     * Splits a path on colons into alternating dimension name and node id tokens, so the path
     * needs an even token count. Pairs with node id "0" are dropped, and a later pair for the same
     * dimension replaces an earlier one.
     */
    private String parseTreePath(String colTreePath) {
        String comma = ",";
        String colun = ":";
        String rootNodeId = "0";
        StringBuilder results = new StringBuilder();
        Map<String, String> tempNodeMap = new HashMap<String, String>(0);
        StringTokenizer stringTokenizer = new StringTokenizer(colTreePath, colun);
        while (stringTokenizer.hasMoreTokens()) {
            String dimName = stringTokenizer.nextToken();
            String nodeId = stringTokenizer.nextToken();
            if (!(nodeId.equalsIgnoreCase(rootNodeId))) {
                tempNodeMap.put(dimName, nodeId);
            }
        }
        // Output order follows HashMap iteration, not path order. For example,
        // "Region:0:Region:12:Product:7" keeps Region→12 and Product→7 and yields
        // "Region:12,Product:7," with those two pairs in either order.
        for (String dimName : tempNodeMap.keySet()) {
            results.append(dimName).append(colun).append(tempNodeMap.get(dimName)).append(comma);
        }
        return results.toString();
    }
}
