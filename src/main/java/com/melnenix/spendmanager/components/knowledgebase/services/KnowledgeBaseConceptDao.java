/*
 * Manages the concept table of one knowledge base type and version: it creates the table, checks
 * that it exists, bulk-inserts concepts, indexes the table, fills tree paths, drops the table and
 * queries concepts. init sets the type and version, and getMetaDataAttributes turns them into the
 * parameter map that every statement receives. Each method builds a new SQL-map template under
 * knowledgeBaseKey over the knowledge base data source. getConceptsWithRowHandler is the
 * exception, since it uses the data source the caller passes. KnowledgeBaseConceptLoader calls
 * createConceptTable, createConcepts in batches, createIndexOnConceptTable and
 * populateFullTreePaths in that order. Every Spring DataAccessException is logged and rethrown as
 * DaoFailedException.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.ConceptDataVO;
import com.melnenix.spendmanager.coreservices.dao.BatchUpdateUtility;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class KnowledgeBaseConceptDao implements KnowledgeBaseConceptDaoInterface {

	/**
	 * Type and version are null until init runs, and they are the only inputs to
	 * getMetaDataAttributes.
	 */
	String knowledgeBaseVersion;
	String knowledgeBaseType;
	/**
	 * This fixed string is the key passed to createSqlMapClientTemplate for every template this
	 * class builds.
	 */
	String knowledgeBaseKey = "knowledgeBaseKey";
	private static final Logger logger = Logger.getLogger(KnowledgeBaseConceptDao.class);
	
	public KnowledgeBaseConceptDao() {
	}

	/**
	 * @param type_ KnowledgeBase type used for the meta data parameters of the SQL statements.
	 * @param version_ KnowledgeBase version used for the meta data parameters of the SQL statements.
	 */
	public void init(String type_, String version_){
		knowledgeBaseVersion = version_;
		knowledgeBaseType = type_;
	}

	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#createConceptTable()
	 */
	 public void createConceptTable() throws DaoFailedException{
		 
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			// The map holds only the type and version metadata, which the mapped statement uses to
			// name or locate the table.
			Map parameterMap = getMetaDataAttributes();
			sqlMapTemplate.update("createConceptTable", parameterMap);
			
		} catch(DataAccessException sqlException){
			String message = "Failed to get create concept table.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 		

	 }
	 
	 
	 /**
	  * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#isConceptTableExists()
	  */

	public boolean isConceptTableExists() throws DaoFailedException {
		boolean exists = false;
		String tableName = null;
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();			
			// The configured default knowledge base database name is added as kb-database, so the
			// existence query can look in that database.
			String kbDatabaseName = EPASSConfig.getInstance().getStringParameter("epass.sa.kb.defaultdb");
			parameterMap.put("kb-database", kbDatabaseName);
			tableName =(String ) sqlMapTemplate.queryForObject("isConceptTableExists", parameterMap );
			// Only a non-empty table name counts as existing. If no row comes back, the result is
			// null and this returns false; an empty name also returns false.
			exists = (tableName != null && tableName.length() > 0);
			return exists;
		} catch(DataAccessException sqlException){
			String message = "Failed to check if concept table exists.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 		

	}

	 
	 /**
	  * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#createConcepts(List)
	  */
	public void createConcepts(List<ConceptDataVO> concepts) 
			throws DaoFailedException {
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();
			// The utility keeps a reference to parameterMap, and the loop below overwrites the six
			// concept keys in that same map before each update.
			BatchUpdateUtility batchUpdateUtility = new BatchUpdateUtility(sqlMapTemplate, "createConcept", parameterMap);
			try {
				batchUpdateUtility.startBatch();
				// An empty list still starts and commits a batch, with no updates in between.
				for(ConceptDataVO concept :concepts){
					// The keys are overwritten rather than cleared, so each update sees only the
					// current concept's values. If a getter returns null, that key is null too,
					// for example when a concept has no source.
					parameterMap.put("kbName",concept.getKbName());
					parameterMap.put("kbParentId",concept.getKbParentId());
					parameterMap.put("kbId",concept.getId());
					parameterMap.put("kbType",concept.getKbType());
					parameterMap.put("source",concept.getSource());
					parameterMap.put("language",concept.getLanguage());
					batchUpdateUtility.update(parameterMap);	
				}			
				// The commit comes after every concept has been queued. If any update throws, the
				// commit is skipped, but finally still releases the connection.
				batchUpdateUtility.commitBatch();
			}finally{
				 batchUpdateUtility.releaseConnection();
			}		
			
		} catch(DataAccessException sqlException){
			String message = "Failed to insert records in concept table.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 		

	 }


	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#createIndexOnConceptTable()
	 */
	public void createIndexOnConceptTable() throws DaoFailedException {
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();
			// The two index statements run in this order, and if the first throws, the second is
			// not run.
			sqlMapTemplate.update("createIndexOnConceptTable1", parameterMap);
			sqlMapTemplate.update("createIndexOnConceptTable2", parameterMap);
			
		} catch(DataAccessException sqlException){
			String message = "Failed to create Index On Concept Table.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 		


	}


	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#dropConceptTable()
	 */
	public void dropConceptTable() throws DaoFailedException {
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();
			sqlMapTemplate.update("dropConceptTable", parameterMap);
			
		} catch(DataAccessException sqlException){
			String message = "Failed to drop Concept Table.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 	
	}

	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#populateFullTreePaths()
	 */
	public void populateFullTreePaths() throws DaoFailedException {
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();
			// The procedure-creating statement runs first, and populateFullTreePathProcedure runs
			// only if it succeeded. The loader calls this after all inserts and indexes are done.
			sqlMapTemplate.update("createFullTreePathProcedure", parameterMap);
			sqlMapTemplate.update("populateFullTreePathProcedure", parameterMap);
			
		} catch(DataAccessException sqlException){
			String message = "Failed to populate full tree paths for concept table.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 	

	}

	 
	 /**
	  * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#searchConceptsWithRowHandler(String, RowHandler)
	  */
	public void searchConceptsWithRowHandler( String searchCriteria, RowHandler rowHandler)throws DaoFailedException{
		
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();
			// The criteria are lower-cased before matching, and null passes through as null
			// instead of failing on toLowerCase.
			searchCriteria= (null == searchCriteria) ? null : searchCriteria.toLowerCase();
			parameterMap.put("nameCriteria", searchCriteria );	
			// Matching rows go to rowHandler one at a time instead of being collected into a list.
			sqlMapTemplate.queryWithRowHandler("searchConcepts", parameterMap, rowHandler);
			
		} catch(DataAccessException sqlException){
			String message = "Failed to search concepts.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 	

	}
	
	 
	 /**
	  * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#getConcept(String)

	  */
	public ConceptDataVO getConcept(String conceptId)throws DaoFailedException{
		ConceptDataVO conceptVo=null;
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , dataSource );			
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("conceptId", conceptId );	
			// iBATIS queryForObject returns null when no row matches conceptId, so callers must
			// handle a null ConceptDataVO.
			conceptVo = (ConceptDataVO) sqlMapTemplate.queryForObject("getConcept", parameterMap);
			return conceptVo;
		} catch(DataAccessException sqlException){
			String message = "Failed to Get concept for given conceptId.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 	
	}
	
	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface#getConceptsWithRowHandler(RowHandler, DataSource)
	 * 
	 */
	public void getConceptsWithRowHandler(RowHandler rowHandler, DataSource kbDataSource) throws DaoFailedException {
		try {			
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey , kbDataSource );			
			Map parameterMap = getMetaDataAttributes();
			sqlMapTemplate.queryWithRowHandler("getConcepts", parameterMap, rowHandler);
			
		} catch(DataAccessException sqlException){
			String message = "Failed to Get concepts with rowhandler.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 			
	}

	
	 
	 /**
	  * Provides meta data required for SQL statements.
	  * @return Map of required meta data.  
	  */	
	public Map getMetaDataAttributes() {
		// A new map is built on each call, so keys that methods add, such as conceptId or
		// nameCriteria, never carry over into another statement.
		HashMap metaDataParameters = new HashMap();
		KnowledgeBaseDaoHelper.populateMetaDataParameters(knowledgeBaseType, knowledgeBaseVersion, metaDataParameters);	
		return metaDataParameters;
	}


}
