/*
 * Runs named iBatis SQL-map statements against one cube's dimension table. It reads nodes, tree
 * paths, search results, spend and counts; it adds, renames, moves, deletes and re-parents nodes;
 * it updates match information and splits the table into index ranges for partitioned reads. Most
 * public methods follow one path: look up the cube's DataSource from cubeId, build an
 * SqlMapClientTemplate, start from a fresh map filled by getMetaDataAttributes, add their own keys
 * and run one statement. Each wraps a DataAccessException in a logged DaoFailedException. cubeId
 * and dimensionName must be set through init or setDimensionName before any query, because the
 * data source and the metadata are both keyed by them.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.fendano.BusinessLogic.Helper.SmallFootprintRow;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.HierarchyEditsSearchCriteriaVo;
import com.melnenix.spendmanager.coreservices.dao.BatchUpdateUtility;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * This class contains methods that act on the dimension table.
 */
public class DimensionTableDao implements DimensionDaoInterface {

	private static final Logger logger = Logger.getLogger(DimensionTableDao.class);

	/**
	 * Key passed to DataEnrichmentDaoHelper, SqlMapConfigurer and the cube registry to find the
	 * data source, the SQL map and the metadata; only the first init overload sets it.
	 */
	String cubeId;
	/**
	 * Together with cubeId, selects the column metadata in getMetaDataAttributes, the legacy-id
	 * check and the default column values used by addNode.
	 */
	String dimensionName;
    /**
     * Set by the second init overload or filled lazily by a few methods; most methods ignore this
     * field and look up their own local data source on every call.
     */
    DataSource dataSource;
    /**
     * Cached template, set by intiSqlMapClientTemplate or built lazily by getChildIdsForGivenSysId
     * and getLevelForGivenSysId; once set, those two methods reuse it even if dataSource changes
     * later.
     */
    SqlMapClientTemplate sqlMapTemplate;

    /**
     * Leaves dataSource untouched, so methods that fill it lazily will later fetch the cube's own
     * data source.
     */
    public void init(String cubeId,String dimensionName) {
        this.cubeId = cubeId;
        this.dimensionName=dimensionName;
    }

	/**
	 * Does not set cubeId, which keeps its earlier value (null on a new object); methods that pass
	 * cubeId to the helpers, including getMetaDataAttributes, still depend on that value.
	 */
	public void init(DataSource dataSource, String dimensionName) {
		this.dataSource = dataSource;
        this.dimensionName=dimensionName;
	}

    /**
     * Changes which dimension's metadata every later call uses through getMetaDataAttributes and
     * isLegacyIdSupported.
     */
    public void setDimensionName(String dimensionName) {
        this.dimensionName=dimensionName;
    }

    /**
     * Builds the template from the current cubeId and dataSource and caches it, so call this after
     * init if the two stored-procedure methods should use a given source.
     */
    public void intiSqlMapClientTemplate() {
        try {
            this.sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
        } catch(DaoFailedException exception) {
            // The checked DaoFailedException is logged and rethrown unchecked, so callers of this
            // method need not declare it.
            logger.error("Got excepton while creating SqlMapClientTemplate",exception);
            throw new RuntimeException(exception);
        }


    }

    /**
     * Streams every row of getDimensionNodesWithFullTreePath to rowHandler; startIndex and
     * endIndex bound the rows read, and pairs from getStartEndIndex have this shape. The method
     * returns null, so results reach the caller only through the handler.
     */
    public DimensionNode getDimensionNodesWithFullTreePathWithRowHandler(String startIndex, String endIndex, String knownAttributes, String nameColumn, String  legacyIdColumn, RowHandler rowHandler) throws DaoFailedException {
        DimensionNode node = null;
        try {
            // Unlike most methods, this one uses the field, so a data source given to
            // init(DataSource, String) takes precedence; the lookup result is kept for later
            // calls.
            if(null == dataSource){
                dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            }
            // A new template is built on each call; the cached sqlMapTemplate field is not used
            // here.
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, this.dataSource);
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("startIndex", startIndex);
            parameterMap.put("endIndex", endIndex);
            parameterMap.put("knownAttributes", knownAttributes);
            // These are put after the metadata, so the caller's column names replace any values
            // the metadata map already holds under the same keys.
            parameterMap.put("dimension-name-column",nameColumn);
            parameterMap.put("dimension-legacy-id-column",legacyIdColumn);
            sqlMapTemplate.queryWithRowHandler("getDimensionNodesWithFullTreePath",parameterMap, rowHandler);
        } catch (DataAccessException sqlException) {
            String message = "Failed to get Dimension Nodes With FullTreePath With RowHandler.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }

        return node;
    }

	/**
	 * Gets dimension node wise full tree path (concatenation of names for tree
	 * traversal from dimensionId to root) info for given dimensionId.
	 *
	 * @param dimensionId -
	 *            dimensionId for which the information is required.
	 * @return Dimension full tree path info.
	 * @throws DaoFailedException
	 */
	public DimensionNode getFullTreePathInfo(String dimensionId)
			throws DaoFailedException {
		DimensionNode node = null;
		try {

            // The local variable shadows the field, so a data source supplied through init is not
            // used here; the same pattern repeats in most methods below.
            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("dimensionId", dimensionId);
			// queryForObject yields null when no row matches, and that null is returned as is.
			node = (DimensionNode) sqlMapTemplate.queryForObject(
					"getFullTreePathInfo", parameterMap);
        } catch (DataAccessException sqlException) {
			String message = "Failed to get dimension node for given dimensionId.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

		return node;
	}

	/**
	 * Fills the criteria through the same helper as searchDimensionWithCustomHandler; returns null
	 * if the statement produces no row.
	 */
	public Integer getCountOfDimensionSearchResults(HierarchyEditsSearchCriteriaVo searchCriteria) throws DaoFailedException {
		Integer count = null;
		try {

            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = getMetaDataAttributes();
			populateDimensionSearchCriteriaParameters(searchCriteria, parameterMap);
			count = (Integer) sqlMapTemplate.queryForObject(
					"getCountOfDimensionSearchResults", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to get count of dimension hierarchy search results.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

		return count;
	}

	public void searchDimensionWithCustomHandler(
			HierarchyEditsSearchCriteriaVo searchCriteria, List<String> attributeColumns,
			RowHandler rowHandler) throws DaoFailedException {
		try {

            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = getMetaDataAttributes();
			// Joins the column names with commas, for example ["name","spend"] gives "name,spend";
			// an empty list gives "".
			StringBuffer attributeColumnsSelectClause = new StringBuffer();
			for(String attributeColumn: attributeColumns) {
				attributeColumnsSelectClause.append(attributeColumn);
				attributeColumnsSelectClause.append(',');
			}

			// Removes the trailing comma, but only when at least one column was appended.
			if( attributeColumnsSelectClause.length() > 0 )
				attributeColumnsSelectClause.deleteCharAt(attributeColumnsSelectClause.length()-1);

			// Passed as one comma-separated string, not as a list.
			parameterMap.put("attributeColumns", attributeColumnsSelectClause.toString());
			populateDimensionSearchCriteriaParameters(searchCriteria,parameterMap);
			sqlMapTemplate.queryWithRowHandler("searchDimension",parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			String message = "Failed to search in dimension hierarchy.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

	}

	/**
	 * Copies the three search criteria into the map; the name is passed unchanged, unlike
	 * searchOnDimensionName, which lowercases.
	 */
	private void populateDimensionSearchCriteriaParameters(HierarchyEditsSearchCriteriaVo searchCriteria,Map parameterMap) {
		String nameCriteria = searchCriteria.getNameCriteria();
		Double spendLessThanDouble = searchCriteria.getSpendLessThanCriteria();
		Double spendGreaterThanDouble = searchCriteria.getSpendGreaterThanCriteria();

        // Spend bounds become strings through Double.toString, so 1500.0 gives "1500.0" and 1.0E7
        // gives "1.0E7"; an unset bound stays null.
        String spendGreaterThan = spendGreaterThanDouble == null? null : spendGreaterThanDouble.toString();
        String spendLessThan = spendLessThanDouble == null? null : spendLessThanDouble.toString();

		parameterMap.put("nameCriteria", nameCriteria);
		parameterMap.put("spendGreaterThan", spendGreaterThan);
		parameterMap.put("spendLessThan", spendLessThan);
	}


	/**
	 * Does not execute through iBatis. It asks SqlMapConfigurer for the SQL text and the declared
	 * parameters of the mapped statement, then runs them with a Spring MappingSqlQuery on the same
	 * data source.
	 */
	public List<SmallFootprintRow> getSmallFootPrintOfChildrenNodes(String sortColumnName,String parentId) throws DaoFailedException {

		List<SmallFootprintRow> results = null;
		try {

            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("dimensionSortColName", sortColumnName);
			parameterMap.put("parentId", parentId);

			String query = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getSmallFootPrintOfChildrenNodes", parameterMap);

			SqlParameter[] sqlParameters = SqlMapConfigurer.getMappingQuerySqlParameters(sqlMapTemplate, "getSmallFootPrintOfChildrenNodes");
			// Builds positional values in the order the statement declares its parameters, looking
			// each one up by name; a name missing from the map yields null.
			Object[] parameters = new Object[sqlParameters.length];

			int count = 0;
			for ( SqlParameter  sqlParameter : sqlParameters) {
				parameters[count++] = parameterMap.get(sqlParameter.getName());
			}

			MappingSqlQuery rowsInfo = new MappingSqlQuery(dataSource, query) {
				public Object mapRow(ResultSet rs, int rowNumber) throws SQLException {

					boolean isDate = false;
					// Reads the JDBC type of result column 2, the column expected to hold the sort
					// value, and checks it again for each row.
					int sortType = rs.getMetaData().getColumnType(2);

					if(sortType == Types.TIMESTAMP || sortType==Types.DATE ||sortType==Types.TIME){
					  isDate=true;
					}

					Integer id = new Integer(rs.getInt("id"));
					String parentValue = rs.getString("parent");
					// A node whose parent equals its own id is treated as a root; for example, id
					// 5 with parent "5" gives parent -1.
					if(id.toString().equals(parentValue)) {
						parentValue = null;
					}

					// A non-numeric parent value makes parseInt throw NumberFormatException.
					int parent = parentValue == null ? -1 : Integer.parseInt(parentValue);

					String sortValue = null;
					if(isDate){
						// Date, time and timestamp sort values become their epoch-millisecond
						// count as a decimal string; a null date stays null.
						Date sortDate = rs.getDate("sort");
						sortValue = sortDate==null ? null : new Long(sortDate.getTime()).toString();
					}
					else{
						sortValue = rs.getString("sort");
					}

					SmallFootprintRow row = new SmallFootprintRow(parent, id, sortValue);

					return row;
				}
			};
			// Parameters are declared in the same order as the values array, and compile must run
			// before execute.
			for (SqlParameter sqlParameter : sqlParameters) {
				rowsInfo.declareParameter(sqlParameter);
			}
			rowsInfo.compile();

			// execute returns one SmallFootprintRow per result row, in the order the query returns
			// them.
			results = rowsInfo.execute(parameters);

		} catch (DataAccessException sqlException) {
			String message = "Failed to get small foot print row of children of the given parent.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
	}
		return results;
	}


	/**
	 * Streams the rows for the given ids to rowHandler, selecting the given attribute columns.
	 */
	public void getDimensionNodesWithCustomRowHandler(List<Integer> dimensionIds, List<String> attributeColumns, RowHandler rowHandler) throws DaoFailedException {
		try {

            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = getMetaDataAttributes();

			int dimensionId;
			// Joins the ids with commas, for example [3, 7, 12] gives "3,7,12"; an empty list
			// gives "".
			StringBuffer dimensionIdsClause = new StringBuffer();
			for( Integer integer :dimensionIds) {
				// Auto-unboxing throws NullPointerException if the list contains a null element.
				dimensionId = integer;
				dimensionIdsClause.append(dimensionId);
				dimensionIdsClause.append(',');
			}

			if( dimensionIdsClause.length() > 0 )
				dimensionIdsClause.deleteCharAt(dimensionIdsClause.length()-1);


			StringBuffer attributeColumnsSelectClause = new StringBuffer();
			for(String attributeColumn: attributeColumns) {
				attributeColumnsSelectClause.append(attributeColumn);
				attributeColumnsSelectClause.append(',');
			}

			if( attributeColumnsSelectClause.length() > 0 )
				attributeColumnsSelectClause.deleteCharAt(attributeColumnsSelectClause.length()-1);

			parameterMap.put("attributeColumns", attributeColumnsSelectClause.toString());
			parameterMap.put("dimensionIds", dimensionIdsClause.toString());
			SqlMapConfigurer.getMappingQuery(sqlMapTemplate,"getDimensionNodes",
					parameterMap);
			// Rows go to the caller's handler, and nothing is collected here.
			sqlMapTemplate.queryWithRowHandler("getDimensionNodes",parameterMap,rowHandler);
		} catch (DataAccessException sqlException) {
			String message = "Failed to get dimension nodes.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	public DimensionNode getDimensionNode(String dimensionId) throws DaoFailedException {
		DimensionNode node = null;
		try {

            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			// Builds the parameter map the same way as getFullTreePathInfo but runs a different
			// statement; returns null when nothing matches.
			parameterMap.put("dimensionId", dimensionId);
			node = (DimensionNode) sqlMapTemplate.queryForObject(
					"getDimensionNode", parameterMap);
        } catch (DataAccessException sqlException) {
			String message = "Failed to get dimension node for given dimensionId.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

		return node;
	}

	/**
	 * Returns a map from node id to parent id covering every row of the statement, with -1 for
	 * roots.
	 */
	public Map<Integer, Integer> getDimensionNodeIdParentIdMapping() throws DaoFailedException {
		final Map<Integer, Integer> dimensionIdParentIdMap = new HashMap<Integer, Integer>();
		try {

            DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			RowHandler rowHandler = new RowHandler() {
				public void handleRow(Object valueObject) {
					Map row = (Map) valueObject;
					// Casting to Number accepts whatever numeric type the driver returns; a null
					// id or parentId causes a NullPointerException.
					Integer id = ((Number) row.get("id")).intValue();
					Integer parentId = ((Number) row.get("parentId")).intValue();
					// Self-parented rows are marked as roots with -1, the same rule
					// getSmallFootPrintOfChildrenNodes applies.
					parentId = id.equals(parentId) ? -1 : parentId;

					// If an id appears twice, the later row overwrites the earlier entry.
					dimensionIdParentIdMap.put(id, parentId);
				}
			};
			sqlMapTemplate.queryWithRowHandler("getDimensionNodeIdParentIdMapping", parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			String message = "Failed to get Map of <dimensionId,parentId>.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return dimensionIdParentIdMap;
	}

	/**
	 * Deletes the dimension nodes from the dimension table.
	 *
	 * @param dimensionIds - dimension node Ids to be deleted.
	 * @throws DaoFailedException
	 */
	public void deleteDimensionNodes(List<Integer> dimensionIds) throws DaoFailedException {
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

			StringBuffer dimensionIdsClause = new StringBuffer();
			// The ids are unboxed to int, so a null element throws NullPointerException.
			for ( int dimensionId : dimensionIds ) {
				dimensionIdsClause.append(dimensionId);
				dimensionIdsClause.append(',');
			}

			if( dimensionIdsClause.length() > 0 )
				dimensionIdsClause.deleteCharAt(dimensionIdsClause.length()-1);

			// The StringBuffer itself is stored, not its string; an empty id list leaves it empty.
			parameterMap.put("dimensionIds", dimensionIdsClause);
			sqlMapTemplate.update("deleteDimensionNodes", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to delete given dimension nodes from the dimension.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Moves the children of existing parent of edited node to the parent of edited node.
	 *
	 * @param existingParentId - Parent Id
	 * @throws DaoFailedException
	 */
	public void moveChildrenUnderParentOfExistingParent(String existingParentId) throws DaoFailedException {
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("existingParentId", existingParentId);
			// Only the existing parent id is passed; the statement reads everything else from the
			// metadata keys.
			sqlMapTemplate.update("moveChildrenUnderParentOfExistingParent", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to move children to parent of existing parent.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	public Double getSpendAssociatedWithDimensionNode(String dimensionId) throws DaoFailedException {
		Double spend = null;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("dimensionId", dimensionId);
			spend = (Double) sqlMapTemplate.queryForObject("getSpendAssociatedWithDimensionNode", parameterMap);
			// A null result, for example when no rows match, is reported as 0.0.
			spend = null == spend ? 0.0 : spend;
		} catch (DataAccessException sqlException) {
			String message = "Failed to get spend associated with the dimension node.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return spend;
	}

	public int getNonZeroSpendTransactionCount(String dimensionId) throws DaoFailedException {
		Integer count = null;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("dimensionId", dimensionId);
			count = (Integer) sqlMapTemplate.queryForObject("getNonZeroSpendTransactionCount", parameterMap);
			// A null count becomes 0, so unboxing to int on return never hits null.
			count = count == null ? 0 : count;
		} catch (DataAccessException sqlException) {
			String message = "Failed to get dimension node name.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return count;
	}

	/**
	 * Gets the name of dimension node for the given dimension node id.
	 *
	 * @param dimensionId - DimensionNode Id.
	 * @return dimension node name.
	 * @throws DaoFailedException
	 */
	public String getDimensionNodeName(String dimensionId) throws DaoFailedException {
		try {

         DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map<String, Object> parameterMap = getMetaDataAttributes();
			parameterMap.put("dimensionId", dimensionId);
			// Returns null when no node has the given id.
			String name = (String) sqlMapTemplate.queryForObject("getDimensionNodeName", parameterMap);
			return name;
		} catch (DataAccessException sqlException) {
			String message = "Failed to get dimension node name.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Gets newly added node Id.
	 *
	 * @return newly added node id.
	 * @throws DaoFailedException
	 */
	public String getNewlyInsertedNodeId() throws DaoFailedException {
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			// Besides the metadata, this statement needs the cube's database name, which is looked
			// up from the cube registry by cubeId.
			CubeConfiguration cubeConfig = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);
            parameterMap.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());
			String newlyInsertedNodeId = (String) sqlMapTemplate.queryForObject("getNewlyInsertedNodeId", parameterMap);
			return newlyInsertedNodeId;
		} catch (DataAccessException sqlException) {
			String message = "Failed to get newly added node Id.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Sets new name and description for the given node id.
	 *
	 * @param changedName - new node name.
	 * @param changedDescription - new node description.
	 * @param targetDimensionId - node id.
	 * @throws DaoFailedException
	 */
	public void updateNodeNameAndDescription(String changedName, String changedDescription, String targetDimensionId)
	throws DaoFailedException {
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("changedName", changedName);
			parameterMap.put("changedDescription", changedDescription);
			// The target id goes under the same dimensionId key that the read methods use.
			parameterMap.put("dimensionId", targetDimensionId);
			sqlMapTemplate.update("updateNodeNameAndDescription", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to update node name and description.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Sets new id and parent id for the given node id.
	 *
	 * @param changedId - new Id.
	 * @param changedParentId - new parent Id.
	 * @param dimensionId - node id.
	 * @throws DaoFailedException
	 */
	public void updateNodeIdAndParentId(String changedId, String changedParentId, String dimensionId)
	throws DaoFailedException {
		try {

			DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

			parameterMap.put("changedId", changedId);
			parameterMap.put("changedParentId", changedParentId);
			// changedId and changedParentId hold the new values; dimensionId selects the row to
			// change.
			parameterMap.put("dimensionId", dimensionId);

			sqlMapTemplate.update("updateNodeIdAndParentId", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to update node id and parent id.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Adds a new node.
	 *
	 * @param name - node name.
	 * @param description - node description.
	 * @param dimensionParentId - parent node id.
	 * @return newly inserted node id.
	 * @throws DaoFailedException
	 */
	public int addNode(String name, String description, String dimensionParentId) throws DaoFailedException {

        Integer nodeId = -1;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
            // Starts from the helper's per-column default values, keyed by column name, and then
            // overrides the parent, description, name and legacy-id columns.
            Map<String, String> columns = DataEnrichmentDaoHelper.getDefaultValuesForNonNullableColumns(cubeId, dimensionName);
            // The parent-id, name and legacy-id column keys must be present in the metadata,
            // because toString on a missing one throws NullPointerException; the description
            // column is optional.
            columns.put(parameterMap.get("dimension-parent-id-column").toString(), dimensionParentId);

            if (parameterMap.get("dimension-desc-column") != null) {
			    columns.put(parameterMap.get("dimension-desc-column").toString(), description);
            }

            columns.put(parameterMap.get("dimension-name-column").toString(), name);
            // Keeps the legacy-id default if there is one, and otherwise sets the empty string.
            columns.put(parameterMap.get("dimension-legacy-id-column").toString(), columns.get(parameterMap.get("dimension-legacy-id-column").toString()) == null ? "" : columns.get(parameterMap.get("dimension-legacy-id-column").toString()));
            Iterator<Map.Entry<String, String>> itr = columns.entrySet().iterator();
			StringBuffer columnNames = new StringBuffer();
			StringBuffer columnValues = new StringBuffer();

			// Column names and values come from one iteration over the same map, so they stay
			// aligned; for example {name=Tools, parent=12} gives "name,parent" and "'Tools','12'".
			while(itr.hasNext()){
				 Map.Entry<String, String> column = itr.next();
				 columnNames.append(column.getKey()+",");
				 // escapeSql doubles single quotes, so O'Neil becomes 'O''Neil' inside the quoted
				 // literal.
				 columnValues.append("'"+StringEscapeUtils.escapeSql(column.getValue())+"'"+",");
			     }
			if( columnNames.length() > 0 )
				columnNames.deleteCharAt(columnNames.length() - 1);
			if( columnValues.length() > 0 )
				columnValues.deleteCharAt(columnValues.length() - 1);
			parameterMap.put("columnNames", columnNames.toString());
			parameterMap.put("columnValues", columnValues.toString());
			// insert returns the key produced by the addNode statement; it is cast to Integer and
			// unboxed on return.
			nodeId = (java.lang.Integer) sqlMapTemplate.insert("addNode", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to add dimension node.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

		return nodeId;
	}

	/**
	 * Moves the source dimension node to destination dimension node.
	 *
	 * @param destinationDimensionId - destination node id.
	 * @param sourceDimensionId - dimension node id to be moved.
	 * @param isEnrichable - true if node is enrichable. False if it is non-enrichable.
	 * @throws DaoFailedException
	 */
	public int moveNode(String destinationDimensionId, String sourceDimensionId, boolean isEnrichable)
	throws DaoFailedException {

        int noOfRowsUpdated=0;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			// The flag is sent as the string "true" or "false".
			parameterMap.put("isEnrichable", isEnrichable + "");
			parameterMap.put("sourceDimensionId", sourceDimensionId);
			parameterMap.put("destinationDimensionId", destinationDimensionId);
			// The caller receives the JDBC update count of the moveNode statement.
			noOfRowsUpdated = sqlMapTemplate.update("moveNode", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to move dimension node.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
        return noOfRowsUpdated;
	}

	/**
	 * Gets last identity number.
	 *
	 * @return last identity number.
	 * @throws DaoFailedException
	 */
	public int getLastIdentity() throws DaoFailedException {
        Integer lastIdentity;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			// The result is unboxed on return, so the statement must yield a value.
			lastIdentity = (Integer) sqlMapTemplate.queryForObject("getLastIdentity", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to get last identity number.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return lastIdentity;
	}

	public List searchOnDimensionName(String searchNameCriteria) throws DaoFailedException {
		List results = null;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

			// Lowercased with the default locale; null passes through unchanged.
			searchNameCriteria = null == searchNameCriteria ? null : searchNameCriteria.toLowerCase();
			parameterMap.put("searchNameCriteria", searchNameCriteria);
			results = sqlMapTemplate.queryForList("searchOnDimensionName", parameterMap);
		} catch (DataAccessException exception){
			String message = "Failed search in dimension.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return results;
	}

	/**
	 * Renames <Id,Name> pairs
	 *
	 * @param categoryMap - <DimensionId,DimensionName>
	 * @throws DaoFailedException
	 */
	public void renameCategory(final Map categoryMap) throws DaoFailedException {
        // The entries are copied to an array before the batch starts.
        Object[] nodes = categoryMap.entrySet().toArray();
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			// The batch utility receives the same map instance that the loop then refills for
			// every entry, so each update call sees that entry's id and name.
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "renameCategory", parameterMap);
			try {
				batchUpdate.startBatch();
				for ( Object entry : nodes ) {
					parameterMap.put("dimensionId", ((Map.Entry)entry).getKey());
					parameterMap.put("dimensionName", ((Map.Entry)entry).getValue());
					batchUpdate.update(parameterMap);
				}
				// If any update throws, commitBatch is skipped, but the finally block still
				// releases the connection.
				batchUpdate.commitBatch();
			} finally {
				batchUpdate.releaseConnection();
			}
		} catch (DataAccessException exception) {
			String message = "Failed to rename category.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}


	/**
	 * Moves the categories.
	 *
      	 * @param categoryMap - <DimensionId,ParentId>
	 * @throws DaoFailedException
	 */
	public void moveCategories(final Map categoryMap) throws DaoFailedException {

        Object[] nodes =categoryMap.entrySet().toArray();
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "moveCategories", parameterMap);
			try {
				batchUpdate.startBatch();
				for ( Object entry : nodes ) {
					// Keys and values must be Integers; any other type throws ClassCastException.
					parameterMap.put("dimensionId", (Integer)((Map.Entry)entry).getKey());
					parameterMap.put("dimensionParentId", (Integer)((Map.Entry)entry).getValue());
					batchUpdate.update(parameterMap);
				}
				batchUpdate.commitBatch();
			} finally {
				batchUpdate.releaseConnection();
			}
		} catch (DataAccessException exception) {
			String message = "Failed to move categories.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	/**
	 * Moves the instances.
	 *
	 * @param nodesMap - <fullTreePathIds, DimensionNode>
	 * @param placementType - placement type.
	 * @throws DaoFailedException
	 */
	public void moveInstances(Map nodesMap, final int placementType, String matchTable, String matchIdColumn) throws DaoFailedException {
        Object[] nodes =nodesMap.entrySet().toArray();
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("match-table", matchTable);
			parameterMap.put("match-id-column", matchIdColumn);
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "moveInstances", parameterMap);
			try {
				batchUpdate.startBatch();
				// The placement type is set once before the loop and applies to every row in the
				// batch.
				parameterMap.put("placementType", placementType);
				for (Object entry : nodes) {
					// Each map key is converted to a string and passed as fullTreePathIds, and the
					// DimensionNode value supplies the parent id and concept id.
					String fullTreePathIds = ((Map.Entry)entry).getKey().toString();
					DimensionNode node = (DimensionNode) ((Map.Entry)entry).getValue();
					parameterMap.put("dimensionParentId", node.getId());
					parameterMap.put("conceptId", node.getMatchId() );
					parameterMap.put("fullTreePathIds", fullTreePathIds);
					parameterMap.put("accept", ReviewStatusType.ACCEPT);
					parameterMap.put("notSure", ReviewStatusType.NOTSURE);
					batchUpdate.update(parameterMap);
				}
				batchUpdate.commitBatch();
			} finally {
				batchUpdate.releaseConnection();
			}
		} catch (DataAccessException exception) {
			String message = "Failed to move instances.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	/**
	 * Insert the nodes.
	 *
	 * @param nodesMap - nodes to be inserted.
	 * @param kbType - KnowledgeBase type.
	 * @param kbVersion - KnowledgeBase version.
	 * @throws DaoFailedException
	 */
	@SuppressWarnings("unchecked")
	public void insertNodes(Map<String, DimensionNode> nodesMap, String kbType, String kbVersion) throws DaoFailedException {
        Object[] nodes =nodesMap.entrySet().toArray();
		try {
         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            Map parameterMap = getMetaDataAttributes();
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			// Picks the insert variant that includes or omits the legacy-id columns, based on the
			// cube and dimension configuration.
			String statementId = isLegacyIdSupported() ? "insertDimensionNodes" : "insertDimensionNodesWithoutLegacyId";
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, statementId, parameterMap);
			try {
				batchUpdate.startBatch();
				parameterMap.put("kbType", kbType);
				parameterMap.put("kbVersion", kbVersion);
				for (Object entry : nodes) {
					DimensionNode node = (DimensionNode) ((Map.Entry)entry).getValue();
					parameterMap.put("dimensionLegacyId", node.getLegacyId());
					parameterMap.put("dimensionName", node.getName());
					
					//Set legacy parent only if the legacyID feature of the cube is enabled.
					if(isLegacyIdSupported())
						parameterMap.put("dimensionLegacyParentId", node.getLegacyParentId());
					
					parameterMap.put("dimensionParentId", node.getParentId());
					parameterMap.put("conceptId", node.getMatchId());
					// Every row in the batch also carries kbType and kbVersion, which were set
					// once before the loop.
					parameterMap.put("dimensionId", node.getId());
					batchUpdate.update(parameterMap);
				}
				batchUpdate.commitBatch();
			} finally {
				batchUpdate.releaseConnection();
			}
		} catch (DataAccessException exception) {
			String message = "Failed to insert instances.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	/**
	 * Gets max legacy instance id.
	 *
	 * @return max instance identity number.
	 * @throws DaoFailedException
	 */
	public Integer getMaxLegacyInstanceId() throws DaoFailedException {

		//Fetch from Cube
		try {
         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			// The statement receives this fixed node id under the uncategorizedNodeId key.
			parameterMap.put("uncategorizedNodeId", "2147483600");
			Integer maxLegacyId = (Integer) sqlMapTemplate.queryForObject(
					"getMaxLegacyInstanceId", parameterMap);
			return maxLegacyId;
		} catch (DataAccessException sqlException) {
			String message = "Data access exception while trying to get max legacy id.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

	}

	/**
     * Gets legacy instance id for root node.
     *
     * @return legacy instance id of the root node.
     *
     * @throws DaoFailedException
     */
	public String getLegacyInstanceIdForRoot() throws DaoFailedException{
        String legacyInstanceIdForRoot = null;
		List returnList = null;
		try {
         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

			// A list query is used, and only its first row is kept.
			returnList = sqlMapTemplate.queryForList(
					"getRootLegacyId", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to get root legacy id.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		// An empty or null result list yields null.
		legacyInstanceIdForRoot = ((null != returnList && returnList.size() > 0) ? (String) returnList.get(0) : null);

        return legacyInstanceIdForRoot;
	}

	/**
	 * Update the match info.
	 *
	 * @param kbType - KnowledgeBase type.
	 * @param kbVersion - KnowledgeBase version.
         * @param matchTable - Match table used.
	 * @throws DaoFailedException
	 */
	public int updateMatchInfo(boolean isMatchedAgainstInstance, String kbType, String kbVersion, String matchTable, String matchIdColumn) throws DaoFailedException {
       Integer noOfUpdatedRows = 0;
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
			parameterMap.put("match-table", matchTable);
			parameterMap.put("match-id-column", matchIdColumn);
			parameterMap.put("kbType", kbType);
			parameterMap.put("kbVersion", kbVersion);
			parameterMap.put("accept", ReviewStatusType.ACCEPT);
			parameterMap.put("notSure", ReviewStatusType.NOTSURE);
			// The flag chooses between the instance and the concept variant of the match update;
			// both receive the same parameters.
			String statementId = isMatchedAgainstInstance ? "updateMatchInformationForInstance" : "updateMatchInformationForConcept";
			// Returns the JDBC update count.
			noOfUpdatedRows = sqlMapTemplate.update(statementId, parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to update match info in dimension table.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return noOfUpdatedRows;
	}

	/**
	 * Make the rollup dirty.
	 *
	 * @throws DaoFailedException
	 */
	public void makeRollupDirty() throws DaoFailedException {
		try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

			// Only metadata parameters are passed; the statement acts on the whole dimension.
			sqlMapTemplate.update("makeDimensionRollupDirty", parameterMap);
		} catch (DataAccessException sqlException) {
			String message = "Failed to make rollup dirty.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}



    /**
     * Gets uncategorized node.
     *
     * @return uncategorized node.
     */
    public DimensionNode getUncategorizedNode() throws DaoFailedException {
        DimensionNode dimensionNode = null;
        try {
            // Like getDimensionNodesWithFullTreePathWithRowHandler, this fills the field lazily
            // and keeps it for later calls.
            if(null == this.dataSource){
                 dataSource =   DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            }
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

            dimensionNode = (DimensionNode) sqlMapTemplate.queryForObject(
                    "getUncategorizedNode", parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to make rollup dirty.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
        return dimensionNode;
    }

    /**
     * Get start end indexes for partitioning data to be read from the database
     *
     * @param rememberStructure    - whether or not remember structure policy on.
     * @param crateDateColumn      - name of the column holding the node creation date.
     * @param nodeCreationDate     - the date for which concepts are to be rolledup.
     * @param matchTableName       - match table name.
     * @param noOfLogicalNodesAvailable - no of logical nodes available.
     * @param placementTypeIds     - placement type id.
     * @return String of start and end indexes separated by comma, each pair terminated by '#'.
     * @throws DaoFailedException
     */
    public String getStartEndIndex(boolean rememberStructure, String crateDateColumn, String nodeCreationDate, final String matchTableName, int noOfLogicalNodesAvailable, String placementTypeIds)
            throws DaoFailedException {
        String result = null;
        try {

         DataSource dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
         SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionClusterPurgeColumn", "cluster_purge");
            parameterMap.put("isRememberStructure", rememberStructure + "");
            parameterMap.put("nodeCreationDate", nodeCreationDate);
            parameterMap.put("match-table", matchTableName);
            parameterMap.put("placementTypeIds", placementTypeIds);
            parameterMap.put("noOfLogicalNodesAvailable", noOfLogicalNodesAvailable);
            parameterMap.put("nodeCreationDateColumnName", crateDateColumn);

			// Total row count used to size the partitions; the Number cast accepts any numeric
			// type the driver returns.
			int totalDimensionRows = ((java.lang.Number) sqlMapTemplate.queryForObject("getDimensionNodeCount", parameterMap)).intValue();

            final StringBuilder stringBuilder = new StringBuilder();
            // Appends each returned range as "start,end#", so two ranges read as "0,40#41,95#".
            RowHandler rowHandler = new RowHandler() {

                public void handleRow(Object valueObject) {
                    Map row = (Map) valueObject;
                    int startIndex = 0;
                    int endIndex = 0;
                    startIndex = ((Number) row.get("startIndex")).intValue();
                    endIndex = ((Number) row.get("endIndex")).intValue();

                    stringBuilder.append(startIndex + "," + endIndex + "#");
                }
            };
            // With no rows, nothing is queried and the result is the empty string.
            if (totalDimensionRows > 0) {

				// Integer split of the rows across logical nodes. For example, 10 rows over 3
				// nodes gives 3 per node with 1 left over. A node count of 0 throws
				// ArithmeticException here.
				int noOfNodesPerLogicalNode = totalDimensionRows / noOfLogicalNodesAvailable;
				int leftOverNodes = totalDimensionRows % noOfLogicalNodesAvailable;
				int minDimId = 0;
                // With fewer rows than nodes, for example 2 rows and 5 nodes, one query runs with
                // chunk size 2 starting from id 0.
                if(noOfNodesPerLogicalNode == 0){
                    parameterMap.put("noOfNodesPerLogicalNode", leftOverNodes);
                    parameterMap.put("minDimId", minDimId);
					sqlMapTemplate.queryWithRowHandler("getDimensionStartEndIndex", parameterMap, rowHandler);
				} else {
					for (int counter = 0; counter < noOfLogicalNodesAvailable; counter++) {
						if (counter == noOfLogicalNodesAvailable - 1) {
							// The last chunk takes the remainder, so 10 rows over 3 nodes gives
							// chunk sizes 3, 3 and 4.
							noOfNodesPerLogicalNode = noOfNodesPerLogicalNode + leftOverNodes;
						}
						parameterMap.put("noOfNodesPerLogicalNode", noOfNodesPerLogicalNode);
						parameterMap.put("minDimId", minDimId);
						sqlMapTemplate.queryWithRowHandler("getDimensionStartEndIndex", parameterMap, rowHandler);
						// Reads the end index of the last pair appended, which is the text after
						// the last comma without the trailing '#', and adds one to get the next
						// start. For example, "0,40#41,95#" gives 96.
						minDimId = new Integer(stringBuilder.substring(stringBuilder.lastIndexOf(",") + 1, stringBuilder.length()-1));
						minDimId = minDimId + 1;
					}
				}
			}
            result = stringBuilder.toString();
		} catch (DataAccessException sqlException) {
            String message = "Failed get start end index ";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return result;
	}

    /**
     * The method calls 'de_get_child_ids' stored proceure for a given _sys_id.
     *
     * @param dimensionId - dimension node id
     * @return - Returns list of child ids.
     * @throws DaoFailedException
     */
    public List getChildIdsForGivenSysId(String dimensionId) throws DaoFailedException{
        final List result = new ArrayList();

        try {
            if(null == this.dataSource){
                dataSource =  DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            }
            // Builds the template once and caches it in the field, so later calls reuse it.
            if (null == this.sqlMapTemplate) {
                this.sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            }

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);

            RowHandler rowHandler = new RowHandler() {
                public void handleRow(Object valueObject) {
                    Map row = (Map) valueObject;
                    // Takes the value of the row map's first entry in iteration order, so each row
                    // is expected to carry a single column.
                    Map.Entry entry =  (Map.Entry) row.entrySet().toArray()[0];
                    result.add(entry.getValue());
                }
            };
            this.sqlMapTemplate.queryWithRowHandler("getChildIdsForGivenSysIdProcedure", parameterMap, rowHandler);

        } catch(DataAccessException sqlException) {
            String message = "Failed execute de_get_child_ids stored procedure";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
        }

        // The ids are returned in the order the procedure yields them.
        return result;

    }

    /**
     * The method calls 'de_get_level' stored proceure for a given _sys_id.
     *
     * @param dimensionId - dimension node id
     * @return  returns the level.
     * @throws DaoFailedException
     */
    public Integer getLevelForGivenSysId(String dimensionId) throws DaoFailedException{
        try {
            if(null == this.dataSource){
                dataSource =   DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            }
            // Shares the template cached by getChildIdsForGivenSysId and intiSqlMapClientTemplate.
            if (null == sqlMapTemplate) {
                sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            }

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);

            Integer result = (Integer) this.sqlMapTemplate.queryForObject("getLevelForGivenSysIdProcedure" , parameterMap);
            return result;
        } catch(DataAccessException sqlException) {
            String message = "Failed execute de_get_level stored procedure";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
        }

    }

    /**
     * Returns true if legacy id is supported for the given cube.
     *
     * @return true if legacy id is supported for the given cube. False otherwise.
     * @throws DaoFailedException
     */
    public boolean isLegacyIdSupported() throws DaoFailedException{
        // Not cached; each call asks the helper again, and insertNodes calls this once per row.
        return  DataEnrichmentDaoHelper.isLegacyIdColumnSupported(cubeId, dimensionName);
    }

    /**
     * Returns a new map on every call, filled with the cube and dimension metadata, so the keys
     * each method adds never leak into another call.
     */
    public Map getMetaDataAttributes() throws DaoFailedException{
        Map metaDataParameters = new HashMap();
        DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters, cubeId, dimensionName);
        return metaDataParameters;
    }
}
