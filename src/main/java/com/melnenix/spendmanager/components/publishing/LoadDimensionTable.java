/*
 * Publishes a cube's dimensions into the cube database by building, for each eligible dimension,
 * an in-memory tree of its nodes and writing it out as hierarchy and flattened tables. Per
 * dimension, nodes are read through a DAO-supplied query, linked into a tree under a synthetic
 * root, and enriched: every non-leaf node that the fact table uses gets a new leaf child, and fact
 * rows are moved onto it. The depth of the enriched tree then sizes the flattened table, and the
 * same tree fills hier_node_ and flattened_ tables. After all dimensions are done, static copies
 * of the hierarchy tables and per-dimension in-memory aggregate tables are created. Detail tables
 * are updated last, because their update joins the hier_node_ tables filled earlier.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.DimensionNodeData;
import com.fendano.BusinessLogic.Helper.Publisher.PublisherConstants;
import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDao;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.util.Assert;

/**
 * Statements run here go through JdbcTemplates opened on cubeDataSource, while node queries,
 * identity values and distinct fact IDs come from a CubePublishingDao initialised per dimension.
 */
public class LoadDimensionTable implements LoadTableInterface {

	private static Logger logger = Logger
			.getLogger(LoadDimensionTable.class);
	/**
	 * The source cube supplies the dimensions and measures; it is set once in the constructor and
	 * read by every step.
	 */
	private Cube cube;
	private CubeConfiguration cubeConfig;
	private DataSource cubeDataSource;

	/**
	 * Only stores its arguments; nothing is checked or queried until loadTable runs.
	 */
	public LoadDimensionTable(CubeConfiguration cubeConfig, Cube sourceCube,DataSource cubeDataSource)
			throws PublishingException {
		this.cubeConfig = cubeConfig;
		this.cube = sourceCube;		
		this.cubeDataSource = cubeDataSource;
	}

	/**
	 * The order is required: loadDimensionDetails joins against hier_node_ tables that
	 * loadHierNodeDimensions creates and fills.
	 */
	public void loadTable() throws PublishingException {
		loadHierNodeDimensions();
		loadDimensionDetails();
		logger.debug("Dimension details are loaded into the EM cube ");

	}

	/**
	 * Copies node ID, level and number of children from the hierarchical
	 * dimension tables into the dimension detail tables.
	 */
	private void loadDimensionDetails() throws PublishingException {
		try {
			// One template serves every dimension in the loop; each UPDATE runs on its own through
			// update.
			JdbcTemplate jdbcTemplate = new JdbcTemplate(this.cubeDataSource);
			for (Iterator iter = cube.getDimensions().iterator(); iter
					.hasNext();) {
				Dimension dim = (Dimension) iter.next();
				// Uses the same eligibility filter as loadHierNodeDimensions, so only dimensions
				// whose hier_node_ table was built get updated.
				if (!PublisherUtil.isEligibleForPublishing(dim)){
					continue;
				}
				long start = System.currentTimeMillis();
				// format the dimension name
				String dimensionName = PublisherUtil.formatFieldForSQL(dim
						.getDimensionName());
				// For example, if the formatted name is SUPPLIER, the tables are detail_SUPPLIER
				// and hier_node_SUPPLIER and both are keyed by SUPPLIER_ID.
				String detail_table = "detail_" + dimensionName;
				String hierarchy_table = "hier_node_" + dimensionName;

				String detail_table_id = dimensionName + "_ID";
				String hierarchy_table_id = dimensionName + "_ID";

				// Multi-table UPDATE that sets NODE_ID to the detail row's own key and copies
				// LEVEL_NUM and NUM_CHILDREN from the hier_node_ row with the same key. Detail
				// rows with no matching hierarchy row are left unchanged.
				String updateSql = new StringBuilder().append("UPDATE ")
						.append(detail_table).append(",").append(hierarchy_table)
						.append(" SET ").append(detail_table).append(".")
						.append("NODE_ID").append("=")
						.append(detail_table).append(".").append(detail_table_id)
						.append(",").append(detail_table).append(".")
						.append("LEVEL_NUM").append("=")
						.append(hierarchy_table).append(".")
						.append("LEVEL_NUM").append(",")
						.append(detail_table).append(".")
						.append("NUM_CHILDREN").append("=")
						.append(hierarchy_table).append(".")
						.append("NUM_CHILDREN").append(" ")
						.append(" WHERE  ").append(detail_table).append(".")
						.append(detail_table_id).append("=")
						.append(hierarchy_table).append(".")
						.append(hierarchy_table_id).toString();
				jdbcTemplate.update(updateSql);
				logger.info("Time taken to update Level and NumOfChildren for dimension " + dimensionName 
						+ " " + (System.currentTimeMillis() - start) + " ms." );
				
				String detailDimensionTable = "detail_" + dimensionName;
				// Indexes FULL_NM in full first; if that fails, it retries on a 255-character
				// prefix. If both fail, the first error is logged and publishing goes on without
				// the index.
				try {
					createIndex(detailDimensionTable, "FULL_NM", this.cubeDataSource);
				} catch (Exception ignore) {
					try {
						createIndex(detailDimensionTable, "FULL_NM" + "(255)", this.cubeDataSource);
					} catch (Exception consistentIssue) {
						logger.error("Could not create index on name for: " + detailDimensionTable, ignore);
					}
				}

			}

		} catch (DataAccessException ex) {
			// Only DataAccessException is wrapped here; any other runtime exception leaves the
			// method unwrapped.
			logger.error("EXCEPTION IN LOADING THE DIMENSION DETAIL TABLE", ex);
			throw new PublishingException(
					"EXCEPTION IN LOADING THE DIMENSION DETAIL TABLE", ex);
		}
	}

	/**
	 * Creates dimension tables with the hierarchial view.
	 * 
	 */
	private void loadHierNodeDimensions() throws PublishingException {
		try {

			// For each eligible dimension the steps run in a fixed order: build tree, enrich
			// facts, create flattened table, collect OLAP columns, fill hier_node_, fill
			// flattened_. Any exception from any step is wrapped in PublishingException at the
			// end.
			for (Iterator iter = cube.getDimensions().iterator(); iter
					.hasNext();) {
				Dimension dim = (Dimension) iter.next();
				if (!PublisherUtil.isEligibleForPublishing(dim)){
					continue;
				}
				BasicDimensionDbView dbView = dim.getBasicDimensionDbView();
				// format the dimension name
				String dimensionName = PublisherUtil.formatFieldForSQL(dim
						.getDimensionName());
				String nameCol = dbView.getNameColumnName();
				String legacyIdCol = dbView.getIdColumnName();
				long start = System.currentTimeMillis();
				// The returned root is a synthetic node with ID 0 named after the dimension; the
				// node rows hang below it.
				DefaultMutableTreeNode root = buildTree(dbView,
						dimensionName, cube.getName());
				logger.info("Time taken to build tree for dimension " + dimensionName 
						+ " " + (System.currentTimeMillis() - start) + " ms." );
				
				start = System.currentTimeMillis();
				// Adds leaf children to the tree, so it must run before the depth is read and
				// before the tables are filled; otherwise the new leaves would be missing from
				// them.
				enrichFactData(root, dimensionName, legacyIdCol);
				logger.info("Time taken to enrich fact for dimension " + dimensionName 
						+ " " + (System.currentTimeMillis() - start) + " ms." );
				
				start = System.currentTimeMillis();
				// getDepth counts levels below the synthetic root. For root -> A -> B the depth is
				// 2, giving the columns HIER_LEVEL1_NODE_ID and HIER_LEVEL2_NODE_ID.
				createFlattenedHierarchyTable(root.getDepth(), dimensionName);
				logger.info("Time taken to createFlattenedHierarchyTable for dimension " + dimensionName 
						+ " " + (System.currentTimeMillis() - start) + " ms." );

				// collect the OLAP columns of the dimension
				List<DbColumn> olapDbColumns = new ArrayList<DbColumn>();
				List<DbColumn> allDbColumns = dbView.getColumns();
				// For each OLAP field, takes the first view column with the same field name. A
				// field with no matching column is dropped, and the result follows the order of
				// dim.getFields().
				for (CubeDatasetField field : dim.getFields()) {
					if (field.isOlap()) {
						for (DbColumn column : allDbColumns) {
							if (column.getFieldName().equals(field.getName())) {
								olapDbColumns.add(column);
								break;
							}
						}
					}
				}
				start = System.currentTimeMillis();
				populateDimensionHierarchy(root, olapDbColumns, dimensionName, nameCol, this.cubeDataSource);
				logger.info("Time taken to populateDimensionHierarchy for dimension " + dimensionName 
						+ " " + (System.currentTimeMillis() - start) + " ms." );
				
				start = System.currentTimeMillis();
				populateFlattenedDimensions(root, dimensionName);
				logger.info("Time taken to populateFlattenedDimensions for dimension " + dimensionName 
						+ " " + (System.currentTimeMillis() - start) + " ms." );
			}
			// Runs once after every dimension has its hier_node_ table, because it copies those
			// tables.
			createStaticHierNodeDimensionTables();
			createDimensionInMemoryTables();
		} catch (Exception ex) {
			logger.error("EXCEPTION IN CREAATING THE HIERARCHY DIMENSION TABLES",
					ex);
			throw new PublishingException(
					"EXCEPTION IN CREAATING THE HIERARCHY DIMENSION TABLES", ex);
		}
	}

	private String getDimensionNodesSql(String nameCol, String legacyIdCol, String dimensionName)
			throws DaoFailedException {
		// The DAO must be initialised with the cube configuration ID and dimension name before it
		// can produce the node query.
		CubePublishingDao publishingDao = CubePublishingDaoProvider
				.getCubePublishingDaoImpl();
		publishingDao.init(String.valueOf(this.cubeConfig.getId()),
				dimensionName);
		return publishingDao.getDimensionNodesExceptRootSql(nameCol, legacyIdCol);
	}

	/**
	 * Builds the {@link DimensionNodeData} objects representing all dimension
	 * nodes.
	 * 
	 * @param dbView
	 * @param dimensionName
	 * @return ID - tree node map
	 * @throws DaoFailedException
	 */
	@SuppressWarnings("deprecation")
	private Map<Integer, DefaultMutableTreeNode> buildDimensionNodesMap(
			BasicDimensionDbView dbView
			, String dimensionName
			, DataSource dataSource)
					throws DataAccessException, DaoFailedException {

		// The key, parent-key and name column names are captured as finals so the anonymous row
		// mapper can read them.
		final String primaryKeyColumnName = dbView.getSysIdColumnName();
		final String parentKeyColumnName = dbView.getParentSysIdColumnName();
		final String nameColumn = dbView.getNameColumnName();
		String legacyIdCol = dbView.getIdColumnName();

		String loadDimensionNodesQuery = getDimensionNodesSql(nameColumn, legacyIdCol, dimensionName);

		final Map<Integer, DefaultMutableTreeNode> dimensionNodes = new HashMap<Integer, DefaultMutableTreeNode>();

		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);

		// The mapper's real output is the side effect of filling dimensionNodes keyed by node ID.
		// A later row with the same ID replaces the earlier one, and the list that query returns
		// is discarded.
		ParameterizedRowMapper<DefaultMutableTreeNode> mapper 
		= new ParameterizedRowMapper<DefaultMutableTreeNode>() {
			public DefaultMutableTreeNode mapRow(final ResultSet rs,
					final int rowNum) throws SQLException {
				final DimensionNodeData dimensionNode = new DimensionNodeData();
				dimensionNode.setId(rs.getInt(primaryKeyColumnName));
				// getInt returns 0 for SQL NULL, so a node with no parent gets parent ID 0 and
				// buildTree attaches it to the root.
				dimensionNode.setParentId(rs.getInt(parentKeyColumnName));
				dimensionNode.setFullName(rs.getString(nameColumn));
				if (legacyIdCol != null) {
					dimensionNode.setLegacyId(rs.getString(legacyIdCol));
				}
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(dimensionNode);
				dimensionNodes.put(Integer.valueOf(dimensionNode.getId()), node);
				return node;
			}
		};

		// Uses the streaming statement creator so that large dimensions are read row by row and
		// not held in one result set.
		jdbcTemplate.query(new SimplePreparedStatementCreator(loadDimensionNodesQuery), mapper);

		return dimensionNodes;
	}
	
	/**
	 * Creates forward-only, read-only statements with fetch size Integer.MIN_VALUE, which MySQL's
	 * JDBC driver treats as a request to stream rows one at a time. It also exposes the SQL
	 * through SqlProvider, so Spring can include it in error messages.
	 */
	private static class SimplePreparedStatementCreator implements
			PreparedStatementCreator, SqlProvider {

		private final String sql;

		/**
		 * Creates a new creator for the given SQL.
		 * 
		 * @param sql
		 *            the SQL to be executed
		 */
		public SimplePreparedStatementCreator(String sql) {
			Assert.notNull(sql, "SQL must not be null");
			this.sql = sql;
		}

		public PreparedStatement createPreparedStatement(Connection con)
				throws SQLException {
			logger.info("Inside PreparedStatementCreator " + sql);
			PreparedStatement preparedStatement = con 
			.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			preparedStatement.setFetchSize(Integer.MIN_VALUE);
			
			return preparedStatement;

		}

		public String getSql() {
			return this.sql;
		}
	}

	/**
	 * Builds the tree representing the dimension hierarchy.
	 * 
	 * @param dbView
	 * @param dimensionName
	 * @return the root node of the tree
	 * @throws DaoFailedException 
	 */
	private DefaultMutableTreeNode buildTree(BasicDimensionDbView dbView, String dimensionName, String cube) throws DaoFailedException {
		long start = System.currentTimeMillis();
		// Every node is loaded into the map before any linking happens, so a child can find its
		// parent whatever order the rows came in.
		Map<Integer, DefaultMutableTreeNode> dimensionNodes =
			buildDimensionNodesMap(dbView, dimensionName, this.cubeDataSource);
		logger.info("Time taken to build hierarchical order for dimension " + dimensionName 
				+ " " + (System.currentTimeMillis() - start) + " ms." );

		DimensionNodeData rootNode = new DimensionNodeData();
		// The synthetic root uses ID 0 and parent 0, which matches the parent value of rows whose
		// parent column is NULL.
		rootNode.setId(new Integer(0));
		rootNode.setParentId(new Integer(0));
		rootNode.setFullName(dimensionName);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootNode);
		DefaultMutableTreeNode node = null;
		DefaultMutableTreeNode parentNode = null;
		DimensionNodeData nodeData = null;

		// HashMap iteration order decides the order of children under each parent, not the query
		// order.
		for (Iterator<DefaultMutableTreeNode> it =
			dimensionNodes.values().iterator(); it.hasNext(); ) {
			node = it.next();
			if (node == null) {
				continue;
			}
			nodeData = (DimensionNodeData) node.getUserObject();
			if (nodeData == null) {
				logger.error("Attention! While processing the dimension "
						+ dimensionName + " in " + cube
						+ " identified a tree node without data");
				continue;
			}
			// Cases: node 5 with parent 3 present goes under 3; node 7 with parent 7 is its own
			// parent and goes to the root; node 9 with missing parent 42 is logged and goes to the
			// root; parent 0 goes to the root silently. A parent cycle makes
			// DefaultMutableTreeNode.add throw IllegalArgumentException, because the new child
			// would be an ancestor.
			parentNode = nodeData.getParentId() != null ?
					dimensionNodes.get(nodeData.getParentId()) : null;
			if (parentNode != null && parentNode != node) {
				parentNode.add(node);
			} else if (parentNode == null && (nodeData.getParentId() != null)
					&& (nodeData.getParentId().intValue() != 0)) {
				logger.error("Attention! While processing the dimension "
						+ dimensionName + " in " + cube
						+ " identified a tree node without parent"
						+ " - ID: " + nodeData.getId()
						+ ", parent ID: " + nodeData.getParentId()
						+ ". Attaching this node to the root.");
				root.add(node);
			} else {
				root.add(node);
			}
		}
		return root;
	}

	private void populateDimensionHierarchy(DefaultMutableTreeNode root,
			List<DbColumn> olapDbColumns, String dimensionName, String nameCol, DataSource dataSource)
					throws PublishingException {

		// Builds a parameterised INSERT for hier_node_<dimension>: six fixed columns, then one
		// column per OLAP column.
		final String hierID = "_ID";
		final String comma = ",";
		StringBuffer hierNodeDimensionQuery = new StringBuffer();
		hierNodeDimensionQuery.append(" insert into ")
		.append("hier_node_").append(dimensionName).append("(")
		.append(dimensionName).append(hierID).append(comma)
		.append("NODE_ID").append(comma)
		.append("FULL_NM").append(comma)
		.append("PARENT_NODE_ID").append(comma)
		.append("LEVEL_NUM").append(comma)
		.append("NUM_CHILDREN");

		// add the OLAP column names to the insert query along with a
		// placeholder for each OLAP column value.
		StringBuffer olapBuffer = new StringBuffer();
		List<String> olapColumnsInSpendAnalyzer = new ArrayList<String>();
		Map<String, String> olapColumnsDataTypeMap = new HashMap<String, String>();
		// Two parallel structures are built: the source column names in olapColumns, and the
		// target names with their data types. storeData pairs them by position.
		List<String> olapColumns = olapColumns(olapDbColumns, nameCol);
		Map<String, String> olapColumnsDataTypeMaps = olapColumnsNameAndDataType(olapDbColumns, nameCol);
		for (String name : olapColumns) {
			// Source names ending in ID or id get a LEGACY_ prefix in the target table. With
			// REGION and VENDOR_ID the insert ends ", REGION, LEGACY_VENDOR_ID) values
			// (?,?,?,?,?,?,?,?)". A name ending in mixed-case Id is not prefixed.
			if (!name.endsWith("ID") && !name.endsWith("id")) {
				hierNodeDimensionQuery.append(comma).append(name);
				olapColumnsInSpendAnalyzer.add(name);
				olapColumnsDataTypeMap.put(name,olapColumnsDataTypeMaps.get(name));
				olapBuffer.append(comma).append("?");
			} else {
				hierNodeDimensionQuery.append(comma)
				.append("LEGACY_").append(name);
				olapColumnsInSpendAnalyzer.add("LEGACY_".concat(name));
				olapColumnsDataTypeMap.put("LEGACY_".concat(name),olapColumnsDataTypeMaps.get(name));				
				olapBuffer.append(comma).append("?");
			}
		}
		// Six fixed placeholders plus one per OLAP column, matching the value list that storeData
		// builds per node.
		hierNodeDimensionQuery.append(") values (?,?,?,?,?,?")
		.append(olapBuffer.toString()).append(")");
		try {

			// The tree root has no parent, so storeData here writes the whole tree.
			if (root.isRoot()) {
				storeData(dimensionName, root, olapColumnsInSpendAnalyzer,
						olapColumns, hierNodeDimensionQuery.toString(), olapColumnsDataTypeMap, dataSource);
			}

		} catch (DataAccessException ex) {
			logger.error("EXCEPTION IN CREATING THE HIERARCHY DIMENSION", ex);
			throw new PublishingException(
					"EXCEPTION IN CREATING THE HIERARCHY DIMENSION", ex);
		}
	}

	private void storeData(String dimensionName,
			DefaultMutableTreeNode dimensionNode,
			List<String> olapColumnsInSpendAnalyzer,
			List<String> originalColumns, String query, Map<String, String> olapColumnsDataTypeMaps, DataSource dataSource) throws DataAccessException,
			PublishingException {
		// depthFirstEnumeration is postorder, so each node's children are inserted before the node
		// itself.
		Enumeration nodesEnumeration = dimensionNode.depthFirstEnumeration();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
	    String olapColumnValuesQuery= "";
		DataSource emDataSource = this.cubeDataSource;
		JdbcTemplate emJdbcTemplate = new JdbcTemplate(emDataSource);
		// The per-node OLAP query is built only when OLAP columns exist; otherwise the query
		// string stays empty and is never run.
		if ((olapColumnsInSpendAnalyzer != null)
				&& (olapColumnsInSpendAnalyzer.size() > 0)) {
			// Target and source column lists must have equal length because values are matched by
			// index; a mismatch is rejected as IllegalArgumentException.
			if ((originalColumns == null)
					|| (olapColumnsInSpendAnalyzer.size() != originalColumns
							.size())) {
				throw new IllegalArgumentException(
						"OLAP columns in SDM are of different size than OLAP columns in Spend Analyzer");
			}
			olapColumnValuesQuery = buildQueryForRetrievingOlapColumnsValues(
					dimensionName, originalColumns);
		}
		int count = 0;
		// Rows are buffered and flushed every 1000 nodes, with a final partial flush. For example,
		// 2500 nodes give batches of 1000, 1000 and 500.
		int batchSize = 1000;
		List<List<Object>> batchValueList = new ArrayList<List<Object>>(batchSize);
		while (nodesEnumeration.hasMoreElements()) {
			List<Object> valueList = new ArrayList<Object>(10);
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodesEnumeration
					.nextElement();
			// do not create a node in the dimension table for a root.
			if (!treeNode.isRoot()) {
				DimensionNodeData node = (DimensionNodeData) treeNode
						.getUserObject();
				int id = node.getId();
				// The node ID fills both the <dimension>_ID column and NODE_ID.
				valueList.add(new Integer(id));
				valueList.add(new Integer(id));
				valueList.add(
						node.getFullName() != null ? node.getFullName() : "");
				valueList.add(new Integer(node.getParentId().intValue()));
				// The synthetic root is level 0, so top-level nodes get LEVEL_NUM 1.
				valueList.add(new Integer(treeNode.getLevel()));
				// The child count includes the leaves added by enrichFactData.
				valueList.add(new Integer(treeNode.getChildCount()));

				if ((olapColumnsInSpendAnalyzer != null)
						&& (olapColumnsInSpendAnalyzer.size() > 0)) {
					// retrieve olap column values
					try {
						// Runs one lookup query per node and uses only the first returned row.
						List olapColumnValues = jdbcTemplate.queryForList(
								olapColumnValuesQuery,
								new Object[] { new Integer(id) });
						Map row = null;
						if ((olapColumnValues != null)
								&& (olapColumnValues.size() > 0)) {
							row = (Map) olapColumnValues.get(0);
						}
						// When the lookup returns no row, every OLAP value for the node is treated
						// as missing.
						boolean isResidualSumRow = (olapColumnValues == null)
								|| (olapColumnValues.size() <= 0);
						String olapColumnValue;
						int valueIndex = 0;
						String fieldValue;
						for (String fieldName : olapColumnsInSpendAnalyzer) {
							olapColumnValue = null;
							if (row != null) {
								// valueIndex advances only when a row exists, keeping target and
								// source names aligned by position.
								Object value = row.get(originalColumns.get(valueIndex++));
								if (value != null) {
									// Boolean values are written as the strings 1 and 0; other
									// values are written through toString.
									if (value.getClass().equals(Boolean.class)) {
										if (Boolean.TRUE.equals(value)) {
											olapColumnValue = "1";
										} else {
											olapColumnValue = "0";
										}
									} else {
										olapColumnValue = value.toString();
									}
								}
							}
							fieldValue = isResidualSumRow ? null
									: olapColumnValue;
							if ((fieldValue == null)
									|| (fieldValue.length() == 0)) {
								String dataType = olapColumnsDataTypeMaps.get(fieldName);
								// Missing or empty values become SQL NULL for datetime, numeric
								// and Boolean columns (compared case-insensitively) and an empty
								// string for other types.
								if (dataType.equalsIgnoreCase("datetime") || dataType.equalsIgnoreCase("numeric") || dataType.equalsIgnoreCase("Boolean")) {
									valueList.add( null);  						
								} else {
									valueList.add( "");
								}								
							} else {
								valueList.add(fieldValue);
							}
						}
					} catch (DataAccessException ex) {
						logger.error(
								"Could not load OLAP column values in dim "
										+ dimensionName + " for id " + id, ex);
						throw ex;
					}
				}
				
				batchValueList.add(valueList);
				// The buffer list is reused, so it is cleared only after batchUpdate has returned.
				if (++count == batchSize) {
					executeInBatch(query, emJdbcTemplate, batchValueList, batchSize);
					count = 0;
					batchValueList.clear();
				}
			}
		}
		if (batchValueList.size() > 0) {
			executeInBatch(query, emJdbcTemplate, batchValueList, batchValueList.size());
		}
	}

	private void executeInBatch(String query, JdbcTemplate emJdbcTemplate,
			final List<List<Object>> batchValueList, final int batchSize) {
		// The explicit batch size equals the buffered row count at both call sites, so each index
		// i maps to one buffered row.
		emJdbcTemplate.batchUpdate(query, new BatchPreparedStatementSetter() {
			public int getBatchSize() {
				return batchSize;
			}

			public void setValues(PreparedStatement ps, int i)
					throws SQLException {
				List<Object> data = batchValueList.get(i);
				for (int parameterIndex = 0; parameterIndex < data.size(); parameterIndex++) {
					// Integer.MIN_VALUE is Spring's unknown SQL type, so the JDBC type is inferred
					// from each Java value, and nulls are bound with setNull.
					StatementCreatorUtils.setParameterValue(ps,
							parameterIndex + 1, Integer.MIN_VALUE, data
							.get(parameterIndex));
				}
			}
		});
	}

	/**
	 * Populates the Flattened Dimension Tables
	 */
	private void populateFlattenedDimensions(DefaultMutableTreeNode root,
			String dimensionName) throws PublishingException {

		// Walks the enriched tree in preorder and writes one flattened row per leaf, listing every
		// ancestor ID by level.
		Enumeration nodesEnumeration = root.preorderEnumeration();
		DataSource dataSource = this.cubeDataSource;
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		final String hierStr = "HIER_LEVEL";
		final String nodeId = "_NODE_ID";
		final String comma = ",";
		StringBuffer flattenedNodeQuery = new StringBuffer();
		StringBuffer values = new StringBuffer();
		int count = 0;
		int batchSize = 1000;
		// Each leaf becomes a complete literal INSERT with no parameters, and statements are sent
		// as string batches of 1000.
		List<String> sqls = new ArrayList<String>(batchSize);
		while (nodesEnumeration.hasMoreElements()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodesEnumeration
					.nextElement();
			if (treeNode.isLeaf()) {
				TreeNode[] pathToRoot = treeNode.getPath();
				dimensionName = PublisherUtil.formatFieldForSQL(dimensionName);
				flattenedNodeQuery.append(" insert into ")
				.append("flattened_").append(dimensionName)
				.append("(").append(dimensionName).append(
						"_ID").append(comma).append(
								"NODE_ID").append(comma);
				DimensionNodeData nodeData = (DimensionNodeData) treeNode
						.getUserObject();
				values.append(nodeData.getId()).append(comma)
				.append(nodeData.getId()).append(comma);
				// Example: path root -> A(3) -> B(8). The root is skipped, counter 2 adds
				// HIER_LEVEL1_NODE_ID=3, and counter 3 adds HIER_LEVEL2_NODE_ID=8, giving
				// "(X_ID,NODE_ID,HIER_LEVEL1_NODE_ID,HIER_LEVEL2_NODE_ID ) values ( 8,8,3,8)".
				// Deeper level columns keep their NULL default.
				for (int counter = 1; counter <= pathToRoot.length; counter++) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) pathToRoot[counter - 1];
					if (!parentNode.isRoot()) {
						DimensionNodeData parentNodeData = (DimensionNodeData) parentNode
								.getUserObject();
						flattenedNodeQuery.append(hierStr).append(counter-1)
						.append(nodeId).append(",");
						values.append(parentNodeData.getId()).append(",");
					}
				}
				// Removes the trailing comma left by the column and value loops. A dimension with
				// no nodes leaves only the root as a leaf, which inserts the row (0,0).
				flattenedNodeQuery.deleteCharAt(flattenedNodeQuery.length() - 1);
				flattenedNodeQuery.append(" ) ").append("values").append(" ( ");
				values.deleteCharAt(values.length() - 1);
				flattenedNodeQuery.append(values.toString());
				flattenedNodeQuery.append(")");
				sqls.add(flattenedNodeQuery.toString());
				if (++count == batchSize) {
					try {
						// A failure in a full batch is wrapped here; a failure in the final
						// partial batch propagates as DataAccessException and is wrapped by
						// loadHierNodeDimensions.
						jdbcTemplate.batchUpdate(sqls.toArray(new String[sqls.size()]));
						count = 0;
						sqls.clear();
					} catch (DataAccessException ex) {
						logger.error("EXCEPTION IN LOADING FLATTENDED TABLES",
								ex);
						throw new PublishingException(
								"EXCEPTION IN LOADING FLATTENDED TABLES", ex);
					}
				}

			}
			// Both buffers are reset after every node, including non-leaves that appended nothing.
			flattenedNodeQuery.setLength(0);
			values.setLength(0);
		}
		if(sqls.size() > 0) {
			jdbcTemplate.batchUpdate(sqls.toArray(new String[sqls.size()]));
		}
	}

	/**
	 * Creates the flattened table with one node ID column per hierarchy level.
	 */
	private void createFlattenedHierarchyTable(int depth, String dimensionName)
			throws PublishingException {
		final String hierStr = "HIER_LEVEL";
		final String nodeStr = "_NODE_ID";
		final String nodeId = "NODE_ID";
		final String key = "KEY ";
		final String index = "_INDEX";
		final String NOT_NULL = "NOT NULL";
		final String defaultValue = " default '0'";
		final String defaultNullValue = " default NULL";
		final String space = " ";
		final String comma = ",";
		// The table has the <dimension>_ID and NODE_ID columns, each not-null with default 0, plus
		// one nullable column per level from 1 to depth. A unique key on NODE_ID allows each leaf
		// only once.
		dimensionName = PublisherUtil
				.formatFieldForSQL(dimensionName);
		StringBuilder flattenedTableQuery = new StringBuilder();
		StringBuilder indices = new StringBuilder();
		flattenedTableQuery.append("create table ")
		.append("flattened_").append(dimensionName)
		.append("(").append(dimensionName).append("_ID")
		.append(" int (11) ").append(space).append(NOT_NULL)
		.append(defaultValue).append(space).append(comma).append(nodeId)
		.append(space).append(" int (11) ").append(space).append(NOT_NULL)
		.append(defaultValue).append(space).append(comma);
		indices.append(key).append(dimensionName)
		.append("_ID").append(index).append("(")
		.append(dimensionName).append("_ID")
		.append(")").append(comma);
		indices.append(" UNIQUE ").append(key).append(nodeId).append(
				index).append("(").append(nodeId).append(")").append(comma);
		// For depth 2, this adds HIER_LEVEL1_NODE_ID and HIER_LEVEL2_NODE_ID, each with its own
		// KEY. With depth 0, only the two ID keys remain.
		for (int i = 1; i <= depth; i++) {
			String hierarchyStr = hierStr + i + nodeStr;
			flattenedTableQuery.append(hierarchyStr).append(" int (11) ")
			.append(space).append(defaultNullValue).append(comma);
			indices.append(key).append(hierarchyStr).append(index).append(
					space).append("(").append(hierarchyStr).append(")")
			.append(comma);
		}
		// Drops the comma after the last index definition before the table definition is closed.
		indices.deleteCharAt(indices.length() - 1);
		flattenedTableQuery.append(indices.toString());
		flattenedTableQuery.append(")");
		try {
			DataSource dataSource = this.cubeDataSource;
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			jdbcTemplate.update(flattenedTableQuery.toString());
		} catch (DataAccessException ex) {
			logger.error("EXCEPTION IN CREATING THE FLATTENED TABLE", ex);
			throw new PublishingException(
					"EXCEPTION IN CREATING THE FLATTENED TABLE", ex);
		} 
	}

	/**
	 * Returns the dimension's current identity value from the DAO; enrichFactData numbers new
	 * leaves upward from it.
	 */
	private int getMaxNodeId(String cubeId, String dimensionName) throws PublishingException {
		int nodeId = 0;
		try {
			CubePublishingDao publishingDao = 
				CubePublishingDaoProvider.getCubePublishingDaoImpl();
			publishingDao.init(cubeId, dimensionName);
			nodeId = publishingDao.getCurrentDimensionIdentity();
		} catch (DaoFailedException ex) {
			logger.error("EXCEPTION IN GETTING THE MAX NODE ID OF DIMENSION", ex);
			throw new PublishingException("EXCEPTION IN GETTING THE MAX NODE ID OF DIMENSION", ex);
		}
		return nodeId;
	}

	/**
	 * Gets the set of distinct dimension node IDs read from the fact table
	 * for the given dimension.
	 * 
	 * @param dataSource - the target database source
	 * @param dimensionName
	 * @return <code>HashSet</code> of the node IDs
	 * @throws PublishingException if the node IDs could not be read
	 */
	private Set<Integer> getDistictDimensionNodesFromFactTable(DataSource dataSource
			, String dimensionName) throws PublishingException {

		CubePublishingDao publishingDao = CubePublishingDaoProvider
		.getCubePublishingDaoImpl();
		publishingDao.init(String.valueOf(cubeConfig.getId()), dimensionName);

		final List<Integer> dimensionIds;
		try {
			dimensionIds = publishingDao.getDistinctDimensionIdsInFactTable();
		} catch (DaoFailedException ex) {
			logger.error(
					"EXCEPTION IN READING THE QUERY_KEYWORD_DISTINCT DIMENSION NODES FROM FACT TABLE", ex);
			throw new PublishingException(
					"EXCEPTION IN READING THE QUERY_KEYWORD_DISTINCT DIMENSION NODES FROM FACT TABLE", ex);
		}
		// Copied into a HashSet so the membership tests in enrichFactData are constant-time.
		return new HashSet<Integer>(dimensionIds);
	}

	/**
	 * Looks for dimension nodes that are (a) used in fact table and (b) not leaf nodes.
	 * Creates an auxiliary 'leaf' node for each of these nodes.
	 * After that, enriches the fact table with these auxiliary nodes -
	 * their IDs go to the respective fact table rows,
	 * instead of IDs of the corresponding non-leaf nodes.
	 */
	private void enrichFactData(DefaultMutableTreeNode root, String dimensionName, String legacyIdCol)
			throws PublishingException {

		// New leaf IDs start at maxNodeId + 1. For example, with max 500 and non-leaf fact nodes
		// 12 and 40, the new leaves get 501 and 502. Which leaf gets which ID follows HashSet
		// iteration order.
		int maxNodeId = getMaxNodeId(String.valueOf(cubeConfig.getId()), dimensionName);
		long start = System.currentTimeMillis();
		Set<Integer> factDimnesionNodes = getDistictDimensionNodesFromFactTable(this.cubeDataSource, dimensionName);
		logger.info("Time taken to DistictDimensionNodesFromFactTable for dimension " + dimensionName
				+ " " + (System.currentTimeMillis() - start) + " ms." );

		Enumeration treeEnumeration =root.preorderEnumeration();
		Set<DefaultMutableTreeNode> nonLeafNodes = new HashSet<DefaultMutableTreeNode>();
		while (treeEnumeration.hasMoreElements()) {
			DefaultMutableTreeNode dimensionNode = (DefaultMutableTreeNode)
			treeEnumeration.nextElement();
			DimensionNodeData dimensionNodeData = (DimensionNodeData)
			dimensionNode.getUserObject();
			// Only non-leaf nodes that appear in the fact table qualify. The synthetic root (ID 0)
			// qualifies too if 0 occurs among the fact IDs.
			if (!dimensionNode.isLeaf() &&
					factDimnesionNodes.contains(dimensionNodeData.getId()) ) {
				// root is handled here!
				nonLeafNodes.add(dimensionNode);
			}
		}
		StringBuilder updateFactTable = new StringBuilder();
		// The same ID swap is applied to both the transaction fact table and the monthly fact
		// table, each as its own parameterised batch.
		updateFactTable.append("update ").append("fact_spend_transaction")
		.append(" set ").append(dimensionName).append("_ID")
		.append("= ? where ").append(dimensionName).append("_ID").append("= ?");

		StringBuilder updateFactMonthTable = new StringBuilder();
		updateFactMonthTable.append("update ").append("fact_spend_transaction_month")
		.append(" set ").append(dimensionName).append("_ID")
		.append("= ? where ").append(dimensionName).append("_ID").append("= ?");

		String leafNodeNamePattern = EPASSConfig.getInstance().getProperty(
				"epass.sa.publisher.dimension.childnode");
		// The leaf name comes from the configured MessageFormat pattern, with the parent's name as
		// argument {0}.
		MessageFormat leafNodeNameFormat = new MessageFormat(leafNodeNamePattern);
		Map<Integer, Integer> nodeIds = new HashMap<Integer, Integer>();
		Map<Integer, String> newNodeIds = new HashMap<Integer, String>();
		Map<Integer, String> newNodeLegacyIds = new HashMap<Integer, String>();
		Map<Integer, Integer> newNodesParentIds = new HashMap<Integer, Integer>();
		StringBuilder insertDimdetailTable = new StringBuilder();
		// The insert has five placeholders when a legacy ID column exists and four otherwise;
		// insertIntoDimensionDetail shifts its parameter indexes to match.
		insertDimdetailTable.append("insert into " + "detail_" + dimensionName);
		insertDimdetailTable.append(" (");
		if (legacyIdCol != null) {	
			insertDimdetailTable.append(legacyIdCol + ",");
		}	
		insertDimdetailTable.append(dimensionName).append("_ID").append(",");
		insertDimdetailTable.append("FULL_NM").append(",");
		insertDimdetailTable.append("NODE_ID").append(",");
		insertDimdetailTable.append("PARENT_NODE_ID");
		insertDimdetailTable.append(" )");
		insertDimdetailTable.append(" values");

		if (legacyIdCol != null) {
			insertDimdetailTable.append(" (?,?,?,?,?)");
		} else {
			insertDimdetailTable.append(" (?,?,?,?)");
		}

		for (DefaultMutableTreeNode nonLeafNode : nonLeafNodes) {
			DimensionNodeData nonLeafNodeData = (DimensionNodeData) nonLeafNode.getUserObject();
			DimensionNodeData leafNodeData = new DimensionNodeData();
			Integer nonLeandNodeId = nonLeafNodeData.getId();
			String name = nonLeafNodeData.getFullName();
			// Pre-increment makes the first new leaf maxNodeId + 1, and the same value is then
			// used as the key in every map.
			leafNodeData.setId(new Integer(++maxNodeId));
			leafNodeData.setParentId(nonLeandNodeId);
			String leafNodeName = null;
			try {
				leafNodeName = leafNodeNameFormat.format(new Object[]{ name });
			}
			catch (Exception ignore) {
				logger.error("Cannot form the non-leaf expenses node name for " + name + " with a template " +
						leafNodeNamePattern, ignore);
				// If formatting fails, the name falls back to the parent's name followed by "
				// General".
				leafNodeName = new StringBuilder().append(name).append(" General").toString();
			}
			leafNodeData.setFullName(leafNodeName);
			DefaultMutableTreeNode leafNode = new DefaultMutableTreeNode(leafNodeData);
			// Attaching the leaf into the tree makes the parent's child count and the tree depth
			// include it in the later table steps.
			nonLeafNode.add(leafNode);
			nodeIds.put(nonLeafNodeData.getId(),new Integer(maxNodeId));
			newNodeIds.put(new Integer(maxNodeId), leafNodeData.getFullName());
			if (legacyIdCol != null) {
				// The legacy ID is the parent's legacy ID, a colon and the current epoch
				// milliseconds; a null parent legacy ID gives the text "null:" followed by the
				// milliseconds.
				newNodeLegacyIds.put(new Integer(maxNodeId),  nonLeafNodeData.getLegacyId() + ":" + Calendar.getInstance().getTimeInMillis());	
			}
			newNodesParentIds.put(new Integer(maxNodeId), nonLeafNodeData.getId());
		}
		if (nodeIds != null) {
			DataSource dataSource = this.cubeDataSource;
			try {
				// With no qualifying nodes the maps are empty and each batch has size zero.
				updateFactTransactionTable(nodeIds, updateFactTable.toString(), dataSource );
				updateFactTransactionTable(nodeIds, updateFactMonthTable.toString(), dataSource );
				insertIntoDimensionDetail(newNodeLegacyIds, newNodeIds, newNodesParentIds,
						insertDimdetailTable.toString(), dataSource);
			} catch (DataAccessException ex) {
				logger.error(
						"EXCEPTION IN VALIDATING AND MOVING THE SPEND FROM NON LEAF NODES",
						ex);
				throw new PublishingException(
						"EXCEPTION IN VALIDATING AND MOVING THE SPEND FROM NON LEAF NODES",
						ex);
			} 
		}
	}

	private void insertIntoDimensionDetail(final Map<Integer, String> newNodeLegacyIds, 
			final Map<Integer, String> nodeIds,
			final Map<Integer, Integer> parentIds, String insertDimdetail, DataSource dataSource)
					throws DataAccessException {
		// The key set is shared by getBatchSize and the iterator.
		final Set<Integer> keySet = nodeIds.keySet();
		final Iterator<Integer> keys = keySet.iterator();
		// If legacy IDs exist, parameter 1 is the legacy ID and the others shift by one: (legacy,
		// id, name, id, parent). Otherwise they are (id, name, id, parent).
		final int includeLegacyNodeId = newNodeLegacyIds.isEmpty() ? 0 : 1;
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		jdbcTemplate.batchUpdate(insertDimdetail, new BatchPreparedStatementSetter() {
			public int getBatchSize() {
				return keySet.size();
			}
			public void setValues(PreparedStatement pstmt, int i) throws SQLException {
				// The index i is ignored; each call advances the shared iterator. This relies on
				// Spring calling setValues exactly once per index, in order.
				Integer leafId = keys.next();
				String leafNodeName = nodeIds.get(leafId);
				Integer parentId = parentIds.get(leafId);
				if (includeLegacyNodeId == 1) {
					String legacyNodeId = newNodeLegacyIds.get(leafId);
					pstmt.setString(includeLegacyNodeId, legacyNodeId);
				}
				pstmt.setInt(includeLegacyNodeId + 1, leafId);
				pstmt.setString(includeLegacyNodeId + 2, leafNodeName);
				pstmt.setInt(includeLegacyNodeId + 3, leafId);
				pstmt.setInt(includeLegacyNodeId + 4, parentId);
			}});
	}

	private void updateFactTransactionTable(final Map<Integer, Integer> nodeIds
			, String updateFactData, DataSource dataSource) throws DataAccessException {
		// The iterator is created per call, so each of the two fact-table updates walks the whole
		// map afresh.
		final Set<Integer> keySet = nodeIds.keySet();
		final Iterator<Integer> keys = keySet.iterator();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		jdbcTemplate.batchUpdate(updateFactData, new BatchPreparedStatementSetter() {
			public int getBatchSize() {
				return keySet.size();
			}
			public void setValues(PreparedStatement pstmt, int i) throws SQLException {
				Integer nonLeafId = keys.next();
				Integer leafId = nodeIds.get(nonLeafId);
				// Parameter 1 is the new leaf ID that is set, and parameter 2 is the non-leaf ID
				// being replaced.
				pstmt.setInt(1, leafId);
				pstmt.setInt(2, nonLeafId);
			}});
	}

	private void createStaticHierNodeDimensionTables() throws PublishingException, DataAccessException{
		JdbcTemplate jdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		String hierNodeDimension = "hier_node_";
		String staticHierNodeDimension = "s_hier_node_";
		String createTableString = "create table ";
		String selectString = " select * from ";
		StringBuffer copyQuery = null;
		for (Iterator iter = cube.getDimensions().iterator(); iter.hasNext();) {
			Dimension dim = (Dimension) iter.next();
			if (!PublisherUtil.isEligibleForPublishing(dim)){
				continue;
			}
			String dimName = PublisherUtil.formatFieldForSQL(dim.getDimensionName());
			copyQuery = new StringBuffer();
			// CREATE TABLE ... SELECT copies both structure and rows, e.g. s_hier_node_SUPPLIER
			// from hier_node_SUPPLIER. It fails if the target table already exists.
			copyQuery.append(createTableString).append(staticHierNodeDimension).append(dimName).append(selectString).append(hierNodeDimension).append(dimName);
			jdbcTemplate.update(copyQuery.toString());
		}
		copyQuery = new StringBuffer();
		// After the loop, the time dimension's hierarchy table is copied as well, using names from
		// PublisherConstants.
		copyQuery.append(createTableString).append(PublisherConstants.STATIC_HIER_NODE_DIMTIME).append(selectString).append(PublisherConstants.HIER_NODE_DIMTIME);
		jdbcTemplate.update(copyQuery.toString());
	}

	/**
	 * Returns formatted column names in input order, skipping any that match the name column
	 * (case-insensitive).
	 */
	private List<String> olapColumns(List<DbColumn> olapDbColumns, String nameCol) {
		List<String> olCol = new ArrayList<String>();
		for (DbColumn column : olapDbColumns) {
			String name = PublisherUtil.formatFieldForSQL(column.getColumnName());
			if (!nameCol.equalsIgnoreCase(name)) {
				olCol.add(name);
			}
		}
		return olCol;
	}

	/**
	 * Uses the same filter as olapColumns, mapping each name to its formatted data type; for
	 * duplicate names the last type wins.
	 */
	private Map<String, String> olapColumnsNameAndDataType(
			List<DbColumn> olapDbColumns, String nameCol) {
		Map<String, String> olCol = new HashMap<String, String>();
		for (DbColumn column : olapDbColumns) {
			String name = PublisherUtil.formatFieldForSQL(column.getColumnName());
			if (!nameCol.equalsIgnoreCase(name)) {
				olCol.put(name,PublisherUtil.formatFieldForSQL(column.getDataType()));
			}
		}
		return olCol;
	}

	private String buildQueryForRetrievingOlapColumnsValues(
			String dimensionName, List<String> olapColumns) throws PublishingException {
		// Only the dimension name is validated here.
		if ((dimensionName == null) || (dimensionName.length() < 1)) {
			throw new IllegalArgumentException(
					"Dimnension name or OLAP columns cannot be null or empty");
		}

		CubePublishingDao publishingDao = CubePublishingDaoProvider
		.getCubePublishingDaoImpl();
		publishingDao.init(String.valueOf(this.cubeConfig.getId()), dimensionName);
		String selectQuery = null;
		try {
			selectQuery = publishingDao.getDimensionOlapColumnValueSql(olapColumns);
		} catch (DaoFailedException e) {
			throw new PublishingException("Failed to get olap column select query.", e);
		}
		return selectQuery;
	}

	private static boolean createIndex(String tableName, String columnName, DataSource dataSource)
				throws PublishingException {
			// FULL_NM, or its prefix FULL_NM(255): the index is named after the column
			String indexName = columnName.replaceAll("\\(.*", "") + "_INDEX";
			// Uses execute, so a failure surfaces as a DataAccessException that the caller's
			// fallback catches.
			new JdbcTemplate(dataSource).execute("CREATE INDEX " + indexName + " ON " + tableName + " (" + columnName + ")");
			return true;
		}
	
	private void createDimensionInMemoryTables() throws Exception {
		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate(this.cubeDataSource);
			// For measures M1 and M2, this builds "M1,M2,MEASURE_COUNT" and "sum(M1) M1,sum(M2)
			// M2,sum(MEASURE_COUNT) MEASURE_COUNT". With no measures, only MEASURE_COUNT remains.
			StringBuilder mesaureClause = new StringBuilder("");
			StringBuilder sumMeasureClause = new StringBuilder("");
			
			for(Measure measure: cube.getMeasures()) {
				String saMeasureName=PublisherUtil.toSAMeasureName(measure.getMeasureName());
				mesaureClause.append(saMeasureName).append(",");
				sumMeasureClause.append("sum(").append(saMeasureName).append(") ").append(saMeasureName).append(",");
			}
			mesaureClause.append("MEASURE_COUNT");
			sumMeasureClause.append("sum(").append("MEASURE_COUNT").append(") ").append("MEASURE_COUNT");

			
			for (Iterator iter = cube.getDimensions().iterator(); iter.hasNext();) {
				Dimension dimension = (Dimension) iter.next();
				// Time dimensions are included here even when not eligible for publishing, which
				// differs from the filter used by the other steps.
				if (!PublisherUtil.isEligibleForPublishing(dimension) &&
						! dimension.isTimeDimension()){
					continue;
				}

				Map<String, Object> parameterMap = new HashMap<String, Object>();
				// Uses the raw dimension name, not the formatted one, so the table is
				// <name>_IN_MEMORY.
				parameterMap.put("table-name", dimension.getDimensionName() + "_IN_MEMORY");
				String sqlQuery = SqlMapConfigurer.getMappingQuery(cube.getCubeId(), 
						"dropTableIfExists",parameterMap);
				jdbcTemplate.update(sqlQuery);
				
				parameterMap.put("dimension-name", dimension.getDimensionName());
				parameterMap.put("dimension-id-column", dimension.getDetailDimensionDbView().getSysIdColumnName());
				// One parameter map is reused across the three mapped queries, so later queries
				// also see earlier keys such as table-name.
				parameterMap.put("mesaureClause", mesaureClause);
				parameterMap.put("sumMeasureClause", sumMeasureClause);
				parameterMap.put("fact-table", "fact_spend_transaction_month");

				sqlQuery = SqlMapConfigurer.getMappingQuery(cube.getCubeId(), 
						"createDimensionInMemoryTable",parameterMap);
				jdbcTemplate.update(sqlQuery);

				sqlQuery = SqlMapConfigurer.getMappingQuery(cube.getCubeId(), "getMaxLevelNumberForDimension",parameterMap);
				// The highest level number in the dimension sets how many hierarchy-level columns
				// get composite indexes.
				int level = ((Number)jdbcTemplate.queryForObject(sqlQuery, Integer.class)).intValue();
				createIndexOnDimensionInMemoryTables(jdbcTemplate,dimension.getDimensionName(), level);
			}
		} catch (Exception ex) {
			// Logged here and rethrown as is; loadHierNodeDimensions wraps it in
			// PublishingException.
			logger.error("createDimensionInMemoryTables",ex);
			throw ex;
		}
	}
	
	private void createIndexOnDimensionInMemoryTables(JdbcTemplate jdbcTemplate,String dimName, int level) throws SQLException{
		// A single ALTER adds both the NODE_ID index and the <dimension>_ID index.
		StringBuilder alterSQL = new StringBuilder("ALTER TABLE " + dimName + "_IN_MEMORY");   
		alterSQL.append(" ADD INDEX " + dimName + "NODE_IDX (NODE_ID),");
		alterSQL.append(" ADD INDEX " + dimName + "_IDX (" + dimName+ "_ID)");   
		jdbcTemplate.update(alterSQL.toString());
		logger.info("\n createIndexOnDimTables - querry executed : " + alterSQL);
		
		// This is level/3 rounded up, e.g. 7 gives 3. It is used only to return early when level
		// is 0.
		int numIndexes = (level % 3) == 0 ? level/3 : (level/3 + 1); 
		List<String> qryList = new ArrayList<String>();
		if(numIndexes == 0){
			return;
		}
	    String str = "";
	    // one composite index per group of three hierarchy level columns
	    for(int currCol=1; currCol<=level; currCol++){
	    	str =str + "HIER_LEVEL" + currCol + "_NODE_ID" + ",";
	    	// A group closes every third column or at the last level. For level 7, this gives
	    	// INDX3 on levels 1-3, INDX6 on levels 4-6 and INDX7 on level 7.
	    	if((currCol % 3) == 0 || currCol == level){
	    		// Removes the trailing comma before the column list is put into the CREATE INDEX
	    		// statement.
	    		str = str.substring(0, str.lastIndexOf(","));
				String qry = "CREATE INDEX INDX" + currCol + " ON " + 
				dimName + "_IN_MEMORY" + 
				"(" + str + ")";
				qryList.add(qry);
				str = "";
	    	}
	    }
	    for(int i=0; i<qryList.size(); i++){
	    	jdbcTemplate.update(qryList.get(i));
			logger.info("\n createIndexOnDimTables - Executed Query .... " + qryList.get(i));
	    }
	}	
}
