/*
 * Reads a stored crosstab back from database tables keyed by a crosstab id: its row and column
 * trees of dimension nodes, the measure values of each cell, row and column totals, truncated-node
 * totals, per-dimension depths and the filter path of one cell. The cell, total and truncated
 * loaders share one path: a query builder assembles a select list from base measures plus hybrid
 * measures, joining a per-crosstab hybrid table when any hybrid is needed, and then each result
 * row becomes a name-to-value map filled in a fixed order of base, helper, hybrid and then
 * calculated measures. The currency factor and eligible-measure set given to the constructor scale
 * eligible measures inside the generated SQL. attributeData is filled by
 * populateDimensionAttributes and read while the trees are loaded to name parent nodes, so it must
 * run first for those names to be non-empty. Most methods close their statement in a finally block
 * and rethrow SQL errors as EmSystemException under one error key.
 */
package com.melnenix.viewer.crosstab.dao;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.viewer.crosstab.data.CrosstabCell;
import com.melnenix.viewer.crosstab.data.CrosstabTree;
import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Instances hold mutable state in attributeData that grows with each populateDimensionAttributes
 * call and is not cleared by any method here, so one instance's tree loads see every dimension
 * loaded so far.
 */
public class CrosstabDao {

    private static final ClassLogger logger = ClassLogger
            .getInstance(CrosstabDao.class);

   /**
    * Logger looked up by a category name, not by class; it carries the method-start and
    * elapsed-time debug messages, while the class logger carries info and error output.
    */
   private static final ClassLogger loggerCrossTab = ClassLogger.getInstance("com.dorsavik.expensemap.crosstab");

    /**
     * Ascending TREE_NODE_ID order is required by loadRootnode, which can only attach a node to a
     * parent that appeared on an earlier row.
     */
    private static String ROW_TREE_SELECT = "select * from x_crosstab_row_tree where CROSSTAB_ID = ? order by TREE_NODE_ID asc";

    private static String COLUMN_TREE_SELECT = "select * from x_crosstab_column_tree where CROSSTAB_ID = ? order by TREE_NODE_ID asc";

    /**
     * Returns one row per dimension holding that dimension's deepest level; getRowDepth adds these
     * rows together, so two dimensions with maximum levels 2 and 3 give a depth of 5.
     */
    private static String ROW_DEPTH_SELECT = "select max(DIM_NODE_LEVEL) from x_crosstab_row_tree where CROSSTAB_ID = ? group by DIM_NAME";

    private static String COL_DEPTH_SELECT = "select max(DIM_NODE_LEVEL) from x_crosstab_column_tree  where CROSSTAB_ID = ? group by DIM_NAME";

    /**
     * The aggregate is aliased maxdimlevel because getColDepthForDimension reads it by that name.
     */
    private static String COL_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) maxdimlevel from x_crosstab_column_tree  where CROSSTAB_ID = ? group by DIM_NAME";

    /**
     * The aggregate is aliased dimlvl for reading by name; the calling method stores the rows in a
     * LinkedHashMap, so the order returned here becomes the dimension order of the tree depth map.
     */
    private static String RELATIVE_ROW_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) dimlvl from x_crosstab_row_tree where CROSSTAB_ID = ? group by DIM_NAME order by TREE_NODE_ID ";

    private static String RELATIVE_COL_DEPTH_DIM_SELECT = "select DIM_NAME , max(DIM_NODE_LEVEL) dimlvl from x_crosstab_column_tree where CROSSTAB_ID = ? group by DIM_NAME order by TREE_NODE_ID";

    /**
     * Distinct dimension names, ordered by descending tree node id.
     */
    private static String GET_ALL_ROW_DIM_SELECT = "select distinct DIM_NAME from x_crosstab_row_tree WHERE CROSSTAB_ID=? order by TREE_NODE_ID desc";

    /**
     * Left joins let a cell come back even when a tree row is missing, in which case that path
     * column is NULL; the three parameters are crosstab id, column tree node id and row tree node
     * id, in that order.
     */
    private static String GET_TREE_PATH_FOR_CELL = "SELECT ROW_TREE.NODE_TREE_PATH,COL_TREE.NODE_TREE_PATH FROM x_crosstab_cells CELL left join x_crosstab_row_tree ROW_TREE ON ROW_TREE.TREE_NODE_ID = CELL.ROW_TREE_NODE_ID and ROW_TREE.CROSSTAB_ID = CELL.CROSSTAB_ID left join x_crosstab_column_tree COL_TREE ON COL_TREE.TREE_NODE_ID = CELL.COL_TREE_NODE_ID and COL_TREE.CROSSTAB_ID = CELL.CROSSTAB_ID WHERE CELL.CROSSTAB_ID =? AND CELL.COL_TREE_NODE_ID=? AND CELL.ROW_TREE_NODE_ID=?";

    /**
     * Supplied by the caller; statements are opened and closed on it per call, but the connection
     * itself is not closed here.
     */
    private Connection connection;

    private Cube cube;

    /**
     * Names of measures whose values are multiplied by virtualCurrencyConversionFactor in the SQL;
     * the one-argument constructor leaves this empty, so no measure is scaled in that case.
     */
    private Set<String> eligibleMeasuresCurrencyConversion = new HashSet<String>(0);

    /**
     * Zero turns conversion off, since every query builder checks it is non-zero before scaling;
     * otherwise its decimal text goes straight into the SQL, so a factor of 1.5 on field AMT gives
     * "sum(cells.AMT * 1.5) AMT".
     */
    private double virtualCurrencyConversionFactor;

    /**
     * Dimension name, then dimension node id, then attribute column name, mapping to the attribute
     * value as text.
     */
    Map<String, Map<Integer, Map<String, String>>> attributeData;

    /**
     * Without a factor or eligible set, all generated queries read measures unscaled.
     */
    public CrosstabDao(Connection connection) {
        this.connection = connection;
        this.attributeData = new HashMap<String, Map<Integer, Map<String,String>>>(2);
    }
    
    /**
     * The eligible set is kept by reference, so later changes the caller makes to it affect
     * queries built afterwards.
     */
    public CrosstabDao(Connection connection,Cube cube, Set<String> eligibleMeasuresCurrencyConversion, double virtualCurrencyConversionFactor) {
    	this.connection = connection;
    	this.cube = cube;
    	this.eligibleMeasuresCurrencyConversion = eligibleMeasuresCurrencyConversion;
    	this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
    	this.attributeData = new HashMap<String, Map<Integer, Map<String,String>>>(2);
    }

    /**
     * The depth map is read first because CrosstabTree is built from it; loadRootnode then fills
     * the tree through addAllNode and addParentNode, and its returned root is not used here.
     */
    public CrosstabTree loadRowTree(final int crosstabId) {
        CrosstabTree aTree = new CrosstabTree(getRelativeRowDepth(crosstabId));
        loadRootnode(ROW_TREE_SELECT, crosstabId, aTree);
        logger.info("Crosstab Row Tree " + aTree);
        return aTree;
    }

    public CrosstabTree loadColumnTree(final int crosstabId) {
        CrosstabTree aTree = new CrosstabTree(getRelativeColDepth(crosstabId));
        loadRootnode(COLUMN_TREE_SELECT, crosstabId, aTree);
        logger.info("Crosstab Column Tree " + aTree);
        return aTree;
    }

    /**
     * Returns cells grouped by row tree node id; the map is a HashMap, so row ids come back
     * unordered, while within one row the cells keep result order. SQL errors become
     * EmSystemException; a ParserException from evaluating a calculated measure propagates
     * unchanged.
     */
    public Map<Integer, List<CrosstabCell>> loadCrosstabCells(final int crosstabId,
                                                              List<MeasureInfo> calculatedCrosstabMeasureList,
                                                              List<MeasureInfo> hybridCrosstabMeasureList,
                                                              List<MeasureMeta> baseMeasureList,
                                                              List<MeasureInfo> measuresReqForCalcInCalList) throws ParserException {

    	loggerCrossTab.debug("loadCrosstabCells ", " Method Start");  
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<Integer, List<CrosstabCell>> crosstabdataMap = new HashMap<Integer, List<CrosstabCell>>(2);
        try {
        	long beginTime = System.currentTimeMillis();
            // The built query has a single placeholder, the crosstab id bound on the next line.
            ps = connection.prepareStatement(buildCrosstabCellSelectQuery(baseMeasureList,
                    hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
            	int rowId = rs.getInt("ROW_TREE_NODE_ID");
                CrosstabCell aCell = new CrosstabCell(rowId, rs.getInt("COL_TREE_NODE_ID"));
                List<CrosstabCell> crosstabdataList = null;
                // The first cell seen for a row id creates and registers that row's list; later
                // cells for the same row reuse it.
                if(crosstabdataMap.containsKey(rowId)){
                	crosstabdataList = crosstabdataMap.get(rowId);
                }
                else{
                	crosstabdataList = new ArrayList<CrosstabCell>(0);
                	crosstabdataMap.put(rowId, crosstabdataList);
                }
                // populateCellValue computes the measures for this result row and appends aCell to
                // the row's list.
                populateCellValue(crosstabdataList, aCell, rs, calculatedCrosstabMeasureList,
                        hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);
            }
            loggerCrossTab.debug("loadCrosstabCells ", " Time Taken to load crossTab cell : " + (System.currentTimeMillis() - beginTime));
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadCrosstabCells", e.getMessage(), emx);
            throw emx;
        } finally {
            // Only the statement is closed; under JDBC, closing a statement also closes its
            // current result set.
            closeStatement(ps);
        }

        return crosstabdataMap;
    }

    /*
    * Build select query for crosstab cells
    * 1) Fetch all measure that we need to fetch out of the fact tables
    * 2) If any hybrid measure is requested nut not present in the MeasureMeta List then append it in the query too
    * */
    private String buildCrosstabCellSelectQuery(List<MeasureMeta> baseMeasureList,
                                                List<MeasureInfo> hybridCrosstabMeasureList,
                                                List<MeasureInfo> measuresReqForCalcInCalList, int crosstabId) {
        // Hybrid measures to fetch are the crosstab's own hybrids plus any hybrid among the
        // measures needed to compute calculated ones.
        List<MeasureInfo> allRequiredHybridMeasure = new ArrayList<MeasureInfo>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (MeasureInfo info : measuresReqForCalcInCalList) {
            if (info.getMeasure().isHybridMeasure()) {
                allRequiredHybridMeasure.add(info);
            }
        }

        // Id columns are aliased to their own names so the loaders can read them by name.
        StringBuilder sb = new StringBuilder(
                "select cells.CROSSTAB_ID CROSSTAB_ID, cells.ROW_TREE_NODE_ID ROW_TREE_NODE_ID, cells.COL_TREE_NODE_ID COL_TREE_NODE_ID ");
        sb.append(buildSelectPart(baseMeasureList, allRequiredHybridMeasure));
        sb.append(" from x_crosstab_cells cells ");
        // The hybrid table name is built from the id, so crosstab 42 joins x_crosstab_cells_42,
        // matched on both row and column tree node ids; without hybrids the single table is
        // filtered directly.
        if (!allRequiredHybridMeasure.isEmpty()) {
            sb.append(", x_crosstab_cells_").append(crosstabId).append(" hybridcells ").append(
                    "where cells.CROSSTAB_ID =  ? and cells.ROW_TREE_NODE_ID=hybridcells.ROW_TREE_NODE_ID and cells.COL_TREE_NODE_ID=hybridcells.COL_TREE_NODE_ID order by cells.ROW_TREE_NODE_ID ");
        } else {
            sb.append("where cells.CROSSTAB_ID =  ? order by cells.ROW_TREE_NODE_ID ");
        }
        return sb.toString();
    }

    /**
     * Builds the tree in one pass over rows in ascending tree node id order: each node is
     * registered in the tree, attached to its parent if it has one, and then remembered in nodeMap
     * so later rows can find it. Each time a child is attached, its parent is renamed from
     * attributeData and passed to addParentNode again, so a parent with three children goes
     * through both calls three times. Returns the node with tree node id 0, or null if no such row
     * exists.
     */
    private CrosstabTreeNode loadRootnode(final String sql, final int crosstabId,
                                          final CrosstabTree aTree) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setInt(1, crosstabId);
            Map<Integer, CrosstabTreeNode> nodeMap = new HashMap<Integer, CrosstabTreeNode>(2);
            rs = ps.executeQuery();
            while (rs.next()) {
                CrosstabTreeNode aNode = new CrosstabTreeNode();
                aNode.setTreenodeId(rs.getInt("TREE_NODE_ID"));
                aNode.setDimName(rs.getString("DIM_NAME"));
                aNode.setNodeID(rs.getInt("DIM_NODE_ID"));
                aNode.setLevel(rs.getInt("DIM_NODE_LEVEL"));
                aTree.addAllNode(aNode);
                int parentNodeId = rs.getInt("PARENT_TREE_NODE_ID");
                // getInt returns 0 for SQL NULL, so wasNull is what separates a node with no
                // parent from a child of the root, whose parent id really is 0.
                if (!rs.wasNull()) {
                    // The parent must already be in nodeMap, which holds only earlier rows; this
                    // is why the queries sort by TREE_NODE_ID.
                    CrosstabTreeNode parent = nodeMap.get(parentNodeId);
                    parent.addChild(aNode);
                    // Only nodes that have children get a name here; the name is empty if
                    // populateDimensionAttributes has not loaded the parent's dimension.
                    parent.setNodeName(getDimensionNodeName(parent.getDimName(), parent.getNodeID()));
                    aTree.addParentNode(parent);
                }
                nodeMap.put(aNode.getTreenodeId(), aNode);
            }
            // Tree node id 0 is treated as the root.
            CrosstabTreeNode root = nodeMap.get(0);
            // Clearing drops the temporary id lookup; the nodes stay reachable through aTree and
            // the returned root.
            nodeMap.clear();
            logger.info("CrosstabTreeNode loadRootnode root " + root);
            return root;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadRootnode", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Node id 0 returns null without a query; otherwise FULL_NM is read from the first row of the
     * table detail_ followed by dimName. Unlike the other readers, a SQL error here is rethrown as
     * a plain RuntimeException.
     */
    private String getNodeName(int nodeId, String dimName) {
        if (nodeId == 0)
            return null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = ("select FULL_NM from detail_" + dimName) + " where NODE_ID= ? ";
            ps = connection.prepareStatement(sql);
            ps.setInt(1, nodeId);
            rs = ps.executeQuery();
            rs.next();
            return rs.getString("FULL_NM");
        } catch (SQLException e) {
            throw new RuntimeException("SQLException", e);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Adds up the deepest level of each row dimension, which gives a total depth across all
     * dimensions rather than a per-dimension map.
     */
    public int getRowDepth(final int crosstabId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(ROW_DEPTH_SELECT);
            ps.setInt(1, crosstabId);
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depth += rs.getInt(1);
            }
            return depth;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("getRowDepth", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Column counterpart of getRowDepth: the sum of each column dimension's deepest level.
     */
    public int getColDepth(final int crosstabId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(COL_DEPTH_SELECT);
            ps.setInt(1, crosstabId);
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
                depth += rs.getInt(1);
            }
            return depth;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("getColDepth", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Maps each column dimension to its deepest level, in query order; the level is read as text
     * and parsed into an Integer, so a non-numeric value would raise NumberFormatException.
     */
    public Map<String, Integer> getColDepthForDimension(final int crosstabId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String,Integer>();
        try {
            ps = connection.prepareStatement(COL_DEPTH_DIM_SELECT);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                dimensionLevelMap.put(rs.getString("DIM_NAME"), new Integer(rs.getString("maxdimlevel")));
            }
            return dimensionLevelMap;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("getColDepthForDimension", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Produces the per-dimension depth map that loadRowTree passes to CrosstabTree; insertion
     * order follows the query, and an empty map comes back when the crosstab has no row tree rows.
     */
    public Map<String, Integer> getRelativeRowDepth(final int crosstabId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String,Integer>();
        try {
        	long beginTime = System.currentTimeMillis();
            ps = connection.prepareStatement(RELATIVE_ROW_DEPTH_DIM_SELECT);
            ps.setInt(1, crosstabId);
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
            	depth = rs.getInt("dimlvl");
                dimensionLevelMap.put(rs.getString("DIM_NAME"), depth);
            }
            loggerCrossTab.debug("getRelativeRowDepth ", " Time taken to get row depth : " + (System.currentTimeMillis() - beginTime));
            return dimensionLevelMap;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("getRelativeRowDepth", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Column counterpart of getRelativeRowDepth, used by loadColumnTree; the debug text reuses the
     * row method's label.
     */
    public Map<String, Integer> getRelativeColDepth(final int crosstabId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> dimensionLevelMap = new LinkedHashMap<String,Integer>();
        try {
        	long beginTime = System.currentTimeMillis();
            ps = connection.prepareStatement(RELATIVE_COL_DEPTH_DIM_SELECT);
            ps.setInt(1, crosstabId);
            int depth = 0;
            rs = ps.executeQuery();
            while (rs.next()) {
            	depth = rs.getInt("dimlvl");
                dimensionLevelMap.put(rs.getString("DIM_NAME"), depth);
            }
            loggerCrossTab.debug("getRelativeRowDepth ", " Time taken to get column depth : " + (System.currentTimeMillis() - beginTime));
            return dimensionLevelMap;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("getRelativeColDepth", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }


    /**
     * Close failures are swallowed so they cannot replace a method's return value or the exception
     * already being thrown.
     */
    private void closeStatement(Statement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                //Need to log the error.
            }
        }
    }
    
    /**
     * Same treatment for result sets; only populateDimensionAttributes calls it, right after
     * closing the statement.
     */
    private void closeResult(ResultSet rs){
    	   if(rs != null) {
               try {
               	rs.close();
               	
               } catch (SQLException e) {
               	//Need to log the error.
               }
           }
    }

    /**
     * Sums every measure over all columns for each row tree node, yielding one cell per row, each
     * built with just the row id.
     */
    public List<CrosstabCell> loadRowTotals(final int crosstabId,
                                            List<MeasureInfo> calculatedCrosstabMeasureList,
                                            List<MeasureInfo> hybridCrosstabMeasureList,
                                            List<MeasureMeta> baseMeasureList,
                                            List<MeasureInfo> measuresReqForCalcInCalList) throws ParserException {
    	loggerCrossTab.debug("loadRowTotals ", " Method Start");  
    	long beginTime = System.currentTimeMillis();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CrosstabCell> rowTotaldata = new ArrayList<CrosstabCell>();
        try {
            // The query groups by row tree node id, so each result row is already a row total when
            // populateCellValue reads it.
            ps = connection.prepareStatement(buildRowTotalQuery(baseMeasureList,
                    hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                CrosstabCell aCell = new CrosstabCell(rs.getInt("ROW_TREE_NODE_ID"));
                populateCellValue(rowTotaldata, aCell, rs, calculatedCrosstabMeasureList,
                        hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);
            }
            loggerCrossTab.debug("loadRowTotals ", " Time Taken to load row totals : " + (System.currentTimeMillis() - beginTime));
            return rowTotaldata;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadRowTotals", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /*
    * Populate cell with values of base measures. Then evaluate calculated measure of measures which are required 
    * to calculate calculated measure of the cross tab.
    * Finally evaluate all calculated measure for the cross tab.
    */
    private void populateCellValue(List<CrosstabCell> cellDataList, CrosstabCell aCell, ResultSet rs,
                                   List<MeasureInfo> calculatedCrosstabMeasureList,
                                   List<MeasureInfo> hybridCrosstabMeasureList, List<MeasureMeta> baseMeasureList,
                                   List<MeasureInfo> measuresReqForCalcInCalList) throws ParserException, SQLException {

        // Keys are measure names while columns are read by field name, which is the alias the
        // query builders give each column. Base measures go in first so every later evaluation can
        // see them.
        Map<String, Double> intersectionMeasures = new HashMap<String, Double>(2);
        for (MeasureMeta aMeasure : baseMeasureList) {
            // getDouble returns 0 for SQL NULL, so a missing base value is stored as 0.0.
            Double measureValue = rs.getDouble(aMeasure.getFieldName());
            intersectionMeasures.put(aMeasure.getName(), measureValue);
        }
        // Helper measures that calculated measures depend on: a name already in the map, such as a
        // base measure, is skipped. Hybrids are read from the row and the rest are evaluated
        // against the map built so far, so a helper can only use base measures and helpers listed
        // before it.
        for (MeasureInfo calcMeasure : measuresReqForCalcInCalList) {

            if (!intersectionMeasures.containsKey(calcMeasure.getName())) {
                if (calcMeasure.getMeasure().isHybridMeasure()) {
                    // Hybrid values are read as text; any text containing "INF" becomes positive
                    // infinity, so "-INF" also becomes POSITIVE_INFINITY, and anything else goes
                    // through Double.parseDouble.
                    String strMeasureValue = rs.getString(calcMeasure.getMeasure().getFieldName());
                    Double measureValue;
                    if(strMeasureValue.contains("INF")){                    	
                		measureValue = Double.POSITIVE_INFINITY;
                	}else{
                		measureValue = Double.parseDouble(strMeasureValue);
                	}                    
                    measureValue = InfinityHandler.getInstance().unmarshal(
                            measureValue);
                    measureValue = NaNHandler.getInstance().marshal(measureValue);
                    intersectionMeasures.put(calcMeasure.getName(), measureValue);
                } else {
                    intersectionMeasures.put(calcMeasure.getName(),
                            calcMeasure.evaluate(intersectionMeasures).doubleValue());
                }
            }

        }
        // Hybrids already read as helpers above are skipped, so each hybrid column is converted
        // only once per row.
        for (MeasureInfo hybridMeasure : hybridCrosstabMeasureList) {
            if (!intersectionMeasures.containsKey(hybridMeasure.getName())) {
            	String strMeasureValue = rs.getString(hybridMeasure.getMeasure().getFieldName());
            	Double measureValue;
            	if(strMeasureValue.contains("INF")){                    	
            		measureValue = Double.POSITIVE_INFINITY;
            	}else{
            		measureValue = Double.parseDouble(strMeasureValue);
            	}     
                measureValue = InfinityHandler.getInstance().unmarshal(measureValue);
                measureValue = NaNHandler.getInstance().marshal(measureValue);
                intersectionMeasures.put(hybridMeasure.getName(), measureValue);
            }
        }

        // Evaluated last so they can use base, helper and hybrid values; because the same map is
        // passed each time, one calculated measure can also use another listed earlier in this
        // loop.
        for (MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
            if (!intersectionMeasures.containsKey(calcMeasure.getName())) {
                intersectionMeasures.put(calcMeasure.getName(),
                        calcMeasure.evaluate(intersectionMeasures).doubleValue());
            }
        }
        // The cell keeps the map itself and is appended to the caller's list, which is the map's
        // list for row cells or the flat list for totals.
        aCell.setIntersectionMeasures(intersectionMeasures);
        cellDataList.add(aCell);
    }

    /**
     * Same join as the cell query, but every measure is summed and grouped by row tree node id.
     * Scaling is applied inside the sum, so eligible field AMT with factor 2.0 becomes
     * "sum(cells.AMT * 2.0) AMT", and the alias keeps the field name so populateCellValue can read
     * it.
     */
    private String buildRowTotalQuery(List<MeasureMeta> baseMeasureList,
                                      List<MeasureInfo> hybridCrosstabMeasureList,
                                      List<MeasureInfo> measuresReqForCalcInCalList, int crosstabId) {
        List<MeasureInfo> allRequiredHybridMeasure = new ArrayList<MeasureInfo>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (MeasureInfo info : measuresReqForCalcInCalList) {
            if (info.getMeasure().isHybridMeasure()) {
                allRequiredHybridMeasure.add(info);
            }
        }

        StringBuilder sb = new StringBuilder("select cells.ROW_TREE_NODE_ID");
        for (MeasureMeta aMeasure : baseMeasureList) {
        	// Eligibility is checked against the measure name, while the SQL uses the field name.
        	if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(aMeasure.getName())){
        		sb.append(", ").append("sum(cells." + aMeasure.getFieldName() + " * " + virtualCurrencyConversionFactor
	                    + ") " + aMeasure.getFieldName());
        	}else{
        		sb.append(", ").append("sum(cells.").append(aMeasure.getFieldName()).append(") ").append(aMeasure.getFieldName());
        	}
            
        }

        // Hybrid columns come from the joined per-crosstab table under the hybridcells alias and
        // are scaled by the same rule as base columns.
        for (MeasureInfo aMeasure : allRequiredHybridMeasure) {
        	if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(aMeasure.getName())){
        		sb.append(", ").append("sum(hybridcells." + aMeasure.getMeasure().getFieldName() + " * " + virtualCurrencyConversionFactor
	                    + ") " + aMeasure.getMeasure().getFieldName());
        	}else{
        		sb.append(", ").append("sum(hybridcells." + aMeasure.getMeasure().getFieldName() + ") " + aMeasure.getMeasure().getFieldName());
        	}
            
        }
        sb.append(" from x_crosstab_cells cells ");
        // The hybrid table is joined only when some hybrid is needed, since its name depends on
        // the crosstab id.
        if (!allRequiredHybridMeasure.isEmpty()) {
            sb.append(", x_crosstab_cells_").append(crosstabId).append(" hybridcells ").append(
                    "where cells.CROSSTAB_ID =  ? and cells.ROW_TREE_NODE_ID=hybridcells.ROW_TREE_NODE_ID and cells.COL_TREE_NODE_ID=hybridcells.COL_TREE_NODE_ID group by cells.ROW_TREE_NODE_ID ");
        } else {
            sb.append("where cells.CROSSTAB_ID =  ? group by cells.ROW_TREE_NODE_ID ");
        }
        return sb.toString();
    }

    /**
     * Sums every measure over all rows for each column tree node, yielding one cell per column;
     * each cell is built with only the column id.
     */
    public List<CrosstabCell> loadColumnTotalTotals(final int crosstabId,
                                                    List<MeasureInfo> calculatedCrosstabMeasureList,
                                                    List<MeasureInfo> hybridCrosstabMeasureList,
                                                    List<MeasureMeta> baseMeasureList,
                                                    List<MeasureInfo> measuresReqForCalcInCalList) throws ParserException {

    	loggerCrossTab.debug("loadColumnTotalTotals ", " Method Start");  
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CrosstabCell> colTotaldata = new ArrayList<CrosstabCell>();
        try {
        	long beginTime = System.currentTimeMillis();
            ps = connection.prepareStatement(buildColTotalQuery(baseMeasureList,
                    hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            
            // Each result row is already one column's total because the query groups by column
            // tree node id.
            while (rs.next()) {
                CrosstabCell aCell = new CrosstabCell(rs.getInt("COL_TREE_NODE_ID"));
                populateCellValue(colTotaldata, aCell, rs, calculatedCrosstabMeasureList,
                        hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);
            }
            loggerCrossTab.debug("loadColumnTotalTotals ", " Time Taken to load column totals : " + (System.currentTimeMillis() - beginTime));

        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadColumnTotalTotals", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }

        return colTotaldata;
    }

    /**
     * Mirror of buildRowTotalQuery with grouping by column tree node id instead of row tree node
     * id.
     */
    private String buildColTotalQuery(List<MeasureMeta> baseMeasureList,
                                      List<MeasureInfo> hybridCrosstabMeasureList,
                                      List<MeasureInfo> measuresReqForCalcInCalList, int crosstabId) {
        List<MeasureInfo> allRequiredHybridMeasure = new ArrayList<MeasureInfo>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (MeasureInfo info : measuresReqForCalcInCalList) {
            if (info.getMeasure().isHybridMeasure()) {
                allRequiredHybridMeasure.add(info);
            }
        }
        StringBuilder sb = new StringBuilder("select cells.COL_TREE_NODE_ID");
        for (MeasureMeta aMeasure : baseMeasureList) {
        	if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(aMeasure.getName())){
        		sb.append(", ").append("sum(cells." + aMeasure.getFieldName() + " * " + virtualCurrencyConversionFactor
	                    + ") " + aMeasure.getFieldName());
        	}else{
        		sb.append(", ").append("sum(cells." + aMeasure.getFieldName() + ") " + aMeasure.getFieldName());
        	}
            
        }

        for (MeasureInfo aMeasure : allRequiredHybridMeasure) {
        	if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(aMeasure.getName())){
        		sb.append(", ").append("sum(hybridcells." + aMeasure.getMeasure().getFieldName() + " * " + virtualCurrencyConversionFactor
	                    + ") " + aMeasure.getMeasure().getFieldName());
        	}else{
        		sb.append(", ").append("sum(hybridcells." + aMeasure.getMeasure().getFieldName() + ") " + aMeasure.getMeasure().getFieldName());
        	}
            
        }
        sb.append(" from x_crosstab_cells cells ");
        if (!allRequiredHybridMeasure.isEmpty()) {
            sb.append(", x_crosstab_cells_").append(crosstabId).append(" hybridcells ").append(
                    "where cells.CROSSTAB_ID =  ? and cells.ROW_TREE_NODE_ID=hybridcells.ROW_TREE_NODE_ID and cells.COL_TREE_NODE_ID=hybridcells.COL_TREE_NODE_ID group by cells.COL_TREE_NODE_ID ");
        } else {
            sb.append("where cells.CROSSTAB_ID =  ? group by cells.COL_TREE_NODE_ID ");
        }

        return sb.toString();
    }

    /**
     * Loads measure totals from the truncated-column table into one map keyed by measure name,
     * with no node id attached. It uses the same base, helper, hybrid and calculated order as
     * populateCellValue, writing every row into the same map, so base values are overwritten on
     * each row while derived measures are computed only when their name is not yet present.
     */
    public Map<String, Double> loadtrunctedNodesTotals(final int crosstabId,
                                                       List<MeasureInfo> calculatedCrosstabMeasureList,
                                                       List<MeasureInfo> hybridCrosstabMeasureList,
                                                       List<MeasureMeta> baseMeasureList,
                                                       List<MeasureInfo> measuresReqForCalcInCalList)
            throws ParserException {
    	
    	loggerCrossTab.debug("loadtrunctedNodesTotals ", " Method Start");  
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Double> trunctedNodesTotals = new HashMap<String, Double>();
        try {
        	long beginTime = System.currentTimeMillis();
            ps = connection.prepareStatement(buildTrucatedNodeSelect(baseMeasureList,
                    hybridCrosstabMeasureList, measuresReqForCalcInCalList, crosstabId), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                for (MeasureMeta aMeasure : baseMeasureList) {
                    Double measureValue = rs.getDouble(aMeasure.getFieldName());
                    trunctedNodesTotals.put(aMeasure.getName(), measureValue);
                }
                // As in populateCellValue, a helper measure is skipped when its name is already
                // present, and otherwise is read from the row if hybrid or evaluated from the map.
                for (MeasureInfo calcMeasure : measuresReqForCalcInCalList) {
                    if (!trunctedNodesTotals.containsKey(calcMeasure.getName())) {
                        if (calcMeasure.getMeasure().isHybridMeasure()) {
                            String strMeasureValue = rs.getString(calcMeasure.getMeasure().getFieldName());
                            Double measureValue;
                            if(strMeasureValue.contains("INF")){
                    			measureValue = Double.POSITIVE_INFINITY;
                    		}else{
                    			measureValue = Double.parseDouble(strMeasureValue);
                    		}                             
                            measureValue = InfinityHandler.getInstance().unmarshal(
                                    measureValue);
                            measureValue = NaNHandler.getInstance().marshal(measureValue);
                            trunctedNodesTotals.put(calcMeasure.getName(), measureValue);
                        } else {
                            trunctedNodesTotals.put(calcMeasure.getName(),
                                    calcMeasure.evaluate(trunctedNodesTotals).doubleValue());
                        }
                    }

                }

                for (MeasureInfo hybridMeasure : hybridCrosstabMeasureList) {
                    if (!trunctedNodesTotals.containsKey(hybridMeasure.getName())) {
                    	String strMeasureValue = rs.getString(hybridMeasure.getMeasure().getFieldName());
                    	Double measureValue; 
                    	if(strMeasureValue.contains("INF")){
                			measureValue = Double.POSITIVE_INFINITY;
                		}else{
                			measureValue = Double.parseDouble(strMeasureValue);
                		}                        
                        measureValue = InfinityHandler.getInstance().unmarshal(measureValue);
                        measureValue = NaNHandler.getInstance().marshal(measureValue);
                        trunctedNodesTotals.put(hybridMeasure.getName(), measureValue);
                    }
                }

                for (MeasureInfo calcMeasure : calculatedCrosstabMeasureList) {
                    if (!trunctedNodesTotals.containsKey(calcMeasure.getName())) {
                        trunctedNodesTotals.put(calcMeasure.getName(),
                                calcMeasure.evaluate(trunctedNodesTotals).doubleValue());
                    }
                }
            }

            loggerCrossTab.debug("loadtrunctedNodesTotals ", " Time Taken to load Truncated node totals : " + (System.currentTimeMillis() - beginTime));

        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadtrunctedNodesTotals", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }

        return trunctedNodesTotals;
    }

    /**
     * Reads x_crosstab_truncated_column_measures and, when hybrids are needed, adds
     * x_crosstab_truncated_column_measures_ followed by the crosstab id; the only condition is the
     * crosstab id, with no grouping or ordering.
     */
    private String buildTrucatedNodeSelect(List<MeasureMeta> baseMeasureList,
                                           List<MeasureInfo> hybridCrosstabMeasureList,
                                           List<MeasureInfo> measuresReqForCalcInCalList, int crosstabId) {
        List<MeasureInfo> allRequiredHybridMeasure = new ArrayList<MeasureInfo>();
        allRequiredHybridMeasure.addAll(hybridCrosstabMeasureList);
        for (MeasureInfo info : measuresReqForCalcInCalList) {
            if (info.getMeasure().isHybridMeasure()) {
                allRequiredHybridMeasure.add(info);
            }
        }

        StringBuilder sb = new StringBuilder("select cells.CROSSTAB_ID CROSSTAB_ID");
        sb.append(buildSelectPart(baseMeasureList, allRequiredHybridMeasure));
        sb.append(" from x_crosstab_truncated_column_measures cells ");
        if (!allRequiredHybridMeasure.isEmpty()) {
            sb.append(", x_crosstab_truncated_column_measures_").append(crosstabId).append(" hybridcells ");
        }
        sb.append("where cells.CROSSTAB_ID =  ?  ");
        return sb.toString();
    }

    /**
     * Each fragment starts with ", " so it can follow the fixed leading columns of a select. For
     * eligible base field AMT with factor 2.0 this gives ", (cells.AMT * 2.0) AMT", and without
     * conversion ", cells.AMT AMT"; hybrid fields take the hybridcells prefix instead.
     */
    private String buildSelectPart(List<MeasureMeta> baseMeasureList, List<MeasureInfo> hybridMeasure) {
        StringBuilder sb = new StringBuilder();
        for (MeasureMeta aMeasure : baseMeasureList) {
        	if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(aMeasure.getName())){
        		sb.append(", (").append("cells.").append(aMeasure.getFieldName()).append(" * ").append(virtualCurrencyConversionFactor)
	                    .append(") ").append(aMeasure.getFieldName());
        	}else{
        		sb.append(", ").append("cells.").append(aMeasure.getFieldName()).append(" " + aMeasure.getFieldName());
        	}
        }
        for (MeasureInfo aMeasure : hybridMeasure) {
        	if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(aMeasure.getName())){
        		sb.append(", (").append("hybridcells.").append(aMeasure.getMeasure().getFieldName())
        		    .append(" * ").append(virtualCurrencyConversionFactor
	                    ).append(") ").append(aMeasure.getMeasure().getFieldName());
        	}else{
        		sb.append(", ").append("hybridcells.").append(aMeasure.getMeasure().getFieldName())
                    .append(" " + aMeasure.getMeasure().getFieldName());
        	}
            
        }
        return sb.toString();
    }

    /**
     * Returns the distinct row dimension names in query order; an SQL error is logged under
     * another method's label before being rethrown.
     */
    public List<String> getAllRowdimensions(final int crosstabId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> rowDimensions = new ArrayList<String>();
        try {
            ps = connection.prepareStatement(GET_ALL_ROW_DIM_SELECT);
            ps.setInt(1, crosstabId);
            rs = ps.executeQuery();
            while (rs.next()) {
                rowDimensions.add(rs.getString("DIM_NAME"));
            }
            return rowDimensions;
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadtrunctedNodesTotals", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Returns the row tree path's dimension-node pairs followed by the column path's, or an empty
     * string when no cell matches the three ids.
     */
    public String getFilterNodeStringForCell(final int crosstabId, final int rowTreeId,
                                             final int colTreeId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder results = new StringBuilder();

        try {
            ps = connection.prepareStatement(GET_TREE_PATH_FOR_CELL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setInt(1, crosstabId);
            // Column id is bound before row id to match the placeholder order of
            // GET_TREE_PATH_FOR_CELL.
            ps.setInt(2, colTreeId);
            ps.setInt(3, rowTreeId);
            rs = ps.executeQuery();
            if (rs.next()) {
                parseAndUpdateFilterString(rs, results);
            }
        } catch (SQLException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(),
                    e);
            logger.error("loadtrunctedNodesTotals", e.getMessage(), emx);
            throw emx;
        } finally {
            closeStatement(ps);
        }
        return results.toString();
    }

    /**
     * A NULL path, which the left joins produce when a tree row is missing, contributes nothing.
     */
    private void parseAndUpdateFilterString(ResultSet rs, StringBuilder results) throws SQLException {
        String rowTreePath = rs.getString(1);
        String colTreePath = rs.getString(2);

        if (rowTreePath != null) {
            results.append(parseTreePath(rowTreePath));
        }
        if (colTreePath != null) {
            results.append(parseTreePath(colTreePath));
        }
    }

    /**
     * Tokens on ":" are read in pairs of dimension name and node id. Pairs whose node id is "0"
     * are dropped, and a later pair for the same dimension replaces an earlier one. The result is
     * each pair as name:id followed by a comma, so "DIM_ACCOUNT:8:DIM_REGION:3" gives
     * "DIM_ACCOUNT:8,DIM_REGION:3," though the order follows the HashMap, not the path.
     */
    private String parseTreePath(String colTreePath) {
        // node example =  'DIM_ACCOUNT:8' root node will be '0'
        String comma = ",";
        String colun = ":";
        String rootNodeId = "0";
        StringBuilder results = new StringBuilder();
        Map<String, String> tempNodeMap = new HashMap<String, String>(2);
        StringTokenizer stringTokenizer = new StringTokenizer(colTreePath, ":");
        while (stringTokenizer.hasMoreTokens()) {
            String dimName = stringTokenizer.nextToken();
            String nodeId = stringTokenizer.nextToken();
            if (nodeId.equalsIgnoreCase(rootNodeId)) {
                //ignore for root node
            } else {
                tempNodeMap.put(dimName, nodeId);
            }
        }

        for (String dimName : tempNodeMap.keySet()) {
            results.append(dimName).append(colun).append(tempNodeMap.get(dimName)).append(comma);
        }
        return results.toString();
    }

    /**
     * Returns the FULL_NM attribute of a dimension node, or "" when the dimension or node was not
     * loaded; it can still return null when FULL_NM is not among the loaded attributes or its
     * value was NULL.
     */
    private String getDimensionNodeName(String dimName, int nodeId) {

        // Both constructors create attributeData, so it is never null here.
        Map<Integer, Map<String, String>> nodeData = attributeData.get(dimName);

        if(nodeData != null){

            Map<String, String> nodeAttriData = nodeData.get(nodeId);

            if(nodeAttriData != null){

                return nodeAttriData.get("FULL_NM");

            }

        }

        return "";

    }
    
    /**
     * For each dimension, queries its viewable attributes for the nodes that appear in this
     * crosstab's row or column tree, then stores them in attributeData. It replaces any earlier
     * entry for that dimension, and returns the shared attributeData map itself. A null dimList
     * leaves the map unchanged. For DIM_ACCOUNT with one attribute FULL_NM on the row tree of
     * crosstab 42, the query is "SELECT DISTINCT DIM.FULL_NM, DIM.DIM_ACCOUNT_ID FROM
     * detail_DIM_ACCOUNT DIM INNER JOIN x_crosstab_row_tree CRT ON CRT.DIM_NODE_ID =
     * DIM.DIM_ACCOUNT_ID WHERE CRT.crosstab_id = 42 AND CRT.DIM_NAME = ?".
     */
    public Map<String, Map<Integer, Map<String,String>>> populateDimensionAttributes(int crosstabId, List<String> dimList, Map<String,EMDimensionPreferences> preferenceMap, boolean isColumnDim) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String crossTableName = isColumnDim ? "x_crosstab_column_tree" : "x_crosstab_row_tree";

        if(dimList != null){

            for(String dimensionName : dimList){

                // Each dimension's preferences are dereferenced directly, so every name in dimList
                // needs an entry in preferenceMap.
                EMDimensionPreferences preferences = preferenceMap.get(dimensionName);
                List<ColumnMeta> columnMetas = preferences.getViewableAttributes();
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT DISTINCT ");
                for(ColumnMeta columnMeta : columnMetas){
                    builder.append("DIM.").append(columnMeta.getName()).append(", ");
                }
                // The node id column is the dimension name followed by _ID; it is listed last so
                // every viewable attribute comes before it.
                builder.append("DIM.").append(dimensionName).append("_ID ");
                builder.append("FROM detail_").append(dimensionName).append(" DIM ");
                builder.append("INNER JOIN ").append(crossTableName).append(" CRT ON CRT.DIM_NODE_ID = DIM.").append(dimensionName).append("_ID ");
                // The crosstab id is written into the SQL text, while the dimension name is bound
                // as the only parameter.
                builder.append("WHERE CRT.crosstab_id = ").append(crosstabId);
                builder.append(" AND CRT.DIM_NAME = ?");
                try {
                    logger.info("populateDimensionAttributes : " + dimensionName + " : " + builder.toString());
                    ps = connection.prepareStatement(builder.toString());
                    ps.setString(1, dimensionName);
                    rs = ps.executeQuery();
                    Map<Integer, Map<String,String>> nodeData = new HashMap<Integer, Map<String,String>>();
                    while (rs.next()) {
                        Map<String, String> map = new HashMap<String, String>(2);
                        for(ColumnMeta columnMeta : columnMetas) {
                            map.put(columnMeta.getName(), rs.getString(columnMeta.getName()));
                        }
                        // Rows are keyed by the node id column; a second row with the same id
                        // replaces the first row's attributes.
                        nodeData.put(rs.getInt(dimensionName + "_ID"), map);
                    }
                    // Stored only after the whole result is read, so a failure leaves earlier
                    // dimensions in attributeData but not this one.
                    attributeData.put(dimensionName,nodeData);
                } catch (SQLException e) {
                    EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(), e);
                    logger.error("loadtrunctedNodesTotals", e.getMessage(), emx);
                    throw emx;
                } finally {
                	// Closed on every iteration because ps and rs are reused for the next
                	// dimension's query.
                	closeStatement(ps);
                	closeResult(rs);
                }

            }

        }

        return attributeData;

    }

}
