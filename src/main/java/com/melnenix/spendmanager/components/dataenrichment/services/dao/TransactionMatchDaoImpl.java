/*
 * Stores, queries and updates candidate category matches for spend transactions in a match table,
 * using named iBATIS mapped statements run through Spring's SqlMapClientTemplate. One of the init
 * methods must run first, because every method builds its statement parameters from the fields
 * they set. Each operation looks up the cube's data source, creates a template and takes a fresh
 * parameter map from getMetaDataAttributes, then adds its own keys. Search methods share
 * getParameterMapForBestMatchesQuery, so list, page and count queries filter the same way. Every
 * DataAccessException is logged and rethrown as DaoFailedException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.IntegratedFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.coreservices.dao.BatchUpdateUtility;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Keeps no connection or template between calls, so the only state shared across calls is the
 * three fields below, all set by init.
 */
public class TransactionMatchDaoImpl implements TransactionMatchDao {
	/**
	 * The logger is keyed to the interface class, so log entries from this class appear under the
	 * TransactionMatchDao name.
	 */
	private static final Logger logger = Logger.getLogger(TransactionMatchDao.class);
	/**
	 * cubeId chooses the data source, the SQL map and the cube metadata for every statement;
	 * dimensionName, when non-null, also adds dimension metadata to each parameter map.
	 */
	protected String cubeId, dimensionName;
	/**
	 * Only createNewMatchsForTransactionClassification reads this field; every other method looks
	 * up the cube data source into a local variable of the same name.
	 */
	private DataSource dataSource;
	/**
	 * Cube-based setup used by all the statement methods; it leaves the dataSource field
	 * untouched.
	 */
	public void init(String cubeId, String dimensionName) 
	{
		this.cubeId = cubeId;		
		this.dimensionName = dimensionName;
	}
	
	/**
	 * Sets the data source and dimension but leaves cubeId as it was, while the insert method
	 * still passes cubeId to the template factory and the metadata lookup.
	 */
	public void init(DataSource dataSource, String dimensionName) 
	{	
		this.dataSource = dataSource;
		this.dimensionName = dimensionName;
	}
	
	/**
	 * Runs the table-creation statement with only the metadata keys, so the table and column names
	 * come from getMetaDataAttributes.
	 */
	public void createTransactionMatchTable() throws DaoFailedException 
	{
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
	    	Map parameterMap = getMetaDataAttributes();
			sqlMapTemplate.update("createTransactionMatchTable", parameterMap);
		} 
		catch (DataAccessException exception) 
		{
			String message = "Failed to create transaction match table.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	public void createTransactionTrainingTable(String trainingTable) throws DaoFailedException {
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
	    	Map parameterMap = getMetaDataAttributes();
	    	// The extra key gives the mapped statement the name of the table to create alongside
	    	// the standard match-table metadata.
	    	parameterMap.put("training-table", trainingTable);
			sqlMapTemplate.update("createTransactionTrainingTable", parameterMap);
		} 
		catch (DataAccessException exception) 
		{
			String message = "Failed to create transaction training table.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}		
	}
	
	/**
	 * Makes index creation repeatable: it creates an index only when its existence check returns
	 * zero, so indexes that already exist are skipped.
	 */
	public void createIndexOnTransactionMatchTable() throws DaoFailedException 
	{
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getMetaDataAttributes();
			Integer count;
			// Create each of the five match table indexes that does not exist yet
			for(int i = 1; i <= 5; i++)
			{
				// Statement names are built by suffixing the loop index, e.g. i = 3 runs
				// isIndexExistOnTransactionMatchTable3 and, if needed,
				// createIndexOnTransactionMatchTable3.
				count = (Integer)sqlMapTemplate.queryForObject("isIndexExistOnTransactionMatchTable" + i, parameterMap);
				if(0 == count.intValue())
				{
					sqlMapTemplate.update("createIndexOnTransactionMatchTable" + i, parameterMap);	
				}
			}						
		} 
		catch (DataAccessException exception) 
		{			
			String message = "Failed to create index on transaction match table.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * Mirrors createIndexOnTransactionMatchTable with the same five numbered existence checks, so
	 * calling it when no indexes exist does nothing.
	 */
	public void dropIndexOnTransactionMatchTable() throws DaoFailedException 
	{
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getMetaDataAttributes();			
			Integer count;
			for(int i = 1; i <= 5; i++)
			{
				count = (Integer)sqlMapTemplate.queryForObject("isIndexExistOnTransactionMatchTable" + i, parameterMap);
				// Only an existence count of exactly 1 triggers the drop; a count of 0 skips that
				// index.
				if(1 == count.intValue())
				{
					sqlMapTemplate.update("dropIndexOnTransactionMatchTable" + i, parameterMap);	
				}
			}			
		} 
		catch (DataAccessException exception) 
		{
			String message = "Failed to drop index on transaction match table.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * Returns one page of best matches by rendering the getBestTransactionMatches SQL and handing
	 * it to the paginated-list DAO together with the sort column, sort direction and row range.
	 */
	public List getPaginatedListOfBestTransactionMatches(ClassificationReviewSearchCriteriaVO searchCriteria
														 ,String sortColumnName
														 ,boolean isDescendingSort
														 ,Integer startRowNumber
														 ,Integer endRowNumber
														 ,String associatedId
														 ) throws DaoFailedException
	{
		List result = null;
		
		try
		{			
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
			// Produces the SQL text of the mapped statement with this parameter map applied,
			// because the paginated DAO takes a query string rather than a statement name.
			String selectQuery = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getBestTransactionMatches", parameterMap);
			PaginatedListDao paginatedListDao = DataEnrichmentDaoProvider.getPaginatedListDaoImpl();
			// The paginated DAO must be bound to the same cube before use so that it queries the
			// same database.
			paginatedListDao.init(cubeId);
			result = paginatedListDao.getPaginatedList(selectQuery, sortColumnName, associatedId
													 , isDescendingSort, startRowNumber, endRowNumber);
			return result;
		}
		catch (DataAccessException exception)
		{
			String message = "Failed to get match list.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * Returns all best matches with no paging; it uses the same parameter builder as the paged and
	 * count methods, so their results agree on filtering.
	 */
	public List getBestTransactionMatches(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException
	{
		List result = null;
		
		try
		{			
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);			
			result = sqlMapTemplate.queryForList("getBestTransactionMatches", parameterMap);			
			return result;
		}
		catch (DataAccessException exception)
		{
			String message = "Failed to get match list.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	/**
	 * Counts the rows that getBestTransactionMatches would return for the same criteria, for
	 * example to size pagination.
	 */
	public Integer getBestTransactionMatchesCount(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException
	{
		Integer count = null;
		try
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
			count = (Integer)sqlMapTemplate.queryForObject("getBestTransactionMatchesCount", parameterMap);			
			return count;
		}
		catch (DataAccessException exception)
		{
			String message = "Failed to get best matchs count.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * Turns the review search criteria into statement parameters on top of the metadata map; null
	 * criteria stay null and are put into the map as null.
	 */
	@SuppressWarnings("unchecked")
	private Map getParameterMapForBestMatchesQuery(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException
	{
		Map parameterMap = getMetaDataAttributes();
		String refPathCriteria = searchCriteria.getReferencedPathCriteria();
		// User wildcards become SQL LIKE wildcards, and the pattern is lowercased; e.g.
		// "Office*Sup*" becomes "office%sup%".
		refPathCriteria = (null != refPathCriteria) ? refPathCriteria.replace('*', '%') : null;
		refPathCriteria = (null != refPathCriteria) ? refPathCriteria.toLowerCase() : null;
		String fieldEntryCriteria = searchCriteria.getFieldEntryCriteria();
		
		fieldEntryCriteria = null != fieldEntryCriteria ? fieldEntryCriteria.replace('*', '%') : null;
		fieldEntryCriteria = (null != fieldEntryCriteria) ? fieldEntryCriteria.toLowerCase() : null;
		// Spend and score bounds and the status are passed through unchanged, without range
		// checks.
		Double spendLessThan = searchCriteria.getSpendLessThanCriteria();
		Double spendGreaterThan = searchCriteria.getSpendGreaterThanCriteria();
		Double scoreLessThan = searchCriteria.getScoreLessThanCriteria();
		Double scoreGreaterThan = searchCriteria.getScoreGreaterThanCriteria();
		Integer status = searchCriteria.getMatchStatus();
		
		parameterMap.put("status",status);
		// EMPTY_STATUS is always supplied so the query can refer to matches that have no review
		// status yet.
		parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
		parameterMap.put("refPathCriteria", refPathCriteria);
		parameterMap.put("fieldEntryCriteria", fieldEntryCriteria);
		parameterMap.put("spendLessThan", spendLessThan);
		parameterMap.put("spendGreaterThan", spendGreaterThan);
		parameterMap.put("scoreLessThan", scoreLessThan);
		parameterMap.put("scoreGreaterThan", scoreGreaterThan);
		return parameterMap;
	}
	
	/**
	 * Lists the best matches for the given transaction id, with the empty-status value available
	 * to the statement.
	 */
	@SuppressWarnings("unchecked")
	public List getOtherBestTransactionMatches(String transactionId) throws DaoFailedException {
		List otherBestMatchList = null;
		try
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("transactionId", transactionId);
			parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
			otherBestMatchList = sqlMapTemplate.queryForList("getOtherBestTransactionMatches", parameterMap);
			return otherBestMatchList;
		}
		catch (DataAccessException exception)
		{
			String message = "Failed to get other best matches";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void createNewMatchsForTransactionClassification(List<CategoryMatchVO> matches) throws DaoFailedException
	{
		try 
		{
			// Prefers a data source given to init, falling back to the cube's data source when
			// none was set.
			if(null == dataSource)
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = getMetaDataAttributes();
			// The batch is created with the same map that the loop fills in, and that one map is
			// reused for every row.
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "insertTransactionMatches", parameterMap);

			try 
			{
				batchUpdate.startBatch();
				// Each match overwrites the per-row keys in the shared map before its batched
				// insert, so every key must be set on every pass or the previous row's value would
				// leak into this one.
				for(CategoryMatchVO match : matches)
				{
					parameterMap.put("matchId", match.getDimentionId());
					parameterMap.put("matchName", match.getDimentionName());
					parameterMap.put("rid", match.getMatchId());					
					parameterMap.put("score", match.getScore());
					// Null hierarchy paths are stored as empty strings rather than null.
					if(null != match.getMatchedHirarchyPath())
						parameterMap.put("fullTreePath", match.getMatchedHirarchyPath());
					else
						parameterMap.put("fullTreePath", "");
					if(null != match.getMatchedHirarchyIdPath())
						parameterMap.put("fullTreePathIds", match.getMatchedHirarchyIdPath());
					else
						parameterMap.put("fullTreePathIds", "");
					// Appending an empty string stores the boolean as the text "true" or "false".
					parameterMap.put("isPreviouslyAccepted", match.isPreviouslyAcceptedMatch() + "");
					parameterMap.put("status", match.getStatus());
					batchUpdate.update(parameterMap);
				}
				// Nothing is committed until every match has been added; an exception in the loop
				// skips the commit.
				batchUpdate.commitBatch();
			}
			finally 
			{
				// Runs whether the batch succeeds or fails, so the batch connection is released on
				// every path.
				batchUpdate.releaseConnection();
			}
		}
		catch (DataAccessException exception)
		{			
			logger.error("Data access exception while trying to insert matches in aux table.", exception);
			throw new DaoFailedException("Failed to insert matches in aux table: ", exception);
		}
	}
	
	/**
	 * Lists matches filtered by the shared search criteria, with the selected transaction id added
	 * after the criteria keys.
	 */
	@SuppressWarnings("unchecked")
	public List getMatchesForGivenCriteria(ClassificationReviewSearchCriteriaVO searchCriteria,String selectedTransactionId) throws DaoFailedException
	{
		
		List<CategoryMatchVO> resultList = null;
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
	    	Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
			SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getTransactionMatchList", parameterMap);
			parameterMap.put("selectedTransactionId", selectedTransactionId);
			resultList = sqlMapTemplate.queryForList("getTransactionMatchList",parameterMap);
			return resultList;
		} catch (DataAccessException exception)
		{
			String message = "Failed to get category matches.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * Changes review status in one statement for every match that meets the criteria; the
	 * statement also receives the empty-status and accept values.
	 */
	@SuppressWarnings("unchecked")
	public void changeReviewStatusForAllSelectedMatches(ClassificationReviewSearchCriteriaVO searchCriteria)throws DaoFailedException
	{
		try
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
			parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
			parameterMap.put("accept", ReviewStatusType.ACCEPT);
			sqlMapTemplate.update("changeReviewStatusForTransactionClassification",parameterMap);
		} 
		catch (DataAccessException exception)
		{
			String message = "Failed to update match status.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	/**
	 * Clears the match table named in the metadata map.
	 */
	public void clean() throws DaoFailedException 
	{
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
	    	Map parameterMap = getMetaDataAttributes();
			sqlMapTemplate.update("cleanMatchTable", parameterMap);
		} 
		catch (DataAccessException exception) 
		{
			String message = "Failed to clean match table.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * The given id is bound as transactionId, and at most one match is returned.
	 */
	public CategoryMatchVO getMatch(String matchId) throws DaoFailedException 
	{
		List<CategoryMatchVO> resultList = null;
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);	    	
			
			Map parameterMap = getMetaDataAttributes();	
			parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
			parameterMap.put("transactionId", matchId);
			resultList = sqlMapTemplate.queryForList("getTransactionMatch",parameterMap);	    				
		}
		catch (DataAccessException exception) 
		{
			logger.error("Data access exception while trying to save rules.", exception);
			throw new DaoFailedException("Failed to get category matches.", exception);
		}

		// Returns the first row when several match and null when none do.
		return resultList.size() > 0 ? resultList.get(0) : null;
	}
	
	/**
	 * Sets one status on every given match; status is put once before the loop because it is the
	 * same for all rows, while each match supplies its dimension id as transactionId.
	 */
	public void updateMatchStatus(Integer status, List<CategoryMatchVO> matches)  throws DaoFailedException
	{
		try 
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	// cubeId.toString() on a String returns the same value; it throws if cubeId is null,
	    	// as the other methods would later.
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);
			Map parameterMap = getMetaDataAttributes();
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate,"updateTransactionMatchStatusForGivenTransactionId", parameterMap);
			try
			{
				batchUpdate.startBatch();
				parameterMap.put("status", status);
				for(CategoryMatchVO match : matches)
				{
					parameterMap.put("transactionId", match.getDimentionId());
					batchUpdate.update(parameterMap);
				}	
				batchUpdate.commitBatch();
			}
			finally
			{
				batchUpdate.releaseConnection();
			}
		}
		catch (DataAccessException exception) 
		{
			logger.error("Failed to update match status", exception);
			throw new DaoFailedException(exception);
		}
		catch(Exception e){
			logger.error("Failed to update match status", e);
			throw new DaoFailedException(e);
		}
	}
	
	//update one to one
	public int updateMatchStatus(Integer status, String rid, int dimentionId)  throws DaoFailedException
	{
		int noOfUpdates = 0;
		try {
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("rid", rid);
			parameterMap.put("status", status);
			parameterMap.put("transactionId", dimentionId);
			noOfUpdates = sqlMapTemplate.update("updateTransactionMatchStatusForGivenMatchId", parameterMap);
			return noOfUpdates;
		}
		catch (DataAccessException exception) {
			String message = "Failed to update match status.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}
	
	/**
	 * Batch-updates the best match of each transaction, taking each row's status from the match
	 * object; the empty-status value is added once because it is the same for every row.
	 */
	public void updateStatusOfBestTransactionMatches(List<CategoryMatchVO> matches) throws DaoFailedException
	{
		try
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);
			Map parameterMap = getMetaDataAttributes();
			BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "updateTransactionMatchStatusForBestMatches", parameterMap);
			parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
			try 
			{
				batchUpdate.startBatch();				
				for(CategoryMatchVO match : matches)
				{
					parameterMap.put("status", match.getStatus());
					parameterMap.put("transactionId", match.getDimentionId());
					batchUpdate.update(parameterMap);
				}				
				batchUpdate.commitBatch();
			}
			finally
			{
				batchUpdate.releaseConnection();
			}
			
		} catch (DataAccessException exception) 
		{
			logger.error("Failed to update match status", exception);
			throw new DaoFailedException(exception);
		}
		catch(Exception e){
			logger.error("Failed to update match status", e);
			throw new DaoFailedException(e);
		}		
	}

	/**
	 * Updates the status of the match row with the given primary key in one statement.
	 */
	public void updateTransactionMatchStatusForGivenId(Integer id,Integer status)  throws DaoFailedException 
	{
		try
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);
			Map parameterMap = getMetaDataAttributes();			
			parameterMap.put("status", status);
			parameterMap.put("id", id);
			sqlMapTemplate.update("updateTransactionMatchStatusForGivenId", parameterMap);					
		} 
		catch (DataAccessException exception) 
		{			
			logger.error("Failed to update match status", exception);
			throw new DaoFailedException(exception);
		}		
	}
	
	/**
	 * Execute Transaction Close Review process.
	 * @param removeMatches
	 * @throws DaoFailedException	 	 
	 */
	
	public void executeTransactionCloseReviewProcedure(String targetDimensionRefColumn, String  sFactAssociationCol, 
			String  sAssociationId, String  sApplyAssociations, String  sTrainingsetTabName, 
			String  sSpend_Rollup_Table_Name, String  sFk_Spend_Rollup_Table_Name, String  sFk_Dim_Name, 
			String  sFk_Dim_Legacy_ID_ColName, String  sFk_Ass_Dim_SysId, String fact_aux_field_entry_col_name,
			String fact_field_entry_col_name, String fact_date_filter_col_name, String fact_date_filter_value,
			String uncategorized_node_id, int removeMatches)throws DaoFailedException 
	{
		// Closes a review in a fixed order: delete rejected and unreviewed matches, make sure the
		// fact indexes exist, write the accepted dimension ids into the fact data, mark the
		// rollups dirty, remove matches, then drop the fact indexes.
		try
		{
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);
			Map parameterMap = getMetaDataAttributes();
			Fact fact = DataEnrichmentDaoHelper.getCube(cubeId).getFact();			
			IntegratedFactDbView dbView = fact.getIntegratedFactDbView();
			parameterMap.put("fact-legacy-id-column", dbView.getIdColumnName());
			// Logical column names are replaced by the physical names from the integrated fact
			// view before they go into the map.
			targetDimensionRefColumn = dbView.getColumnName(targetDimensionRefColumn);
			sFactAssociationCol = dbView.getColumnName(sFactAssociationCol);
			// The foreign-key dimension name is converted to its table name for the statements.
			String sFkDimTableName = DetailDimensionDbViewHelper.getTableNameFromDimensionName(sFk_Dim_Name);
			parameterMap.put("dimension-ref-column", targetDimensionRefColumn);
			parameterMap.put("fact-association-column", sFactAssociationCol);
			parameterMap.put("associationId", sAssociationId);
			parameterMap.put("applyAssociation", sApplyAssociations);
			parameterMap.put("accept", ReviewStatusType.ACCEPT);
			parameterMap.put("reject", ReviewStatusType.REJECT);
			parameterMap.put("notSure", ReviewStatusType.NOTSURE);
			parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);	
			parameterMap.put("spend-rollup-table", sSpend_Rollup_Table_Name);
			parameterMap.put("fk-spend-rollup-table", sFk_Spend_Rollup_Table_Name);
			parameterMap.put("fk-dimension-name", sFkDimTableName);
			parameterMap.put("fk-dimension-legacy-id-column", sFk_Dim_Legacy_ID_ColName);
			parameterMap.put("fk-dimension-associated-id", sFk_Ass_Dim_SysId);
			parameterMap.put("removeMatches", removeMatches);
			parameterMap.put("fact-aux-field-entry-column", fact_aux_field_entry_col_name);
			parameterMap.put("fact-field-entry-column",fact_field_entry_col_name);
			parameterMap.put("fact-date-filter-column", fact_date_filter_col_name);
			parameterMap.put("fact-date-filter-value", fact_date_filter_value);
			// The cube database name is added so the statements can refer to tables in that
			// database.
			CubeConfiguration cubeConfig = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);
			parameterMap.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());
			// Runs before any fact update, so matches with reject or empty status are gone before
			// accepted ids are applied.
			sqlMapTemplate.update("deleteRejectEmptyStatusMatches", parameterMap);
			
			// The fact table names are fixed here; fact-table and fact-table2 both point at the
			// detail table.
			String referenceTableName = "fact_spend_transaction";
			String detailTableName = "fact_spend_transaction_detail";
						
			parameterMap.put("fact-table",detailTableName);
			parameterMap.put("fact-table1",referenceTableName);
			parameterMap.put("fact-table2",detailTableName);
			parameterMap.put("factTableIndexName","field_entry_index");
			// The field-entry index is created only when the existence check does not return
			// exactly 1.
			int exist = (Integer)sqlMapTemplate.queryForObject("isIndexExistOnFactTable", parameterMap);
			if(exist != 1) {
				parameterMap.put("factColumnName", fact_field_entry_col_name);
				sqlMapTemplate.update("createIndexOnFactTable", parameterMap);
			}
			// The date index is needed only when a non-empty date filter value is given; the
			// column's source table is looked up from the fact view.
			if(null != fact_date_filter_value && ! "".equals(fact_date_filter_value)) {
				String fact_date_filter_table = fact.getIntegratedFactDbView().getColumn(fact_date_filter_col_name).getOriginalTableName();
				parameterMap.put("fact-fact_date_filter_table", fact_date_filter_table);
				parameterMap.put("factTableIndexName","date_field_index");
				exist = (Integer)sqlMapTemplate.queryForObject("isIndexExistOnFactTable", parameterMap);
				if(exist != 1) {
					parameterMap.put("factColumnName", fact_date_filter_col_name);
					sqlMapTemplate.update("createIndexOnFactTable", parameterMap);
				}
			}
			// Writes the matched dimension ids into the fact data; associated ids are written only
			// when sApplyAssociations is exactly the lowercase string "true".
			sqlMapTemplate.update("updateDimIdInFactForTransactionClassification", parameterMap);
			if("true".equals(sApplyAssociations)) {
				sqlMapTemplate.update("updateAssociateDimIdInFactForTransactionClassification", parameterMap);
			}
			
			parameterMap.put("rollup-table", sSpend_Rollup_Table_Name);
			// The same statement marks the main spend rollup as dirty and, when associations
			// apply, the foreign-key rollup as well, by switching the rollup-table key between
			// runs.
			sqlMapTemplate.update("makeDimensionRollupDirty", parameterMap);
			if("true".equals(sApplyAssociations)) {
				parameterMap.put("rollup-table", sFk_Spend_Rollup_Table_Name);
				sqlMapTemplate.update("makeDimensionRollupDirty", parameterMap);
			}
			// removeMatches runs after the fact and rollup updates; the removeMatches flag set
			// earlier is in its parameter map.
			sqlMapTemplate.update("removeMatches", parameterMap);
			// Index drops come last so the fact updates above can use the indexes; the date index
			// is dropped only under the same condition that created it.
			if(null != fact_date_filter_value && ! "".equals(fact_date_filter_value)) {
				sqlMapTemplate.update("dropIndexOnFactTable", parameterMap);
			}
			parameterMap.put("factColumnName", fact_field_entry_col_name);
			sqlMapTemplate.update("dropIndexOnFactTable", parameterMap);
		}
		catch (DataAccessException exception)
		{
			logger.error("Failed to execute transaction close review process.", exception);
			throw new DaoFailedException(exception);
		}
	}
	
	  /**
	   * Builds a new map on each call, so callers can add keys without affecting other calls.
	   */
	  public Map getMetaDataAttributes()  throws DaoFailedException 
	  {
		    HashMap metaDataParameters = new HashMap();
		    // Dimension metadata is added only when a dimension name was set; fact metadata is
		    // always added.
		    if(null != dimensionName)
		    {
		    	DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters, cubeId, dimensionName);
		    }
		    DataEnrichmentDaoHelper.populateFactMetadataParameters(metaDataParameters, cubeId);		    
		    
		    String matchTable = "FACT_class_AUX";
	    	String matchDimensionIdColumn = "transaction_id";
	    	String matchNameColumn = "field_entry";
	    	String matchPrimaryKeyColumn = "id";
		    
		    // These match-table keys are put after the helper calls, so if a helper sets the same
		    // keys, these values replace them.
		    metaDataParameters.put("match-table", matchTable);
		    metaDataParameters.put("match-id-column", matchDimensionIdColumn);	        
		    metaDataParameters.put("match-name-column", matchNameColumn);
		    metaDataParameters.put("match-primary-key-column", matchPrimaryKeyColumn);
	
		    return metaDataParameters;
	  }

	
	
}
