package com.melnenix.service.olap;

import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.MaskingNode;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.dbaccess.util.MySQLPropertiesHelper;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the functionality to calculate olap rollup in MemoryDB.
 * 
 */
class LMyRAService {

  private OlapAgent metadata;

  private int logicalNodeNumber;

  /**
   * handleSqlError turns only this error code into a query-terminated OlapException; the caller
   * handles every other SQL error.
   */
  private static final int SQL_TIMEOUT_ERR_CODE = 1317;

  private static final ClassLogger logger =
          ClassLogger.getInstance(LMyRAService.class);
  private static final ClassLogger jdbcLogger = ClassLogger
          .getInstance("melnenix.analyzer.jdbc.sql");

  /**
   * Counted per instance and used only for the log line in incrementServiceCall.
   */
  private int numberOfServiceCalls;

  /**
   * Each public query method that opens a connection calls workerDone on this in its finally
   * block, on success and on failure.
   */
  private OlapRouter manager_;

  /**
   * @param manager
   * @param meta
   * @param logicalNodeNumber
   */
  public LMyRAService(OlapRouter manager, OlapAgent meta, int logicalNodeNumber) {
    super();
    this.metadata = meta;
    this.logicalNodeNumber = logicalNodeNumber;
    this.manager_ = manager;
  }

  /**
   * @return returns a worker id string in the form of CUBE-NAME-NODENUMBER
   */
  public String getWorkerId() {
    // Example: cube "spend", agent "a1" and node 2 give "LMyRA ID - spend-a1-2".
    return "LMyRA ID - " + metadata.getCubeName() + "-" + metadata.getName()
            + "-" + logicalNodeNumber;
  }
  /**
   * @return metadata information
   */
  public OlapAgent getMetadata() {
    return metadata;
  }

  /**
   * @param attributes
   * @return
   * @throws OlapException
   */
  public int getDimensionLeafCount(TreeNodeAttributes attributes)
          throws OlapException {
    // Counts the distinct leaf ids of the dimension in the fact table under the current filter.
    // Returns 0 if no row comes back.
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;
    int count = 0;

    try {
      incrementServiceCall();

      // The trailing space lets the filter clause follow directly. That clause is appended as
      // given, so it must carry its own WHERE.
      String sql =
              "SELECT COUNT(DISTINCT " + attributes.getDimensionName() + "_id) FROM "
                      + OlapRouter.getFactMemoryTable() + " ";
      String filterClause = attributes.getFilterSqlWhereClause();

      if (filterClause != null && filterClause.trim().length() > 0) {
        sql += filterClause.trim();
      }
      if (logger.isDebugEnabled()) {
        logger.debug(
                "getDimensionLeafCount",
                attributes.getUsername() + "-" + attributes.getDimensionName() + " :: " + sql);
      }
      connection = createConnection();
      stmt = createSqlStatement(connection);
      long beginTime = System.currentTimeMillis();
      rows = stmt.executeQuery(sql);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getDimensionLeafCount: " + sql + "; Time required "
                + (System.currentTimeMillis() - beginTime));
      }

      // COUNT gives one row; the loop keeps the last value read.
      while (rows.next()) {
        count = rows.getInt(1);
      }
    } catch (SQLException e) {
      // handleSqlError throws for a timeout; any other SQL error ends up as EmSystemException.
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      // The worker is released before the resources are closed, on every path.
      manager_.workerDone(this);
      closeResultSet(rows);
      closeStatement(stmt);
      closeConnection(connection);
    }

    return count;
  }

  /**
   * @param attributes
   * @return
   * @throws OlapException
   */
  public TreeNode getRootNode(TreeNodeAttributes attributes)
          throws OlapException {
    // Always builds the virtual root, with totals over the whole filtered fact table. The root
    // node id in attributes is not used here.
    TreeNode tnode = null;
    Connection connection = null;
    try {
      incrementServiceCall();
      connection = createConnection();
      tnode = getVirtualRootNode(connection, attributes);
    } catch (SQLException e) {
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeConnection(connection);
    }

    return tnode;
  }

  /**
   * @param attributes
   * @return
   */
  private String buildRootNodeQuery(TreeNodeAttributes attributes) {
    // Builds a one-row query: the SUM of each display measure, scaled by the currency factor, then
    // each masking dimension's distinct count and id column. Example with measure AMT and masking
    // dimension VENDOR: "SELECT  SUM(AMT) AMT, COUNT(DISTINCT VENDOR_ID) CNT_VENDOR_ID, VENDOR_ID
    // FROM ...".
    String filtersClause = attributes.getFilterSqlWhereClause();

    StringBuilder rollupQuery = new StringBuilder();
    rollupQuery.append("SELECT ");

    Measure[] measures = attributes.getMeasuresForDisplay();

    boolean displayMeasures = measures != null && measures.length > 0;
    if (displayMeasures) {
      for (int i = 0; i < measures.length; i++) {
        rollupQuery.append(" SUM(")
              .append(getMeasureWithConverionFactor(measures[i],
                            attributes.getVirtualCurrencyConversionFactor()))
              .append(") ")
              .append(measures[i].getColumnName());
        rollupQuery.append(", ");
      }
    }

    // Masking columns are read back by their aliases, so the HashMap's key order does not matter.
    for (String dimName : getMaskingDimension(attributes).keySet()) {
      rollupQuery.append("COUNT(DISTINCT ").append(dimName)
            .append("_ID) ").append("CNT_" + dimName + "_ID").append(", ")
            .append(dimName).append("_ID, ");
    }

    // remove extra ", "
    rollupQuery.setLength(rollupQuery.length() - 2);

    rollupQuery.append(" FROM ").append(OlapRouter.getFactMemoryTable())
               .append(" ")
               .append(null == filtersClause ? "" : filtersClause.trim());

    return rollupQuery.toString();
  }

  /**
   * @param measure
   * @param virtualCurrencyConversionFactor
   * @return
   */
  private String getMeasureWithConverionFactor(Measure measure,
          double virtualCurrencyConversionFactor) {
    // A factor of 0 means no conversion, and the bare column is used. Example: AMT with factor
    // 1.25 gives "AMT * 1.25".
    if (measure.isVirtualCurrencyEnable() && virtualCurrencyConversionFactor != 0) {
      return measure.getColumnName() + " * " + virtualCurrencyConversionFactor;
    }

    return measure.getColumnName();
  }

  /**
   * @param measure
   * @param virtualCurrencyConversionFactor
   * @return
   */
  private String getMeasureAliasWithConverionFactor(Measure measure,
          double virtualCurrencyConversionFactor) {
    // Same as getMeasureWithConverionFactor, but for a select list. "(AMT * 1.25) AMT" keeps the
    // measure's column name as the label, so reads by column name still work.
    if (measure.isVirtualCurrencyEnable() && virtualCurrencyConversionFactor != 0) {
      return "(" + measure.getColumnName() + " * " + virtualCurrencyConversionFactor + ") " +
          measure.getColumnName();
    }

    return measure.getColumnName();
  }

  /**
   * This method is used to get rollup of node. This rollup value is the direct
   * children of the node set in attributes
   * 
   * @param attributes
   * @return root node of a tree.
   * @throws OlapException
   */
  public TreeNode getRollup(TreeNodeAttributes attributes,
          Map<TreeNode.NodeType, TreeNode> virtualNodes, boolean isSnapshotCall)
          throws OlapException {

    // Walks every row of the flattened query, building nodes from the level columns and adding
    // each row's measures to every node on its path. When virtualNodes is not empty, it must hold
    // a NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN and a NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN
    // node; these receive hybrid totals only. Throws OlapException when no row is kept.
    boolean foundTransactions = false; // Tells if any transaction has been found for this dimension.

    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;
    long startTime = System.currentTimeMillis();

    try {
      logger.info("Begin OLAP CALL for  " + attributes.getUsername() + "-" + attributes.getDimensionName()
              + getMemoryStat());
      logger.info(
              "OLAP CALL for " + attributes.getDimensionDisplayName() + " Basic measures "
                      + attributes.getMeasuresForDisplay());
      logger.info(
              "OLAP CALL for " + attributes.getDimensionDisplayName() + " Hybrid measures "
                      + attributes.getHybridMeasuresForDisplay());

      incrementServiceCall();
      // Root id 0 means the dimension's virtual top. Any other id is a real node that the rollup
      // is taken under.
      TreeNode root =
              (attributes.getRootNodeId() == 0) ? new TreeNode(
                      TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT)
                      : new TreeNode();
      root.setId(attributes.getRootNodeId());
      root.setLevel(attributes.getRootLevel());
      root.setAttributeTypes(attributes.getAttributeTypes());

      connection = createConnection();
      stmt = createSqlStatement(connection);

      // LevelVO fixes which HIER_LEVEL columns open each row. Every column position read below
      // depends on it.
      LevelVO levelVo = new LevelVO(attributes);
      String sql = buildFlattenedSelectClause(attributes, levelVo);

      logger.info(
              "###### LMyRAService.getRollup() ####  Begin Rollup SQL for ######" + attributes.getUsername()
                      + "-" + attributes.getDimensionName() + " :: " + sql);

      long beginTime = System.currentTimeMillis();
      rows = stmt.executeQuery(sql);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getRollup: " + sql + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }
      logger.info("End Rollup SQL for " + attributes.getUsername() + "-" + attributes.getDimensionName());

      // as we iterate the rows, we would need to build the tree nodes. Following map is placed
      // to help keep track of already created tree nodes.
      Map<String, TreeNode> treeNodeHolder = new HashMap<String, TreeNode>();
      // With a real root, the first column of each kept row is the root's own id, so this entry
      // resolves it to root rather than to a new node. With root id 0, a parent id of 0 also
      // resolves to root.
      treeNodeHolder.put(String
              .valueOf(root.getId()), root);
      TreeNode tnode = null;
      TreeNode parentnode = null;

      while (rows.next()) {
        boolean processThisRow = true;
        int[] nodeIds = new int[levelVo.getNumberOfLevelsRetrieved()];

        // First get all the levels in the heirarchy.
        for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++) {
          int id = rows.getInt(i + 1);
          // With a real root, a row whose first id is some other node lies outside the subtree and
          // is skipped whole.
          if (i == 0 && levelVo.getRootLevel() > 0 && id != root.getId()) {
            processThisRow = false;
            break;
          }
          nodeIds[i] = id;
        }

        if (processThisRow) {
          foundTransactions = true;

          // get measure value if they exist
          Measure[] baseMeasures = attributes.getMeasuresForDisplay();
          MeasureInfo[] hybridMeasures = attributes.getHybridMeasuresForDisplay();
          int baseMeasuresLength = attributes.getMeasuresForDisplay().length;
          int hybridMeasuresLength = attributes.getHybridMeasuresForDisplay().length;
          int allMeasuresLength = baseMeasuresLength + hybridMeasuresLength;

          double[] baseMeasuresValues = new double[baseMeasuresLength];
          for (int i = 0; i < baseMeasuresValues.length; i++) {
            // Measure columns follow the node id columns. With 3 levels retrieved, the first
            // measure is JDBC column 4.
            baseMeasuresValues[i] = rows.getDouble((i + 1 + nodeIds.length));
          }

          // All measures = base + hybrid
          double[] allMeasureValues = new double[allMeasuresLength];

          // 1. Create values for base measures
          int baseMeasureCount = 0;
          for (baseMeasureCount = 0; baseMeasureCount < baseMeasuresLength; baseMeasureCount++) {
            allMeasureValues[baseMeasureCount] = baseMeasuresValues[baseMeasureCount];
          }
          // 2. Calculate hybrid measures value using base measures values for each node
          int hybridValueCount = baseMeasuresLength;
          int hybridMeasureCount = 0;
          // A hybrid value is evaluated on each row's base values and then summed up the path. So
          // a node's hybrid total is the sum of per-row results, not the formula applied to the
          // node's summed base values.
          while (hybridValueCount < allMeasuresLength) {
            // Compute the hybrid measure value using the base measures value map
            allMeasureValues[hybridValueCount] =
                    getCalculatedValueForHybridMeasure(baseMeasures, baseMeasuresValues,
                            hybridMeasures[hybridMeasureCount]);

            hybridValueCount++;
            hybridMeasureCount++;
          }

          for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++) {
            int nodeLevel = levelVo.getStartLevel() + i;
            int nodeId = nodeIds[i];

            // An id of 0 means the row has no node at this level.
            if (nodeId != 0) {
              tnode = treeNodeHolder.get(String.valueOf(nodeId));
              if (null == tnode) {
                // we haven't created it, so need to create it.
                tnode = new TreeNode();
                tnode.setId(nodeId);
                tnode.setLevel(nodeLevel);
                tnode.setAttributeTypes(attributes.getAttributeTypes());
                parentnode = null;

                if (i == 0) {
                  parentnode = null;
                  // we dont add child nodes to the root node if part of the call is to get rollup at top level
                  if (levelVo.getRootLevel() == 0) {
                    // since this is the level 1, parent is the root node
                    root.addChild(tnode);
                    root.incrementActualChildCount();
                    // get a count based on the masking measure of that level from the table
                    addMaskingMeasure(attributes, root, rows);

                  }
                } else {
                  // get parent.
                  int parentNodeId = nodeIds[i - 1];

                  parentnode =
                          treeNodeHolder.get(String.valueOf(parentNodeId));
                  // Levels are walked top down. So a non-zero parent id was put into the holder at
                  // step i - 1 of this row, or in an earlier row.
                  parentnode.addChild(tnode);
                  // get a count based on the masking measure of that level from the table
                  addMaskingMeasure(attributes, parentnode, rows);
                  parentnode.incrementActualChildCount();
                }

                treeNodeHolder.put(String.valueOf(tnode.getId()), tnode);
              }
              // set the dynamic masking measure that we get from the rows.
              addMaskingMeasure(attributes, tnode, rows);

              // set the measure value for this level, for this node. We will add up all values as we move
              // up the heirarchy.
              Measure[] baseMeasureMetas = attributes.getMeasuresForDisplay();
              for (int baseCounter = 0; baseCounter < baseMeasureMetas.length; baseCounter++) {
                // sumMeasure adds, so a node seen on many rows ends up with the total of all of
                // them.
                tnode.sumMeasure(baseMeasureMetas[baseCounter].getName(),
                        allMeasureValues[baseCounter]);
              }

              int hybridCounter = baseMeasuresLength;
              int offsetCounter = 0;
              while (hybridCounter < allMeasuresLength) {
                tnode.sumMeasure(hybridMeasures[offsetCounter].getMeasure()
                        .getName(),
                        allMeasureValues[hybridCounter]);

                hybridCounter++;
                offsetCounter++;
              }

            }
          }

          // If the node type is virtual, add the total for that node; this will used
          // to obtain "SUM OF NOT LOADED"
          if (root.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT)) {
            // get a count based on the mask
            addMaskingMeasure(attributes, root, rows);

            Measure[] measureMetas = attributes.getMeasuresForDisplay();
            for (baseMeasureCount = 0; baseMeasureCount < measureMetas.length; baseMeasureCount++) {
              root.sumMeasure(measureMetas[baseMeasureCount].getName(),
                      allMeasureValues[baseMeasureCount]);
            }

            hybridValueCount = baseMeasuresLength;
            hybridMeasureCount = 0;
            while (hybridValueCount < allMeasuresLength) {
              // The visible-sum node gets hybrid values only; the root above gets the base totals.
              if (virtualNodes != null && !virtualNodes.isEmpty()) {
                TreeNode node = virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN);
                node.sumMeasure(hybridMeasures[hybridMeasureCount].getMeasure().getName(),
                        allMeasureValues[hybridValueCount]);
                addMaskingMeasure(attributes, node, rows);
              }

              hybridValueCount++;
              hybridMeasureCount++;
            }
          }
        }
      } // end while

      // Rollup for Hybrid measure will be calculated in following steps:
      // 1. Rollup result will contain total and visible nodes amount (Except base measure total), use it as it is
      // 2. Run query which will just calculate total and not put rolluup to calculate hybrid measure (The same way in getRoot())
      // 3. Hidden node = Total - visible node
      if (attributes.getHybridMeasuresForDisplay()
              .length != 0) {
        long startTime1 = System.currentTimeMillis();
        TreeNode newTreeNode = null;
        // For a snapshot, the total goes to a separate node and the root keeps its row-by-row
        // hybrid sums. That node is used only for the hidden = total - visible step.
        if (isSnapshotCall) {
          newTreeNode = new TreeNode();
          // Copy the id and masking info already present in the root node
          newTreeNode.setId(root.getId());
          newTreeNode.setDynamicMaskMeasure(root.getDynamicMaskMeasure());

          // Pick hybrid measures value from specified tree node and store it in new tree node
          calculateRootTotal(attributes, connection, stmt, newTreeNode, levelVo);
        } else if (root.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT)) {
          // A real root already summed its hybrid values row by row above.
          calculateRootTotal(attributes, connection, stmt, root, levelVo);
        }
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime1;
        logger.info("\n\nTime taken for calculating hybrid measures total for dimension "
                + attributes.getDimensionDisplayName().trim() + ": "
                + (totalTime / 1000) + " sec\n\n");

        if (virtualNodes != null && !virtualNodes.isEmpty()) {
          // Calculate hidden=Total-visibleAmount
          for (MeasureInfo measure : attributes.getHybridMeasuresForDisplay()) {
            // Example: a total of 500 and a visible total of 320 add 180 to the hidden-sum node.
            Double hybridMeasureTotal = root.getHybridMeasureValue(measure).doubleValue();
            if (isSnapshotCall) {
              hybridMeasureTotal = newTreeNode.getHybridMeasureValue(measure).doubleValue();
            }
            Double visibleHybridTotal = virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN)
                    .getHybridMeasureValue(measure).doubleValue();
            virtualNodes.get(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN)
                    .sumMeasure(measure.getName(), (hybridMeasureTotal - visibleHybridTotal));
          }
        }
      }

      if (logger.isDebugEnabled()) {
        logger.info("End OLAP CALL for  " + attributes.getUsername() + "-" + attributes.getDimensionName() + getMemoryStat());
      }
      logger.info(
              "End OLAP CALL for  " + attributes.getUsername() + "-" + attributes.getDimensionName() + " "
                      + getMemoryStat() + " Time required " + (System.currentTimeMillis() - startTime));

      treeNodeHolder.clear();
      treeNodeHolder = null;

      // This check comes after the totals query, so that query runs even when no row was kept.
      if (!foundTransactions) {
        throw new OlapException(
                "errkey.lmyra.empty.resultset",
                " Empty resultset for dimension: " + attributes.getDimensionName()
                        + " filter clause: "
                        + attributes.getFilterSqlWhereClause(), null);
      }

      return root;
    } catch (SQLException e) {
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeResultSet(rows);
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  /**
   * Add a masking measure into the node passed in.
   * This will be later used to get a distinct count of the masking dimension.
   * @param attributes
   * @param node
   * @param row
   */
  private void addMaskingMeasure(TreeNodeAttributes attributes,
          TreeNode node, ResultSet row) throws SQLException {
    // Reads <dim>_ID and CNT_<dim>_ID by label for each masking measure, so the row must carry
    // both columns for every masking dimension. With no masking measures, nothing is read.
    MaskingNode maskNode = null;

    for (MeasureInfo info : attributes.getDynamicMaskMeasures()) {
      maskNode =
              new MaskingNode(row.getInt(info
                      .getMaskingMeasureDimensionName() + "_ID"),
                      row.getInt("CNT_" + info
                              .getMaskingMeasureDimensionName() + "_ID"));
      node.addDynamicMaskMeasureDimId(info.getName(), maskNode);
    }
  }

  /**
   * Runs the flattened query again without the top-level node restriction. Adds the resulting
   * hybrid totals to the given node under each hybrid measure's name; base measures are not
   * touched.
   */
  private void calculateRootTotal(TreeNodeAttributes attributes,
          Connection connection, Statement stmt, TreeNode root, LevelVO levelVo)
          throws SQLException {

    String sqlForTotal = null;
    ResultSet rowsTotal = null;

    // First need to hide all top level nodes for getting hybrid measure total
    Set<Integer> topLevelNodesHolder = attributes.getTopLevelNodes();
    // Cleared so the SQL covers every top-level node; it is put back after the query has run.
    attributes.setTopLevelNodes(null);
    sqlForTotal = buildFlattenedSelectClause(attributes, levelVo);
    logger.info(
            "Hybrid rest of sum query for " + attributes.getDimensionDisplayName() + " " + sqlForTotal);

    // The parameter is replaced by a new statement, so the caller's statement and its open result
    // set stay as they are. Only this new statement is closed in finally.
    stmt = createSqlStatement(connection);
    try {
    rowsTotal = stmt.executeQuery(sqlForTotal);
    attributes.setTopLevelNodes(topLevelNodesHolder);

    boolean foundTransactions = false; // Tells if any transaction has been found for this dimension.

    TreeNode tnode = null;
    TreeNode parentnode = null;

    TreeNode tempRoot = (attributes.getRootNodeId() == 0) ? new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT)
            : new TreeNode();
    Map<String, TreeNode> treeNodeHolder = new HashMap<String, TreeNode>();
    // Keyed by the given node's id. Both callers pass a node whose id equals the attributes' root
    // id, which tempRoot also gets below.
    treeNodeHolder.put(String.valueOf(root.getId()), tempRoot);

    tempRoot.setId(attributes.getRootNodeId());
    tempRoot.setLevel(attributes.getRootLevel());
    tempRoot.setAttributeTypes(attributes.getAttributeTypes());

    while (rowsTotal.next()) {
      boolean processThisRow = true;
      int[] nodeIds = new int[levelVo.getNumberOfLevelsRetrieved()];

      // First get all the levels in the heirarchy.
      for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++) {
        int id = rowsTotal.getInt(i + 1);
        if (i == 0 && levelVo.getRootLevel() > 0 && id != tempRoot.getId()) {
          processThisRow = false;
          break;
        }
        nodeIds[i] = id;
      }

      if (processThisRow) {
        // nodeIds.length => starting measure index
        foundTransactions = true;

        // get measure value if they exist
        Measure[] baseMeasures = attributes.getMeasuresForDisplay();
        MeasureInfo[] hybridMeasures = attributes.getHybridMeasuresForDisplay();
        int baseMeasuresLength = attributes.getMeasuresForDisplay().length;
        int hybridMeasuresLength = attributes.getHybridMeasuresForDisplay().length;
        int allMeasuresLength = baseMeasuresLength + hybridMeasuresLength;

        double[] baseMeasuresValues = new double[baseMeasuresLength];
        for (int i = 0; i < baseMeasuresValues.length; i++) {
          baseMeasuresValues[i] = rowsTotal.getDouble((i + 1 + nodeIds.length));
        }

        // All measures = base + hybrid
        double[] allMeasureValues = new double[allMeasuresLength];

        // 1. Create values for base measures
        int baseMeasureCount = 0;
        for (baseMeasureCount = 0; baseMeasureCount < baseMeasuresLength; baseMeasureCount++) {
          allMeasureValues[baseMeasureCount] = baseMeasuresValues[baseMeasureCount];
        }
        // 2. Calculate hybrid measures value using base measures values for each node
        int hybridValueCount = baseMeasuresLength;
        int hybridMeasureCount = 0;
        while (hybridValueCount < allMeasuresLength) {
          // Compute the hybrid measure value using the base measures value map
          allMeasureValues[hybridValueCount] =
                  getCalculatedValueForHybridMeasure(baseMeasures, baseMeasuresValues,
                          hybridMeasures[hybridMeasureCount]);

          hybridValueCount++;
          hybridMeasureCount++;
        }

        for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++) {
          int nodeLevel = levelVo.getStartLevel() + i;
          int nodeId = nodeIds[i];

          if (nodeId != 0) {
            tnode = treeNodeHolder.get(String.valueOf(nodeId));
            if (null == tnode) {
              // we haven't created it, so need to create it.
              tnode = new TreeNode();
              tnode.setId(nodeId);
              tnode.setLevel(nodeLevel);
              tnode.setAttributeTypes(attributes.getAttributeTypes());
              parentnode = null;

              if (i == 0) {
                parentnode = null;
                // we dont add child nodes to the root node if part of the call is to get rollup at top level
                if (levelVo.getRootLevel() == 0) {
                  // since this is the level 1, parent is the root node
                  tempRoot.addChild(tnode);
                  tempRoot.incrementActualChildCount();

                }
              } else {
                // get parent.
                int parentNodeId = nodeIds[i - 1];

                parentnode =
                        treeNodeHolder.get(String.valueOf(parentNodeId));
                parentnode.addChild(tnode);
                parentnode.incrementActualChildCount();
              }

              treeNodeHolder.put(String.valueOf(tnode.getId()), tnode);
            }

            // set the measure value for this level, for this node. We will add up all values as we move
            // up the heirarchy.
            Measure[] baseMeasureMetas = attributes.getMeasuresForDisplay();
            for (int baseCounter = 0; baseCounter < baseMeasureMetas.length; baseCounter++) {
              tnode.sumMeasure(baseMeasureMetas[baseCounter].getName(),
                      allMeasureValues[baseCounter]);
            }

            int hybridCounter = baseMeasuresLength;
            int offsetCounter = 0;
            while (hybridCounter < allMeasuresLength) {
              tnode.sumMeasure(hybridMeasures[offsetCounter].getMeasure()
                      .getName(),
                      allMeasureValues[hybridCounter]);

              hybridCounter++;
              offsetCounter++;
            }

          }
        }

        // If the node type is virtual, add the total for that node; this will used
        // to obtain "SUM OF NOT LOADED"
        if (tempRoot.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT)) {

          // A special handling for only hybrid measures, because base measure total already
          // included in the result got by rollup call
          int hybridCounter = baseMeasuresLength;
          int offsetCounter = 0;
          while (hybridCounter < allMeasuresLength) {
            tempRoot.sumMeasure(hybridMeasures[offsetCounter].getMeasure().getName(),
                    allMeasureValues[hybridCounter]);
            hybridCounter++;
            offsetCounter++;
          }
        }
      }
    } // end while

    // Only tempRoot's hybrid totals leave this method; the rest of the rebuilt tree is dropped.
    for (MeasureInfo measure : attributes.getHybridMeasuresForDisplay()) {
      // Store total in the root
      root.sumMeasure(measure.getName(), tempRoot.getHybridMeasureValue(measure).doubleValue());
    }
    } finally {
      closeStatement(stmt);
    }
  }

  /**
   * Evaluates a hybrid measure's formula against base values keyed by measure name; measures[i]
   * must be the value of measuresArr[i]. If two base measures share a name, the later value wins.
   * A parse failure is logged and gives 0.
   */
  private double getCalculatedValueForHybridMeasure(Measure[] measuresArr,
          double[] measures, MeasureInfo measureInfo) {

    Map<String, Double> baseMeasureMap = new HashMap<String, Double>();
    for (int i = 0; i < measuresArr.length; i++) {
      baseMeasureMap.put(measuresArr[i].getName(), measures[i]);
    }

    Number hybridMeasureValue = 0;
    try {
      hybridMeasureValue = measureInfo.evaluate(baseMeasureMap);
    } catch (ParserException e) {
      logger.error("getCalculatedValueForHybridMeasure", "Error while calculating hybrid measure value", e);
    }

    return hybridMeasureValue.doubleValue();
  }

  /**
   * Get the actual column name to sort by for the sort attribute given by user.
   * For a measure this is the measure's column name, for a detail attribute it is the attribute name.
   * 
   * @param attributes
   * @return
   */
  private String getSortColumnName(TreeNodeAttributes attributes) {
    // Returns null when there is no sort attribute, or when no display measure or populated
    // attribute matches by name (case ignored). buildOrderBy then adds no ORDER BY.
    if (attributes.getSortAttribute() != null) {
      String sortColumn = attributes.getSortAttribute().getSortColumnName();
      if (attributes.getSortAttribute().isMeasure()) {
        for (Measure m : attributes.getMeasuresForDisplay()) {
          if (m.getName().equalsIgnoreCase(sortColumn)) {
            return m.getColumnName();
          }
        }
      } else {
        // Check it from attributes
        for (DetailColumn dc : attributes.getAttributesToPopulate()) {
          if (dc.getName().equalsIgnoreCase(sortColumn)) {
            return dc.getName();
          }
        }
      }
    }
    return null;
  }

  /**
   * This method will be called if user wants to flatten some level in hierarchy
   * In this case user is not expanding the node, so we get real root node instead of virtual root node.
   * 
   * @param connection
   * @param attributes
   * @return
   * @throws SQLException
   * @throws OlapException
   */
  private TreeNode getRealRootNode(Connection connection,
          TreeNodeAttributes attributes) throws SQLException, OlapException {

    // Joins detail_<dim> to a rollup subquery limited to the root node. This gives one row: the
    // root's measures, detail attributes, masking columns and children_count. Throws OlapException
    // when no row comes back.
    TreeNode root = null;
    StringBuilder query = new StringBuilder("select ");
    for (Measure m : attributes.getMeasuresForDisplay()) {
      query.append(m.getColumnName()).append(", ");
    }

    for (DetailColumn dc : attributes.getAttributesToPopulate()) {
      query.append(attributes.getDimensionName()).append(".").append(dc.getName()).append(", ");
    }

    // TODO: Search for root node is still not finished; not working for top of the cube search
    if ((!attributes.isTopOfCubeQuery())
            && !attributes.getDynamicMaskMeasures().isEmpty()) {
      // The CASE takes the largest per-leaf distinct count when above 1. Otherwise it takes the
      // number of distinct max ids when above 1, else 1.
      String maskingQuery =
              "rollup.MAX_<dimName>_ID <dimName>_ID, CASE WHEN rollup.MAX_CNT_<dimName>_ID > 1 THEN rollup.MAX_CNT_<dimName>_ID WHEN rollup.CNT_MAX_<dimName>_ID > 1 THEN rollup.CNT_MAX_<dimName>_ID ELSE 1 END CNT_<dimName>_ID, ";
      buildMaskingSelectClause(query, maskingQuery, attributes);
    }
    query.setLength(query.length() - 2);
    query.append(",rollup.children_count ")
         .append(" from detail_").append(attributes.getDimensionName()).append(" ").append(attributes
                 .getDimensionName())
         .append(", ")
         .append("(").append(buildRollupQueryForRoot(attributes)).append(") rollup")
         .append(" where rollup.hier_level").append(attributes.getRootLevel())
         .append("_node_id = ")
         .append(attributes.getDimensionName()).append(".")
         .append(attributes.getDimensionName())
         .append("_id");

    if (logger.isInfoEnabled()) {
      logger.info(
              "getRealRootNode Query" + attributes.getUsername() + "-" + query.toString());
    }

    Statement stmt = null;
    try {
      stmt = createSqlStatement(connection);
      long beginTime = System.currentTimeMillis();
      ResultSet rs = stmt.executeQuery(query.toString());
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getRealRootNode: " + query.toString()
                + "; Time Required " + (System.currentTimeMillis() - beginTime));
      }

      if (rs.next()) {
        root = new TreeNode(TreeNode.NodeType.NODE_TYPE_DIMENSION);
        // full_nm is read by label. It is in the select list only when it is among the attributes
        // to populate.
        root.setName(rs.getString("full_nm"));
        root.setId(attributes.getRootNodeId());

        for (DetailColumn dc : attributes.getAttributesToPopulate()) {
          if (dc.getName().equalsIgnoreCase("full_nm")) {
            root.setName(rs.getString(dc.getName()));
          }
          root.addAttribute(dc.getName(), rs.getString(dc.getName()));
        }
        for (Measure m : attributes.getMeasuresForDisplay()) {
          root.sumMeasure(m.getName(), rs.getDouble(m.getColumnName()));
        }

        // TODO: Search for root node is still not finished; not working for top of the cube search
        if ((!attributes.isTopOfCubeQuery())
                && !attributes.getDynamicMaskMeasures().isEmpty()) {
          addMaskingMeasure(attributes, root, rs);
        }
        // children_count counts the root's in-memory rows whose own node_id differs from the root
        // id, as built in buildRollupQueryForRoot.
        int childCount = rs.getInt("CHILDREN_COUNT");
        root.setActualChildCount(childCount);

      } else {
        throw new OlapException(
                "errkey.lmyra.empty.resultset",
                " Empty resultset for dimension: " + attributes.getDimensionName()
                        + " filter clause: "
                        + attributes.getFilterSqlWhereClause(), null);
      }

    } finally {
      closeStatement(stmt);
    }

    // The level is at least 1: a root level of 0 or 1 both give 1.
    int level = attributes.getRootLevel() <= 1 ? 1 : attributes.getRootLevel();
    if (attributes.isTopOfCubeQuery()) {
      Map<Integer, TreeNode> maskNodeMap =
              getMaskingTreeNodes(connection, attributes, " = " + attributes.getRootNodeId(), level, TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT);
      // The map must hold an entry for the root's id, or this throws NullPointerException.
      root.setDynamicMaskMeasure(maskNodeMap.get(root.getId())
                                            .getDynamicMaskMeasure());
    }

    return root;
  }

  /**
   * @param attributes
   * @return
   */
  private String buildRollupQueryForRoot(TreeNodeAttributes attributes) {
    // Builds the one-row rollup for the root node, grouped by hier_level<rootLevel>_node_id.
    // Outside top of cube, the measures come from a per-leaf subquery that already applied the
    // currency factor, so the outer SUM uses the plain fact column. At top of cube the factor is
    // applied here.
    StringBuilder rollupQuery = new StringBuilder("select ");

    rollupQuery.append("hier_level").append(attributes.getRootLevel())
               .append("_node_id, ");

    for (Measure m : attributes.getMeasuresForDisplay()) {
      rollupQuery.append("sum(");

      if (!attributes.isTopOfCubeQuery()) {
        rollupQuery.append(" fact.");
        rollupQuery.append(m.getColumnName());
      }
      else {
        rollupQuery.append(getMeasureWithConverionFactor(m, attributes.getVirtualCurrencyConversionFactor()));
      }

      rollupQuery.append(") ")
            .append(m.getColumnName()).append(", ");
    }

    // TODO: Search for root node is still not finished; not working for top of the cube search
    if (!attributes.isTopOfCubeQuery()
            && !attributes.getDynamicMaskMeasures().isEmpty()) {
      String maskingQuery =
              "max(fact.MAX_<dimName>_ID) MAX_<dimName>_ID, COUNT(DISTINCT fact.MAX_<dimName>_ID) CNT_MAX_<dimName>_ID, max(fact.CNT_<dimName>_ID) MAX_CNT_<dimName>_ID, ";
      buildMaskingSelectClause(rollupQuery, maskingQuery, attributes);
    }

    // remove ", "
    rollupQuery.setLength(rollupQuery.length() - 2);

    // Counts rows whose level id differs from their own node_id, meaning rows for nodes below the
    // root rather than the root itself.
    rollupQuery
            .append(", sum(if( hier_level").append(attributes.getRootLevel())
            .append("_node_id != node_id, 1, 0 ))")
            .append(" children_count ")
            .append(" from ").append(attributes.getDimensionName()).append("_in_memory  ");
    if (!attributes.isTopOfCubeQuery()) {
      // "f" aliases the in-memory table. The per-leaf subquery is aliased "fact" and joined to it
      // on the dimension id.
      rollupQuery.append("f ,")
              .append("( select ")
              .append(attributes.getDimensionName()).append("_ID").append(",");

      for (Measure m : attributes.getMeasuresForDisplay()) {
        rollupQuery.append("sum(")
                .append(getMeasureWithConverionFactor(m, attributes.getVirtualCurrencyConversionFactor()))
                .append(") ").append(m.getColumnName())
                .append(", ");
      }
      if (!attributes.getDynamicMaskMeasures().isEmpty()) {
        String maskingQuery =
                "max(<dimName>_ID) MAX_<dimName>_ID, COUNT(DISTINCT <dimName>_ID)  CNT_<dimName>_ID, ";
        buildMaskingSelectClause(rollupQuery, maskingQuery, attributes);
      }

      // remove extra ", "
      rollupQuery.setLength(rollupQuery.length() - 2);

      // The filter clause is appended as given and must start with its own WHERE.
      rollupQuery.append(" FROM ").append(OlapRouter.getFactMemoryTable())
              .append(" ").append(attributes.getFilterSqlWhereClause())
              .append(" GROUP BY ")
              .append(attributes.getDimensionName()).append("_ID ")
              .append(" ) fact where fact."
                      + attributes.getDimensionName() + "_ID = f."
                      + attributes.getDimensionName() + "_ID ").append(" AND ");
    }
    else {
      // With no join there is no WHERE yet, so the root restriction opens one.
      rollupQuery.append(" WHERE ");
    }
    rollupQuery
            .append(" hier_level").append(attributes.getRootLevel())
            .append("_node_id = ").append(attributes.getRootNodeId())
            .append(" group by hier_level").append(attributes.getRootLevel())
            .append("_node_id");

    return rollupQuery.toString();
  }

  /**
   * @param connection
   * @param attributes
   * @return
   * @throws SQLException
   */
  private TreeNode getVirtualRootNode(Connection connection,
          TreeNodeAttributes attributes) throws SQLException {
    // An aggregate query without GROUP BY always gives one row, so next() is not checked. A NULL
    // SUM over no rows reads as 0 through getDouble.
    TreeNode root = null;

    String query = buildRootNodeQuery(attributes);

    Statement stmt = null;
    try {
      stmt = createSqlStatement(connection);
      long beginTime = System.currentTimeMillis();
      ResultSet rs = stmt.executeQuery(query.toString());
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getVirtualRootNode: " + query + "; Time required "
                + (System.currentTimeMillis() - beginTime));
      }

      rs.next();
      root = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT);
      root.setName(attributes.getDimensionDisplayName());

      for (Measure m : attributes.getMeasuresForDisplay()) {
        root.sumMeasure(m.getName(), rs.getDouble(m.getColumnName()));
      }

      addMaskingMeasure(attributes, root, rs);
    } finally {
      closeStatement(stmt);
    }

    return root;
  }

  /**
   * @return
   */
  private String buildEntireQuery(TreeNodeAttributes attributes, int rootNodeCount) {
    // Builds one page of the root's direct children with their attributes, measures, masking
    // columns and children_count, ordered and limited for paging. Single-level dimensions group
    // the fact table by leaf id. Others join detail_<dim> to the rollup query, or to the in-memory
    // table in the plain top-of-cube case. Example for desiredLevel: in a 3-level dimension, a
    // root at level 1 gives 2 and a root at level 3 stays at 3.
    int desiredLevel =
            attributes.getTotalDimensionLevels() > attributes.getRootLevel() ? attributes
                    .getRootLevel() + 1 : attributes.getRootLevel();

    // If both filter clause and the masking measure context is empty, then we dont
    // need to run the complex query, we simply go to a regular query
    boolean executetopOfCubeQuery =
            (attributes.isTopOfCubeQuery()
                    && attributes.getDynamicMaskMeasures().isEmpty());

    // SQL_CALC_FOUND_ROWS makes MySQL keep the row count before LIMIT. getRollupInternalDirectDB
    // reads it with SELECT FOUND_ROWS() right after.
    StringBuilder query = new StringBuilder("select SQL_CALC_FOUND_ROWS ");

    if (attributes.getTotalDimensionLevels() == 1) {
      query.append(attributes.getDimensionName()).append(".")
           .append(attributes.getDimensionName())
           .append("_id ");
    }
    else {
      query.append(" rollup.hier_level").append(desiredLevel)
           .append("_node_id ");
    }

    // This is the alias of the column just added, so the first column is always labelled
    // hier_level<desired>_node_id. Callers read it by position 1.
    query.append(" hier_level").append(desiredLevel)
         .append("_node_id, ");

    for (DetailColumn dc : attributes.getAttributesToPopulate()) {
      query.append(attributes.getDimensionName()).append(".")
           .append(dc.getName()).append(", ");
    }

    for (Measure m : attributes.getMeasuresForDisplay()) {
      if (attributes.getTotalDimensionLevels() == 1 && !executetopOfCubeQuery) {
        query.append("SUM(").append(m.getColumnName())
             .append(") ")
             .append(m.getColumnName())
             .append(", ");
      }
      else {
        query.append("rollup")
             .append(".")
             .append(m.getColumnName())
             .append(", ");
      }
    }

    if (!executetopOfCubeQuery) {
      if (attributes.getTotalDimensionLevels() == 1) {
        String maskingQuery =
                "fact.<dimName>_ID <dimName>_ID, COUNT(DISTINCT fact.<dimName>_ID) CNT_<dimName>_ID, ";
        buildMaskingSelectClause(query, maskingQuery, attributes);
      }
      else {
        String maskingQuery =
                "rollup.MAX_<dimName>_ID <dimName>_ID, CASE WHEN rollup.MAX_CNT_<dimName>_ID > 1 THEN rollup.MAX_CNT_<dimName>_ID WHEN rollup.CNT_MAX_<dimName>_ID > 1 THEN rollup.CNT_MAX_<dimName>_ID ELSE 1 END CNT_<dimName>_ID, ";
        buildMaskingSelectClause(query, maskingQuery, attributes);
      }
    }

    // For multi-level dimensions, the next append names rollup's children_count column. Here a
    // literal 0 takes that label, since a single-level node has no children.
    if (attributes.getTotalDimensionLevels() == 1) {
      query.append(" 0 ");
    }

    query.append(" children_count");

    query.append(" from detail_").append(attributes.getDimensionName())
         .append(" ")
         .append(attributes.getDimensionName());

    if (attributes.getTotalDimensionLevels() == 1 && !executetopOfCubeQuery) {
      query.append(" INNER JOIN ");
      query.append(OlapRouter.getFactMemoryTable()).append(" fact ON ");
      query.append(attributes.getDimensionName())
           .append(".")
           .append(attributes.getDimensionName())
           .append("_id = fact.");
      query.append(attributes.getDimensionName())
           .append("_id ");

      // Prefixes each id column in the filter with "fact." so it resolves after the join. Example:
      // " WHERE vendor_id = 5" becomes " WHERE fact.vendor_id = 5". The filter clause must not be
      // null here.
      query.append(" ")
           .append(attributes.getFilterSqlWhereClause()
                   .replaceAll(" ([A-Za-z0-9_]*)_([idID])", " fact.$1_$2"));

      query.append(" group by fact.").append(attributes.getDimensionName()).append("_ID");

      query.append(buildOrderByLimitClause(attributes));

      return query.toString();
    }
    else {
      query.append(", ");
      // The plain top-of-cube case on a single level reads the in-memory table directly, under the
      // alias rollup.
      if (attributes.getTotalDimensionLevels() == 1 && executetopOfCubeQuery) {
        query.append(attributes.getDimensionName()).append("_in_memory ");
      }
      else {
        query.append("(").append(buildRollupQuery(attributes)).append(")");
      }
      query.append(" rollup ");
      query.append(" where ").append(attributes.getDimensionName())
            .append(".")
            .append(attributes.getDimensionName())
            .append("_id = rollup.");

      if (attributes.getTotalDimensionLevels() == 1) {
        query.append(attributes.getDimensionName())
             .append(
                     "_id ");
      }
      else {
        query.append("hier_level").append(desiredLevel)
             .append("_node_id");
      }
    }

    query.append(buildOrderByLimitClause(attributes));

    return query.toString();
  }

  /**
   * @param attributes
   * @return
   */
  private String buildOrderByLimitClause(TreeNodeAttributes attributes) {
    StringBuilder query = new StringBuilder();
    query.append(buildOrderBy(attributes));
    query.append(buildLimitClause(attributes));

    return query.toString();
  }

  /**
   * @param attributes
   * @return
   */
  private String buildLimitClause(TreeNodeAttributes attributes) {
    // Example: begin index 51 and limit 50 give " limit 50, 50". A limit of 0 or less adds no
    // LIMIT, so every child comes back.
    StringBuilder query = new StringBuilder();
    // limit 0, 50 is max 50 rows, starting with row 1.so we should pass 0,
    // when begin index is 1
    int beginIndex = attributes.getBeginIndex() - 1; // must be zero based

    if (attributes.getLimt() > 0) {
      query.append(" limit ").append(beginIndex).append(", ")
           .append(attributes.getLimt());
    }

    return query.toString();
  }

  /**
   * @param attributes
   * @return
   */
  private String buildOrderBy(TreeNodeAttributes attributes) {

    // Orders by the sort column, then by child id, so rows with equal values keep one order across
    // pages. With no sort column, nothing is added.
    int desiredLevel =
            attributes.getTotalDimensionLevels() > attributes.getRootLevel() ? attributes
                    .getRootLevel() + 1 : attributes.getRootLevel();

    // If both filter clause and the masking measure context is empty, then we dont
    // need to run the complex query, we simply go to a regular query
    boolean executetopOfCubeQuery =
            (attributes.isTopOfCubeQuery()
                    && attributes.getDynamicMaskMeasures().isEmpty());

    StringBuilder query = new StringBuilder();

    if (getSortColumnName(attributes) != null) {
      query.append(" order by ").append(getSortColumnName(attributes)).append(" ")
           .append(attributes
                   .getSortAttribute().isAscendingSort() ? "asc" : "desc").append(", ");

      if (attributes.getTotalDimensionLevels() == 1 && !executetopOfCubeQuery) {
        query.append("fact").append(".")
             .append(attributes.getDimensionName())
             .append("_id ");
      }
      else {
        query.append("rollup.hier_level").append(desiredLevel)
             .append("_node_id ");
      }
    }
    return query.toString();
  }

  /**
   * @param attributes
   * @return
   */
  private String buildRollupQuery(TreeNodeAttributes attributes) {

    // Builds the per-child rollup at desiredLevel, limited to the root's subtree when the root id
    // is not 0.
    int desiredLevel =
            attributes.getTotalDimensionLevels() > attributes.getRootLevel() ? attributes
                    .getRootLevel() + 1 : attributes.getRootLevel();

    // If both filter clause and the masking measure context is empty, then we dont
    // need to run the complex query, we simply go to a regular query
    if (attributes.isTopOfCubeQuery()
            && attributes.getDynamicMaskMeasures().isEmpty()) {
      StringBuilder rollupQuery =
              new StringBuilder("select hier_level").append(desiredLevel)
                      .append("_node_id,");

      for (Measure m : attributes.getMeasuresForDisplay()) {
        rollupQuery.append(" sum(")
              .append(getMeasureWithConverionFactor(m, attributes.getVirtualCurrencyConversionFactor()))
              .append(") ")
              .append(m.getColumnName()).append(", ");
      }

      // children_count counts rows below each child: rows whose desired-level id is not their own
      // node_id.
      rollupQuery.append("sum(if( hier_level").append(desiredLevel)
            .append("_node_id = node_id, 0, 1 ))")
            .append(" children_count from ")
            .append(attributes.getDimensionName())
            .append("_in_memory ");

      if (attributes.getRootNodeId() != 0) {
        rollupQuery.append("where hier_level")
              .append(attributes.getRootLevel())
              .append("_node_id = ").append(attributes.getRootNodeId())
              .append(" ");
      }
      rollupQuery.append("group by hier_level").append(desiredLevel)
            .append("_node_id");

      return rollupQuery.toString();
    }

    StringBuilder rollupQuery =
            new StringBuilder("select hier_level").append(desiredLevel)
                    .append("_node_id,");

    // At top of cube with masking, buildTransactionQuery leaves out the measures, so they are
    // summed from the in-memory table "f" instead.
    String tableAlias = "txn";
    if (attributes.isTopOfCubeQuery()
            && !attributes.getDynamicMaskMeasures().isEmpty()) {
      tableAlias = "f";
    }

    for (Measure m : attributes.getMeasuresForDisplay()) {
      rollupQuery.append(" sum(" + tableAlias + ".")
                 .append(m.getColumnName())
                 .append(") ")
                 .append(m.getColumnName())
                 .append(", ");
    }

    String maskingQuery =
            "max(txn.MAX_<dimName>_ID) MAX_<dimName>_ID, COUNT(DISTINCT txn.MAX_<dimName>_ID) CNT_MAX_<dimName>_ID, max(txn.CNT_<dimName>_ID) MAX_CNT_<dimName>_ID, ";
    buildMaskingSelectClause(rollupQuery, maskingQuery, attributes);

    rollupQuery.append(" sum((if( hier_level").append(desiredLevel)
               .append("_node_id = node_id, 0, 1 )))")
               .append(" children_count");
    rollupQuery.append(" from ").append(attributes.getDimensionName())
               .append("_in_memory").append(" f, (")
               .append(buildTransactionQuery(attributes))
               .append(") txn");
    // Joins each leaf row of the in-memory table to its per-leaf transaction aggregates.
    rollupQuery.append(" where txn.").append(attributes.getDimensionName())
          .append("_ID = f.node_id ");

    if (attributes.getRootNodeId() != 0) {
      rollupQuery.append("and hier_level").append(attributes.getRootLevel())
            .append("_node_id = ").append(attributes.getRootNodeId())
            .append(" ");
    }

    rollupQuery.append(" group by hier_level").append(desiredLevel)
          .append("_node_id");

    return rollupQuery.toString();
  }

  /**
   * @param attributes
   * @return
   */
  private String buildTransactionQuery(TreeNodeAttributes attributes) {
    // Groups the filtered fact table by leaf id. Outside top of cube it adds the measures, scaled
    // by the currency factor, and it always adds the masking aggregates. The leading <dim>_ID
    // column means there is always a trailing ", " to remove.
    StringBuilder transactionQuery = new StringBuilder("select ");
    transactionQuery.append(attributes.getDimensionName()).append("_ID, ");

    if (!attributes.isTopOfCubeQuery()) {
      for (Measure m : attributes.getMeasuresForDisplay()) {
        transactionQuery.append(" sum(")
              .append(getMeasureWithConverionFactor(m, attributes.getVirtualCurrencyConversionFactor()))
              .append(") ")
              .append(m.getColumnName()).append(", ");
      }
    }

    String maskingQuery =
            "max(<dimName>_ID) MAX_<dimName>_ID, COUNT(DISTINCT <dimName>_ID)  CNT_<dimName>_ID, ";
    buildMaskingSelectClause(transactionQuery, maskingQuery, attributes);

    // remove extra ", "
    transactionQuery.setLength(transactionQuery.length() - 2);

    transactionQuery.append(" from ")
          .append(OlapRouter.getFactMemoryTable());
    transactionQuery.append(" ").append(attributes.getFilterSqlWhereClause());
    transactionQuery.append(" group by ")
          .append(attributes.getDimensionName()).append("_ID");

    return transactionQuery.toString();
  }

  /**
   * @param attributes
   * @return an array of treenodes. Returns the root node, along with the children
   *         of this node.
   * @throws OlapException
   */
  public TreeNode[] getRollupInternalDirectDB(TreeNodeAttributes attributes)
          throws OlapException {
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;
    // -1 means "not changed"; resetMySQLProperties leaves a -1 value alone.
    int sortBufferSize = -1;
    int readRndBufferSize = -1;
    int largeDimensionCardinality =
            ExpenseMapAppProperties.getMysqlRollupLargeFlatDimensionCardinality();
    int mysqlSortBufferSize = ExpenseMapAppProperties.getMysqlSortBufferSize();
    EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", attributes.getLocale());
    try {
      if (logger.isDebugEnabled()) {
        logger.debug(
                "getRollupInternalDirectDB",
                attributes.getUsername() + " - Begin OLAPDB CALL for  " + attributes.getDimensionName()
                        + getMemoryStat());
      }

      incrementServiceCall();
      boolean needChildInfo = true; // after we retrieve the name of root node, we would need to get its child
      // For single level dims we check to see if the dimension has large number of
      // distinct values, then we tune certain mysql parameters in order to speed up the query.
      connection = createConnection();
      // Tuning runs only for single-level dimensions, and only when the cardinality threshold is
      // set (not -1).
      if (attributes.getTotalDimensionLevels() == 1
              && largeDimensionCardinality != -1) {
        int currentDimCardinality =
                getDimensionCardinality(connection, attributes);
        logger.info(
                "Dimension " + attributes.getDimensionName() + " has cardinality "
                        + currentDimCardinality);
        if (currentDimCardinality >= largeDimensionCardinality) {
          // The current values are read before any change, so the finally block can put them back.
          sortBufferSize =
                  MySQLPropertiesHelper.getSystemProperty(connection, "sort_buffer_size");
          readRndBufferSize =
                  MySQLPropertiesHelper.getSystemProperty(connection, "read_rnd_buffer_size");
          logger.info("MySQL sort_buffer_size " + sortBufferSize
                  + " read_rnd_buffer_size " + readRndBufferSize);
          // Properties dont match, set them
          if (mysqlSortBufferSize > sortBufferSize) {
            MySQLPropertiesHelper.setSessionProperty(connection,
                    "sort_buffer_size", String.valueOf(mysqlSortBufferSize));
          }
          // read_rnd_buffer_size is aimed at half the configured sort buffer: a configured 8388608
          // gives 4194304.
          if ((mysqlSortBufferSize/2) > readRndBufferSize) {
            MySQLPropertiesHelper.setSessionProperty(connection,
                    "read_rnd_buffer_size", String.valueOf(mysqlSortBufferSize/2));
          }
        }
      }

      TreeNode root = null;
      if (attributes.getRootNodeId() == 0) {
        root = getVirtualRootNode(connection, attributes);
      }
      else {
        root =
                getRealRootNode(connection, attributes);
        // A real root with no children needs no child query.
        if (root.getActualChildrenCount() == 0) {
          needChildInfo = false;
        }
      }

      // NOTE: get root node should set masking and filter clause context
      // These should not be set again. Just the ID, level and begin index should be updated!
      // Set rooot level, any other fields that need to be set.
      root.setId(attributes.getRootNodeId());
      root.setLevel(attributes.getRootLevel());
      root.setBeginIndex(attributes.getBeginIndex());
      root.setAttributeTypes(attributes.getAttributeTypes());

      if (!needChildInfo
              || (attributes.getTotalDimensionLevels() == root.getLevel())) {
        // if root level same as totaldim level, then there are no children, just return
        return new TreeNode[] {root};
      }

      TreeNode visibleNodesTotal =
              new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN);
      TreeNode hiddenNodesTotal =
              new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
      visibleNodesTotal.setAttributeTypes(attributes.getAttributeTypes());
      hiddenNodesTotal.setAttributeTypes(attributes.getAttributeTypes());

      // The hidden total starts as the root's full total, and each child row below subtracts its
      // value, leaving the rest. Example: root 1000 and visible rows 300 and 200 leave 500.
      for (Measure m : attributes.getMeasuresForDisplay()) {
        hiddenNodesTotal.sumMeasure(m.getName(),
                root.getMeasureValue(m).doubleValue());
      }

      String sql = buildEntireQuery(attributes, root.getActualChildrenCount());
      if (logger.isDebugEnabled()) {
        logger.info(
                attributes.getUsername() + " - Executing the complete query "
                        + attributes.getDimensionName() + " :: " + sql);
      }
      long beginTime = System.currentTimeMillis();
      stmt = createSqlStatement(connection);
      rows = stmt.executeQuery(sql);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getRollupInternalDirectDB: " + sql + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }
      if (logger.isInfoEnabled()) {
        logger.info(
                attributes.getUsername() + " - Query returned for " + attributes.getDimensionName()
                        + ", time : " + (System.currentTimeMillis() - beginTime));
      }

      // Counts the rows retrieved, so we know if NO rows were retrieved for this dim.
      int countOfRows = 0;

      TreeNode tnode = null;
      StringBuilder visibleNodeIDs = new StringBuilder();
      Set<Integer> visibleNodes = new HashSet<Integer>();

      while (rows.next()) {
        tnode = new TreeNode();
        // Column 1 is the child id, labelled hier_level<desired>_node_id by buildEntireQuery.
        tnode.setId(rows.getInt(1));
        tnode.setLevel(attributes.getRootLevel() + 1);
        tnode.setAttributeTypes(attributes.getAttributeTypes());

        // Only need to get the distinct count if we are rolling up based on some filter clause
        // TODO: Search for root node is still not finished; not working for top of the cube search
        if ((!attributes.isTopOfCubeQuery())
                || !attributes.getDynamicMaskMeasures().isEmpty()) {
          addMaskingMeasure(attributes, tnode, rows);
          visibleNodesTotal.addAllDynamicMaskMeasureDimId(tnode.getDynamicMaskMeasure());
        }

        root.addChild(tnode);

        for (DetailColumn dc : attributes.getAttributesToPopulate()) {
          // Replace the node's name if full_nm comes along with the set to be populated.
          // Note that each row is actually a different node in the actual/set hierarchy
          if (dc.getName().equalsIgnoreCase("full_nm")) {
            tnode.setName(rows.getString(dc.getName()));
          }
          tnode.addAttribute(dc.getName(), rows.getString(dc.getName()));
        }

        for (Measure m : attributes.getMeasuresForDisplay()) {
          double measureValue = rows.getDouble(m.getColumnName());
          tnode.sumMeasure(m.getName(), measureValue);
          visibleNodesTotal.sumMeasure(m.getName(), measureValue);
          hiddenNodesTotal.sumMeasure(m.getName(), -measureValue);
        }

        visibleNodeIDs.append(tnode.getId()).append(", ");
        visibleNodes.add(tnode.getId());

        int childrenCount = rows.getInt("children_count");
        tnode.setActualChildCount(childrenCount);
        countOfRows++;
      }
      // Closed before the next query, since the same statement is reused.
      closeResultSet(rows);

      if (countOfRows == 0) {
        throw new OlapException(
                "errkey.lmyra.empty.resultset",
                " Empty resultset for dimension: " + attributes.getDimensionName()
                        + " filter clause: "
                        + attributes.getFilterSqlWhereClause(), null);
      }

      // post-processing step: total number of rows ignoring the limit
      String nodeCountQuery = "SELECT FOUND_ROWS()";
      // FOUND_ROWS must be the next query on this connection after the SQL_CALC_FOUND_ROWS query,
      // or it returns some other count.
      rows = stmt.executeQuery(nodeCountQuery);
      rows.next();
      int actualChildrenCount = rows.getInt(1);
      root.setActualChildCount(actualChildrenCount);

      // If actual children count does not exceed the limit, there are no hidden children,
      // so there is no point building the sum nodes
      if (actualChildrenCount > attributes.getLimt()) {

        // now, if actual children count is greater than limit (eg. 100 > 50), we need to populate sum nodes
        // So only add sum nodes if these are needed
        visibleNodesTotal.setName(bundle.getValue("ui.label.Total.for.rows") + " " + attributes.getBeginIndex()
                + "-" + (attributes.getBeginIndex() + countOfRows - 1));
        hiddenNodesTotal.setName(bundle.getValue("ui.label.Sum.of.rest.of") + " "
                + root.getName());

        visibleNodesTotal.setLevel(root.getLevel() + 1);
        hiddenNodesTotal.setLevel(root.getLevel() + 1);

        // TODO: Search for root node is still not finished; not working for top of the cube search
        if (!attributes.getDynamicMaskMeasures().isEmpty()
                && visibleNodeIDs.length() > 0) {
          // Drops the trailing ", " so the list fits inside NOT IN ( ... ).
          visibleNodeIDs.setLength(visibleNodeIDs.length() - 2);
          hiddenNodesTotal
                  .setDynamicMaskMeasure(getSumOfRestNode(connection,
                          attributes, visibleNodeIDs.toString())
                          .getDynamicMaskMeasure());
        }

        root.addChild(visibleNodesTotal);
        root.addChild(hiddenNodesTotal);
      }

      return new TreeNode[] {root};
    } catch (SQLException e) {
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      // Runs first in finally, while the connection is still open. It does nothing for values left
      // at -1.
      resetMySQLProperties(connection, sortBufferSize, readRndBufferSize);
      manager_.workerDone(this);
      closeResultSet(rows);
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  /**
   * @param connection
   * @param sortBufferSize if it is -1, don't modify current value
   * @param readRndBufferSize if it is -1 don't modify current value
   */
  private void resetMySQLProperties(Connection connection,
          int sortBufferSize, int readRndBufferSize) {
    // Writes back only values that were saved and differ from the current ones. An SQLException
    // here is logged, not thrown.
    try {
      // Only modifying when the existing value is different than desired
      int currentSortBufferSize =
              MySQLPropertiesHelper.getSystemProperty(connection, "sort_buffer_size");
      int currentReadRndBufferSize =
              MySQLPropertiesHelper.getSystemProperty(connection, "read_rnd_buffer_size");

      // Properties dont match, set them
      if (sortBufferSize != -1 && sortBufferSize != currentSortBufferSize) {
        MySQLPropertiesHelper.setSessionProperty(connection, "sort_buffer_size",
                String.valueOf(sortBufferSize));
      }
      if (readRndBufferSize != -1 && readRndBufferSize != currentReadRndBufferSize) {
        MySQLPropertiesHelper.setSessionProperty(connection, "read_rnd_buffer_size",
                String.valueOf(readRndBufferSize));
      }
    } catch (SQLException e) {
      logger.warn("Failed to reset MySQL properties: " + e.getMessage());
    }
  }

  /**
   * A very simple utility method to print memory usage statistics.
   * 
   * @return
   */
  private String getMemoryStat() {
    // Reports free heap, not total heap, in whole megabytes (integer division).
    return (" Free : " + Runtime.getRuntime()
                                .freeMemory() / (1024 * 1024) + "M");
  }

  /**
   * Constructs a query to be run on the flattened hierarchy table.
   * 
   * @param attributes
   * @param levelVo
   * @return
   */
  private String buildFlattenedSelectClause(TreeNodeAttributes attributes, LevelVO levelVo) {
    // Builds the rollup query on <dim>_IN_MEMORY. It selects the level id columns from startLevel
    // to desiredLevel in that order, since getRollup reads them by position. Then come the
    // measures and the masking columns.
    String GROUP_RESULT_ALIAS = "rollup";
    String flattenedTable =
            attributes.getDimensionName() + "_IN_MEMORY";
    StringBuilder flattenedQuery = new StringBuilder("SELECT ");
    boolean topOfTheCubeQuery = attributes.isTopOfCubeQuery();
    // append select clause
    for (int i = levelVo.startLevel; i < levelVo.getDesiredLevel() + 1; i++) {
      if (i > levelVo.startLevel) {
        flattenedQuery.append(",");
      }

      flattenedQuery.append("HIER_LEVEL").append(i).append("_NODE_ID");
    }

    String measureColumnName = null;
    // append measures sum clause for only leaf dimensions
    Measure[] measures = attributes.getMeasuresForDisplay();
    boolean displayMeasures = measures != null && measures.length > 0;
    if (displayMeasures) {
      for (int i = 0; i < measures.length; i++) {
        flattenedQuery.append(",");
        // Outside top of cube, the measures come from the per-leaf group-by subquery, already
        // summed with the currency factor. At top of cube, each in-memory row's value is scaled
        // here.
        if (!topOfTheCubeQuery) {
          flattenedQuery.append(GROUP_RESULT_ALIAS)
              .append(".")
              .append(measures[i].getColumnName());
        }
        else {
          flattenedQuery.append(
                  getMeasureAliasWithConverionFactor(measures[i],
                            attributes.getVirtualCurrencyConversionFactor()));
        }

        // Above statement also aliases the column names to make sorting easy.

        if (attributes.getSortAttribute() != null
                && null == measureColumnName
                && attributes.getSortAttribute()
                            .isMeasure()) {

          // Stays null until the sort measure is found. Once set, the null check stops later
          // measures from resetting it.
          measureColumnName =
                  measures[i].getName().equalsIgnoreCase(attributes.getSortAttribute()
                          .getSortColumnName()) ? measures[i]
                          .getColumnName() : null;
        }
      }
    }

    // append masking measures sum clause for masking dimensions
    String maskingQuery =
            ", rollup.MAX_<dimName>_ID <dimName>_ID, rollup.CNT_<dimName>_ID  CNT_<dimName>_ID ";
    buildMaskingSelectClause(flattenedQuery, maskingQuery, attributes);

    // append FROM clause
    if (topOfTheCubeQuery
            && attributes.getDynamicMaskMeasures().isEmpty()) {
      flattenedQuery.append(" FROM ").append(flattenedTable);
    }
    else {
      flattenedQuery.append(" FROM ").append(flattenedTable)
            .append(",").append(" (")
            // flatened in memory is joined with the rollup db table
            .append(buildGroupByQuery(attributes))
            .append(") ")
            .append(GROUP_RESULT_ALIAS)
            .append(" WHERE ").append(flattenedTable)
            .append(".NODE_ID = ")
            .append(GROUP_RESULT_ALIAS).append(".")
            .append(attributes.getDimensionName()).append("_id");
    }

    // append WHERE clause if root node provided else IN clause for top level if provided
    if (attributes.getRootNodeId() != 0) {
      // WHERE or AND depends on whether the join above already opened a WHERE.
      if (topOfTheCubeQuery
              && attributes.getDynamicMaskMeasures().isEmpty()) {
        flattenedQuery.append(" where ");
      }
      else {
        flattenedQuery.append(" and ");
      }
      flattenedQuery.append("hier_level")
            .append(attributes.getRootLevel())
            .append("_node_id = ").append(attributes.getRootNodeId());
    }
    else if (attributes.hasTopLevelNodes()) {
      if (topOfTheCubeQuery
              && attributes.getDynamicMaskMeasures().isEmpty()) {
        flattenedQuery.append(" where ");
      }
      else {
        flattenedQuery.append(" and ");
      }
      // Top-level nodes restrict level 1 only.
      flattenedQuery.append("hier_level").append(1).append("_node_id in ")
            .append(attributes.getTopLevelNodesSelectClause());
    }

    // append ORDER BY clause only for single level dimensions
    if (measureColumnName != null && attributes.getSortAttribute() != null
            && attributes.getSortAttribute()
                        .isMeasure()) {
      // ORDER BY is added only for single-level dimensions.
      int dimensionLevel = attributes.getTotalDimensionLevels();
      if (dimensionLevel == 1) {
        flattenedQuery.append(" ORDER BY ")
              .append(measureColumnName);
        if (!attributes.getSortAttribute()
                          .isAscendingSort()) {
          flattenedQuery.append(" DESC ");
        }
      }
    }
    return flattenedQuery.toString();
  }

  /**
   * Returns a map with key as the dimension name (from probably a fact table) mapped
   * against a list of masking measure names for this particular request, with this particular context
   * (with expanded dim id, with search term, or with re-rollup)
   * 
   * @param attributes
   * @return
   */
  private Map<String, List<String>> getMaskingDimension(
          TreeNodeAttributes attributes) {

    // Groups masking measure names by their masking dimension, so a dimension shared by several
    // measures yields one set of masking columns. The map is empty when there are no masking
    // measures.
    Map<String, List<String>> maskingDimensions = new HashMap<String, List<String>>();

    for (MeasureInfo info : attributes.getDynamicMaskMeasures()) {
      if (!maskingDimensions.containsKey(info.getMaskingMeasureDimensionName())) {
        maskingDimensions.put(info.getMaskingMeasureDimensionName(),
                new ArrayList<String>());
      }
      maskingDimensions.get(info.getMaskingMeasureDimensionName())
            .add(info.getName());
    }

    return maskingDimensions;
  }

  /**
   * This method will add the string provided (e.g. MAX(<dimName>_ID)) to the string buffer
   * once per masking dimension, replacing <dimName> with the dimension name.
   * 
   * @param queryString
   * @param maskingQuery
   * @param attributes
   */
  private void buildMaskingSelectClause(StringBuilder queryString,
          String  maskingQuery, TreeNodeAttributes attributes) {
    // With no masking dimensions, nothing is appended. Example: template "max(<dimName>_ID)
    // MAX_<dimName>_ID, " and dimension VENDOR give "max(VENDOR_ID) MAX_VENDOR_ID, ".
    String newMaskingQuery = "";

    Set<String> maskingDimNames =
            getMaskingDimension(attributes).keySet();

    for (String dimName : maskingDimNames) {
      newMaskingQuery = maskingQuery.replaceAll("<dimName>", dimName);
      queryString.append(newMaskingQuery);
    }
  }

  /**
   * @param maskingDimensionNames
   * @param attributes
   * @param level
   * @param virtualTotalClause
   * @return
   */
  private String buildDynamicMaskingClauseUsingInnerJoin(
          Set<String> maskingDimensionNames, TreeNodeAttributes attributes,
          int level, String virtualTotalClause, TreeNode.NodeType nodeType) {

    // virtualTotalClause completes the level condition, for example " = 17" or " NOT IN ( 3, 5 )
    // ". The filter clause comes last and opens its own WHERE. With no GROUP BY the query gives
    // one row.
    String filtersClause = attributes.getFilterSqlWhereClause();
    StringBuilder maskingQuery = new StringBuilder("SELECT ");
    maskingQuery.append("mem.HIER_LEVEL" + level + "_NODE_ID, ");
    for (String maskDimName : maskingDimensionNames) {
      maskingQuery
              .append("COUNT(DISTINCT fact.")
              .append(maskDimName).append("_ID ) ")
              .append("CNT_" + maskDimName + "_ID")
              .append(", ");
    }

    // remove extra ", "
    maskingQuery.setLength(maskingQuery.length() - 2);

    maskingQuery.append(" FROM ").append(OlapRouter.getFactMemoryTable())
             .append(" fact ")
             .append(" INNER JOIN "
                     + attributes.getDimensionName()
                     + "_in_memory mem ON mem.NODE_ID = fact."
                     + attributes.getDimensionName() + "_ID")
             .append(" AND ").append(" mem.HIER_LEVEL" + level + "_NODE_ID ")
             .append(virtualTotalClause)
             .append(" ").append(null == filtersClause ? "" : filtersClause.trim());

    return maskingQuery.toString();
  }

  /**
   * @param maskingDimensionNames
   * @param attributes
   * @param level
   * @param virtualTotalClause
   * @return
   */
  private String buildDynamicMaskingClauseUsingGroupBy(
          Set<String> maskingDimensionNames, TreeNodeAttributes attributes,
          int level, String virtualTotalClause, TreeNode.NodeType nodeType) {

    // Counts distinct masking ids per level node from the per-leaf group-by subquery.
    // virtualTotalClause completes the level condition, as in the inner-join form.
    StringBuilder maskingQuery = new StringBuilder("SELECT ");

    maskingQuery.append("HIER_LEVEL" + level + "_NODE_ID, ");
    for (String maskDimName : maskingDimensionNames) {
      maskingQuery
              .append("COUNT(DISTINCT ROLLUP.")
              .append(maskDimName).append("_ID ) ")
              .append("CNT_" + maskDimName + "_ID")
              .append(", ");
    }

    // remove extra ", "
    maskingQuery.setLength(maskingQuery.length() - 2);

    buildMeasureMaskingInnerClause(maskingQuery, maskingDimensionNames, attributes);

    maskingQuery
            .append(" AND ").append("HIER_LEVEL" + level + "_NODE_ID ")
            .append(virtualTotalClause);

    return maskingQuery.toString();
  }

  /**
   * @param flattenedQuery
   * @param maskingDimensionNames
   * @param attributes
   */
  private void buildMeasureMaskingInnerClause(
          StringBuilder flattenedQuery, Set<String> maskingDimensionNames,
          TreeNodeAttributes attributes) {
    // Appends FROM and the join on NODE_ID. A WHERE is always opened, so callers go on with AND.
    String GROUP_RESULT_ALIAS = "ROLLUP";
    String flattenedTable =
            attributes.getDimensionName() + "_IN_MEMORY";

    flattenedQuery.append(" FROM ").append(flattenedTable)
            .append(",").append(" (")
            .append(buildGroupByMaskingQuery(attributes, maskingDimensionNames)) // Flattened table is joined with the rollup db table
            .append(") ").append(GROUP_RESULT_ALIAS)
            .append(" WHERE ").append(flattenedTable)
            .append(".NODE_ID = ").append(GROUP_RESULT_ALIAS).append(".")
            .append(attributes.getDimensionName()).append("_ID");
  }

  /**
   * Groups the filtered fact table by leaf id and each masking dimension id, giving one row per
   * distinct combination, so COUNT(DISTINCT) over it counts masking ids per node. A masking
   * dimension equal to this dimension is skipped so its id is not listed twice.
   */
  private String buildGroupByMaskingQuery(TreeNodeAttributes attributes, Set<String> maskingDimensionNames) {

    String filtersClause = attributes.getFilterSqlWhereClause();

    StringBuilder rollupQuery = new StringBuilder();
    rollupQuery.append("SELECT ");

    rollupQuery.append(attributes.getDimensionName()).append("_ID");
    for (String maskDimName : maskingDimensionNames) {
      if (!(attributes.getDimensionName().equalsIgnoreCase(maskDimName))) {
        rollupQuery.append(", ");
        rollupQuery.append(maskDimName).append("_ID");
      }
    }

    rollupQuery.append(" FROM ").append(OlapRouter.getFactMemoryTable()).append(" ")
            .append(null == filtersClause ? "" : filtersClause.trim());

    rollupQuery.append(" GROUP BY ");
    rollupQuery.append(attributes.getDimensionName()).append("_ID");
    for (String maskDimName : maskingDimensionNames) {
      if (!(attributes.getDimensionName().equalsIgnoreCase(maskDimName))) {
        rollupQuery.append(", ");
        rollupQuery.append(maskDimName).append("_ID");
      }
    }

    return rollupQuery.toString();
  }

  /**
   * The hidden-sum node always gets id 0 in getMaskingTreeNodes, and the query has no GROUP BY, so
   * its single row sits under key 0.
   */
  private TreeNode getSumOfRestNode(Connection connection, TreeNodeAttributes attributes,
          String virtualTotalClause) throws SQLException, OlapException, EmSystemException {
    int desiredLevel =
            attributes.getTotalDimensionLevels() > attributes.getRootLevel() ? attributes.getRootLevel() + 1
                    : attributes.getRootLevel();
    return getMaskingTreeNodes(connection, attributes, " NOT IN ( " + virtualTotalClause + " ) ",
            desiredLevel, TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN).get(0);
  }

  /**
   * This method fires a query to create masking info about the visible children of the parent node.
   * 
   * @param attributes
   * @return
   * @throws OlapException
   */
  private Map<Integer, TreeNode> getMaskingTreeNodes(
          Connection connection, TreeNodeAttributes attributes,
          String virtualTotalClause, int level, TreeNode.NodeType nodeType) throws SQLException,
          OlapException,
          EmSystemException {
    // Nodes are keyed by id, and a later row with the same id replaces the earlier one. Hidden-sum
    // rows always get id 0.
    Statement stmt = null;
    ResultSet rows = null;
    Map<String, List<String>> maskingDimensions = getMaskingDimension(attributes);
    Map<Integer, TreeNode> nodes = new HashMap<Integer, TreeNode>();

    try {
      long beginTime = System.currentTimeMillis();
      String sql = "";

      if (attributes.isTopOfCubeQuery()) {
        // Use INNER JOIN if we are rolling up at the top of the cube
        sql =
                buildDynamicMaskingClauseUsingInnerJoin(
                        maskingDimensions.keySet(), attributes, level,
                        virtualTotalClause, nodeType);
      }
      else {
        // Used only if user is NOT rolling up at the top of the cube
        sql =
                buildDynamicMaskingClauseUsingGroupBy(
                        maskingDimensions.keySet(), attributes, level,
                        virtualTotalClause, nodeType);
      }

      stmt = createSqlStatement(connection);
      logger.info("getDynamicMaskingDetailsForVirtualNode SQL : " + sql + ";");

      rows = stmt.executeQuery(sql);
      while (rows.next()) {
        TreeNode node = new TreeNode();
        if (nodeType.equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN)) {
          node.setId(0); // doesnt have a real id since it is an aggregated node
        }
        else {
          node.setId(rows.getInt(1));
        }
        for (MeasureInfo info : attributes.getDynamicMaskMeasures()) {
          node.addDynamicMaskMeasureDimId(
                  info.getName(),
                  new MaskingNode(node.getId(), rows.getInt("CNT_"
                          + info.getMaskingMeasureDimensionName() + "_ID")));

        }
        nodes.put(node.getId(), node);
      }

      jdbcLogger.info("getDynamicMaskingDetailsForVirtualNode: " + sql + "; Time Required "
              + (System.currentTimeMillis() - beginTime));
    } finally {
      closeResultSet(rows);
      closeStatement(stmt);
    }

    return nodes;
  }

  /**
   * @param attributes
   * @param checkTopOfCube
   * @return
   */
  private String buildGroupByQuery(TreeNodeAttributes attributes, boolean checkTopOfCube) {
    // Groups the filtered fact table by leaf id, with measure sums and masking aggregates. With
    // checkTopOfCube false, the measures are summed even at top of cube. A null dimension name
    // leaves out both the id column and the GROUP BY.
    String filtersClause = attributes.getFilterSqlWhereClause();

    StringBuilder rollupQuery = new StringBuilder();
    rollupQuery.append("SELECT ");

    if (attributes.getDimensionName() != null) {
      rollupQuery.append(attributes.getDimensionName()).append("_id");
    }
    Measure[] measures = attributes.getMeasuresForDisplay();

    boolean displayMeasures = measures != null && measures.length > 0;
    // We check for top of the cube query because we dont want to put the sum unnecessarily
    // for top of the cube queries. Thats not necessary
    if (checkTopOfCube) {
      displayMeasures = (displayMeasures && !attributes.isTopOfCubeQuery());
    }

    if (displayMeasures) {
      if (attributes.getDimensionName() != null) {
        rollupQuery.append(",");
      }

      for (int i = 0; i < measures.length; i++) {
        rollupQuery.append(" SUM(")
              .append(getMeasureWithConverionFactor(measures[i], attributes.getVirtualCurrencyConversionFactor()))
              .append(") ").append(measures[i].getColumnName());
        // Commas go only between measures, because the masking template starts with ", ".
        if (i < (measures.length - 1)) {
          rollupQuery.append(",");
        }
      }
    }

    String maskingQuery =
            ", max(<dimName>_ID) MAX_<dimName>_ID, COUNT(DISTINCT <dimName>_ID) CNT_<dimName>_ID";
    buildMaskingSelectClause(rollupQuery, maskingQuery, attributes);

    rollupQuery.append(" FROM ").append(OlapRouter.getFactMemoryTable()).append(" ")
            .append(null == filtersClause ? "" : filtersClause.trim());

    if (attributes.getDimensionName() != null) {
      rollupQuery.append(" GROUP BY ").append(attributes.getDimensionName())
            .append("_id");
    }

    return rollupQuery.toString();
  }

  private String buildGroupByQuery(TreeNodeAttributes attributes) {
    // The one-argument form leaves out the measure sums at top of cube.
    return buildGroupByQuery(attributes, true);
  }

  /**
   * TODO: modify this so that code is common from one single location
   * (PlaformUtil?)
   */
  private Connection createConnection() throws OlapException, EmSystemException {
    // Tries up to metadata.getRetry() times, counting the first try, and waits the retry interval
    // after each failure, the last one included. Example: retry 3 and interval 500 ms give 3 tries
    // and up to 1.5 s of waiting before OlapException. A retry of 1 or less gives a single try.
    DataSource ds =
            ApplicationContextLocator.getBean(metadata.getDataSourceName(),
                    DataSource.class);
    int numberOfAttempts = 0;

    while (true) {
      try {
        numberOfAttempts++;
        return ds.getConnection();
      } catch (SQLException e) {
        logger.error(
                "createConnection",
                "SQL Exception. Retry attempt# " + numberOfAttempts, e);

        try {
          // check ,if we have a retry interval. If the interval is greater than zero seconds.. block for that duration of time.
          if (metadata.getRetryInterval() > 0) {
            Thread.sleep(metadata.getRetryInterval());
          }
        } catch (InterruptedException ignore) {
        }

        if (numberOfAttempts >= metadata.getRetry()) {
          throw new OlapException(
                  "errkey.lmyra.db.unavailable",
                  new Exception("Failed to get connection to LMyRA db for cube "
                                                  + metadata.getCubeName()));
        }
      }
    }
  }

  /**
   * Null safe method to close connection object
   * 
   * @param connection
   */
  private void closeConnection(Connection connection) {
    if (connection != null) {
      try {
        connection.close();
      } catch (Exception e) {
        // Ensure that just because this closing fails, dont cause the method to throw an exception.
      }
    }
  }

  private void incrementServiceCall() {
    numberOfServiceCalls++;
    logger.info(getWorkerId() + " total service calls - " + numberOfServiceCalls);
  }

  private void closeStatement(Statement stmt) {
    if (stmt != null)
      try {
        stmt.close();
      } catch (Exception ignore) {
      }

  }

  private void closeResultSet(ResultSet rs) {
    if (rs != null)
      try {
        rs.close();
      } catch (Exception ignore) {
      }

  }

  /**
   * @param connection
   * @return
   */
  private Statement createSqlStatement(Connection connection)
          throws SQLException {
    // The limit is in milliseconds but JDBC takes whole seconds, so it is truncated: 2500 ms gives
    // 2 s. A limit of 2000 ms or less sets no timeout.
    Statement stmt = connection.createStatement();
    int queryExecTimeMilliseconds = (int) (metadata.getMaxOlapQueryExecTime());

    // NOTE: If the timeout value is 2 seconds or less, then no query timeout is applied
    if (queryExecTimeMilliseconds > 2000) {
      logger.debug("createSqlStatement",
              "Applying max allowed time to run " + queryExecTimeMilliseconds + " ms");
      stmt.setQueryTimeout(queryExecTimeMilliseconds / 1000);
    }
    return stmt;
  }

  /**
   * Get the cardinality of the dimension ID index in the
   * IN_MEMORY table.
   * 
   * @param conn
   * @param attrs
   * @return
   * @throws SQLException
   */
  private int getDimensionCardinality(Connection conn,
          TreeNodeAttributes attrs) throws SQLException {
    // CARDINALITY is MySQL's index statistics estimate, not an exact count. With no such index
    // there is no row, and getInt throws SQLException.
    Statement stmt = conn.createStatement();
    ResultSet rows =
            stmt.executeQuery(new StringBuilder()
                    .append(
                            "SELECT CARDINALITY FROM information_schema.STATISTICS  WHERE TABLE_SCHEMA=DATABASE() ")
                    .append(" AND TABLE_NAME='")
                    .append(OlapRouter.getFactMemoryTable()).append("' ")
                    .append(" AND INDEX_NAME='")
                    .append(attrs.getDimensionName()).append("_ID_INDEX'")
                    .toString());
    rows.next();
    return rows.getInt(1);
  }

  /**
   * Throws only for the timeout code and otherwise returns, so each caller follows with its own
   * EmSystemException. attributes may be null.
   */
  private void handleSqlError(SQLException e, TreeNodeAttributes attributes)
          throws OlapException {
    if (e.getErrorCode() == SQL_TIMEOUT_ERR_CODE) {
      String dimName = null;
      String whereClause = null;
      if (attributes != null) {
        dimName = attributes.getDimensionName();
        whereClause = attributes.getFilterSqlWhereClause();
      }
      throw new OlapException("errkey.lmyra.query.terminated", "Error code - "
              + e.getErrorCode() + "dim name " + dimName + " filet clause "
              + whereClause, e);
    }
  }

  /**
   * Gets rollup for a given set of node IDs
   * 
   * @param attributes
   * @param searchNodes
   * @return
   * @throws OlapException
   */
  public Collection<TreeNode> getSearchNodesWithRollup(
          TreeNodeAttributes attributes, Map<Integer, TreeNode> searchNodes)
          throws OlapException {

    // Each row is one leaf with its ancestor ids. Every search node on that path gets the row's
    // measures added, so its total covers all its leaves. Nodes not in searchNodes are ignored;
    // the map's own TreeNode objects are filled and returned.
    Connection connection = null;
    Statement stmt = null;

    try {
      long beginTime = System.currentTimeMillis();
      String sql =
              buildFlattenedSelectClauseForSearchRollup(attributes,
                      searchNodes.keySet());
      connection = createConnection();
      stmt = createSqlStatement(connection);
      ResultSet rows = stmt.executeQuery(sql);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getSearchNodesWithRollup: " + sql + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }
      while (rows.next()) {

        for (int i = 1; i <= attributes.getDesiredLevel(); i++) {
          int id = rows.getInt("HIER_LEVEL" + i + "_NODE_ID");
          TreeNode searchNode = searchNodes.get(id);
          // Consider only nodes that are part of search results
          if (searchNode != null) {
            // Set the level for the node
            searchNode.setLevel(i);

            // Set the measure value
            Map<String, Double> baseMeasureMap = new HashMap<String, Double>();
            for (Measure measure : attributes.getMeasuresForDisplay()) {
              searchNode.sumMeasure(measure.getName(), rows.getDouble(measure.getColumnName()));
              baseMeasureMap.put(measure.getName(), rows.getDouble(measure.getColumnName()));
            }

            // Set the possible hybrid measure value
            for (MeasureInfo measure : attributes.getHybridMeasuresForDisplay()) {
              Double hybridMeasureValue = 0d;
              try {
                hybridMeasureValue = measure.evaluate(baseMeasureMap);
              } catch (ParserException e) {
                logger.error("getSearchNodesWithRollup",
                        "Error while calculating hybrid measure value", e);
              }
              searchNode.sumMeasure(measure.getMeasure().getName(), hybridMeasureValue);
            }

            // Determine if it's a leaf node by comparing node_id to the hier_levelx_node_id
            searchNode.setLeafNode(rows.getInt("NODE_ID") == id);
          }
        }
      }
      logger.info(
              attributes.getUsername() + " - search nodes with rollup returned for "
                      + attributes.getDimensionName() + ", time : "
                      + (System.currentTimeMillis() - beginTime));
    } catch (SQLException e) {
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }

    return searchNodes.values();
  }

  /**
   * Constructs a query to be run on the flattened fact table.
   * Flattened fact table is joined with another query which when run gives the analagous
   * data as the group by query on the normal table
   * 
   * @param attributes
   * @param nodeIdsRequired
   * @return
   */
  private String buildFlattenedSelectClauseForSearchRollup(
          TreeNodeAttributes attributes, Collection<Integer> nodeIdsRequired) {
    // Selects NODE_ID and level ids 1 to desiredLevel, with the measures. Top of cube reads the
    // in-memory table directly. Otherwise flattened_<dim> is joined to the per-leaf group-by
    // query.
    String GROUP_RESULT_ALIAS = "rollup";
    String flattenedTable =
            attributes.getDimensionName() + "_IN_MEMORY";
    StringBuilder flattenedQuery = new StringBuilder("SELECT NODE_ID");

    // append select clause
    for (int i = 1; i <= attributes.getDesiredLevel(); i++) {
      flattenedQuery.append(",").append("HIER_LEVEL")
            .append(i).append("_NODE_ID");
    }

    String measureColumnName = null;
    // append measures sum clause for only leaf dimensions
    Measure[] measures = attributes.getMeasuresForDisplay();
    boolean displayMeasures = measures != null && measures.length > 0;
    if (displayMeasures) {
      for (int i = 0; i < measures.length; i++) {
        flattenedQuery.append(",");
        if (!attributes.isTopOfCubeQuery()) {
          flattenedQuery.append(GROUP_RESULT_ALIAS)
                .append(".")
                .append(measures[i].getColumnName());
        }
        else {
          flattenedQuery.append(
                  getMeasureAliasWithConverionFactor(measures[i], attributes
                          .getVirtualCurrencyConversionFactor()));
        }

        // Above statement also aliases the column names to make sorting easy.

        if (attributes.getSortAttribute() != null
                && null == measureColumnName
                && attributes.getSortAttribute()
                            .isMeasure()) {

          measureColumnName =
                  measures[i].getName().equalsIgnoreCase(attributes.getSortAttribute()
                          .getSortColumnName()) ? measures[i]
                          .getColumnName() : null;
        }
      }
    }

    // append FROM clause if no context is set. No context can be aggregated from the current month fact regular fact table
    if (attributes.isTopOfCubeQuery()) {
      flattenedQuery.append(" FROM ").append(flattenedTable)
          .append(" f where (");
    }

    else {
      // in case there is context available, we will have to use the table
      flattenedQuery.append(" FROM ")
            .append("flattened_")
            .append(attributes.getDimensionName())
            .append(" f, ")
            .append("(").append(buildGroupByQuery(attributes, false)) // Flattened table is joined with the rollup db table
            .append(") ")
            .append(GROUP_RESULT_ALIAS)
            .append(" WHERE ").append("f.NODE_ID = ")
            .append(GROUP_RESULT_ALIAS).append(".")
            .append(attributes.getDimensionName())
            .append("_id and (");

    }
    
    // Append IN clause
    StringBuilder inClause = new StringBuilder("(");

    int i = 0;
    // Example: ids 4 and 9 give "(4,9)". Every level from 1 to the desired level gets
    // "f.hier_level<n>_node_id in (4,9)", joined by " or ". An empty id set gives "()".
    for (Integer nodeId : nodeIdsRequired) {
      inClause.append(nodeId);
      if (i < (nodeIdsRequired.size() - 1)) {
        inClause.append(",");
      }
      i++;
    }
    inClause.append(")");
    String inClauseStr = inClause.toString();

    for (int level = 1; level <= attributes.getDesiredLevel(); level++) {

      flattenedQuery.append("f.hier_level")
          .append(level)
          .append("_node_id in ")
          .append(inClauseStr);

      if (level < attributes.getDesiredLevel()) {
        flattenedQuery.append(" or ");
      }
    }
    flattenedQuery.append(" )");

    return flattenedQuery.toString();
  }

  /**
   * Sums the measures of every leaf under any of the given nodes into one virtual-root node, with
   * masking counts from the same row.
   */
  public TreeNode getDimensionFilterNodeTotal(TreeNodeAttributes attributes, int[] nodeIdsRequired) throws OlapException {
    Connection connection = null;
    Statement stmt = null;
    TreeNode filterTotalNode;

    try {
      long beginTime = System.currentTimeMillis();
      String sql =
              buildFlattenedSelectClauseForDimensionFilterNodeTotal(attributes, nodeIdsRequired);
      connection = createConnection();
      stmt = createSqlStatement(connection);
      logger.info("Breadcrumb query : " + sql);
      ResultSet rows = stmt.executeQuery(sql);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getDimensionFilterNodeTotal: " + sql + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }
      filterTotalNode = new TreeNode(TreeNode.NodeType.NODE_TYPE_VIRTUAL_ROOT);

      if (rows.next()) {
        addMaskingMeasure(attributes, filterTotalNode, rows);

        for (Measure measure : attributes.getMeasuresForDisplay()) {
          filterTotalNode.sumMeasure(measure.getName(), rows.getDouble(measure.getColumnName()));
        }
      }

      logger.info(
              attributes.getUsername() + " - getDimensionFilterNodeTotal returned for "
                      + attributes.getDimensionName() + ", time : "
                      + (System.currentTimeMillis() - beginTime));
    } catch (SQLException e) {
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }

    return filterTotalNode;
  }

  private String buildFlattenedSelectClauseForDimensionFilterNodeTotal(
          TreeNodeAttributes attributes, int[] nodeIdsRequired) {
    String GROUP_RESULT_ALIAS = "rollup";
    String flattenedTable =
            attributes.getDimensionName() + "_IN_MEMORY";
    // The leading 0 lets every later item start with ", ", whatever the number of measures.
    StringBuilder flattenedQuery = new StringBuilder("SELECT 0");

    // append measures sum clause for only leaf dimensions
    Measure[] measures = attributes.getMeasuresForDisplay();
    if (measures != null) {
      for (int i = 0; i < measures.length; i++) {
        flattenedQuery.append(", SUM(");
        if (attributes.isTopOfCubeQuery()) {
          flattenedQuery.append(getMeasureWithConverionFactor(measures[i], attributes
                          .getVirtualCurrencyConversionFactor()));
        }
        else {
          flattenedQuery.append(GROUP_RESULT_ALIAS).append(".");
          flattenedQuery.append(measures[i].getColumnName());
        }

        flattenedQuery.append(") ")
              .append(measures[i].getColumnName());
      }
    }

    // append masking measures sum clause for masking dimensions
    String maskingQuery =
            ", max(rollup.MAX_<dimName>_ID) <dimName>_ID, max(rollup.CNT_<dimName>_ID)  CNT_<dimName>_ID ";
    buildMaskingSelectClause(flattenedQuery, maskingQuery, attributes);

    // append FROM clause if no context is set. No context can be aggregated from the current month fact regular fact table
    if (attributes.isTopOfCubeQuery() && attributes.getDynamicMaskMeasures().isEmpty()) {
      flattenedQuery.append(" FROM ").append(flattenedTable)
          .append(" f where (");
    }

    else {
      // in case there is context available, we will have to use the table
      flattenedQuery.append(" FROM ")
            .append("flattened_")
            .append(attributes.getDimensionName())
            .append(" f, ")
            .append("(").append(buildGroupByQuery(attributes, false)) // Flattened table is joined with the rollup db table
            .append(") ")
            .append(GROUP_RESULT_ALIAS)
            .append(" WHERE ").append("f.NODE_ID = ")
            .append(GROUP_RESULT_ALIAS).append(".")
            .append(attributes.getDimensionName())
            .append("_id and (");

    }

    // Append IN clause
    StringBuilder inClause = new StringBuilder("(");

    int i = 0;
    for (Integer nodeId : nodeIdsRequired) {
      inClause.append(nodeId);
      if (i < (nodeIdsRequired.length - 1)) {
        inClause.append(",");
      }
      i++;
    }
    inClause.append(")");
    String inClauseStr = inClause.toString();
    int totalDimLevel = attributes.getTotalDimensionLevels();

    // Unlike the search query, every level up to the dimension's total is tested.
    for (int level = 1; level <= totalDimLevel; level++) {

      flattenedQuery.append("f.hier_level")
          .append(level)
          .append("_node_id in ")
          .append(inClauseStr);

      if (level < totalDimLevel) {
        flattenedQuery.append(" or ");
      }
    }

    flattenedQuery.append(" )");

    return flattenedQuery.toString();
  }

  /**
   * @return
   * @throws OlapException
   */
  public boolean hasTransactions(List<DimensionFilter> filters, String currentFiltersClause) throws OlapException {
    // A non-blank current clause must already hold its WHERE. Each filter expression is added in
    // parentheses, joined by AND. With a blank clause and no filters, the query ends in "WHERE ".
    Connection connection = null;
    Statement stmt = null;

    try {
      long beginTime = System.currentTimeMillis();
      StringBuilder sqlBuffer = new StringBuilder("select count(*) from ")
              .append(OlapRouter.getFactMemoryTable()).append(" ");
      DimensionFilter filter = null;
      boolean appendAndClause = false;
      if (StringUtils.isNotBlank(currentFiltersClause)) {
        sqlBuffer.append(currentFiltersClause);
        appendAndClause = true;
      }
      else {
        sqlBuffer.append("WHERE ");
      }
      for (int i = 0; i < filters.size(); i++) {
        filter = filters.get(i);
        if (appendAndClause) {
          sqlBuffer.append(" AND ");
        }
        sqlBuffer.append("(").append(filter.getExpression()).append(")");

        appendAndClause = true;
      }

      String sql = sqlBuffer.toString();
      connection = createConnection();
      stmt = createSqlStatement(connection);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("hasTransactions: " + sql.toString()
                + "; Time Required " + (System.currentTimeMillis() - beginTime));
      }
      logger.info("Breadcrumb query : " + sql.toString());
      ResultSet rows = stmt.executeQuery(sql);
      rows.next();
      logger.info("Time taken to execute query " + (System.currentTimeMillis() - beginTime) + " ms.");
      // Any positive count means at least one fact row passes the filters.
      return rows.getInt(1) > 0;

    } catch (SQLException e) {
      handleSqlError(e, null);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  /**
   * Helper class to return limit, desired and root level values
   */
  private class LevelVO {
    int rootLevel;// this represents the root level (i.e. current level)

    int desiredLevel;// this represents the desired levels

    int startLevel;// first level to retrieve

    /**
     * we need to get rollup for level 1..desiredLevel(incl) + 1(top/child
     * level). However, if root level is greater than 0, then we need to get
     * levels + [rootLevel..desiredLevel(incl) + 1]
     */
    int numberOfLevelsRetrieved;

    /**
     * Example: root level 0, desired 2, a limit and 4 levels in total give start 1, desired 3 and
     * 3 levels retrieved. Root level 2, desired 2 and no limit give start 2, desired 2 and 1
     * level.
     */
    LevelVO(TreeNodeAttributes attributes) {
      rootLevel = attributes.getRootLevel();
      desiredLevel = attributes.getDesiredLevel();

      startLevel = rootLevel > 0 ? rootLevel : 1;

      if (attributes.getLimt() > 0) {
        // With a limit, we also retrieve one more level
        desiredLevel++;
      }
      // below code checks a situation where the totaldimlevels < desiredLevel
      // (for example, a 1 level heirarchy dimension has no desired parameter
      // but total dim levels is
      // 1.. so we would have to adjust. Or if a 3 level dim has desired as 6,
      // we would have to adjust).
      if (attributes.getTotalDimensionLevels() < desiredLevel) {
        desiredLevel = attributes.getTotalDimensionLevels();
      }

      // TODO: is it possbile for desired level to be less than start level??
      numberOfLevelsRetrieved = desiredLevel - startLevel + 1;
    }

    int getDesiredLevel() {
      return desiredLevel;
    }

    int getNumberOfLevelsRetrieved() {
      return numberOfLevelsRetrieved;
    }

    int getRootLevel() {
      return rootLevel;
    }

    int getStartLevel() {
      return startLevel;
    }
  }

  /**
   * Returns the record which are available as the next level below the expanded node.
   * 
   * @param dimension
   * @param dimNode
   * @param nodeId
   * @param attributes
   * @return
   * @throws OlapException 
   */

  public Set<Integer> getImmediateChildren(Dimension dimension, DimensionNode dimNode, int nodeId, TreeNodeAttributes attributes) throws OlapException {
    // Returns the distinct ids at the level just below the node. With a filter, only children that
    // have rows in FACT_SPEND_TRANSACTION_MONTH passing it are returned. The node's level must be
    // above the dimension's last level, since HIER_LEVEL<next> has to exist.
    Set<Integer> records = new HashSet<Integer>();
    int currentLevel = dimNode.getLevel();
    int nextLevel = currentLevel + 1;

    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;

    try {
      connection = createConnection();
      stmt = createSqlStatement(connection);

      long beginTime = System.currentTimeMillis();
      String qry;
      String filterClause = attributes.getFilterSqlWhereClause();

      if (filterClause != null && filterClause.trim().length() > 0) {
        qry =
                new StringBuilder()
                        .append("SELECT DISTINCT HIER_LEVEL")
                        .append(nextLevel)
                        .append("_NODE_ID ")
                        .append("FROM ").append(dimension.getName()).append("_IN_MEMORY MEM , ")
                        .append("(SELECT * FROM FACT_SPEND_TRANSACTION_MONTH ")
                        .append(attributes.getFilterSqlWhereClause())
                        .append(") FM ")
                        .append("WHERE FM.").append(dimension.getName()).append("_ID ")
                        .append("= MEM.")
                        .append(dimension.getName()).append("_ID ")
                        .append("AND ").append("HIER_LEVEL").append(currentLevel)
                        .append("_NODE_ID=").append(nodeId).toString();
      }
      else {
        qry =
                new StringBuilder()
                        .append("SELECT DISTINCT HIER_LEVEL")
                        .append(nextLevel)
                        .append("_NODE_ID ")
                        .append("FROM ").append(dimension.getName()).append("_IN_MEMORY MEM  ")
                        .append("WHERE HIER_LEVEL").append(currentLevel)
                        .append("_NODE_ID=").append(nodeId).toString();
      }

      rows = stmt.executeQuery(qry);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getImmediateChildren: " + qry + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }
      while (rows.next()) {
        records.add(rows.getInt(1));
      }

      logger.debug("\ngetImmediateChildren : qry executed", qry + "\n");
    } catch (SQLException e) {
      handleSqlError(e, null);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }

    return records;

  }

  /**
   * Returns the record which are available directly or indirectly (at any level below)
   * the expanded node.
   * 
   * @param dimension
   * @param dimNode
   * @param nodeId
   * @return
   */

  public Set<Integer> getAllChildren(Dimension dimension, DimensionNode dimNode, int nodeId) throws OlapException {

    // Runs one query per level below the node on the same statement, and collects the ids of every
    // descendant level into one set.
    Set<Integer> records = new HashSet<Integer>();
    int currentLevel = dimNode.getLevel();
    int nextLevel = currentLevel + 1;
    int totalLevels = dimension.getLevels();

    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;

    try {
      long beginTime = System.currentTimeMillis();
      connection = createConnection();
      stmt = createSqlStatement(connection);

      while (nextLevel <= totalLevels) {
        String qry = new StringBuilder().append("SELECT DISTINCT ")
              .append("HIER_LEVEL").append(nextLevel)
              .append("_NODE_ID ").append("FROM ")
              .append(dimension.getName()).append("_IN_MEMORY ")
              .append("WHERE ").append("HIER_LEVEL")
              .append(currentLevel).append("_NODE_ID = ")
              .append(nodeId)
              .toString();
       // Each executeQuery on the reused statement closes the previous result set.
       rows = stmt.executeQuery(qry);
       if (jdbcLogger.isInfoEnabled()) {
         jdbcLogger.info("getAllChildren: " + qry + "; Time Required " + (System.currentTimeMillis() - beginTime));
       }
        while (rows.next()) {
          records.add(rows.getInt(1));
        }

        rows = null;
        nextLevel = nextLevel + 1;
        logger.debug("\ngetAllChildren : qry executed", qry + "\n");
      }

    } catch (SQLException e) {
      handleSqlError(e, null);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }
    return records;
  }

  /**
   * Returns the maximum level of the expanded nodes, or level 1 if no node is expanded.
   * 
   * @param dimName
   * @param expandedNodes
   * @return
   */
  public int getMaxLevelOfExpandedNode(String dimName,
          Collection<Integer> expandedNodes)
          throws OlapException {
    // With ids that match no node, MAX gives NULL, which getInt reads as 0. Example: ids 3 and 7
    // give "... WHERE NODE_ID IN (3,7)".
    int level = 1;

    // if user has not expanded any node, return level one.
    if (expandedNodes.isEmpty()) {
      return level;
    }
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;

    try {
      long beginTime = System.currentTimeMillis();
      connection = createConnection();
      stmt = createSqlStatement(connection);

      StringBuilder qryBfr =
              new StringBuilder("SELECT MAX(LEVEL_NUM) FROM HIER_NODE_" + dimName
                      + " WHERE NODE_ID IN (");
      String qry = "";
      for (Integer nodeId : expandedNodes) {
        qryBfr.append(nodeId.intValue()).append(",");
      }

      // Drops the trailing comma. The list is never empty here, since that case returned above.
      if (qryBfr.indexOf(",") > 0) {
        qry = qryBfr.substring(0, qryBfr.lastIndexOf(","));
      }

      qry = qry + ")";

      logger.debug("\ngetMaxLevelOfExpandedNode : qry to be executed", qry + "\n");
      rows = stmt.executeQuery(qry);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getMaxLevelOfExpandedNode: " + qry + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }
      if (rows.next()) {
        level = rows.getInt(1);
      }

    } catch (SQLException e) {
      handleSqlError(e, null);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }
    return level;
  }

  /**
   * Retrieves all the leaf dimension records below the given nodes from the flattened table.
   * 
   * @param dimension
   * @param nodeIds comma separated node ids
   * @return
   */
  public Set<Integer> getAllLeafChildren(Dimension dimension, String nodeIds)
          throws OlapException {
    // Every id passes through toNodeIdList, so only integer literals reach the SQL. An empty list
    // gives "in ()".
    Set<Integer> records = new HashSet<Integer>();
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;

    try {

      long beginTime = System.currentTimeMillis();
      connection = createConnection();
      stmt = createSqlStatement(connection);

      String nodeIdList = toNodeIdList(nodeIds);
      String qry =
              "SELECT DISTINCT " + dimension.getName() + "_ID"
                      + " FROM " + dimension.getName() + "_IN_MEMORY WHERE ";

      // Series of "OR" values allow us to get all the nodes from the
      // flattened table.
      for (int level = 1; level <= dimension.getLevels(); level++) {
        qry += "HIER_LEVEL" + level
                + "_NODE_ID in (" + nodeIdList + ")";

        if (level < dimension.getLevels()) {
          qry += " or ";
        }
      }

      rows = stmt.executeQuery(qry);
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getAllLeafChildren: " + qry + "; Time Required "
                + (System.currentTimeMillis() - beginTime));
      }

      while (rows.next()) {
        records.add(rows.getInt(1));
      }

      logger.debug("\ngetAllLeafChildren : qry executed", qry + "\n");
    } catch (SQLException e) {
      handleSqlError(e, null);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeStatement(stmt);
      closeConnection(connection);
    }

    return records;
  }

  /**
   * Converts a comma separated list of node ids into a list of integer literals.
   * 
   * @param nodeIds comma separated node ids
   * @return comma separated integer node ids
   */
  private String toNodeIdList(String nodeIds) {
    // Example: " 4, ,9" gives "4,9". A non-numeric token throws NumberFormatException.
    StringBuilder ids = new StringBuilder();
    for (String token : nodeIds.split(",")) {
      String id = token.trim();
      if (id.length() > 0) {
        if (ids.length() > 0) {
          ids.append(",");
        }
        ids.append(Integer.parseInt(id));
      }
    }
    return ids.toString();
  }

  /**
   * Same root logic as getRollupInternalDirectDB, without the children.
   */
  public TreeNode getDimensionNodeRollup(TreeNodeAttributes attributes)
          throws OlapException {
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;

    try {
      incrementServiceCall();

      connection = createConnection();

      // Without a root node id the rollup is for the virtual root, otherwise
      // calculate rollup for the real node and create a TreeNode instance
      if (attributes.getRootNodeId() == 0) {
        return getVirtualRootNode(connection, attributes);
      }
      else {
        TreeNode node =
                getRealRootNode(connection, attributes);
        return node;
      }

    } catch (SQLException e) {
      handleSqlError(e, attributes);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeResultSet(rows);
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  /**
   * Starts from every requested id and removes those found at any level of the in-memory table;
   * the rest are returned. Stops early once none remain. With no ids, the IN list is never closed.
   */
  public Collection<Integer> getNoSpendNodes(Dimension dimension, Collection<Integer> nodeIds)
          throws OlapException {
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;

    try {
      incrementServiceCall();

      connection = createConnection();

      int dimLevels = dimension.getLevels();
      Set<Integer> noSpendNodes = new HashSet<Integer>(nodeIds);

      for (int i = 1; i <= dimLevels; i++) {
        logger.info("Processing level " + i + " of " + dimension.getName());
        StringBuilder sb = new StringBuilder("select distinct hier_level")
                .append(i).append("_node_id ")
                .append("from ").append(dimension.getName()).append("_in_memory ")
                .append("where hier_level").append(i).append("_node_id in (");

        Iterator<Integer> iter = noSpendNodes.iterator();
        while (iter.hasNext()) {
          sb.append(iter.next());
          if (iter.hasNext()) {
            sb.append(",");
          }
          else {
            sb.append(")");
          }
        }
        long beginTime = System.currentTimeMillis();
        String query = sb.toString();
        logger.info("getNoSpendNodes query " + query);
        stmt = createSqlStatement(connection);
        rows = stmt.executeQuery(query);
        if (jdbcLogger.isInfoEnabled()) {
          jdbcLogger.info("getNoSpendNodes: " + query + "; Time Required " + (System.currentTimeMillis() - beginTime));
        }
        while (rows.next()) {
          noSpendNodes.remove(rows.getInt(1));
        }
        if (noSpendNodes.isEmpty()) {
          return noSpendNodes;
        }
      }

      return noSpendNodes;
    } catch (SQLException e) {
      handleSqlError(e, null);
      throw new EmSystemException("errkey.sqlexception.10001", e);
    } finally {
      manager_.workerDone(this);
      closeResultSet(rows);
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  /**
   * Lists hierarchy nodes whose id appears at some level of the in-memory table. sortOrder is
   * appended as given. Any SQL error, a timeout included, becomes EmSystemException, since
   * handleSqlError is not used here.
   */
  public List<DimensionNode> getAllNodes(Cube cube, String dimensionName, String sortOrder, boolean desc) {
    Connection connection = null;
    Statement stmt = null;
    ResultSet rows = null;
    List<DimensionNode> nodes = new ArrayList<DimensionNode>(0);

    StringBuilder sql = new StringBuilder("SELECT NODE_ID, PARENT_NODE_ID, LEVEL_NUM, FULL_NM from hier_node_").append(dimensionName);

    sql.append(" WHERE ").append(dimensionName).append("_id IN (" + getSqlToSelectNodeHavingTx(cube, dimensionName) + ")");
    if (sortOrder != null) {
      sql.append(" order by ").append(sortOrder);
      if (desc) {
        sql.append(" desc ");
      }
    }
    try {
      incrementServiceCall();

      connection = createConnection();
      long beginTime = System.currentTimeMillis();
      logger.info("getNoSpendNodes query " + sql.toString());
      stmt = createSqlStatement(connection);
      rows = stmt.executeQuery(sql.toString());
      if (jdbcLogger.isInfoEnabled()) {
        jdbcLogger.info("getAllNodes: " + sql.toString() + "; Time Required " + (System.currentTimeMillis() - beginTime));
      }
      while (rows.next()) {
        nodes.add(new DimensionNode(rows.getInt(1), rows.getInt(2), rows.getInt(3), rows.getString(4)));
      }
    } catch (SQLException e) {
      EmSystemException ex = new EmSystemException("errkey.sqlexception.10001", e);
      logger.error("getAllNodes", e.getMessage() + " dimension= " + dimensionName, ex);
      throw ex;
    } catch (OlapException e) {
      EmSystemException ex = new EmSystemException("errkey.lmyra.query.terminated", e);
      logger.error("getAllNodes", e.getMessage() + " dimension= " + dimensionName, ex);
      throw ex;
    } finally {
      manager_.workerDone(this);
      closeResultSet(rows);
      closeStatement(stmt);
      closeConnection(connection);
    }

    return nodes;
  }

  /**
   * Example for 2 levels: "select hier_level1_node_id from x_in_memory  union select
   * hier_level2_node_id from x_in_memory ". UNION drops duplicate ids.
   */
  private String getSqlToSelectNodeHavingTx(Cube cube, String dimensionName) {
    Dimension d = cube.getDimension(dimensionName);
    StringBuilder innerSqlToSelectNodeHavingTx = new StringBuilder();
    int maxLevel = d.getLevels();
    for (int i = 1; i <= maxLevel; i++) {
      innerSqlToSelectNodeHavingTx.append("select hier_level")
              .append(i).append("_node_id from ").append(dimensionName)
              .append("_in_memory ");
      if (i != maxLevel) {
        innerSqlToSelectNodeHavingTx.append(" union ");
      }
    }

    return innerSqlToSelectNodeHavingTx.toString();
  }
}
