package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactsDaoInfo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Contract for DAOs on a cube's fact table: index upkeep on it, reading and updating facts, and
 * applying map rules.
 */
public interface FactDao { 
	
    /**
     * initializes this DAO impl with the cubeId
     * @param cubeId
     */
    public void init(String cubeId);
	
	/**
	 * Alternative to init(cubeId) that supplies the data source directly.
	 */
	public void init(DataSource dataSource);
	
    /**
     * for fact spend transaction enrichment uses this method to create the indexes.
     * @param indexName name of the index
     * @param columnName name of the column
     * @throws DaoFailedException
     */
	public void createIndexOfFactTable(String indexName, String columnName)throws DaoFailedException;
	
    /**
     * for fact spend transaction enrichment uses this method to drop the indexes.
     * @param indexName name of the index
     * @throws DaoFailedException
     */
	public void dropIndexOfFactTable(String indexName) throws DaoFailedException;
	
	/**
	 * Update the facts which contain node Id and it's parent in requried to be removed
	 * @param removeNodeId
	 * @param removeNodeParentId
	 * @param newNodeId
	 * @throws DaoFailedException
	 */
	public void updateFactForResetNode(String removeNodeId,String removeNodeParentId,String newNodeId) throws DaoFailedException;
	
	/**
	 * Get facts 
	 * @param factsDaoInfo object containing information about the fact table
	 * @param whereClause
	 * @return
	 * @throws DaoFailedException
	 */
	public List getFacts(FactsDaoInfo factsDaoInfo,String whereClause) throws DaoFailedException;


	/**
	 * update the facts
	 * @param factVos
	 * @param factTableName
	 * @return
	 * @throws DaoFailedException
	 */
	public int updateFacts(List factVos,String factTableName)throws DaoFailedException;


	/**
	 * Returns a String for the requested row number of the given query, not a numeric index.
	 */
	public String getStartEndIndex(String sqlQuery,String columnName,int rowNumber) throws DaoFailedException;

	 /**
     * get meta data attributes
     * @return map contains attrs
     */
    public Map getMetaDataAttributes() throws DaoFailedException;
    
    /**
     * triggers map rule for fact enrichment
     * @param parameters
     * @return
     * @throws DaoFailedException
     */
    public int applyMapRule(Map parameters) throws DaoFailedException ;

}
