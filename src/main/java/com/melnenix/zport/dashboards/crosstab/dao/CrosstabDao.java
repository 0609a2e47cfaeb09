package com.melnenix.zport.dashboards.crosstab.dao;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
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
 * The Class CrosstabDao.
 * 
 * This class will handle all the database oprations that are required
 * for building Crosstab 
 */
public class CrosstabDao {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(CrosstabDao.class);

    /** Query to retrieve the entire row tree for the input crosstab id and details of every node of the row tree. */
    private static String ROW_TREE_SELECT = "select * from x_crosstab_row_tree where CROSSTAB_ID = ? order by TREE_NODE_ID asc";

    /** Query to retrieve the entire column tree for the input crosstab id and details of every node of the column tree. */
    private static String COLUMN_TREE_SELECT = "select * from x_crosstab_column_tree where CROSSTAB_ID = ? order by TREE_NODE_ID asc";

    /** Query to fetch actual depth of the row tree. */
    private static String ROW_DEPTH_SELECT = "select max(DIM_NODE_LEVEL) from x_crosstab_row_tree where CROSSTAB_ID = ? group by DIM_NAME";

    /** Query to fetch actual depth of the column tree. */
    private static String COL_DEPTH_SELECT = "select max(DIM_NODE_LEVEL) from x_crosstab_column_tree  where CROSSTAB_ID = ? group by DIM_NAME";

    /** Query to fetch actual depth of the column tree for each dimension. */
    private static String COL_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) maxdimlevel from x_crosstab_column_tree  where CROSSTAB_ID = ? group by DIM_NAME";

    /** This query fetches a set of (DIM_NAME, MAXIMUM NODE LEVEL IN THE CROSSTAB QUERY ROW TREE FOR THAT DIMENSION) pairs for a given crosstab query */
    private static String RELATIVE_ROW_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) dimlvl from x_crosstab_row_tree where CROSSTAB_ID = ? group by DIM_NAME order by TREE_NODE_ID ";

    /** This query fetches a set of (DIM_NAME, MAXIMUM NODE LEVEL IN THE CROSSTAB QUERY COLUMN TREE FOR THAT DIMENSION) pairs for a given crosstab query */
    private static String RELATIVE_COL_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) dimlvl from x_crosstab_column_tree where CROSSTAB_ID = ? group by DIM_NAME order by TREE_NODE_ID";

    private static String GET_ALL_ROW_DIM_SELECT = "select distinct DIM_NAME from x_crosstab_row_tree WHERE CROSSTAB_ID=? order by TREE_NODE_ID desc";

    private static String GET_TREE_PATH_FOR_CELL = "SELECT ROW_TREE.NODE_TREE_PATH,COL_TREE.NODE_TREE_PATH FROM x_crosstab_cells CELL left join x_crosstab_row_tree ROW_TREE ON ROW_TREE.TREE_NODE_ID = CELL.ROW_TREE_NODE_ID and ROW_TREE.CROSSTAB_ID = CELL.CROSSTAB_ID left join x_crosstab_column_tree COL_TREE ON COL_TREE.TREE_NODE_ID = CELL.COL_TREE_NODE_ID and COL_TREE.CROSSTAB_ID = CELL.CROSSTAB_ID WHERE CELL.CROSSTAB_ID =? AND CELL.COL_TREE_NODE_ID=? AND CELL.ROW_TREE_NODE_ID=?";

    /** The connection. */
    private Connection connection;

    /**
     * The constructor which stores the given connection internally.
     *
     * @param connection the connection to be used to fetch data from the database
     */
    public CrosstabDao(Connection connection) {
        this.connection = connection;
    }

    /**
     * This fuction will load the Row tree for the given Crosstab Query.
     *
     * @param crosstabId the crosstab query id for which the row tree to be pulled 
     * @return The handle to the row tree along with all its details
     * @throws ZPortException
     */
    public CrosstabTree loadRowTree(int crosstabId) throws ZPortException {
        // The row tree is built first, and its level map is attached afterwards from a separate
        // query, so the tree levels reflect only the dimension levels present for this crosstab.
        CrosstabTree aTree = loadTree(crosstabId, loadRootnode(ROW_TREE_SELECT, crosstabId));
        // For displaying on the crosstab rows have to be retrieved relative to the filters applied
        aTree.setTreeLevels(getRelativeRowDepth(crosstabId));
        return aTree;
    }

    /**
     * This fuction will load the Column tree for the given Crosstab Query.
     *
     * @param crosstabId the crosstab query id for which the column tree to be pulled 
     * @return The handle to the column tree along with all its details
     * @throws ZPortException
     */
    public CrosstabTree loadColumnTree(int crosstabId) throws ZPortException {
        // Same order as the row tree: build the nodes, then attach the per-dimension maximum
        // levels of the column tree.
        CrosstabTree aTree = loadTree(crosstabId, loadRootnode(COLUMN_TREE_SELECT, crosstabId));
        // For displaying on the crosstab cols have to be retrieved relative to the filters applied
        aTree.setTreeLevels(getRelativeColDepth(crosstabId));

        return aTree;
    }

    /**
     * This function loads the heart of the Crosstab, which is the actual values of the intersection cells
     * and these values are loaded into a map which holds reference to each row
     *
     * @param crosstabId the crosstab query id for which the actual crosstab data is pulled 
     * @param calculatedCrosstabMeasureList the calculated crosstab measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param baseMeasureList the base measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the map of all the cell values
     * @throws ZPortException
     */
    public Map<Integer, List<CrosstabCell>> loadCrosstabCells(
            int crosstabId,
            List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> baseMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor)
                    throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        //The map containing all the crosstab list. List of cells fall under each row
        Map<Integer, List<CrosstabCell>> crosstabdataMap = new HashMap<Integer, List<CrosstabCell>>(0);

        List<CrosstabCell> crosstabdataList = null;
        try {
            // The generated query has exactly one placeholder, the crosstab id, whether or not the
            // hybrid table is joined.
            ps = connection.prepareStatement(buildCrosstabCellSelectQuery(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);

            rs = ps.executeQuery();

            // The query orders by row tree node id, so the cells of one row arrive together,
            // although the map lookup below does not depend on that order.
            while (rs.next()) {

                //Step 1 :Get the Row tree node and Col tree node id of the cell
                int rowId = rs.getInt("ROW_TREE_NODE_ID");
                int colId = rs.getInt("COL_TREE_NODE_ID");
                CrosstabCell aCell = new CrosstabCell(rowId, colId);

                //Step 2: get the list where the current cell has to be added                   
                if (crosstabdataMap.containsKey(rowId)) {
                    crosstabdataList = crosstabdataMap.get(rowId);
                }
                else {
                    crosstabdataList = new ArrayList<CrosstabCell>(0);
                    crosstabdataMap.put(rowId, crosstabdataList);
                }

                // Step3 : So add the measure values to the cell object
                populateCellValue(crosstabdataList, aCell, rs, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);

            }
        }
        catch (SQLException e) {
            logger.error("loadCrosstabCells " + e.getMessage(), e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            // Closing the statement also closes the result set it produced, so rs needs no
            // separate close.
            closeStatement(ps);
        }
        return crosstabdataMap;
    }

    /**
     * This function builds the query to retrive cell values from the database.
     * The hybrid measures are retrieved from a separate cells table instead of the standard one,
     * whose name has the crosstab id appended to it. So this function will generate a query
     * tuned to retrive values from the hybrid measure table.
     * 
     * @param baseMeasureList the base measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param crosstabId the crosstab id
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * 
     * @return the query to retrive cell values
     */
    private String buildCrosstabCellSelectQuery(
            List<Measure> baseMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            int crosstabId,
            double virtualCurrencyConversionFactor) {
        // Hybrid values come from the per-crosstab table: the explicitly requested hybrid measures
        // plus any hybrid measure that a calculated measure depends on.
        List<Measure> allRequiredHybridMeasure = new ArrayList<Measure>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid()) {
                allRequiredHybridMeasure.add(info);
            }
        }
        StringBuilder sb = new StringBuilder("select cells.CROSSTAB_ID , cells.ROW_TREE_NODE_ID ,cells.COL_TREE_NODE_ID ");
        for (Measure aMeasure : baseMeasureList) {
            // A factor of exactly 0.0 means no conversion; any other factor multiplies only
            // measures flagged for virtual currency.
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                // The product is aliased back to the plain column name, because populateCellValue
                // reads every measure by its column name. With factor 1.5 and column AMT this
                // appends ", (cells.AMT * 1.5)AMT".
                sb.append(", (").append("cells.").append(aMeasure.getColumnName()).append(" * ").append(virtualCurrencyConversionFactor).append(")").append(aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("cells.").append(aMeasure.getColumnName());
            }
        }
        for (Measure aMeasure : allRequiredHybridMeasure) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                sb.append(", (").append("hybridcells.").append(aMeasure.getColumnName()).append(" * ").append(virtualCurrencyConversionFactor).append(")").append(aMeasure.getColumnName());
            }
            else {
                // Hybrid columns are qualified with the hybridcells alias so they are read from
                // the joined per-crosstab table.
                sb.append(", ").append("hybridcells.").append(aMeasure.getColumnName());
            }
        }

        sb.append(" from x_crosstab_cells cells ");
        // The table x_crosstab_cells_<crosstabId> is joined only when at least one hybrid measure
        // is needed; otherwise the query reads the shared cells table alone.
        if (!allRequiredHybridMeasure.isEmpty()) {
            // The crosstab id is part of the table name and also the single bound parameter; the
            // join matches cells on both the row and the column tree node ids.
            sb.append(", x_crosstab_cells_").append(crosstabId).append(" hybridcells ")
            .append("where cells.CROSSTAB_ID =  ? and cells.ROW_TREE_NODE_ID=hybridcells.ROW_TREE_NODE_ID and cells.COL_TREE_NODE_ID=hybridcells.COL_TREE_NODE_ID order by cells.ROW_TREE_NODE_ID ");

        }
        else {
            sb.append("where cells.CROSSTAB_ID =  ? order by cells.ROW_TREE_NODE_ID ");
        }
        return sb.toString();
    }

    /**
     * This function will build the tree data stucture from the database
     * and return its root node.
     *
     * @param sql  The query to be used to retrieve the tree data for the crosstab id.Row tree will have its own query
     *             and column tree will have its own query
     * @param crosstabId the crosstab id for which the tree data to be retrived
     * @return The root node of the fully loaded tree
     * @throws ZPortException
     */
    private CrosstabTreeNode loadRootnode(String sql, int crosstabId) throws ZPortException {

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Rows must come back ordered by TREE_NODE_ID ascending, because a child can only be
            // attached to a parent that has already been put into nodeMap.
            ps = connection.prepareStatement(sql);
            ps.setInt(1, crosstabId);

            //Create a Node Hash
            Map<Integer, CrosstabTreeNode> nodeMap = new HashMap<Integer, CrosstabTreeNode>();

            rs = ps.executeQuery();

            while (rs.next()) {
                //Create a nee node for every row
                //Initialise the Node Object with the Values from the result set                
                CrosstabTreeNode aNode = new CrosstabTreeNode();
                aNode.setTreenodeId(rs.getInt("TREE_NODE_ID"));
                aNode.setDimName(rs.getString("DIM_NAME"));
                aNode.setNodeID(rs.getInt("DIM_NODE_ID"));
                aNode.setLevel(rs.getInt("DIM_NODE_LEVEL"));

                //Check if node has parent node
                int parentNodeId = rs.getInt("PARENT_TREE_NODE_ID");
                // A non-null parent id is looked up in nodeMap; this depends on the parent row
                // having an id lower than the child's.
                if (!rs.wasNull()) {
                    //Add current child to its parent nodes list
                    nodeMap.get(parentNodeId).addChild(aNode);
                }

                //Set the node in the hash so  it can be used for operations in subsequent pass
                nodeMap.put(aNode.getTreenodeId(), aNode);
            }

            //Delete the hash;and return the root node
            CrosstabTreeNode root = nodeMap.get(0);
            // The map is cleared after the root is taken; the nodes stay reachable through the
            // root's children.
            nodeMap.clear();
            return root;
        }
        catch (SQLException e) {
            logger.error("loadRootnode "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    private String getNodeName(int nodeId, String dimName) {
        // Node id 0 has no detail row, so it gets no name and null is returned without querying.
        if (nodeId == 0) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The dimension name becomes part of the table name detail_<dimName>, so only the node
            // id can be bound as a parameter.
            String sql = "select FULL_NM from detail_" + dimName + " where NODE_ID= ? ";
            ps = connection.prepareStatement(sql);
            ps.setInt(1, nodeId);
            rs = ps.executeQuery();
            // Only the first matching row is read; the name is taken from that row.
            rs.next();
            return rs.getString("FULL_NM");
        }
        catch (SQLException e) {
            logger.error("getNodeName "+e.getMessage(),e);
            // This is a RuntimeException rather than a ZPortException; loadTree catches Exception,
            // so that is where it gets converted.
            throw new RuntimeException("SQLException", e);
        }
        finally {
            closeStatement(ps);
        }
    }

    /**
     * Get the maximum depth of the breaks for the row tree.
     *
     * @param crosstabId
     *            The crosstab query id for which the row tree depth is to be
     *            calculated.
     * @return The maximum depth of the rows is returned.
     * @throws ZPortException
     *             In case any error occurs while querying the system.
     */
    public int getRowDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(ROW_DEPTH_SELECT);
            ps.setInt(1, crosstabId);

            // The query returns one maximum level per dimension, and the depth is their sum. For
            // example, Country at level 1 and Product at level 3 give a depth of 4. No rows give
            // 0.
            int depth = 0, depthSum = 0;
            rs = ps.executeQuery();

            while (rs.next()) {
                depthSum += rs.getInt(1);
            }
            depth = depthSum;
            return depth;

        }
        catch (SQLException e) {
            logger.error("getRowDepth "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    /**
     * Get the maximum depth of the breaks for the column tree.
     *
     * @param crosstabId
     *            The crosstab query id for which the column tree depth is to be
     *            calculated.
     * @return The maximum depth of the column of the cross tab is returned.
     * @throws ZPortException
     *             In case any error occurs while querying the system.
     */
    public int getColDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(COL_DEPTH_SELECT);

            ps.setInt(1, crosstabId);
            // This uses the same summation as getRowDepth: the maximum level of each dimension in
            // the column tree is added up.
            int depth = 0, depthSum = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depthSum += rs.getInt(1);
            }
            depth = depthSum;
            return depth;

        }
        catch (SQLException e) {
            logger.error("getColDepth "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    /**
     * Depth for getting the maximum depth of a hierarchy if multiple hierarchies are to be applied for a single dimension.
     *
     * @param crosstabId
     *            The crosstab  id for which the column depth for each dimension is to be
     *            calculated.
     * @return the col depth for dimension
     * @throws ZPortException
     *             In case any error occurs while querying the system.
     */
    public Map<String, Integer> getColDepthForDimension(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // A LinkedHashMap keeps the dimensions in the order the query returns them.
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String, Integer>();

        try {
            ps = connection.prepareStatement(COL_DEPTH_DIM_SELECT);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The level is read as a string and converted to an Integer; a NULL level would
                // fail the conversion.
                dimensionLevelMap.put(rs.getString("DIM_NAME"), new Integer(rs.getString("maxdimlevel")));
            }
            return dimensionLevelMap;
        }
        catch (SQLException e) {
            logger.error("getColDepthForDimension "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    /**
     * This function fetches a set of (DIM_NAME, MAXIMUM NODE LEVEL IN THE CROSSTAB QUERY ROW TREE FOR THAT DIMENSION) pairs for a given crosstab query .
     * For example, the following can be the set : {(Country,1),(Division,3),(Product,4)}
     *
     * @param crosstabId the crosstab id
     * @return the maximum level of nodes in the crosstab query row tree for each dimension
     * @throws ZPortException
     */
    public Map<String, Integer> getRelativeRowDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Insertion order follows the query's ordering, so callers see the dimensions in tree
        // order.
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String, Integer>();

        try {

            ps = connection.prepareStatement(RELATIVE_ROW_DEPTH_DIM_SELECT);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                // getInt returns 0 when the maximum level is NULL.
                int depth = rs.getInt("dimlvl");

                dimensionLevelMap.put(rs.getString("DIM_NAME"), depth);

            }
            return dimensionLevelMap;
        }
        catch (SQLException e) {
            logger.error("getRelativeRowDepth "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    /**
     * This function fetches a set of (DIM_NAME, MAXIMUM NODE LEVEL IN THE CROSSTAB QUERY COLUMN TREE FOR THAT DIMENSION) pairs for a given crosstab query .
     * For example, the following can be the set : {(Country,1),(Division,3),(Product,4)}.
     *
     * @param crosstabId the crosstab id
     * @return the maximum level of nodes in the crosstab query column tree for each dimension
     * @throws ZPortException
     */
    public Map<String, Integer> getRelativeColDepth(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String, Integer>();
        try {
            ps = connection.prepareStatement(RELATIVE_COL_DEPTH_DIM_SELECT);
            ps.setInt(1, crosstabId);
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depth = rs.getInt("dimlvl");
                dimensionLevelMap.put(rs.getString("DIM_NAME"), depth);
            }
            return dimensionLevelMap;
        }
        catch (SQLException e) {
            logger.error("getRelativeColDepth "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    //Function which will build the tree from the root and the will have the removed
    //filtered nodes as well. It will also set the labels of the newly added partial parents

    /**
     * This function loads the tree data into the crosstab tree data structure.
     *
     * @param crosstabId the crosstab id
     * @param root the root
     * @return crosstab tree that is loaded with the tree information.
     * @throws ZPortException
     */
    public CrosstabTree loadTree(int crosstabId, CrosstabTreeNode root) throws ZPortException {
        // The tree is populated from the leaves upward: every leaf is added, then its whole
        // ancestor chain.
        CrosstabTree aTree = new CrosstabTree();
        List<CrosstabTreeNode> leafNodes = new ArrayList<CrosstabTreeNode>();

        try {
            // The root must not be null; a null root fails here and is reported as a
            // ZPortException.
            populateLeafNodes(leafNodes, root);

            for (CrosstabTreeNode aNode : leafNodes) {
                aNode.setLeaf(true);
                aTree.addNode(aNode);
                addParents(aNode, aTree);
            }
        }
        catch (Exception e) {
            logger.error("loadTree "+e.getMessage(),e);
            throw new ZPortException(100003, e);
        }

        return aTree;
    }

    /**
     * This is a recursive funtion to add parents of all the leaf node to the  the crosstab tree.
     * @param node the node whose parents to be added to the tree
     * @param crosstabTree the tree to which the parents needs to be added
     */
    private void addParents(CrosstabTreeNode node, CrosstabTree crosstabTree) {
        CrosstabTreeNode parent = node.getParent();

        // Recursion stops at the root, whose parent is null. A parent shared by several leaves is
        // passed to addNode once for each leaf below it.
        if (parent != null) {
            crosstabTree.addNode(parent);
            // The ancestors are added before the name is set, so a parent is already in the tree
            // when its label is filled in.
            addParents(parent, crosstabTree);

            // Check if current node is partially mapped 
            if (node.getNodeID() == 0 && node.getLevel() > 1) {
                parent.setNodeName(getNodeName(parent.getNodeID(), parent.getDimName()));
            }
        }
    }

    /**
     * This funtion will recurrsively populate the leaf nodes list of the crosstabTree Object from the given path
     *
     * @param leafNodes the list of leaf nodes to which the leaf nodes to be added
     * @param tn the current node in the path
     */
    private void populateLeafNodes(List<CrosstabTreeNode> leafNodes, CrosstabTreeNode tn) {

        List<CrosstabTreeNode> children = tn.getChildren();

        // A node with a null or empty child list is a leaf; a root without children is therefore
        // the only leaf.
        if (children == null || children.isEmpty()) {
            leafNodes.add(tn);
        }
        else {
            // This is a depth-first walk, so leaves are collected in the order of each node's
            // child list.
            for (CrosstabTreeNode childNode : children) {
                populateLeafNodes(leafNodes, childNode);
            }
        }

    }

    /**
     * Close handles to the statement.
     *
     * @param statement the statement to be closed
     */
    private void closeStatement(Statement statement) {
        // A null statement means prepareStatement failed or was never reached.
        if (statement != null) {
            try {
                statement.close();
            }
            catch (SQLException e) {
                // Swallow.  It's gone either way.
            }

        }
    }

    /**
     * Load all the row totals for the cross tab query.
     *
     * @param crosstabId the crosstab id
     * @param calculatedCrosstabMeasureList the calculated crosstab measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param baseMeasureList the base measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the list of row totals
     * @throws ZPortException
     */
    public List<CrosstabCell> loadRowTotals(
            int crosstabId,
            List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> baseMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor)
                    throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        // One cell per row tree node, each created with only the row id, in the order the grouped
        // query returns them.
        List<CrosstabCell> rowTotaldata = new ArrayList<CrosstabCell>();
        try {
            ps = connection.prepareStatement(buildRowTotalQuery(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();

            //Step 1 : Retrieve each row total ;create a cell object to hold its values                        

            while (rs.next()) {
                //Get the Row tree node
                int rowId = rs.getInt("ROW_TREE_NODE_ID");
                CrosstabCell aCell = new CrosstabCell(rowId);
                // The cells go into a flat list, not a map, since each row id occurs once after
                // grouping.
                populateCellValue(rowTotaldata, aCell, rs, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);
            }
        }
        catch (SQLException e) {
            logger.error("loadRowTotals "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }

        return rowTotaldata;
    }

    /**
     * This funtion will retrieve the value from the result set and put it in the cell data list.
     *
     * @param cellDataList the cell data list which will be filled with intersection values for zport measures
     * @param aCell the cell for which the value to be filled
     * @param rs the result set which has all the intersection value information
     * @param calculatedCrosstabMeasureList the calculated crosstab measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param baseMeasureList the base measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @throws SQLException the sQL exception
     */
    private void populateCellValue(
            List<CrosstabCell> cellDataList,
            CrosstabCell aCell,
            ResultSet rs,
            List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> baseMeasureList,
            List<Measure> measuresReqForCalcInCalList)
                    throws SQLException {
        //Get all the base measures values first for the cell
        Map<String, Double> intersectionMeasures = new HashMap<String, Double>();
        // Base measures are filled first because calculated measures are evaluated against the
        // values already in this map.
        for (Measure aMeasure : baseMeasureList) {
            // getDouble returns 0.0 for SQL NULL, so a missing base value takes part in
            // calculations as zero.
            Double measureValue = rs.getDouble(aMeasure.getColumnName()); //Will return 0.0 if it is null
            //Put the real value in 
            intersectionMeasures.put(aMeasure.getName(), measureValue);
        }

        //Get the calculate crosstab measure which are present in the param list;as the pranet only in those passed list 
        //will be calculated and retrived from the DB
        for (Measure calcMeasure : measuresReqForCalcInCalList) {
            if (intersectionMeasures.containsKey(calcMeasure.getName())) {
                continue;
            }
            else {
                if (calcMeasure.isHybrid()) {
                    String strMeasureValue = rs.getString(calcMeasure.getColumnName()); //HYBRID Measures will be passed only
                    Double measureValue;
                    // A hybrid value is stored as text. Any text containing "INF" becomes positive
                    // infinity before it is passed through the handlers; any other text must parse
                    // as a double.
                    if (strMeasureValue.contains("INF")) {
                        measureValue = Double.POSITIVE_INFINITY;
                    }
                    else {
                        measureValue = Double.parseDouble(strMeasureValue);
                    }
                    // The infinity handler runs before the NaN handler; both are applied to every
                    // hybrid value read here.
                    measureValue = InfinityHandler.getInstance().unmarshal(measureValue);
                    measureValue = NaNHandler.getInstance().marshal(measureValue);
                    intersectionMeasures.put(calcMeasure.getName(), measureValue);
                }
                else {
                    // Do not get the calculated measures values from the given list;get the value by evaluating the expression
                    intersectionMeasures.put(calcMeasure.getName(), calcMeasure.evaluate(intersectionMeasures, null, null));
                }
            }
        }
        //Now get the hybrid measure values as it is;they are only the ones which would have benn saved the table
        for (MeasureInfo hybridMeasure : hybridCrosstabMeasureList) {
            if (intersectionMeasures.containsKey(hybridMeasure.getName())) {
                continue;
            }
            else {
                String strMeasureValue = rs.getString(hybridMeasure.getColumnName()); //HYBRID Measures will be passed only
                Double measureValue;
                if (strMeasureValue.contains("INF")) {
                    measureValue = Double.POSITIVE_INFINITY;
                }
                else {
                    measureValue = Double.parseDouble(strMeasureValue);
                }
                measureValue = InfinityHandler.getInstance().unmarshal(measureValue);
                measureValue = NaNHandler.getInstance().marshal(measureValue);

                intersectionMeasures.put(hybridMeasure.getName(), measureValue);
            }
        }

        //Calculate the values for all the calculated measure
        for (MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
            if (intersectionMeasures.containsKey(calcMeasure.getName())) {
                continue;
            }
            else {
                // Do not get the calculated measures values from the given list;get the value by evaluating the expression
                intersectionMeasures.put(calcMeasure.getName(), calcMeasure.evaluate(intersectionMeasures, null, null));
            }
        }
        //Set the values in the cell
        aCell.setIntersectionMeasures(intersectionMeasures);

        //Put it in the return list
        cellDataList.add(aCell);
    }

    /**
     * This method builds th query to fetch the row totals for a specific crosstab id.
     * @param baseMeasureList the base measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param crosstabId the crosstab id
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the row total query
     */
    private String buildRowTotalQuery(
            List<Measure> baseMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            int crosstabId,
            double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredHybridMeasure = new ArrayList<Measure>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid()) {
                allRequiredHybridMeasure.add(info);
            }
        }

        // Each base and hybrid column is summed per row tree node and aliased to its plain column
        // name, so populateCellValue can read it by that name.
        StringBuilder sb = new StringBuilder("select cells.ROW_TREE_NODE_ID");
        for (Measure aMeasure : baseMeasureList) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()){
                // With factor 2.0 and column AMT this appends ", sum(cells.AMT * 2.0) AMT"; the
                // conversion is applied inside the sum.
                sb.append(", ").append("sum(cells."+aMeasure.getColumnName()+" * "+virtualCurrencyConversionFactor+") "+aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("sum(cells."+aMeasure.getColumnName()+") "+aMeasure.getColumnName());
            }
        }
        for (Measure aMeasure : allRequiredHybridMeasure) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                sb.append(", ").append("sum(hybridcells."+aMeasure.getColumnName()+" * "+virtualCurrencyConversionFactor+") "+aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("sum(hybridcells."+aMeasure.getColumnName()+") "+aMeasure.getColumnName());
            }
        }

        sb.append(" from x_crosstab_cells cells ");

        if (!allRequiredHybridMeasure.isEmpty()) {
            // The join condition and the single crosstab id parameter match the cell query; only
            // the grouping differs.
            sb.append(", x_crosstab_cells_").append(crosstabId).append(" hybridcells ")
            .append("where cells.CROSSTAB_ID =  ? and cells.ROW_TREE_NODE_ID=hybridcells.ROW_TREE_NODE_ID and cells.COL_TREE_NODE_ID=hybridcells.COL_TREE_NODE_ID group by cells.ROW_TREE_NODE_ID ");
        }
        else {
            sb.append("where cells.CROSSTAB_ID =  ? group by cells.ROW_TREE_NODE_ID ");
        }
        return sb.toString();
    }

    /**
     * Load all the column totals for the cross tab query.
     *
     * @param crosstabId the crosstab id
     * @param calculatedCrosstabMeasureList the calculated crosstab measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param baseMeasureList the base measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the list of column totals
     * @throws ZPortException
     */
    public List<CrosstabCell> loadColumnTotalTotals(
            int crosstabId,
            List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> baseMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor)
                    throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<CrosstabCell> colTotaldata = new ArrayList<CrosstabCell>();
        try {
            ps = connection.prepareStatement(buildColTotalQuery(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();

            //Step 1 : Retrieve each column total ;create a cell object to hold its values                        

            while (rs.next()) {
                //Get the Column tree node
                int colId = rs.getInt("COL_TREE_NODE_ID");
                CrosstabCell aCell = new CrosstabCell(colId);
                populateCellValue(colTotaldata, aCell, rs, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);
            }
        }
        catch (SQLException e) {
            logger.error("loadColumnTotals "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }

        return colTotaldata;
    }

    /**
     * This method is used to build the query for fetching the column total data for the cross tab.
     *
     * @param baseMeasureList the base measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param crosstabId the crosstab id
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the column total query
     */
    private String buildColTotalQuery(
            List<Measure> baseMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            int crosstabId,
            double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredHybridMeasure = new ArrayList<Measure>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid()) {
                allRequiredHybridMeasure.add(info);
            }
        }

        // This mirrors buildRowTotalQuery, except that the sums are grouped by column tree node
        // id.
        StringBuilder sb = new StringBuilder("select cells.COL_TREE_NODE_ID");
        for (Measure aMeasure : baseMeasureList) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                sb.append(", ").append("sum(cells."+aMeasure.getColumnName()+" * "+virtualCurrencyConversionFactor+") "+aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("sum(cells."+aMeasure.getColumnName()+") "+aMeasure.getColumnName());
            }
        }
        for (Measure aMeasure : allRequiredHybridMeasure) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                sb.append(", ").append("sum(hybridcells."+aMeasure.getColumnName()+" * "+virtualCurrencyConversionFactor+") "+aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("sum(hybridcells."+aMeasure.getColumnName()+") "+aMeasure.getColumnName());
            }
        }

        sb.append(" from x_crosstab_cells cells ");
        if (!allRequiredHybridMeasure.isEmpty()) {
            sb.append(", x_crosstab_cells_").append(crosstabId).append(" hybridcells ")
            .append("where cells.CROSSTAB_ID =  ? and cells.ROW_TREE_NODE_ID=hybridcells.ROW_TREE_NODE_ID and cells.COL_TREE_NODE_ID=hybridcells.COL_TREE_NODE_ID group by cells.COL_TREE_NODE_ID ");
        }
        else {
            sb.append("where cells.CROSSTAB_ID =  ? group by cells.COL_TREE_NODE_ID ");
        }
        return sb.toString();
    }

    /**
     * This method is used to fetch the out of limit values for the crosstab from the system.
     *
     * @param crosstabId the crosstab id
     * @param calculatedCrosstabMeasureList the calculated crosstab measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param baseMeasureList the base measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the trunctecd nodes totals;Map contining all the measure values;whoes key would be internal form os the measure and value
     *          would be actual value
     * @throws ZPortException the zPort exception
     */
    public Map<String, Double> loadtrunctedNodesTotals(
            int crosstabId,
            List<MeasureInfo> calculatedCrosstabMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> baseMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            double virtualCurrencyConversionFactor)
                    throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // This is one flat map for the whole result: each row overwrites the base values, while
        // the other measures are skipped once their name is present.
        Map<String, Double> trunctedNodesTotals = new HashMap<String, Double>();
        try {
            ps = connection.prepareStatement(buildTrucatedNodeSelect(baseMeasureList, hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId, virtualCurrencyConversionFactor));
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();

            while (rs.next()) {
                //Get all the base measures values first for the row
                for (Measure aMeasure : baseMeasureList) {
                    // getDouble returns 0.0 for SQL NULL.
                    Double measureValue = rs.getDouble(aMeasure.getColumnName()); //Will return 0.0 if it is null
                    //Put the real value in 
                    trunctedNodesTotals.put(aMeasure.getName(), measureValue);
                }

                //Get the calculate crosstab measure which are present in the param list;as the pranet only in those passed list 
                //will be calculated and retrived from the DB
                for (Measure calcMeasure : measuresReqForCalcInCalList) {
                    if (trunctedNodesTotals.containsKey(calcMeasure.getName())) {
                        continue;
                    }
                    else {
                        if (calcMeasure.isHybrid()) {
                            String strMeasureValue = rs.getString(calcMeasure.getColumnName()); //HYBRID Measures will be passed only
                            Double measureValue;
                            // Text containing "INF" becomes positive infinity; unlike
                            // populateCellValue, no infinity or NaN handler is applied here.
                            if (strMeasureValue.contains("INF")) {
                                measureValue = Double.POSITIVE_INFINITY;
                            }
                            else {
                                measureValue = Double.parseDouble(strMeasureValue);
                            }
                            trunctedNodesTotals.put(calcMeasure.getName(), measureValue);
                        }
                        else {
                            // Do not get the calculated measures values from the given list;get the value by evaluating the expression
                            trunctedNodesTotals.put(calcMeasure.getName(), calcMeasure.evaluate(trunctedNodesTotals, null, null));
                        }
                    }
                }
                //Now get the hybrid measure values as it is;they are only the ones which would have benn saved the table
                for (MeasureInfo hybridMeasure : hybridCrosstabMeasureList) {
                    if (trunctedNodesTotals.containsKey(hybridMeasure.getName())) {
                        continue;
                    }
                    else {
                        String strMeasureValue = rs.getString(hybridMeasure.getColumnName()); //HYBRID Measures will be passed only
                        Double measureValue;
                        if (strMeasureValue.contains("INF")) {
                            measureValue = Double.POSITIVE_INFINITY;
                        }
                        else {
                            measureValue = Double.parseDouble(strMeasureValue);
                        }
                        trunctedNodesTotals.put(hybridMeasure.getName(), measureValue);
                    }
                }

                //Calculate the values for all the calculated measure
                for (MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
                    if (trunctedNodesTotals.containsKey(calcMeasure.getName())) {
                        continue;
                    }
                    else {
                        // Do not get the calculated measures values from the given list;get the value by evaluating the expression
                        trunctedNodesTotals.put(calcMeasure.getName(), calcMeasure.evaluate(trunctedNodesTotals, null, null));
                    }
                }
            }
        }
        catch (SQLException e) {
            logger.error("loadtrunctedNodesTotals " + e.getMessage(), e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
        return trunctedNodesTotals;
    }

    /**
     * This method is used to build query to retrieve the out of limit values for a crosstab query.
     *
     * @param baseMeasureList the base measure list
     * @param hybridCrosstabMeasureList the hybrid crosstab measure list
     * @param measuresReqForCalcInCalList the measures required for calc in cal list
     * @param crosstabId the crosstab id
     * @param virtualCurrencyConversionFactor the virtual currency conversion factor
     * @return the trunctecd nodes values query as string
     */
    private String buildTrucatedNodeSelect(
            List<Measure> baseMeasureList,
            List<MeasureInfo> hybridCrosstabMeasureList,
            List<Measure> measuresReqForCalcInCalList,
            int crosstabId,
            double virtualCurrencyConversionFactor) {
        List<Measure> allRequiredHybridMeasure = new ArrayList<Measure>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (Measure info : measuresReqForCalcInCalList) {
            if (info.isHybrid()) {
                allRequiredHybridMeasure.add(info);
            }
        }
        StringBuilder sb = new StringBuilder("select cells.CROSSTAB_ID");
        for (Measure aMeasure : baseMeasureList) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                sb.append(", (").append("cells.").append(aMeasure.getColumnName()).append(" * ").append(virtualCurrencyConversionFactor).append(") ").append(aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("cells.").append(aMeasure.getColumnName());
            }
        }
        for (Measure aMeasure : allRequiredHybridMeasure) {
            if (virtualCurrencyConversionFactor != 0.0 && aMeasure.isVirtualCurrencyEnable()) {
                sb.append(", (").append("hybridcells.").append(aMeasure.getColumnName()).append(" * ").append(virtualCurrencyConversionFactor).append(") ").append(aMeasure.getColumnName());
            }
            else {
                sb.append(", ").append("hybridcells.").append(aMeasure.getColumnName());
            }
        }

        // This reads the truncated-measures table rather than the cells table, and has neither row
        // nor column node ids.
        sb.append(" from x_crosstab_truncated_column_measures cells ");
        if (!allRequiredHybridMeasure.isEmpty()) {
            // The per-crosstab truncated table is listed only when hybrid measures are needed; the
            // only bound parameter is the crosstab id.
            sb.append(", x_crosstab_truncated_column_measures_").append(crosstabId).append(" hybridcells ");
        }
        sb.append("where cells.CROSSTAB_ID =  ?  ");
        return sb.toString();
    }

    /**
     * This method is used to get all the row dimensionms;The dimension might few many levels in different hierarchies;
     *
     * @param crosstabId the crosstab id
     * @return the all row dimensions
     * @throws ZPortException the zPort exception
     */
    public List<String> getAllRowdimensions(int crosstabId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> rowDimensions = new ArrayList<String>();

        try {
            // DISTINCT combined with ORDER BY TREE_NODE_ID descending decides the order in which
            // dimension names are returned.
            ps = connection.prepareStatement(GET_ALL_ROW_DIM_SELECT);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                rowDimensions.add(rs.getString("DIM_NAME"));
            }
            return rowDimensions;
        }
        catch (SQLException e) {
            logger.error("getAllRowdimensions "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
    }

    /**
     * This method is used to get a filter string which consist of all the dimension name and node id separated
     * by colon for the given intersection cell.
     *
     * @param crosstabId the crosstab id
     * @param rowTreeId the row tree id
     * @param colTreeId the column tree id
     * @return the filter node string for the given intersection cell
     * @throws ZPortException the zPort exception
     */
    public String getFilterNodeStringForCell(int crosstabId, int rowTreeId, int colTreeId) throws ZPortException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder results = new StringBuilder();
        try {
            ps = connection.prepareStatement(GET_TREE_PATH_FOR_CELL);
            // The placeholders are bound in the query's order: crosstab id, then column node, then
            // row node, which is the reverse of this method's parameter order.
            ps.setInt(1, crosstabId);
            ps.setInt(2, colTreeId);
            ps.setInt(3, rowTreeId);
            rs = ps.executeQuery();
            // Only the first matching row is used; if nothing matches, the result is an empty
            // string.
            if (rs.next()) {
                parseAndUpdateFilterString(rs, results);

            }
        }
        catch (SQLException e) {
            logger.error("getFilterNodeStringForCell "+e.getMessage(),e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        finally {
            closeStatement(ps);
        }
        return results.toString();
    }

    /**
     * This method is used to parse the string retrived from the database and forms into a string which can be parsed later.
     * This string having all the path of all the level for the given intersection cell. 
     * @param rs the result set;each will have actual path of the row and column for the current intersection cell
     * @param results the results
     * @throws SQLException the sQL exception
     */
    private void parseAndUpdateFilterString(ResultSet rs, StringBuilder results) throws SQLException {
        // Either path can be NULL because of the left joins, when the matching tree row is
        // missing.
        String rowTreePath = rs.getString(1);
        String colTreePath = rs.getString(2);

        // The row path's pairs come before the column path's pairs, and both use the same
        // "dim:id," format.
        if (rowTreePath != null) {
            results.append(parseTreePath(rowTreePath));
        }
        if (colTreePath != null) {
            results.append(parseTreePath(colTreePath));
        }

    }

    /**
     * This method is used to parse the path which is got from the database into a string separated by colon or comma.
     * @param colTreePath the path as stored in the database, with dimension names and node ids separated by colons
     * @return string having the pair of dimension name and its corresponding node id
     */
    private String parseTreePath(String colTreePath) {
        //This function will split the individual nodes of the path and forms into the string ready to be sent to UX along with 
        //column labels sepated by comma
        String comma = ",";
        String colun = ":";

        String rootNodeId = "0";

        StringBuilder results = new StringBuilder();

        Map<String, String> tempNodeMap = new HashMap<String, String>(0);

        // The path is a colon-separated list of dimension and node id pairs, for example
        // "Region:0:Region:12:Product:7". The number of tokens must be even, otherwise nextToken
        // throws.
        StringTokenizer stringTokenizer = new StringTokenizer(colTreePath, ":");
        while (stringTokenizer.hasMoreTokens()) {
            String dimName = stringTokenizer.nextToken();
            String nodeId = stringTokenizer.nextToken();
            // Pairs whose node id is "0" are dropped, and a later pair for the same dimension
            // overwrites an earlier one. The example above keeps Region:12 and Product:7.
            if (!nodeId.equalsIgnoreCase(rootNodeId)) {
                tempNodeMap.put(dimName, nodeId);
            }
        }
        // HashMap iteration order is unspecified, so the pairs may come out in any order. Each
        // pair ends with a comma, giving for example "Region:12,Product:7,".
        for (String dimName : tempNodeMap.keySet()) {
            results.append(dimName).append(colun).append(tempNodeMap.get(dimName)).append(comma);
        }
        return results.toString();
    }
}
