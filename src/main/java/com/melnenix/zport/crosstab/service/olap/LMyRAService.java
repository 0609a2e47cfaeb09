package com.melnenix.zport.crosstab.service.olap;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Builds rollup trees and crosstab fact rows with plain JDBC statements on the given connection,
 * which this class uses but never closes.
 */
class LMyRAService {

  private static Logger logger = Logger.getLogger(LMyRAService.class);
  private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");
  private Connection connection;

  public LMyRAService(Connection connection) {
    this.connection = connection;
  }

  /**
   * Retrieves only top level nodes for the dimension specified in filters.
   * Dimension is based on the dimension set in RollupRequestContext
   * 
   * @param context
   * @return 
   * @throws ZPortException
   */
  public TreeNode getTopLevelRollup(RollupRequestContext context) throws ZPortException {
    Statement stmt = null;
    ResultSet rows = null;
    try {
    	loggerCrossTab.debug("getTopLevelRollup : for dimension |"+context.getDimensionName());
      logger.info("getRollupInternalDirectDB : - Begin OLAPDB CALL for  " + context.getDimensionName() + getMemoryStat());
      // dimension name is root
      TreeNode root = getVirtualRootNode(context);
      root.setId(0);
      root.setLevel(0);
      // summary node holding the total of the nodes not returned in this page
      TreeNode hiddenNodesTotal = new TreeNode(4);
      hiddenNodesTotal.setLevel(1);
      hiddenNodesTotal.sumMeasure(context.getRollupMeasureColumnName(), root
          .getMeasureValue(context.getRollupMeasureColumnName()).doubleValue());

      String sql = buildEntireQuery(context);

      long beginTime = System.currentTimeMillis();
      stmt = createSqlStatement(connection);
      logger.info("getTopLevelRollup - sql generated = " + sql + ";");
      rows = stmt.executeQuery(sql);
      logger.info("Query returned for " + context.getDimensionName() + ", time : " + (System.currentTimeMillis() - beginTime));
      loggerCrossTab.debug("buildEntireQuery : for Dimension |"+context.getDimensionName()+"|executed in time |"+(System.currentTimeMillis() - beginTime) );
      int countOfRows = 0;
      while (rows.next()) {
        TreeNode tnode = new TreeNode();
        tnode.setId(rows.getInt("node_id"));
        tnode.setLevel(1);
        root.addChild(tnode);
        tnode.setName(rows.getString("full_nm"));
        // The sort attribute column is only selected when sorting by attribute, so it may only be
        // read then.
        if (!context.isSortByMeasure()) {
          tnode.addAttribute(context.getSortAttributeColumnName(), rows.getString(context.getSortAttributeColumnName()));
        }
        double measureValue = rows.getDouble(context.getRollupMeasureColumnName());
        tnode.sumMeasure(context.getRollupMeasureColumnName(), measureValue);
        hiddenNodesTotal.sumMeasure(context.getRollupMeasureColumnName(), -measureValue);

        int childrenCount = rows.getInt("children_count");
        tnode.setActualChildCount(childrenCount);
        countOfRows++;
        loggerCrossTab.debug("getTopLevelRollup : TreeNode populated with id "+tnode.getId());
      }
      // Closed before the count query runs on the same statement.
      closeResultSet(rows);
      // An empty page, including a begin index past the last node, throws instead of returning a
      // root without children.
      if (countOfRows == 0) {
        throw new RuntimeException(" Empty resultset for dimension: " + context.getDimensionName() + " filter clause: "
            + context.getFilterSqlWhereClause(), null);
      }

      // FOUND_ROWS() gives the row count the previous SQL_CALC_FOUND_ROWS query would have had
      // without its LIMIT. It must therefore run next on the same connection.
      String nodeCountQuery = "SELECT FOUND_ROWS()"; //NOSONAR
      rows = stmt.executeQuery(nodeCountQuery);
      rows.next();
      int actualChildrenCount = rows.getInt(1);
      root.setActualChildCount(actualChildrenCount);

      // The hidden total is only attached when some top-level nodes fell outside the page.
      if (actualChildrenCount > context.getLimit()) {
        root.addChild(hiddenNodesTotal);
      }
      return root;
    } catch (SQLException e) {
      logger.error("SQLException in getTopLevelRollup() : " + e);
      throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
    } finally {
      closeResultSet(rows);
      closeStatement(stmt);
    }
  }

  /**
   *
   * this method will return node of 
   * type TreeNode.TYPE_DIMENSION
   * with aggregate value of rollup measure 
   * 
   * @param context
   * @return
   * @throws SQLException
   */
  private TreeNode getVirtualRootNode(RollupRequestContext context) throws SQLException {
    loggerCrossTab.debug("getVirtualRootNode :Method Start for dimension |"+context.getDimensionName());
    TreeNode root = null;

    StringBuffer query = new StringBuffer("/* CrossTabID:" + context.getCrosstabId() + " */ " + "select ");
    query.append("sum(").append(context.getRollupMeasureColumnName()).append(") ").append(context.getRollupMeasureColumnName()).append(", ");

    // get rid of last ", "
    query.setLength(query.length() - 2);
    query.append(" from ");
    // Top of cube reads the per-dimension in-memory table without the filter. Otherwise the fact
    // table is filtered the same way as the page query.
    if(context.isTopOfCubeQuery()){
    	query.append(context.getDimensionName()+"_IN_MEMORY");
    }else {
    	query.append("FACT_SPEND_TRANSACTION_MONTH f ").append(context.getFilterSqlWhereClause());
    }
    loggerCrossTab.debug("getVirtualRootNode : query |"+query);
    Statement stmt = null;
    try {
      stmt = createSqlStatement(connection);
      logger.info("getVirtualRootNode : " + query.toString());
      ResultSet rs = stmt.executeQuery(query.toString());
      // An aggregate without GROUP BY always returns exactly one row. With no matching rows the
      // SUM is NULL, and getDouble reads that as 0.
      rs.next();
      root = new TreeNode(3);
      root.setName(context.getDimensionName());
      root.sumMeasure(context.getRollupMeasureColumnName(), rs.getDouble(context.getRollupMeasureColumnName()));
    } finally {
      closeStatement(stmt);
    }
    return root;
  }

  /**
 * Builds top level total query for a given Dimension
 * @param context
 * @return
 */
private String buildEntireQuery(RollupRequestContext context) {
	  loggerCrossTab.debug("buildEntireQuery : for dimenssion |"+context.getDimensionName());
    StringBuffer query = new StringBuffer("/* CrossTabID:" + context.getCrosstabId() + " */ " +"select SQL_CALC_FOUND_ROWS ");

    query.append("rollup.hier_level1_node_id node_id, ");
    query.append(context.getDimensionName()).append(".FULL_NM, ");
    // orderby column
    if (!context.isSortByMeasure() && !context.getSortAttributeColumnName().equalsIgnoreCase("full_nm")) {
      query.append(context.getDimensionName()).append(".").append(context.getSortAttributeColumnName()).append(", ");
    }
    // rollup measure
    query.append("rollup.").append(context.getRollupMeasureColumnName() ).append(", ");
    query.append(" children_count");

    query.append(" from detail_").append(context.getDimensionName()).append(" ").append(context.getDimensionName()).append(", ");
    query.append("(").append(buildRollupQuery(context)).append(") rollup");
    // join
    query.append(" where ");
    query.append(context.getDimensionName()).append(".").append(context.getDimensionName()).append("_id = rollup.hier_level1_node_id");
    // order by

    if (!context.isSortByMeasure() && !context.getSortAttributeColumnName().equalsIgnoreCase("full_nm")) {
      query.append(" order by ").append(context.getDimensionName()).append(".").append(context.getSortAttributeColumnName());
    } else {
      // Sorting by measure or full_nm uses the bare column name, so the sort attribute must then
      // name the measure alias or full_nm.
      query.append(" order by ").append(context.getSortAttributeColumnName());
    }

    query.append(" ").append(context.isSortDesc() ? "desc" : "asc");
    // Node id as a second key makes the order total, so pages neither repeat nor skip rows that
    // have equal sort values.
    query.append(", ").append("rollup.hier_level1_node_id");
    // limit

    int beginIndex = context.getBeginIndex() - 1;

    // apply paging
    if (context.getLimit() > 0) {
      query.append(" limit ").append(beginIndex).append(", ").append(context.getLimit());
    }
    loggerCrossTab.debug("buildEntireQuery : query |"+query);
    logger.debug("buildEntireQuery() : returning query = " + query.toString());
    return query.toString();
  }

  private String buildRollupQuery(RollupRequestContext context) {
	  if(context.isTopOfCubeQuery()){
		  // build rollup for top of the cube  
		  /*select hier_level1_node_id, sum(TXN_AMT) actual_spend,
		sum(if( hier_level1_node_id = node_id, 0, 1 )) children_count
		from region_in_memory
		group by hier_level1_node_id
		*/
		  StringBuffer rollupQuery = new StringBuffer("/* CrossTabID:" + context.getCrosstabId() + " */ " +"select hier_level1_node_id,");
		  rollupQuery.append(" sum(").append(context.getRollupMeasureColumnName()).append(") ").append(context.getRollupMeasureColumnName()).append(", ");
		  // Counts in-memory rows whose node_id differs from their level-1 ancestor, that is,
		  // descendants. A count of 0 means the top node has nothing below it.
		  rollupQuery.append("sum(if( hier_level1_node_id = node_id, 0, 1 )) children_count");
		  rollupQuery.append(" from ").append(context.getDimensionName()).append("_in_memory ");
		  rollupQuery.append("group by hier_level1_node_id");
		  return rollupQuery.toString();
	  }else{
		  // build rollup for drill down
		StringBuffer rollupQuery = new StringBuffer("select hier_level1_node_id,");

		rollupQuery.append(" sum(txn.").append(context.getRollupMeasureColumnName()).append(") ").append(context.getRollupMeasureColumnName()).append(", ");

		rollupQuery.append(" sum((if( hier_level1_node_id = node_id, 0, 1 ))) children_count");

		// Filtered sums per node are joined to the flattened table to roll each node up to its
		// level-1 ancestor. children_count then counts only descendants that have matching
		// transactions.
		rollupQuery.append(" from ").append(context.getDimensionName()).append("_in_memory").append(" f, (").append(buildTransactionQuery(context)).append(") txn");

		rollupQuery.append(" where ");
		rollupQuery.append("txn.").append(context.getDimensionName()).append("_ID = f.node_id ");

		rollupQuery.append(" group by hier_level1_node_id");
		logger.debug("buildRollupQuery() : returning query = " + rollupQuery.toString());
		return rollupQuery.toString();
	  }
  }

  private String buildTransactionQuery(RollupRequestContext context) {
	  /*
	   * select region_ID, sum(TXN_AMT) TXN_AMT
from FACT_SPEND_TRANSACTION_MONTH f
WHERE 1=1
group by region_ID
	   * 
	   */
    StringBuffer transactionQuery = new StringBuffer("/* CrossTabID:" + context.getCrosstabId() + " */ " +"select ");

    transactionQuery.append(context.getDimensionName()).append("_ID, ");
    transactionQuery.append(" sum(").append(context.getRollupMeasureColumnName()).append(") ").append(context.getRollupMeasureColumnName()).append(", ");
    // Removes the trailing ", " left by the measure append.
    transactionQuery.setLength(transactionQuery.length() - 2);
    transactionQuery.append(" from ").append("FACT_SPEND_TRANSACTION_MONTH f ");
    transactionQuery.append(" ").append(context.getFilterSqlWhereClause());
    transactionQuery.append(" group by ").append(context.getDimensionName()).append("_ID");
    logger.debug("buildTransactionQuery() : returning query = " + transactionQuery.toString());
    return transactionQuery.toString();
  }

  /**
   * Gets a rollup to the desired level
   * @param context
   * @throws ZPortException
   * @return top node
   */
  public TreeNode getRollup(RollupRequestContext context) throws ZPortException {
    boolean foundTransactions = false;
    Statement stmt = null;
    ResultSet rows = null;
    try {
      logger.info("Begin OLAP CALL for -" + context.getDimensionName() + getMemoryStat());
      TreeNode root = new TreeNode(3);
      root.setId(0);
      root.setLevel(0);
      
      LevelVO levelVo = new LevelVO(context);
      
      String sql = buildFlattenedSelectClause(context,levelVo);
      logger.info("Begin Rollup SQL for -" + context.getDimensionName() + " :: " + sql);
      stmt = createSqlStatement(connection);
      rows = stmt.executeQuery(sql);
      logger.info("End Rollup SQL for -" + context.getDimensionName());
      // "rollup" nodes for the given context and dimension
      Map<String, TreeNode> treeNodeHolder = new HashMap<String, TreeNode>();
      // add root node to tree node holder
      treeNodeHolder.put(String.valueOf(root.getId()), root);

      // Columns 1..n of each row are node ids from the start level downward, followed by the
      // measure column.
      while (rows.next()) {
        boolean processThisRow = true;

        // dynamically determine how many levels in the hierarchy to get
        // based on the requested description
        int[] nodeIds = new int[levelVo.getNumberOfLevelsRetrieved()];

        for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++) {
          int id = rows.getInt(i + 1);
          // starting at the root; if there is more than one 'root' node and we all received a node
          // that does not match our root
          // id; this node is not part of our rollup.
          if (i == 0 && levelVo.getRootLevel() > 0 && id != root.getId()) {
            processThisRow = false;
            break;
          } else {
            // we care about this id, set it
            nodeIds[i] = id;
          }
        }
        // only process this row if we met the criteria to process above
        if (processThisRow) {
          foundTransactions = true;
          // add the contributing nodes and the measure to our tree
          double measure = rows.getDouble(context.getRollupMeasureColumnName());

          for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++) {
            // get the level for this node
            // the starting level now + the row increment
            int nodeLevel = levelVo.getStartLevel() + i;
            int nodeId = nodeIds[i];
            // only process ids we care about. (i.e., if we retrieve 6 levels, make sure
            // one of the 6th level is included as we may have had 3 retrieved from the db
            // if the node below it did not exist for that level fact summary. Likewise, we may
            // have also chosen to go one level deeper than the desired level to see if the node of the
            // desired level in transaction history contains child descriptions. If there are child descriptions available
            // for this node, UI knows to show a [+] sign.)
            if (nodeId != 0) {
              // get the tree node for this id from our tree holder
              TreeNode tnode = treeNodeHolder.get(String.valueOf(nodeId));
              if (null == tnode) {
                // node does not exist in tree holder yet, create it and set contributing attributes
                tnode = new TreeNode();
                tnode.setId(nodeId);
                tnode.setLevel(nodeLevel);

                // this is a child of it's predecessor node
                TreeNode parentnode = null;
                if (i == 0) {
                  // no parent, this is an "inside" root node and a child of our overall 0 root node
                  root.addChild(tnode);
                  // track the number of children added
                  root.incrementActualChildCount();
                } else {
                  // this node has a parent in this tree, add it
                  int parentNodeId = nodeIds[i - 1];
                  // The parent comes from an earlier column of this same row and is already in the
                  // map. A parent id of 0 finds the root under key "0".
                  parentnode = treeNodeHolder.get(String.valueOf(parentNodeId));
                  // add this child to the parent node
                  parentnode.addChild(tnode);
                  // track the number of children added
                  parentnode.incrementActualChildCount();
                }
                // add this node to our tree node holder
                treeNodeHolder.put(String.valueOf(tnode.getId()), tnode);
              }
              // add to the roll vasule to the node
              tnode.sumMeasure(context.getRollupMeasureColumnName(), measure);
            }
          }
          // update the roll up value on the root
          root.sumMeasure(context.getRollupMeasureColumnName(), measure);
        }
      }
      logger.info("End OLAP CALL for -" + context.getDimensionName() + getMemoryStat());
      // clear the map to free up memory
      treeNodeHolder.clear();
      treeNodeHolder = null;
      if (!foundTransactions) {
        throw new RuntimeException(" Empty resultset for dimension: " + context.getDimensionName() + " filter clause: "
            + context.getFilterSqlWhereClause(), null);
      }
      return root;
    } catch (SQLException e) {
      logger.error("SQLException in getRollup() : " + e);
      throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
    } finally {
      closeResultSet(rows);
      closeStatement(stmt);
    }
  }

  private String buildFlattenedSelectClause(RollupRequestContext context, LevelVO levelVo) {
	    final String GROUP_RESULT_ALIAS = "rollup";
	    String flattenedTable = context.getDimensionName()+"_IN_MEMORY";

	    // select clause
	    StringBuffer flattenedQuery = new StringBuffer("/* CrossTabID:" + context.getCrosstabId() + " */ " +"SELECT ");

	    // Selects HIER_LEVELn_NODE_ID from startLevel to desiredLevel inclusive; for example,
	    // start 1 and desired 3 give three columns. getRollup reads them by position in this
	    // order.
	    for (int i = levelVo.startLevel; i < levelVo.getDesiredLevel() + 1; i++) {
	      if (i > levelVo.startLevel) {
	        flattenedQuery.append(",");
	      }
	      flattenedQuery.append("HIER_LEVEL").append(i).append("_NODE_ID");
	    }

	    // measure
    	boolean topOfTheCubeQuery = context.isTopOfCubeQuery();
	    flattenedQuery.append(","); // adding one final comma
	    // Top of cube reads the measure straight from the in-memory table. Otherwise it comes from
	    // the filtered per-node sums joined on NODE_ID.
	    if (!topOfTheCubeQuery) {
	      flattenedQuery.append(GROUP_RESULT_ALIAS).append(".");
	    }
	    flattenedQuery.append(context.getRollupMeasureColumnName());
	    // from clause
	    if (topOfTheCubeQuery) {
	      flattenedQuery.append(" FROM ").append(flattenedTable);
	    } else {
	      flattenedQuery.append(" FROM ").append(flattenedTable).append(",").append(" (").append(buildGroupByQuery(context))
	          .append(") ").append(GROUP_RESULT_ALIAS).append(" WHERE ").append(flattenedTable).append(".").append("NODE_ID").append(" = ")
	          .append(GROUP_RESULT_ALIAS).append(".").append(context.getDimensionName()).append("_id");
	    }

	    // where clause
	    if (context.hasTopLevelNodes()) {
	      // The top-of-cube form has no WHERE yet, while the joined form already has one, hence
	      // "where" versus "and".
	      if (topOfTheCubeQuery) {
	    	  flattenedQuery.append(" where ");
	    	  } else {
	    		  flattenedQuery.append(" and ");  
	    	  }
	      flattenedQuery.append("hier_level1_node_id in ").append(context.getTopLevelNodesSelectClause());
	    }
	    logger.debug("buildFlattenedSelectClause() : returning query = " + flattenedQuery.toString());
	    return flattenedQuery.toString();

	  }

  private String buildGroupByQuery(RollupRequestContext context) {
	  String filtersClause = context.getFilterSqlWhereClause();
    StringBuffer rollupQuery = new StringBuffer();
    rollupQuery.append("/* CrossTabID:" + context.getCrosstabId() + " */ " +"SELECT ");
    rollupQuery.append(context.getDimensionName()).append("_id");

    rollupQuery.append(", SUM(").append(context.getRollupMeasureColumnName()).append(") ").append(context.getRollupMeasureColumnName());
    // A null filter clause is treated as no filter.
    rollupQuery.append(" FROM FACT_SPEND_TRANSACTION_MONTH f ").append(null == filtersClause ? "" : filtersClause.trim());
    rollupQuery.append(" GROUP BY ").append(context.getDimensionName()).append("_id");
    logger.debug("buildGroupByQuery() : returning query = " + rollupQuery.toString());
    return rollupQuery.toString();
  }

  /**
   * Returns one list per result row, in this order: row-dimension node ids, column-dimension node
   * ids, base measures, then hybrid measures.
   */
  public final RollupData getRollupData(CrosstabRequest request) {
    Statement stmt = null;
    ResultSet rs = null;
    try {
loggerCrossTab.debug("getRollupData : Method Start");
      long beginTime = System.currentTimeMillis();
      stmt = connection.createStatement();

      rs = stmt.executeQuery(new CrosstabRollupQueryBuilder().getCrosstabRollupQuery(request));

      loggerCrossTab.debug("getRollupData : Roll up query execution done in time | "+(System.currentTimeMillis() - beginTime));
      ResultSetMetaData rsMetaData = rs.getMetaData();
      Map<String, Integer> columnNameMap = new HashMap<String, Integer>(rsMetaData.getColumnCount());

      int i = 0;

      // Maps each column label to a 0-based index. Hybrid measures are not query columns, so their
      // indexes continue after the last column.
      for (i = 0; i < rsMetaData.getColumnCount(); i++) {
        columnNameMap.put(rsMetaData.getColumnLabel(i + 1), i);
      }

      for (MeasureVO measure : request.getHybridMeasures()) {
    	  columnNameMap.put(measure.getFieldName(), i);
    	  i++;
      }

      List<List<Object>> factRecords = new ArrayList<List<Object>>(1000);
      int arrayLength = request.getBaseMeasures().size();
      arrayLength += request.getHybridMeasures().size();
      for (Dimension dim : request.getRowDimensions()) {
	  arrayLength += dim.getLevels();
      }
      if (request.getColumnDimensions() != null) {
      for (Dimension dim : request.getColumnDimensions()) {
	  arrayLength += dim.getLevels();
      }
      }

loggerCrossTab.debug("getRollupData : Roll up data processing start");
      while (rs.next()) {
        List<Object> row = new ArrayList<Object>(arrayLength);
        // row
	for (Dimension dim : request.getRowDimensions()) {
	    for (int j = 1; j <= dim.getLevels(); j++) {
		row.add(rs.getInt(dim.getNodeColumnName(j)));
	    }
	}

	if (request.getColumnDimensions() != null) {
	    // column
	    for (Dimension dim : request.getColumnDimensions()) {
		for (int j = 1; j <= dim.getLevels(); j++) {
		    row.add(rs.getInt(dim.getNodeColumnName(j)));
		}
	    }
	}

	// measure
	Map<String, Double> baseMeasureMap = new HashMap<String, Double>();
	for (MeasureVO m : request.getBaseMeasures()) {
	    double measureVal = rs.getDouble(m.getFieldName());
	    row.add(measureVal);
	    // Hybrid formulas see the base measures keyed by measure name, not by the field name used
	    // as the column label.
	    baseMeasureMap.put(m.getName(), measureVal);
	}

	for (MeasureVO m : request.getHybridMeasures()) {
		row.add(getCalculatedValueForHybridMeasure(baseMeasureMap,m.getFormula()));
	}
	
	factRecords.add(row);
      }
loggerCrossTab.debug("getRollupData : Roll up data processing end");
      return new RollupData(columnNameMap, factRecords);
    } catch (SQLException e) {
      throw new RuntimeException("SQLException while reading fact table", e);
    } finally {
      // Only the statement is closed; under JDBC, closing a statement also closes its current
      // result set.
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        // ignore
      }
    }
  }

  private String getMemoryStat() {
    // Free heap in whole megabytes; for example, 52428800 bytes give " Free : 50M".
    return " Free : " + (Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "M";
  }

  private Double getCalculatedValueForHybridMeasure(Map<String, Double> baseMeasureMap,String formula){
	  ExpressionParser parser = ExpressionParserImpl.getInstance();
	  return parser.evaluate(decode(formula), baseMeasureMap);
  }

  /**
   * Replaces HTML entities in the formula with the characters they stand for
   * 
   * @param value
   * @return the decoded value
   */
  private static String decode(String value) {
    // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
    if (value != null && value.length() != 0) {
      value = value.replaceAll("&lt;", "<");
      value = value.replaceAll("&gt;", ">");
      value = value.replaceAll("&quot;", "\"");
      value = value.replaceAll("&#39;", "'");
      value = value.replaceAll("&#33;", "!");
      value = value.replaceAll("&#40;", "(");
      value = value.replaceAll("&#41;", ")");
      value = value.replaceAll("&#91;", "[");
      value = value.replaceAll("&#93;", "]");
      value = value.replaceAll("&#123;", "{");
      value = value.replaceAll("&#125;", "}");
      value = value.replaceAll("&amp;", "&");
      return value;
    }
    return value;
  }
  
  /**
   * Closes a statement, ignoring any exceptions
   * 
   * @param stmt
   */
  private void closeStatement(Statement stmt) {
    if (stmt != null) {
      try {
        stmt.close();
      } catch (Exception ignore) {
        // ignore
      }
    }
  }

  /**
   * Closes a resultset, ignoring any exceptions
   * 
   * @param rs
   */
  private void closeResultSet(ResultSet rs) {
    if (rs != null) {
      try {
        rs.close();
      } catch (Exception ignore) {
        // ignore
      }
    }
  }

  /**
   * create the sql statement let's do a forward, read only ResultSet. At this point the LMyRAService has no need to do
   * something other than a read only forward
   * 
   * @param connection
   * @return the SQL statement
   * @throws SQLException
   */
  private Statement createSqlStatement(Connection connection) throws SQLException {
    // A plain createStatement uses the JDBC defaults of forward-only and read-only.
    Statement stmt = connection.createStatement();
    return stmt;
  }
  /**
   * Fixes which hierarchy levels getRollup fetches, always starting at level 1. When deeper levels
   * exist and paging is on, one extra level is fetched so nodes at the desired level show whether
   * they have children. Example: desired 2 of 4 levels with limit 10 gives levels 1..3.
   */
  private class LevelVO{
	  int rootLevel = 0;
	  int desiredLevel ;
	  int startLevel ;
	  int numberOfLevelsRetrieved ;
	  
	  LevelVO(RollupRequestContext context){
		  desiredLevel = context.getDesiredLevel();
		  startLevel = 1;
		  if(context.getTotalDimensionLevels() > desiredLevel){
			  if(context.getLimit() > 0){
				 desiredLevel = desiredLevel + 1;
			  } 
			}
		  numberOfLevelsRetrieved = desiredLevel - startLevel + 1;
	  }
	  
	  int getDesiredLevel(){
		  return desiredLevel;
	  }
	  
	  int getNumberOfLevelsRetrieved(){
		  return numberOfLevelsRetrieved;
	  }
	  
	  int getRootLevel(){
		  return rootLevel;
	  }
	  
	  int getStartLevel(){
		  return startLevel;
	  }
  }
}
