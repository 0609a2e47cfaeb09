package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.ConceptDataVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Knowledge Base Concept DAO defines  API's for saving Concepts into Concept Table of any 
 * physical persitent store and search API.
 */
public interface KnowledgeBaseConceptDaoInterface {
	/**
	 * Other required parameters to init the KBConceptDao are: kb type, kb version
	 * 
	 * @param kbType The kbType, for example: un_spsc
	 * @param kbVersion The kb version like 13.13
	 */
	public void init(final String kbType, final String kbVersion);
	
	/**
	 * This method returns the map of attributes which are used in sql maps.
	 * It can be used by any KB plugins that extend from base knowledge base plugin to
	 * know the parameter attributes used in sql maps.  
	 * 
	 * @return map of sql map parameter attributes
	 */
	public Map getMetaDataAttributes();
 
    /**
     * Returns concepts via row handler.
     * 
     * @param rowHandler SQL's result object
     * @param dataSource instance of knowledge base datasource
	 * @see KnowledgeBaseDaoHelper#getKnowledgeBaseDataSource()
     * @throws DaoFailedException
     */
    public void getConceptsWithRowHandler(final RowHandler rowHandler, final DataSource dataSource) throws DaoFailedException;
    
    /**
     * Loads a single concept by its identifier from the concept table this DAO was initialised
     * for. Call init first so that the table name in the metadata attributes is set.
     */
    public ConceptDataVO getConcept(final String conceptId) throws DaoFailedException;
    
    /**
     * Search concepts in the knowledge base concept table
     * 
     * @param searchPhrase Provide the String to search 
     * @param rowHandler  A row handler that you want to be called for every row of data retrieve from the database.
     * @throws DaoFailedException
     */
    public void searchConceptsWithRowHandler(final String searchPhrase, final RowHandler rowHandler) throws DaoFailedException;

	/**
	 * This method creates a concept table for knowledge base in physical persistent store.
	 * Knowledge base plugins must define this API to create knowledge(concept table) in their respective 
	 * physical persistent store. 
	 * 
	 * @throws DaoFailedException
	 */
	public void createConceptTable() throws DaoFailedException;

	/**
	 * This method indicates whether the Concept table exists in the knowledge base data store or not. 
	 * 
	 * @return true if table exits, false otherwise
	 * @throws DaoFailedException
	 */
	public boolean isConceptTableExists() throws DaoFailedException;

	/**
	 * This method is used to create concepts in Knowledge Base concept table.
	 * 
	 * @param conceptList  list of concepts to save. List element is of type ConceptDataVO 
	 * @throws DaoFailedException
	 */
	public void createConcepts(final List<ConceptDataVO> conceptList) throws DaoFailedException;

	/**
	 * Creates indexes on Concept table.
	 * 
	 * @throws DaoFailedException
	 */
	public void createIndexOnConceptTable() throws DaoFailedException;
	
	/**
	 * This method drops concept table created for knowledge base version in the physical persistent store.
	 * 
	 * @throws DaoFailedException
	 */
	public void dropConceptTable() throws DaoFailedException ;
	
	/**
	 * Fills in the full tree path of each concept from its parent links. It runs after the
	 * concepts have been created, because the paths come from rows that are already stored.
	 */
	public void populateFullTreePaths() throws DaoFailedException;
}
