package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.InstanceDataVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;
import java.util.Map;

 /**
  * KB Instance DAO interface.
  */
 public interface KnowledgeBaseInstanceDaoInterface {
 	
 	/**
 	 * Initializes instance DAO.
 	 * @param kbType
 	 * @param kbVersion
 	 */
     public void init(String kbType, String kbVersion);
     
 	/**
 	 * This method returns the map of attributes which are used in sql maps.
 	 * It can be used by any KB plugins that extend from base knowledge base plugin to
 	 * know the parameter attributes used in sql maps.  
 	 * 
 	 * @return map of sql map parameter attributes
 	 */
     public Map getMetaDataAttributes();
 
 	/**
 	 * Drops KB instance table in DB.
 	 * 
 	 * @throws DaoFailedException
 	 */
     public void dropInstanceTable() throws DaoFailedException;
 
 	/**
 	 * Creates index on KB instance table.
 	 * 
 	 * @throws DaoFailedException
 	 */
     public void createIndexOnInstanceTable() throws DaoFailedException;
     
 	/**
 	 * Returns list of instance attribute column names.
 	 * 
 	 * @return instance attribute column list
 	 * @throws DaoFailedException
 	 */
     public List<String> getInstanceAttributeColumnNames() throws DaoFailedException;
     
     /**
      * Creates the instance table. The attributes map supplies the extra attribute columns that
      * the instance rows carry.
      */
     public void createInstanceTable(final Map attributesMap) throws DaoFailedException;
     
     /**
      * Inserts the given instances into the table named by this DAO's metadata, so the table must
      * already exist.
      */
     public void createInstances(final List<InstanceDataVO> instanceList) throws DaoFailedException;
     
     /**
      * Reports whether the version-specific instance table is present in the knowledge base store.
      */
     public boolean isInstanceTableExists() throws DaoFailedException;
 
         
 }
