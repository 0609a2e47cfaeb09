/*
 * Builds rollup trees for one dimension of an OLAP cube by generating SQL over one JDBC
 * connection, against per-dimension flattened hierarchy tables (<dim>_IN_MEMORY), detail and
 * HIER_NODE tables, and the monthly fact table. getDimensionRollup is the main path: a paged
 * direct query (getRollupInternalDirectDB) is either the whole answer or supplies the visible
 * top-level node ids and the two virtual summation nodes. getRollupFromFlattenedRows then folds
 * flattened hierarchy rows into a tree, and populateNodeAttribute and sortAndTrim finish it. The
 * RollupRequestContext is shared and changed along the way: the top-level node set and the desired
 * level are written into it and read by later query builders. Smaller lookups resolve leaf nodes,
 * node levels, hierarchy paths and single nodes; every statement is closed in a finally block, and
 * SQLException is rethrown as OlapException or RuntimeException.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Dimension;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.OlapException;
import com.melnenix.zport.dashboards.service.olap.OlapService;
import com.melnenix.zport.dashboards.service.olap.RollupRequestContext;
import com.melnenix.zport.dashboards.service.olap.TreeNode;
import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is implementation of Olap Service using Jdbc
 */
public class OlapServiceImpl implements OlapService {

	private static Logger logger = Logger.getLogger(OlapServiceImpl.class);
	/**
	 * Template for getLeafNodes: the three placeholders are replaced with replaceAll, and one
	 * query is run per hierarchy level, selecting the dimension ids whose ancestor at that level
	 * is one of the listed nodes.
	 */
	private static String LEAF_NODE_QUERY_TEMPLATE = "SELECT <DIMENSION>_ID FROM FLATTENED_<DIMENSION> WHERE HIER_LEVEL<LEVEL_NO>_NODE_ID IN (<NODE_LIST>)";
	
	/**
	 * Shared by every query in this class; it is supplied by the caller and no method here closes
	 * it.
	 */
	private Connection connection = null;
	
	public OlapServiceImpl(Connection conn) {
		connection = conn;
	}
	
	/**
	 * Returns only the aggregated root of the whole filtered population, with no children, and
	 * turns the checked SQLException into an unchecked one.
	 */
	@Override
	public TreeNode getRootNode(RollupRequestContext context)
	{
		try
		{
			return getVirtualRootNode(context);
		}
		catch (SQLException sqe)
		{
			logger.error("SQLException while fetching leaf nodes", sqe);
			throw new RuntimeException("SQLException while getting root node", sqe);
		}
	}
	
	@Override
	public TreeNode getDimensionRollup(RollupRequestContext context)
		throws OlapException
	{
		// quickRollup means the single direct paged query is the whole answer. Example: root 0,
		// desired level 1 and nothing expanded takes the quick path; root node 42 also takes it;
		// any hybrid measure forces the full path, because hybrid values are only computed row by
		// row in getRollupFromFlattenedRows.
		boolean quickRollup = false;
		// Call the quick rollup in 2 cases.
		// 1. Top of the cube rollup,  we want only the top node to return
		// 2. We are rolling up a sub populate
		if (context.getRootNodeId() == 0 &&
			context.getDesiredLevel() == 1 &&
			context.getExpandedNodeCount() == 0)
		{
			quickRollup = true;
		}
		if (context.getRootNodeId() > 0)
		{
			quickRollup = true;
		}
		if(context.getHybridMeasures().size() != 0)
		{
			quickRollup = false;
		}
		if (quickRollup)
		{
			return getRollupInternalDirectDB(context);
		}
		// Keyed by node type and filled only with the non-dimension children of the direct query's
		// root, which are the visible and hidden summation nodes added when there are more
		// children than the limit.
		Map<Integer, TreeNode> virtualNodes = new HashMap<Integer, TreeNode>(2);//number of virtual tree node types
		// On the full path the direct query still runs first: its page of children decides which
		// top-level nodes the flattened query may read, and its summation nodes are reused at the
		// end.
		TreeNode topLevelRoot = getRollupInternalDirectDB(context);
		// Collect the top level nodes so we can filter the population to the
		// visible nodes.
		Set<Integer> topLevelNodes = new HashSet<Integer>(context.getLimit());
		// Only a top-of-cube request is narrowed this way. getChildren can be null here, because
		// getRollupInternalDirectDB returns early without children when the root is at the deepest
		// level.
		if (topLevelRoot.getChildren() != null && context.getRootNodeId() == 0)
		{
			// Add the top level nodes
			for (TreeNode treeNode : topLevelRoot.getChildren())
			{
				// Do  not add virtual nodes
				if (treeNode.getNodeType() == TreeNode.NODE_TYPE_DIMENSION)
				{
					topLevelNodes.add(treeNode.getId());
				}
				else
				{
					virtualNodes.put(treeNode.getNodeType(), treeNode);
				}
			}
			// Stored on the context so that buildFlattenedSelectClause restricts
			// hier_level1_node_id to this page; calculateRootTotal clears it for a moment to
			// compute totals over every node.
			context.setTopLevelNodes(topLevelNodes);
		}
		TreeNode root = getRollupFromFlattenedRows(context,virtualNodes);
		if (topLevelRoot != null)
		{
			// The flattened tree only holds the filtered page, so the real child count (FOUND_ROWS
			// of the direct query) and the display name are taken from the direct root.
			root.setActualChildCount(topLevelRoot.getActualChildCount());
			root.setName(topLevelRoot.getName());
		}
		// Order matters. When sorting by a detail attribute, the attributes must be loaded before
		// sortAndTrim can compare them. When sorting by a measure, they are loaded afterwards, so
		// only the nodes that survive trimming are queried.
		if (!context.getSortAttribute().isMeasure())
		{
			populateNodeAttribute(root, context);
		}
		sortAndTrim(root, context);
		if (context.getSortAttribute().isMeasure())
		{
			populateNodeAttribute(root, context);
		}
		// The summation nodes are appended after sortAndTrim so that they are neither sorted nor
		// trimmed. The root's base measures so far cover only the visible top-level nodes; adding
		// the hidden node's sums brings them back to the full total. Example: visible 70 and
		// hidden 30 give a root of 100.
		if(!virtualNodes.isEmpty()){
		
		root.addChild(virtualNodes.get(5));
		TreeNode hidden = virtualNodes.get(4);
		root.addChild(hidden);
		for(Measure m:context.getCubeMeasures())
		{
			root.sumMeasure(m.getName(), hidden.getMeasureValue(m.getName()).doubleValue());
		}
		}

		return root;
	}

	/**
	 * Joins the ids into a comma list, for example [3, 7] becomes "3,7", and delegates to the
	 * string overload.
	 */
	public int getMaxLevelOfNodes(String dimensionName , Collection<Integer> nodeIds){
		//convert the set to a String
		StringBuilder sb = new StringBuilder();
		for(Iterator<Integer> iter = nodeIds.iterator();iter.hasNext();)
		{
			sb.append(iter.next());
			if (iter.hasNext())
			{
				sb.append(",");
			}
		}
		
		return getMaxLevelOfNodes(dimensionName,sb.toString());
				}
	
	/**
	 * Returns the deepest LEVEL_NUM among the listed nodes. MAX without a GROUP BY always yields
	 * one row, and when no id matches its value is NULL, which getInt reads as 0.
	 */
	private int getMaxLevelOfNodes(String dimensionName , String nodesListStr){
		Statement stmt = null;
		try{
			stmt = connection.createStatement();
			//we need to find the maxium level of the given nodeids.
			String sqlToGetMaxLevel = "SELECT MAX(LEVEL_NUM) FROM HIER_NODE_"+checkDimensionName(dimensionName) + " WHERE NODE_ID IN ("+nodesListStr+")";
			ResultSet rs = stmt.executeQuery(sqlToGetMaxLevel);
			rs.next(); //for max function this always exists. so no further check
			return rs.getInt(1);
		}
		catch (SQLException sqe)
		{
			logger.error("SQLException while fetching leaf nodes", sqe);
			throw new RuntimeException("SQLException while fetching leaf nodes", sqe);
		}
	    finally {
			closeStatement(stmt);
		}
	}

	/**
	 * Builds a comma list from the collection; the string overload then parses it again token by
	 * token.
	 */
	@Override
	public Set<Integer> getLeafNodes(String dimensionName, Collection<Integer> nodeIds)
	{
		//convert the set to a String
		StringBuilder sb = new StringBuilder();
		for(Iterator<Integer> iter = nodeIds.iterator();iter.hasNext();)
		{
			sb.append(iter.next());
			if (iter.hasNext())
			{
				sb.append(",");
			}
		}
		String nodeList = sb.toString();
		return getLeafNodes(dimensionName, nodeList);
	}

	@Override
	public Set<Integer> getLeafNodes(String dimensionName, String nodeIds)
	{
		// Validates the name before it is spliced into table names; an invalid name throws
		// IllegalArgumentException before any query runs.
		checkDimensionName(dimensionName);
		// Normalises the list. Example: " 3, ,7" becomes "3,7"; a token that is not a number
		// throws NumberFormatException.
		String nodeList = toNodeIdList(nodeIds);
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			Set<Integer> leafNodes = new HashSet<Integer>();
			// The deepest listed node bounds the number of levels scanned. Example: nodes at
			// levels 2 and 3 give three queries, for levels 1, 2 and 3. Ids that are not found
			// give 0, so no query runs and the set stays empty.
			int maxLevel = getMaxLevelOfNodes(dimensionName,nodeList);
			for(int currentLevel = 1; currentLevel <= maxLevel; currentLevel++){
				//start building the query
				String leafNodeQuery = LEAF_NODE_QUERY_TEMPLATE.replaceAll("<DIMENSION>", dimensionName).replaceAll("<LEVEL_NO>", String.valueOf(currentLevel)).replaceAll("<NODE_LIST>", nodeList);
				logger.info("Finding LEAF NODES at level " + currentLevel + " : " + leafNodeQuery);
				ResultSet rs = stmt.executeQuery(leafNodeQuery);
				while(rs.next()){
					// A leaf reached through several listed ancestors is collected only once,
					// because it goes into a HashSet.
					leafNodes.add(rs.getInt(1));
				}
				rs.close();
			}
			return leafNodes;
		}
		catch (SQLException sqe)
		{
			logger.error("SQLException while fetching leaf nodes", sqe);
			throw new RuntimeException("SQLException while fetching leaf nodes", sqe);
		}
	    finally {
			closeStatement(stmt);
		}
	}

	@Override
	public String getNodeHierarchy(String dimensionName, int nodeId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// One prepared statement is reused for every step up the parent chain; only its
			// parameter changes.
			stmt = connection.prepareStatement( "SELECT NODE_ID, PARENT_NODE_ID, FULL_NM, LEVEL_NUM FROM HIER_NODE_"  + checkDimensionName(dimensionName) + " WHERE NODE_ID = ?");
			stmt.setInt(1 , nodeId);
			rs = stmt.executeQuery();
			
			// For a node id with no row, the getInt that follows fails with SQLException, which is
			// rethrown as RuntimeException.
			rs.next();
			int currentNodeLevel = rs.getInt("LEVEL_NUM");
			int parentNodeId = rs.getInt("PARENT_NODE_ID");
			// The path is indexed by level, so each ancestor lands in slot LEVEL_NUM - 1 whatever
			// order it is fetched in.
			String[] result = new String[currentNodeLevel];
			result[currentNodeLevel-1] = rs.getString("FULL_NM");
			// Climbs until a parent id of 0 or less. Example: C at level 3, parent B at level 2,
			// parent A at level 1 with parent 0 gives "A>B>C".
			while(parentNodeId > 0){
				stmt.setInt(1 , parentNodeId);
				rs = stmt.executeQuery();
				rs.next();
				currentNodeLevel = rs.getInt("LEVEL_NUM");
				parentNodeId = rs.getInt("PARENT_NODE_ID");
				result[currentNodeLevel-1] = rs.getString("FULL_NM");
			}
			StringBuilder filter = new StringBuilder();
			for(int i = 0 ; i < result.length ; ++i){
				filter.append(result[i]);
				if(i != result.length-1){
					filter.append(">");
				}
			}
			return filter.toString();
		}
		catch (SQLException sqe)
		{
			logger.error("SQLException while fetching leaf nodes", sqe);
			throw new RuntimeException("SQLException while fetching leaf nodes", sqe);
		}
	    finally {
			closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the root with one page of children read straight from the database
	 * (buildEntireQuery), plus visible and hidden summation nodes when there are more children
	 * than the limit.
	 */
	public TreeNode getRollupInternalDirectDB(RollupRequestContext context) throws OlapException {

		
		ResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", context.getLocale());
		Statement stmt = null;
		ResultSet rows = null;
		try
		{
			boolean needChildInfo = true;
			TreeNode root = null;
			// A root id of 0 gets measure totals over the filtered population; any other root is
			// read from its detail row joined with its own rollup.
			if (context.getRootNodeId() == 0)// 0 means top of cube.
			{
				root = getVirtualRootNode(context);
			}
			else
			{
				root = getRealRootNode(context);
				// A real root without descendants has nothing to page through, so no child query
				// is run.
				if (root.getActualChildCount() == 0)
				{
					needChildInfo = false;
				}
			}
			// Id and level always come from the context, overwriting whatever the helper set; for
			// a virtual root they are 0.
			root.setId(context.getRootNodeId());// id 0 should be added on client side
			root.setLevel(context.getRootLevel());// level 0 should be added on client side
			root.setBeginIndex(context.getBeginIndex());
			// Returns without a child list when there are no children or the root is already at
			// the deepest level of the dimension.
			if (!needChildInfo || context.getDimension().getDimensionLevels() == root.getLevel())
			{
				return root;
			}

			// The visible total starts at zero and collects each page row. The hidden total starts
			// at the root's total and has each page row subtracted, so it ends as root minus page.
			// Example: root 100 and rows 30 and 20 give visible 50 and hidden 50.
			TreeNode visibleNodesTotal = new TreeNodeImpl(TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN); // Summation
																 // of onscreen
																 // nodes
			TreeNode hiddenNodesTotal = new TreeNodeImpl(TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);// Summation
															// of offscreen
															// nodes

			for(Measure m: context.getCubeMeasures())
			{
				hiddenNodesTotal.sumMeasure(m.getName(), root.getMeasureValue(m.getName()).doubleValue());
			}

			String sql = buildEntireQuery(context);

			stmt = createSqlStatement(connection);
			rows = stmt.executeQuery(sql);

			int countOfRows = 0;

			while (rows.next())
			{
				TreeNode tnode = new TreeNodeImpl();

				// copy the id, and all optional attributes
				tnode.setId(rows.getInt(1));
				// Every child of the page sits exactly one level below the root.
				tnode.setLevel(context.getRootLevel() + 1);
				root.addChild(tnode);
				for(DetailColumn dc: context.getAttributesToPopulate())
				{
					// The full_nm column also becomes the node's display name, besides being
					// stored as an attribute.
					if(dc.getName().equalsIgnoreCase("full_nm"))
					{
						tnode.setName(rows.getString(dc.getName()));
					}
					tnode.addAttribute(dc.getName(), rows.getString(dc.getName()));
				}
				// Sum values for visible and hidden nodes and also the mandatory fields.
				for(Measure m : context.getCubeMeasures())
				{
					double measureValue = rows.getDouble(m.getColumnName());
					tnode.sumMeasure(m.getName(), measureValue);
					visibleNodesTotal.sumMeasure(m.getName(), measureValue);
					hiddenNodesTotal.sumMeasure(m.getName(), -measureValue);
				}

				// copy the children count as well
				int childrenCount = rows.getInt("children_count");
				tnode.setActualChildCount(childrenCount);
				countOfRows++;
			}

			closeResultSet(rows);
			
			// OlapException is not caught by the SQLException handler below, so it reaches the
			// caller; the finally block still closes the statement.
			if (countOfRows == 0)
			{
				throw new OlapException("errkey.lmyra.empty.resultset",
			"Empty resultset for dimension: " + context.getDimension().getName() + " filter clause: " + context.getFilterSqlWhereClause(), null);
			}

			// FOUND_ROWS must run on the same connection right after the SQL_CALC_FOUND_ROWS
			// query. It returns the row count as if there were no LIMIT, which is the real number
			// of children.
			String nodeCountQuery = "SELECT FOUND_ROWS()";
			rows = stmt.executeQuery(nodeCountQuery);
			rows.next();
			int actualChildrenCount = rows.getInt(1);
			root.setActualChildCount(actualChildrenCount);
			// Example: begin index 11 with 10 rows read gives the label suffix "11-20". Both
			// summation nodes sit one level below the root.
			if (actualChildrenCount > context.getLimit())//add two extra nodes
			{
				visibleNodesTotal.setName(bundle.getString("ui.label.Total.for.rows") + " " + context.getBeginIndex() + "-" + (context.getBeginIndex() + countOfRows - 1));
				hiddenNodesTotal.setName(bundle.getString("ui.label.Sum.of.rest.of"));
				visibleNodesTotal.setLevel(root.getLevel() + 1);
				hiddenNodesTotal.setLevel(root.getLevel() + 1);
				root.addChild(visibleNodesTotal);
				root.addChild(hiddenNodesTotal);
			}

			return root;
		}
		catch (SQLException sqe)
		{
			logger.error("SQLException while getting Rollup ", sqe);
			throw new OlapException(null, "SQLException while getting Rollup ", sqe);
		}
		finally
		{
			closeResultSet(rows);
			closeStatement(stmt);
		}
	}

	/**
	 * Gets the virtual root node
	 */
	private TreeNode getVirtualRootNode(RollupRequestContext context)
			throws SQLException
	{
		// Builds one aggregate row of converted measure sums. Top-of-cube requests read the
		// dimension's in-memory table; other requests read the fact table under the context's
		// filter clause.
		TreeNode root = null;
		StringBuffer query = new StringBuffer("select ");
		for(Measure m : context.getCubeMeasures())
		{
				query.append("sum(").
					append(getMeasureWithConverionFactor(m, context.getVirtualCurrencyConversionFactor())).
					append(") ").append(m.getColumnName()).append(", ");
		}
		// Drops the ", " after the last measure.
		query.setLength(query.length() - 2);
		query.append(" from ");
		if(context.isTopOfCubeQuery()) {
			query.append(context.getDimension().getName()).append("_IN_MEMORY");
		} else {
			// The filter clause is appended as is, so it has to carry its own WHERE keyword or be
			// empty.
			query.append("FACT_SPEND_TRANSACTION_MONTH ").append(context.getFilterSqlWhereClause());
		}

		Statement stmt = null;
		try
		{
			stmt = createSqlStatement(connection);

			logger.info("getVirtualRootNode : " + query.toString());

			ResultSet rs = stmt.executeQuery(query.toString());
			// An aggregate without GROUP BY always returns one row, so next() is not checked; sums
			// over no rows read as 0 through getDouble.
			rs.next();
			root = new TreeNodeImpl(TreeNode.NODE_TYPE_VIRTUAL_ROOT);
			root.setName(context.getDimension().getDisplayName());

			for(Measure m : context.getCubeMeasures())
			{
				root.sumMeasure(m.getName(), rs.getDouble(m.getColumnName()));
			}

			return root;
		}
		finally
		{
			closeStatement(stmt);
		}
	}

	/**
	 * Joins the root's detail row with buildRollupQueryForRoot, which gives its measure sums and
	 * children_count. No conversion factor is applied here because the subquery has already
	 * applied it.
	 */
	private TreeNode getRealRootNode(RollupRequestContext context) throws OlapException, SQLException
	{
		TreeNode root = null;
		StringBuffer query = new StringBuffer("select "); 
		for(Measure m : context.getCubeMeasures())
		{
			query.append( m.getColumnName()).append(", ");//NO Currency Conversion.
		}
		for(DetailColumn dc: context.getAttributesToPopulate())
		{
			query.append(context.getDimension().getName()).append(".").append(dc.getName()).append(", ");
		}

		// The join matches the rollup's hier_level<rootLevel>_node_id with the detail table's
		// <dim>_id, so at most the root's own detail row is returned.
		query.append("rollup.children_count from detail_").append(
				context.getDimension().getName()).append(" ").append(context.getDimension().getName()).
				append(", (").
		append(buildRollupQueryForRoot(context)).
		append(") rollup where rollup.hier_level").
		append(context.getRootLevel()).append("_node_id = ").
		append(context.getDimension().getName()).
		append(".").
		append(context.getDimension().getName()).append("_id");

		logger.info("getRealRootNode Query - " + query.toString());
		
		Statement stmt = null;
		try
		{
			stmt = createSqlStatement(connection);
			ResultSet rs = stmt.executeQuery(query.toString());
			// An empty join, meaning no facts under this root for the filter, is reported as
			// OlapException with the empty-resultset key.
			if (!rs.next())
			{
				throw new OlapException("errkey.lmyra.empty.resultset",
						"Empty resultset for dimension: " + context.getDimension().getName() + " filter clause: "
								+ context.getFilterSqlWhereClause(), null);
			}

			root = new TreeNodeImpl(TreeNode.NODE_TYPE_DIMENSION);
			// full_nm is read by name, so the detail table must have that column even when it is
			// not among the attributes to populate.
			root.setName(rs.getString("full_nm"));
			for(DetailColumn dc : context.getAttributesToPopulate())
			{
				root.addAttribute(dc.getName(), rs.getString(dc.getName()));
			}
			for(Measure m : context.getCubeMeasures())
			{
				root.sumMeasure(m.getName(), rs.getDouble(m.getColumnName()));
			}
			int childCount = rs.getInt("CHILDREN_COUNT");
			root.setActualChildCount(childCount);

			return root;
		}
		finally
		{
			closeStatement(stmt);
		}
	}

	
	/**
	 * Produces one row for the root: converted measure sums and children_count, which counts the
	 * rows under the root whose own node_id is not the root id.
	 */
	private String buildRollupQueryForRoot(RollupRequestContext context) {
		StringBuffer rollupQuery = new StringBuffer("select ");
		rollupQuery.append("hier_level").append(context.getRootLevel()).append("_node_id, ");

		for(Measure m : context.getCubeMeasures())
		{
				rollupQuery.append("sum(");
				// The conversion factor is applied exactly once. On the top-of-cube path it is
				// applied here over in-memory columns; otherwise the inner fact subquery has
				// already applied it, and this level only sums the fact columns.
				if(!context.isTopOfCubeQuery()){
					rollupQuery.append(" fact.");
					rollupQuery.append(m.getColumnName());
				} else {
					rollupQuery.append(getMeasureWithConverionFactor(m , context.getVirtualCurrencyConversionFactor()));
				}
				rollupQuery.append(") ").append(m.getColumnName()).append(", ");
		}
		// Removes the trailing ", " so that children_count can follow.
		rollupQuery.setLength(rollupQuery.length() - 2);//trim the last 2 characters ", "
		rollupQuery.append(", sum(if( hier_level").append(context.getRootLevel())
				.append("_node_id != node_id, 1, 0 )) children_count from ")
				.append(context.getDimension().getName()).append("_in_memory  ");
		
		// Without top of cube, the in-memory table f is joined with per-id fact sums under the
		// filter clause. The fragment ends with AND so that the root condition follows, for
		// example "... fact.D_ID = f.D_ID AND hier_level2_node_id = 42 group by
		// hier_level2_node_id".
		if(!context.isTopOfCubeQuery()) {
		//Here we need to pass on all details like node_id, hier_level <root_level>_node_id along with 
		//the measures because the node_id is the actual id that is to be queried against the detail table.
		rollupQuery.append("f , ( select ").append(context.getDimension().getName()).append("_ID,");
		for(Measure m:context.getCubeMeasures())
		{
			rollupQuery.append("sum(")
			.append(getMeasureWithConverionFactor(m , context.getVirtualCurrencyConversionFactor()))
			.append(") ").append(m.getColumnName()).append(", ");
		}
		rollupQuery.setLength(rollupQuery.length() - 2);
		rollupQuery.append(" FROM FACT_SPEND_TRANSACTION_MONTH ").append(context.getFilterSqlWhereClause())
				.append(" GROUP BY ").append(context.getDimension().getName()).append("_ID ")
				.append(" ) fact where fact.").append(context.getDimension().getName()).append("_ID = ")
				.append("f.").append(context.getDimension().getName()).append("_ID AND ");
		} else  {
			rollupQuery.append(" WHERE ");
		}
		rollupQuery
				.append(" hier_level").append(context.getRootLevel()).
				append("_node_id = ").append(context.getRootNodeId())
				.append(" group by hier_level")
				.append(context.getRootLevel()).append("_node_id");
		logger.info("\n buildRollupQueryForRoot \n" + rollupQuery.toString());
		
		return rollupQuery.toString();
	}

	private String buildEntireQuery(RollupRequestContext context)
	{
		// Children are one level below the root unless the root is already at the deepest level.
		// Example: a 4-level dimension with root level 2 gives 3; root level 4 stays at 4.
		int desiredLevel = context.getDimension().getDimensionLevels() > context.getRootLevel() ? context.getRootLevel() + 1 : context.getRootLevel();
		// SQL_CALC_FOUND_ROWS lets the later SELECT FOUND_ROWS() report the full row count despite
		// the LIMIT.
		StringBuffer query = new StringBuffer("select SQL_CALC_FOUND_ROWS ");
		query.append("rollup.hier_level").append(desiredLevel).append("_node_id, ");
		for(DetailColumn dc : context.getAttributesToPopulate())
		{
			query.append(context.getDimension().getName()).append(".").append(dc.getName()).append(", ");
		}
		
		for(Measure m : context.getCubeMeasures())
		{
			query.append("rollup.").append(m.getColumnName()).append(", ");//NO Currency Conversion.
		}
		
		// children_count is not qualified; it comes only from the rollup subquery, because the
		// detail table is not expected to have it.
		query.append(" children_count from detail_").append(
				context.getDimension().getName()).append(" ").append(context.getDimension().getName()).append(", ");
		query.append("(").append(buildRollupQuery(context)).append(") rollup");
		query.append(" where ").append(context.getDimension().getName()).append(".");
		query.append(context.getDimension().getName()).append("_id").append(" = ");
		query.append("rollup.hier_level").append(desiredLevel).append("_node_id");

		// The node id is a second sort key, so rows with equal sort values keep the same order
		// from page to page under LIMIT.
		if (getSortColumnName(context) != null)
		{
			query.append(" order by ").append(getSortColumnName(context)).append(" ").append(context.getSortAttribute().isDescendingSort() ? "desc" : "asc");
			query.append(", rollup.hier_level").append(desiredLevel).append("_node_id ");
		}

		// Example: begin index 11 with limit 10 gives "limit 10, 10", rows 11 to 20. With a limit
		// of 0 or less there is no LIMIT and every child is returned.
		int beginIndex = context.getBeginIndex() - 1;//we are starting with 1 but MySql needs 0
		if (context.getLimit() > 0)
		{
			query.append(" limit ").append(beginIndex).append(", ").append(context.getLimit());
		}
		

		logger.debug("\nbuildEntireQuery(RollupRequestContext context, int rootNodeCount) - \n" + query.toString());

		return query.toString();
	}

	/**
	 * Groups flattened rows by their ancestor at the child level, giving per-child measure sums
	 * and children_count, the number of rows in the group whose node_id is not the group node
	 * itself.
	 */
	private String buildRollupQuery(RollupRequestContext context)
	{
		int desiredLevel = context.getDimension().getDimensionLevels() > context.getRootLevel() ? context.getRootLevel() + 1 : context.getRootLevel();
		StringBuffer rollupQuery = new StringBuffer("select hier_level").append(desiredLevel);
		rollupQuery.append("_node_id, ");
		rollupQuery.append("sum(if( hier_level").append(desiredLevel).append("_node_id = node_id, 0, 1 )) children_count ");
		// Top-of-cube requests read converted measures straight from the in-memory table.
		// Otherwise buildTransactionQuery's converted per-id sums are joined on f.node_id and
		// summed as they are.
		if(context.isTopOfCubeQuery())
		{
			for(Measure m : context.getCubeMeasures())
			{
						rollupQuery.append(", sum(").
							append(getMeasureWithConverionFactor(m,
							 context.getVirtualCurrencyConversionFactor())).append(") ").append(m.getColumnName());
			}
			rollupQuery.append(" from ").append(context.getDimension().getName()).append("_in_memory ");
			// A non-zero root limits the groups to its own subtree.
			if (context.getRootNodeId() != 0)
			{
				rollupQuery.append("where hier_level").append(context.getRootLevel()).append("_node_id = ").append(context.getRootNodeId()).append(" ");
			}

			rollupQuery.append("group by hier_level").append(desiredLevel).append("_node_id");
			logger.debug("\nbuildRollupQuery(RollupRequestContext context) - \n" + rollupQuery.toString());
			return rollupQuery.toString();
		}
		else
		{
			for(Measure m : context.getCubeMeasures())
			{
		//create txn.MEASURE Field1, txn.MEASURE Field2 ...
				rollupQuery.append(", sum(txn.").append		(m.getColumnName()).
						append(") ").append(m.getColumnName());
			}
		//append memory table.		
			rollupQuery.append(" from ").append(context.getDimension().getName()).append("_in_memory").append(" f, (").
			append(buildTransactionQuery(context)).append(") txn");
			//buildTransactionQuery(context) misses the contextNodeId type of node_id and hier_level columns and hence we need to pull this from the main table
		
			rollupQuery.append(" where txn.").append(context.getDimension().getName()).append("_ID = f.node_id ");
			if (context.getRootNodeId() != 0) //appending the node_id pertaining to the context
			{
				rollupQuery.append("and hier_level").append(context.getRootLevel()).append("_node_id = ").append(context.getRootNodeId()).append(" ");//essentially querying for the same node at different node_id but same hier_level
			}
			rollupQuery.append("group by hier_level").append(desiredLevel).append("_node_id");
		}
		logger.debug("\nbuildRollupQuery(RollupRequestContext context) - \n" + rollupQuery.toString());
		return rollupQuery.toString();
	}

	/**
	 * Sums the converted measures per dimension id over the fact table under the filter clause;
	 * the result is joined as txn in buildRollupQuery.
	 */
	private String buildTransactionQuery(RollupRequestContext context)
	{
		StringBuffer transactionQuery = new StringBuffer("select ");
		transactionQuery.append(context.getDimension().getName()).append("_ID ");
		
		for(Measure m : context.getCubeMeasures())
		{
			transactionQuery.append(", sum(").
				append(getMeasureWithConverionFactor(m, context.getVirtualCurrencyConversionFactor()))
				.append(") ").append(m.getColumnName());
		}
		transactionQuery.append(" from FACT_SPEND_TRANSACTION_MONTH ");

		transactionQuery.append(context.getFilterSqlWhereClause());

		transactionQuery.append(" group by ").append(context.getDimension().getName()).append("_ID");
		logger.debug("\n buildTransactionQuery(RollupRequestContext context) - \n" + transactionQuery.toString());

		return transactionQuery.toString();
	}

	/**
	 * Generates query fragment for a measure column, multiplied by the conversion factor when virtual currency applies
	 */
	private String getMeasureWithConverionFactor(Measure measure, double virtualCurrencyConversionFactor) {
		// A factor of 0 means no conversion. Example: column M1 with factor 1.5 gives "M1 * 1.5";
		// the factor's text is Java's double formatting.
		if(measure.isVirtualCurrencyEnable() && (virtualCurrencyConversionFactor != 0))
		{
			return measure.getColumnName() + " * " + virtualCurrencyConversionFactor;
		} else {
			return measure.getColumnName();
		}
	}
	
	/**
	 * Generates query fragment for a converted measure column, aliased with the column name
	 */
	private String getMeasureAliasWithConverionFactor(Measure measure,
			double virtualCurrencyConversionFactor) {
		// Wraps the product and aliases it with the column name, for example "(M1 * 1.5) M1", so
		// that the row loops can read it at the same position as the unconverted value.
		if(measure.isVirtualCurrencyEnable() && (virtualCurrencyConversionFactor != 0))
		{
			return "(" + measure.getColumnName() + " * " + virtualCurrencyConversionFactor + ") " + measure.getColumnName();
		} else {
			return measure.getColumnName();
		}
	}

	@Override
	public int getNodeLevel(String dimName, int nodeId) throws OlapException {
		int level = 0;
		String sql = "SELECT LEVEL_NUM FROM HIER_NODE_" + checkDimensionName(dimName) + " WHERE NODE_ID = ?";
		PreparedStatement ps = null;
		logger.debug("\n getNodeLevel : " + sql);
		try
		{
			ps = connection.prepareStatement(sql);
			ps.setInt(1, nodeId);
			ResultSet result = ps.executeQuery();
			if (result.next())
			{
				level = result.getInt("LEVEL_NUM");
			}
		}
		catch (SQLException e)
		{
			logger.error("SQLException while getting node level ", e);
			throw new OlapException(null, "SQLException while getting node level ", e);
		}
		finally
		{
			closeStatement(ps);
		}

		return level;
	}

	/**
	 * Accepts only letters, digits, '_' and '$', as judged by Character.isLetterOrDigit, and
	 * throws IllegalArgumentException on anything else. It returns the name so that it can be used
	 * inline where table names are concatenated; an empty name passes unchanged.
	 */
	private static String checkDimensionName(String dimensionName)
	{
		for (int i = 0; i < dimensionName.length(); i++)
		{
			char c = dimensionName.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$')
			{
				throw new IllegalArgumentException("Invalid dimension name: " + dimensionName);
			}
		}
		return dimensionName;
	}

	/**
	 * Rebuilds the list from parsed integers, so surrounding spaces and empty tokens are dropped
	 * and anything non-numeric throws NumberFormatException.
	 */
	private static String toNodeIdList(String nodeIds)
	{
		StringBuilder sb = new StringBuilder();
		for (String token : nodeIds.split(","))
		{
			String trimmed = token.trim();
			if (trimmed.length() == 0)
			{
				continue;
			}
			if (sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(Integer.parseInt(trimmed));
		}
		return sb.toString();
	}

	/**
	 * Closing errors are swallowed so that cleanup in a finally block never replaces the exception
	 * that is already propagating.
	 */
	private void closeStatement(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
				// ignore
			}
		}
	}

	private void closeResultSet(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
				// ignore
			}
		}

	}

	private Statement createSqlStatement(Connection connection)
			throws SQLException
	{
		return connection.createStatement();
	}

	/**
	 * Maps the sort attribute name, case-insensitively, to a measure's column name when sorting by
	 * a measure, or to a detail column name otherwise. It returns null when there is no sort
	 * attribute or no match, in which case buildEntireQuery adds no ORDER BY.
	 */
	private String getSortColumnName(RollupRequestContext context)
	{
		if (context.getSortAttribute() != null)
		{
			String sortColumn = context.getSortAttribute().getSortAttributeName();
			if (context.getSortAttribute().isMeasure())
			{
				for(Measure m : context.getCubeMeasures())
				{
						if(m.getName().equalsIgnoreCase(sortColumn))
						{
							return m.getColumnName();
						}
				}
			}
			else
			{
				//	detail column
				for(DetailColumn dc : context.getAttributesToPopulate())
				{
					if(dc.getName().equalsIgnoreCase(sortColumn))
					{
						return dc.getName();
					}
				}
			}
		}
		return null;
	}

 	/**
 	 * Reads one row per flattened hierarchy path: node ids from the start level to the desired
 	 * level, then base measures. Each non-zero id becomes one node, keyed by its id as a string,
 	 * and is linked to the node in the column to its left. Every node on the path gets the row's
 	 * measures added, so each node ends up with the sum over its descendants.
 	 */
 	private TreeNode getRollupFromFlattenedRows(RollupRequestContext context, Map<Integer, TreeNode> virtualNodes) throws OlapException
 	{
 		boolean				foundTransactions	= false;
 		Statement			stmt				= null;
 		ResultSet			rows				= null;
 		try
 		{
 			logger.info("Begin OLAP CALL for : " + context.getDimension().getName());
 			TreeNode root = (context.getRootNodeId() == 0 ? new TreeNodeImpl(TreeNode.NODE_TYPE_VIRTUAL_ROOT) : new TreeNodeImpl() );
 			root.setId(context.getRootNodeId());// id 0 should be added on client side
 			root.setLevel(context.getRootLevel());// level 0 should be added on client side
 			// Expanding nodes deepens the read to one level below the deepest expanded node; this
 			// writes the new desired level into the shared context.
 			if(context.getExpandedNodeCount() > 0) {
 				int maxLevel = getMaxLevelOfNodes(context.getDimension().getName(), context.getExpandedNodes());
 				context.setDesiredLevel(maxLevel + 1);
 			}
 			// Built after the desired-level change, because it derives the columns to read from
 			// that value.
 			LevelVO levelVo = new LevelVO(context);
 			String sql = buildFlattenedSelectClause(context, levelVo);
 			logger.info("Begin Rollup SQL for - " + context.getDimension().getName() + " :: " + sql);
			
			stmt = createSqlStatement(connection);
			rows = stmt.executeQuery(sql);
            logger.info("End Rollup SQL for - " + context.getDimension().getName());
			// root must have been set at this point, so add as starting point.
			Map<String, TreeNode> treeNodeHolder = new HashMap<String, TreeNode>();
			// With a real root, the first column is the root's own level, so its id is found here
			// and the root takes part in parent lookups and sums. With a virtual root, id 0, the
			// first column holds level-1 nodes.
			treeNodeHolder.put(String.valueOf(root.getId()), root);

			// process result set to build up tree
			while (rows.next()) 
			{
				boolean processThisRow = true;
				int[] nodeIds = new int[levelVo.getNumberOfLevelsRetrieved()];
				for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++)
				{
					int id = rows.getInt(i + 1);

					// Drops rows whose leftmost id is not the real root; such rows only occur when
					// the filter does not restrict the query to the root's subtree.
					if ( i == 0 && levelVo.getRootLevel() > 0 && id != root.getId() )
					{
						// get out of here. We hit this if we have a fake root node, and we need to
						// discard this row because left most node did not match id of root node.
						// this could reduce number of rows we need to process by a significant amount
						// of entire dimension is left out.
						processThisRow = false;
						break;
					}
					nodeIds[i] = id;
				}

				if ( processThisRow)
				{
					foundTransactions = true;
					List<Measure> baseMeasures = context.getCubeMeasures();
					// Column layout: node ids first, then base measures in getCubeMeasures order.
					// Example: with 2 levels and 3 measures, the measures are columns 3 to 5.
					// Hybrid values are evaluated per row from these base values and stored after
					// them.
					Measure[] hybridMeasures = new Measure [ context.getHybridMeasures().size()];
					hybridMeasures = context.getHybridMeasures().toArray(hybridMeasures);
					int baseMeasuresLength= context.getCubeMeasures().size(); 
					int hybridMeasuresLength = context.getHybridMeasures().size();
					int allMeasuresLength = baseMeasuresLength + hybridMeasuresLength;
					double[] baseMeasuresValues = new double[baseMeasuresLength];
					for(int i =0; i < baseMeasuresLength ; i++)
					{
						baseMeasuresValues[i] = rows.getDouble(i + 1 + nodeIds.length);
					}
					double[] allMeasureValues = new double[allMeasuresLength];
					for(int baseMeasureCount = 0; baseMeasureCount< baseMeasuresLength; baseMeasureCount++)
					{
						allMeasureValues[baseMeasureCount] = baseMeasuresValues[baseMeasureCount];
					}
					for(int hybridValueCount = baseMeasuresLength, hybridMeasureCount= 0; hybridValueCount< allMeasuresLength; hybridValueCount++, hybridMeasureCount++)
					{
						allMeasureValues[hybridValueCount] =  getCalculatedValueForHybridMeasure(baseMeasures, baseMeasuresValues,hybridMeasures[hybridMeasureCount]);
					}
					
					for(int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++)
					{
						int nodeLevel = levelVo.getStartLevel() + i;
						int nodeId = nodeIds[i];
						// An id of 0 means the path stops above this level, so the column is
						// skipped.
						if (nodeId != 0)
						{
							TreeNode tnode = treeNodeHolder.get(String.valueOf(nodeId));
							if (null == tnode)
							{
								tnode = new TreeNodeImpl();// interior nodes
								tnode.setId(nodeId);
								tnode.setLevel(nodeLevel);

								TreeNode parentnode = null;
								// Reached for i == 0 only with a virtual root, because a real root
								// is already in the map; the new level-1 node becomes one of its
								// children.
								if (i == 0) // first node
								{
									if (levelVo.getRootLevel() == 0)
									{// we are operating on virtual root.
										root.addChild(tnode);
										root.incrementActualChildCount();
									}
									// if we are using ancestor node as root, then we just process children
									// do nothing with parent.

								}
								else
								{
									// use the parent node id from the result set just like an id
									// from the left to look up in the map.  It is much more
									// efficient to look up in  the map then go to the  database
									// to find the parent.

									int parentNodeId = nodeIds[i - 1];
									// The parent was put in the map while handling the previous
									// column of this row or of an earlier one, so no database
									// lookup is needed.
									parentnode = treeNodeHolder.get(String.valueOf(parentNodeId));
									parentnode.addChild(tnode);
									// A node is created only once, so each distinct child raises
									// its parent's count exactly once.
									parentnode.incrementActualChildCount();
								}
								treeNodeHolder.put(String.valueOf(tnode.getId()), tnode);
							}
							List<Measure> measureMetas = context.getCubeMeasures();
							for(int j = 0 ; j < measureMetas.size(); j ++)
							{
								tnode.sumMeasure(measureMetas.get(j).getName(), allMeasureValues[j]);
							}
							for(int hybridCounter = baseMeasuresLength, offsetCounter = 0; hybridCounter < allMeasuresLength; hybridCounter++, offsetCounter++)
							{
								tnode.sumMeasure(hybridMeasures[offsetCounter].getName(), allMeasureValues[hybridCounter]);
							}
						}
					}
					//we need to add it to the root as well.
					if (root.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_ROOT)
					{
						List<Measure> measureMetas = context.getCubeMeasures();
						for(int j = 0 ; j < measureMetas.size(); j ++)
						{
							root.sumMeasure(measureMetas.get(j).getName(), allMeasureValues[j]);
						}
						for(int hybridCounter = baseMeasuresLength, offsetCounter = 0; hybridCounter < allMeasuresLength; hybridCounter++, offsetCounter++)
						{
							if(virtualNodes != null && !virtualNodes.isEmpty()){
								TreeNode node = virtualNodes.get(5);
								node.sumMeasure(hybridMeasures[offsetCounter].getName(), allMeasureValues[hybridCounter]);
							}
						}
					}
				}
			}//while
			
			
			// The filtered rows cannot give a root hybrid total, so calculateRootTotal recomputes
			// it over every top-level node. The key 4 node then gets total minus visible. Example:
			// 80 overall and 50 visible leave 30.
			if(context.getHybridMeasures().size() != 0)
			{
				long startTime1 = System.currentTimeMillis();
				TreeNode newTreeNode = null;
//Calculating the root 
					calculateRootTotal(context, connection, stmt, root,
							levelVo);
				
				long endTime = System.currentTimeMillis();
				long totalTime = endTime - startTime1;
				{
					if(virtualNodes != null && !virtualNodes.isEmpty()){
						for(Measure measure : context.getHybridMeasures())
						{
						Double hybridMeasureTotal = root.getMeasureValue(measure.getName()).doubleValue();
						Double visibleHybridTotal = virtualNodes.get(5).getMeasureValue(measure.getName()).doubleValue();
						//set the value of the sum of rest node
						virtualNodes.get(4).sumMeasure(measure.getName(), hybridMeasureTotal - visibleHybridTotal);
						}
					}
				}
			}		
			logger.info("End OLAP CALL for : " + context.getDimension().getName());
			treeNodeHolder.clear();
			treeNodeHolder = null;
			// Checked after the hybrid step; a result whose rows were all dropped by the root
			// check counts as empty.
			if (!foundTransactions)
			{
				throw new OlapException("errkey.lmyra.empty.resultset", " Empty resultset for dimension: " + context.getDimension().getName() + " filter clause: " + context.getFilterSqlWhereClause(), null);
			}

			return root;
 		}
 		catch (SQLException e)
 		{
 			logger.error("SQLException while performing rollup", e);
 			throw new OlapException(null, "SQLException while performing rollup", e);
 		}
 		finally
 		{
 			closeResultSet(rows);
 			closeStatement(stmt);
 		}
 	}

	/**
	 * Runs the flattened query again without the top-level filter into a separate tree, and for
	 * the virtual root adds only its hybrid measure totals to root. The context's top-level node set is put back once
	 * the SQL text is built, so later calls still see the filter.
	 */
	private void calculateRootTotal(RollupRequestContext context,
			Connection connection, Statement stmt, TreeNode root, LevelVO levelVo) throws SQLException {
		String sqlForTotal = null;
		ResultSet rowsTotal = null;
		// Recompute the hybrid measure totals of the root without the top level node filter.
		Set<Integer> topLevelNodesHolder = context.getTopLevelNodes();
		// With the top-level set cleared, buildFlattenedSelectClause leaves out the hier_level1
		// filter, so the totals cover the whole filtered population.
		context.setTopLevelNodes(null);
		sqlForTotal = buildFlattenedSelectClause(context, levelVo);
		
		// Assigning a new statement to the parameter leaves the caller's statement and its open
		// result set untouched; only this new statement is closed below.
		stmt = createSqlStatement(connection);
		try
		{
		rowsTotal = stmt.executeQuery(sqlForTotal);
		// Restored right after the query runs, so the shared context keeps its top-level filter
		// for the steps that follow.
		context.setTopLevelNodes(topLevelNodesHolder);
    	boolean  foundTransactions = false;
		TreeNode tempRoot = new TreeNodeImpl();
		if(context.getRootNodeId() == 0){
			tempRoot.setNodeType(TreeNode.NODE_TYPE_VIRTUAL_ROOT);
		}
		
		Map<String, TreeNode> treeNodeHolder =  new HashMap<String, TreeNode>();
		// Stored under the real root's id so that the row check and the parent lookups act as they
		// do in getRollupFromFlattenedRows.
		treeNodeHolder.put(String.valueOf(root.getId()), tempRoot);
		// root must have been set at this point, so add as starting point.
		tempRoot.setId(context.getRootNodeId());
		tempRoot.setLevel(context.getRootLevel());
		// process result set to build up tree
		while (rowsTotal.next()) 
		{
			boolean processThisRow = true;
			int[] nodeIds = new int[levelVo.getNumberOfLevelsRetrieved()];
			for (int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++)
			{
				int id = rowsTotal.getInt(i + 1);
				
				// tempRoot carries the context's root id, which is also the real root's id, so
				// rows are dropped on the same basis as in the first pass.
				if ( i == 0 && levelVo.getRootLevel() > 0 && id != tempRoot.getId() )
				{
					// get out of here. We hit this if we have a fake root node, and we need to
					// discard this row because left most node did not match id of root node.
					// this could reduce number of rows we need to process by a significant amount
					// of entire dimension is left out.
					processThisRow = false;
					break;
				}
				nodeIds[i] = id;
			}

			if ( processThisRow)
			{
				foundTransactions = true;
				// The arrays and values are rebuilt for each row using the same column layout as
				// buildFlattenedSelectClause: node ids, then base measures, then hybrids evaluated
				// from them.
				Measure[] baseMeasures = new Measure[context.getCubeMeasures().size()];
				Measure[] hybridMeasures = new Measure [ context.getHybridMeasures().size()];
				baseMeasures = context.getCubeMeasures().toArray(baseMeasures);
				hybridMeasures = context.getHybridMeasures().toArray(hybridMeasures);
				int baseMeasuresLength= baseMeasures.length; 
				int hybridMeasuresLength = hybridMeasures.length;
				int allMeasuresLength = baseMeasuresLength + hybridMeasuresLength;
				double[] baseMeasuresValues = new double[baseMeasuresLength];
				for(int i =0; i < baseMeasuresValues.length ; i++)
				{
					baseMeasuresValues[i] = rowsTotal.getDouble(i + 1 + nodeIds.length);
				}
				double[] allMeasureValues = new double[allMeasuresLength];
				for(int baseMeasureCount = 0; baseMeasureCount< baseMeasuresLength; baseMeasureCount++)
				{
					allMeasureValues[baseMeasureCount] = baseMeasuresValues[baseMeasureCount];
				}
				for(int hybridValueCount = baseMeasuresLength, hybridMeasureCount= 0; hybridValueCount< allMeasuresLength; hybridValueCount++, hybridMeasureCount++)
				{
					allMeasureValues[hybridValueCount] =  getCalculatedValueForHybridMeasure(context.getCubeMeasures(), baseMeasuresValues,hybridMeasures[hybridMeasureCount]);
				}

				for(int i = 0; i < levelVo.getNumberOfLevelsRetrieved(); i++)
				{
					int nodeLevel = levelVo.getStartLevel() + i;
					int nodeId = nodeIds[i];
					if (nodeId != 0)
					{
						TreeNode tnode = treeNodeHolder.get(String.valueOf(nodeId));
						if (null == tnode)
						{
							tnode = new TreeNodeImpl();// interior nodes
							tnode.setId(nodeId);
							tnode.setLevel(nodeLevel);

							TreeNode parentnode = null;
							if (i == 0) // first node
							{
								if (levelVo.getRootLevel() == 0)
								{// we are operating on virtual root.
									tempRoot.addChild(tnode);
									tempRoot.incrementActualChildCount();
								}
								// if we are using ancestor node as root, then we just process children
								// do nothing with parent.

							}
							else
							{
								// use the parent node id from the result set just like an id
								// from the left to look up in the map.  It is much more
								// efficient to look up in  the map then go to the  database
								// to find the parent.

								int parentNodeId = nodeIds[i - 1];
								parentnode = treeNodeHolder.get(String.valueOf(parentNodeId));
								parentnode.addChild(tnode);
								parentnode.incrementActualChildCount();
							}
							treeNodeHolder.put(String.valueOf(tnode.getId()), tnode);
						}
						Measure[] baseMeasureMetas = context.getCubeMeasures().toArray(baseMeasures);
						for(int baseCounter = 0 ; baseCounter < baseMeasureMetas.length; baseCounter ++)
						{
							tnode.sumMeasure(baseMeasureMetas[baseCounter].getName(), allMeasureValues[baseCounter]);
						}
						for(int hybridCounter = baseMeasuresLength, offsetCounter = 0; hybridCounter < allMeasuresLength; hybridCounter++, offsetCounter++)
						{
							tnode.sumMeasure(hybridMeasures[offsetCounter].getName(), allMeasureValues[hybridCounter]);
						}
					}
				}
				//we need to add it to the root as well.
				if (tempRoot.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_ROOT)
				{
					for(int hybridCounter = baseMeasuresLength, offsetCounter = 0; hybridCounter < allMeasuresLength; hybridCounter++, offsetCounter++)
					{
						tempRoot.sumMeasure(hybridMeasures[offsetCounter].getName(), allMeasureValues[hybridCounter]);
					}
				}
				
			}

		}//while loop
		//set the hybrid measures to the root
		// A real root already gathered these sums row by row in getRollupFromFlattenedRows.
		if (context.getRootNodeId() == 0)
		{
			for(Measure measure : context.getHybridMeasures())
			{
			root.sumMeasure(measure.getName(), tempRoot.getMeasureValue(measure.getName()).doubleValue());
			}
		}
		}
		finally
		{
			closeStatement(stmt);
		}
	}

	private double getCalculatedValueForHybridMeasure(
			List<Measure> measuresArr, double[] measures, Measure measureInfo) 
	{
		// Base values are matched to names by position, so the array must follow the order of the
		// measure list. Example: measures [A, B] with values [10, 4] give {A=10, B=4} for the
		// hybrid expression.
		Map<String, Double>baseMeasureMap = new HashMap<String, Double>();
		int i =0;
		for(Measure bMeasure : measuresArr)
		{
			baseMeasureMap.put(bMeasure.getName(), measures[i]);
			i++;
		}
		Number hybridMeasureValue = measureInfo.evaluate(baseMeasureMap , null, null);//there is no batch context here.
		return hybridMeasureValue.doubleValue();
	}

	/**
	 * Derives which hierarchy levels a flattened query reads. Example: root level 0, desired 1 and
	 * a 4-level dimension give start 1, desired 2 and 2 levels read. Root level 2, desired 3 and a
	 * 3-level dimension give start 2, desired capped at 3 and 2 levels read.
	 */
	private static class LevelVO
	{
		int rootLevel;
		int desiredLevel;//dimension displayed level
		int startLevel;
		int numberOfLevelsRetrieved;

		LevelVO(RollupRequestContext context)
		{
			this.rootLevel = context.getRootLevel();
			this.desiredLevel = context.getDesiredLevel();
			
			// A virtual root (level 0) has no column of its own, so reading starts at level 1.
			startLevel = rootLevel > 0 ? rootLevel : 1;

			// Since the desired level could be 2 and you could want
			// level 1 to level 2, we need level 3 to properly determine
			// the child count for level 2.
			desiredLevel++;
			
			// Keeps the extra level within the dimension's depth, so no query names a HIER_LEVEL
			// column past the last level.
			if(context.getDimension().getDimensionLevels() < desiredLevel){
				this.desiredLevel = context.getDimension().getDimensionLevels();
			}

			numberOfLevelsRetrieved = desiredLevel - startLevel + 1;

		}

		int getDesiredLevel()
		{
			return desiredLevel;
		}

		int getNumberOfLevelsRetrieved()
		{
			return numberOfLevelsRetrieved;
		}

		int getRootLevel()
		{
			return rootLevel;
		}

		int getStartLevel()
		{
			return startLevel;
		}
	}

 	/**
 	 * Selects the node id columns from the start level to the desired level, then one column per
 	 * measure. Both row loops depend on this order. Top-of-cube requests read converted values
 	 * from the in-memory table; otherwise per-id fact sums, aliased rollup, are joined on NODE_ID.
 	 */
 	private String buildFlattenedSelectClause(RollupRequestContext context, LevelVO levelVo)
 	{
 		String GROUP_RESULT_ALIAS = "rollup";
		String flattenedTable = context.getDimension().getName() + "_IN_MEMORY";
		StringBuffer flattenedQuery = new StringBuffer("SELECT ");
		boolean topOfTheCubeQuery = context.isTopOfCubeQuery();

		int i = 0;
		// Example: start 1 and desired 3 give
		// "HIER_LEVEL1_NODE_ID,HIER_LEVEL2_NODE_ID,HIER_LEVEL3_NODE_ID".
		for(i = levelVo.startLevel; i < (levelVo.getDesiredLevel() + 1); i++)
		{
			if (i > levelVo.startLevel)
			{
				flattenedQuery.append(",");
			}
			flattenedQuery.append("HIER_LEVEL").append(i).append("_NODE_ID");
		}
		for (Measure measure : context.getCubeMeasures())
		{
			flattenedQuery.append(",");// add a comma for every column call
			if (! topOfTheCubeQuery)
			{
				flattenedQuery.append(GROUP_RESULT_ALIAS).append(".");
				flattenedQuery.append(measure.getColumnName());
			}
			else
			{
				flattenedQuery.append(getMeasureAliasWithConverionFactor(measure, context.getVirtualCurrencyConversionFactor()));
			}
		}
		if(topOfTheCubeQuery){
			flattenedQuery.append(" FROM ").append(flattenedTable);
		} else {
			flattenedQuery.append(" FROM ").append(flattenedTable).append(",").
			append(" (").append(buildGroupByQuery(context)).append(") ").
			append(GROUP_RESULT_ALIAS).append(" WHERE ").append(flattenedTable).
			append(".NODE_ID = ").append(GROUP_RESULT_ALIAS).append(".").
			append(context.getDimension().getName()).append("_id");
		}
		// The root's subtree filter takes precedence; the top-level node filter applies only to a
		// virtual root, and only while the context holds a set.
		if (context.getRootNodeId() != 0)
		{
			// The top-of-cube text has no WHERE yet, while the joined form already has one, so the
			// keyword is chosen to match.
			if(topOfTheCubeQuery){
				flattenedQuery.append(" where ");
			}
			else{
				flattenedQuery.append(" and ");
			}
			flattenedQuery.append("hier_level").append(context.getRootLevel()).append("_node_id = ").append(context.getRootNodeId());
		}
		else if (context.hasTopLevelNodes())
		{
			if(topOfTheCubeQuery){
				flattenedQuery.append(" where ");
			}
			else{
				flattenedQuery.append(" and ");
			}

			flattenedQuery.append("hier_level1_node_id in ").
				append(context.getTopLevelNodesSelectClause());

		}
		return flattenedQuery.toString();
	}

	
	/**
	 * Sums the converted measures per dimension id over the fact table; a null filter clause is
	 * left out and any other clause is trimmed before it is appended.
	 */
	private String buildGroupByQuery(RollupRequestContext context) 
	{
		String filtersClause = context.getFilterSqlWhereClause();
		StringBuffer rollupQuery = new StringBuffer();
		rollupQuery.append("SELECT ");
		rollupQuery.append(context.getDimension().getName()).append("_id, ");
		
		Iterator<Measure> iter= context.getCubeMeasures().iterator();
		while(iter.hasNext())
		{
			Measure m = iter.next();
					rollupQuery.append(" SUM(").
					append(getMeasureWithConverionFactor(m, context.getVirtualCurrencyConversionFactor())).
					append(") ").append(m.getColumnName());
					
					if(iter.hasNext())
					{
						rollupQuery.append(",");
					}
		}

		rollupQuery.append(" FROM FACT_SPEND_TRANSACTION_MONTH ");
		if(filtersClause != null){
			rollupQuery.append(filtersClause.trim());
		}
		
		rollupQuery.append(" GROUP BY ").append(context.getDimension().getName()).append("_id");
		
		return rollupQuery.toString();
	}
	
	
	
	/**
	 * Sorts the children of the given node and trims them to the visible range, adding
	 * summation nodes for the visible and hidden rows when the limit is exceeded.
	 * Called recursively for visible children that have children of their own.
	 */
	private void sortAndTrim(TreeNode parent, RollupRequestContext attributes) throws OlapException
	{
		ResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", attributes.getLocale());

		// A collapsed node keeps none of its children.
		if (attributes.isCollapsed(parent.getId()))
		{
			parent.clearChildrenList();
			return;
		}

		boolean bInExpandState = attributes.isExpanded(parent.getId());

		// A node that is not explicitly expanded loses its children once it reaches the default
		// expand level. Example: with default level 2, a level-2 node that is not expanded is
		// shown without children.
		if (!bInExpandState)
		{
			// If node is not expanded, check if the depth exceeds default expand level
			// If so, don't continue further.
			if (parent.getLevel() >= attributes.getDefaultExpandLevel())
			{
				parent.clearChildrenList();
				return;
			}
		}
		
		
 		TreeNodeSortUtil.sort(parent, attributes.getSortAttribute(), attributes.getLocale());
		
 		// Each node pages from its own 1-based begin index, read from the traversal info; an index
 		// past the last child is reset to 1.
 		int beginIndex = 1;
		if (attributes.getNodeTraversalInfo().containsKey(parent.getId()))
		{
			beginIndex = attributes.getNodeTraversalInfo().get(parent.getId());
		}
		parent.setBeginIndex(beginIndex);

		int limit = attributes.getLimit();

		TreeNode[] children = parent.getChildren();
		if (children != null && children.length > 0)
		{
			int numberOfChildren = children.length;

			if (numberOfChildren < beginIndex)
			{
				beginIndex = 1;
			}

			TreeNode visibleNodesTotal = null; // Summation of onscreen nodes
			TreeNode hiddenNodesTotal = null; // Summation of offscreen nodes

			// Summation nodes are made only when a positive limit is exceeded; otherwise no totals
			// are collected.
			if (limit > 0 && numberOfChildren > limit)
			{
				visibleNodesTotal = new TreeNodeImpl(TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN);
				visibleNodesTotal.setLevel(parent.getLevel() + 1);
				hiddenNodesTotal = new TreeNodeImpl(TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN);
				hiddenNodesTotal.setLevel(parent.getLevel() + 1);
			}

			// Example: begin 11 and limit 10 give lastRowIndex 20, so positions 11 to 20 (i from
			// 10 to 19) stay and the label reads "11-20". With limit 0 and begin 1, lastRowIndex
			// is 0 and every child stays.
			int endIndex = beginIndex - 1;
			int lastRowIndex = limit + (endIndex);//0 based
			for (int i = 0; i < numberOfChildren; i++)
			{
				TreeNode childNode = children[i];

				if ((i + 1) >= beginIndex && (lastRowIndex <= 0 || i <= (lastRowIndex - 1)))
				{
					
				
					// add visible nodes
					if (null != visibleNodesTotal)
					{
						copyMeasuresValues(childNode, visibleNodesTotal, attributes);
					}
					endIndex++;

					
					
					// Only visible nodes with children are processed further, so each one is
					// sorted and trimmed with its own paging.
					if (childNode.getActualChildCount() > 0)
					{
						sortAndTrim(childNode, attributes);
					}
				}
				else
				{
					// add offscreen nodes
					if (null != hiddenNodesTotal)
					{
						copyMeasuresValues(childNode, hiddenNodesTotal, attributes);
					}
					parent.removeChild(childNode);
				}
			}

			if (null != visibleNodesTotal)
			{
				// Appended after the loop, so the summation nodes are not included in the paging
				// they describe.
				parent.addChild(visibleNodesTotal);
				parent.addChild(hiddenNodesTotal);

				visibleNodesTotal.setName(bundle.getString("ui.label.Total.for.rows") + " " + beginIndex + "-" + endIndex);
				hiddenNodesTotal.setName(bundle.getString("ui.label.Sum.of.rest.of") );
			}
		}
	}

	/**
	 * Adds only the base cube measures; hybrid measures are not carried into these summation
	 * nodes.
	 */
	private void copyMeasuresValues(TreeNode sourceNode, TreeNode targetNode, RollupRequestContext context)
	{
		for(Measure m : context.getCubeMeasures())
		{
			Number val = sourceNode.getMeasureValue(m.getName());
			targetNode.sumMeasure(m.getName(), val.doubleValue());
		}
	}

	/**
	 * Gathers every node in the tree with an id above 0 and loads their detail columns with one IN
	 * query.
	 */
	private void populateNodeAttribute(TreeNode root, RollupRequestContext context) throws OlapException
	{
		HashMap<Integer, TreeNode> childrenHolder = new HashMap<Integer, TreeNode>();
		populateNodeMap(childrenHolder, root);
		populateAttributesForNodes(childrenHolder, context.getDimension(),context.getAttributesToPopulate());
	}

	private void populateNodeMap(Map<Integer, TreeNode> nodeMap, TreeNode node)
	{
		// Ids of 0 or below belong to virtual nodes, which have no detail row, so they are left
		// out.
		if (node.getId() > 0)
		{
			nodeMap.put(node.getId(), node);
		}

		TreeNode[] children = node.getChildren();
		if (children != null)
		{
			for (TreeNode child : children)
			{
				populateNodeMap(nodeMap, child);
			}
		}
	}
	
	private void populateAttributesForNodes(HashMap<Integer, TreeNode> nodes, Dimension dimension, List<DetailColumn> dColumns) throws OlapException
		{
			String ref_id = dimension.getName() + "_id";
			StringBuilder query = new StringBuilder();
			query.append("SELECT detail.").append(ref_id);
			for(DetailColumn dc: dColumns)
			{
				query.append(", detail.").append(dc.getName());
			}
			query.append(" FROM detail_").append(dimension.getName()).append(" detail ");
			query.append(" WHERE detail.").append(ref_id).append(" in (");
			Iterator<Integer> nodeIds = nodes.keySet().iterator();
			while(nodeIds.hasNext())//save the trailing commas :)
			{
				query.append(nodeIds.next());
				if(nodeIds.hasNext())
				{
					query.append(",");
				}
			}
			query.append(")");
			ResultSet rs = null;
			Statement stmt = null;
			try
			{
				logger.info("populateAttributesForNodes" + query.toString());
	
				stmt = connection.createStatement();
				rs = stmt.executeQuery(query.toString());
				while (rs.next())
				{
					int nodeId = rs.getInt(1);
					TreeNode node = nodes.get(nodeId);
					// Rows for ids that are not in the map are skipped.
					if (node != null)
					{
						for (DetailColumn dc: dColumns)
						{
							// As in the direct query, full_nm also sets the display name.
							if(dc.getName().equalsIgnoreCase("full_nm"))
							{
								node.setName(rs.getString(dc.getName()));
							}
							node.addAttribute(dc.getName(), rs.getString(dc.getName()));
						}
					}
				}
			}
			catch (SQLException e)
			{
				logger.error("SQLException while populating node attributes", e);
				throw new OlapException(null, "SQLException while populating node attributes", e);
			}
			finally
			{
				closeResultSet(rs);
				closeStatement(stmt);
			}
		}
		
	/**
	 * Returns null when the node has no joined detail and hierarchy row.
	 */
	public DimensionNode getNode(String dimension, int nodeId, List<String> dimensionDetailColumns) throws OlapException
	{
		String sql = "select h.node_id,h.parent_node_id,h.level_num,h.full_nm,d.* from detail_<dimension> d,hier_node_<dimension> h where d.<dimension>_id = ? and d.<dimension>_id = h.node_id";
		// The dimension name is checked before it replaces every <dimension> placeholder in the
		// table and column names.
		sql = sql.replaceAll("<dimension>", checkDimensionName(dimension));
		PreparedStatement ps = null;
		DimensionNodeImpl node = null;
		try
		{
			ps = connection.prepareStatement(sql);
			ps.setInt(1, nodeId);
			logger.debug("\ngetNode() executing query : " + sql);
			logger.debug("\ngetNode() for node Id : " + nodeId);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				// The first four columns are node id, parent id, level and full name, in the order
				// the select lists them.
				node = new DimensionNodeImpl(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4));
				for(String detailColumn : dimensionDetailColumns)
				{
					String value = null;
					// Each requested column is read by name from d.*; a column that cannot be read
					// is logged at debug level and skipped, and blank values are not stored.
					try
					{
						value = rs.getString(detailColumn);
						if(value != null && value.trim().length() > 0) {
							node.addAttribute(detailColumn, value);
						}
					} catch (Exception ignore)
					{
						logger.debug("\ngetNode() : Failed to load attribute " + detailColumn + " for dimension node " + dimension + "(" +nodeId+")", ignore);
						continue;
					}
					
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("SQLException while getNode()", e);
			throw new OlapException(null, "SQLException while getNode()", e);
		}
		finally
		{
			closeStatement(ps);
		}
		return node;
	}
}
