/*
 * Creates, fills and pages through the grouped transaction table used by fact spend transaction
 * enrichment for one cube. Each method gets an iBatis SqlMapClientTemplate for the cube, builds a
 * fresh parameter map from the cube's fact metadata, and runs named SQL map statements. A Spring
 * DataAccessException is logged and rethrown as DaoFailedException. init(String) must run first
 * because every lookup keys on cubeId, and the two paged reads also need init(DataSource). The
 * table has to exist before rows are inserted, counted or read.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class GroupedTransactionDaoImpl  implements GroupedTransactionDao {
	
	private static final Logger logger=Logger.getLogger(GroupedTransactionDaoImpl.class);	
	/**
	 * Key for the cube's data source and SQL map template; it stays null until init(String) is
	 * called.
	 */
	String cubeId;
	/**
	 * Set only by init(DataSource) and read only by the two paged queries; the other methods look
	 * up the cube data source themselves.
	 */
	DataSource dataSource;
	
	public void init(DataSource dataSource){
		this.dataSource = dataSource;
	}
	
	public void init(String cubeId){
		this.cubeId = cubeId;
	}
	
	public void createGroupedTransactionsTable() throws DaoFailedException {
		try{
			DataSource  dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);
			// The drop statement runs before the create, so a table left from an earlier run is
			// replaced instead of making the create fail.
			sqlMapClientTemplate.update("deleteGroupedTransactionTableIfExists");				
			sqlMapClientTemplate.update("createGroupedTransactionTable");
			}catch (DataAccessException dataAccessException) {
				String  errorMessage ="Failed to create grouped transaction table.";
				logger.error(errorMessage, dataAccessException);
				throw new DaoFailedException(errorMessage, dataAccessException);
			}		 
	  }
	
	public Integer getGroupedTransactionCount()throws DaoFailedException {
		try{
			DataSource  dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);				
			// The cast requires the count statement's result to map to an Integer.
			return (Integer) sqlMapClientTemplate.queryForObject("getGroupedTransactionCount");
			}catch (DataAccessException dataAccessException) {
				String  errorMessage ="Failed to get grouped transaction count.";
				logger.error(errorMessage, dataAccessException);
				throw new DaoFailedException(errorMessage, dataAccessException);
			}		 		
	  }		

	public void insertGroupedTransactions(String factEnrichedFieldName,String factDateColumn, String dateFilterColumn) throws DaoFailedException {
		try{
			DataSource  dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);	
			// A new map is built on every call, so the keys added below do not carry over into
			// other calls.
			Map parameters = getMetaDataAttributes();
			//creating index for improving grouping of transactions
			String tempName = "fact_spend_transaction_detail";
			// Keep the configured fact table name, because the same key is overwritten with the
			// detail table name for the index statements.
			String dbName = (String)parameters.get("fact-table");
			parameters.put("fact-table", tempName);
			parameters.put("fact-date-column", factDateColumn);
			parameters.put("dateFilter", dateFilterColumn);
			parameters.put("fact-enriched-field-column", factEnrichedFieldName);
			// This index exists only for the duration of the insert and is dropped again right
			// after it.
			sqlMapClientTemplate.update("createIndexOnEnrichedFieldColumn",parameters);	
			// Restore the configured fact table for the insert statement.
			parameters.put("fact-table", dbName);		
			sqlMapClientTemplate.update("insertGroupedTransactions",parameters);	
			// Switch back to the detail table for the drop and for the two index statements that
			// follow.
			parameters.put("fact-table", tempName);	
			sqlMapClientTemplate.update("dropIndexOnEnrichedFieldColumn",parameters);
			sqlMapClientTemplate.update("createIndexOnTransactionIdColumn",parameters);
			sqlMapClientTemplate.update("createIndexOnGroupSpendColumn",parameters);
			}catch (DataAccessException dataAccessException) {
				String  errorMessage ="Failed to insert records in grouped transaction table.";
				logger.error(errorMessage, dataAccessException);
				throw new DaoFailedException(errorMessage, dataAccessException);
			}		 		
	}
	
	/**
	 * startIndex and endIndex go to the statement unchanged; how they bound the page is defined by
	 * the SQL map.
	 */
	public List getGroupedTransactions(int startIndex, int endIndex) throws DaoFailedException {
		List transactionEntryObjects = null;
		try{
			SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);
			Map parameters = getMetaDataAttributes();
			parameters.put("startIndex", startIndex);
			parameters.put("endIndex", endIndex);
			transactionEntryObjects = sqlMapClientTemplate.queryForList("getGroupedTransactions",parameters);	
			}catch (DataAccessException dataAccessException) {
				String  errorMessage ="Failed to get grouped transactions.";
				logger.error(errorMessage, dataAccessException);
				throw new DaoFailedException(errorMessage, dataAccessException);
			}		 	
			return transactionEntryObjects;
	}
	
	/**
	 * Same paging and parameter handling as the grouped read, but it runs the unclassified
	 * transactions statement.
	 */
	public List getUnclassifiedTransactions(int startIndex, int endIndex) throws DaoFailedException {
		List transactionEntryObjects = null;
		try{
			SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);
			Map parameters = getMetaDataAttributes();
			parameters.put("startIndex", startIndex);
			parameters.put("endIndex", endIndex);
			transactionEntryObjects = sqlMapClientTemplate.queryForList("getUnclassifiedTransactions",parameters);	
			}catch (DataAccessException dataAccessException) {
				String  errorMessage ="Failed to get unclassified transactions.";
				logger.error(errorMessage, dataAccessException);
				throw new DaoFailedException(errorMessage, dataAccessException);
			}		 	
			return transactionEntryObjects;
	}

    /**
     * get meta data attributes
     * @return map contains attrs
     */
    public Map getMetaDataAttributes() throws DaoFailedException{
    	Map metaDataParameters =new HashMap();
    	// Fills the map with the cube's fact settings, including the fact-table key that
    	// insertGroupedTransactions saves and swaps.
    	DataEnrichmentDaoHelper.populateFactMetadataParameters(metaDataParameters, cubeId);
    	return metaDataParameters;
    }

}
