/*
 * Runs queries against a published cube database through SQL maps registered under one fixed
 * configuration key. init must be called first to supply the data source, and each method then
 * builds a fresh SqlMapClientTemplate from that key and source. The data source comes from the
 * caller and is never shut down here, so its lifetime stays with whoever passed it in. Each method
 * logs a DataAccessException and rethrows it as DaoFailedException.
 */
package com.melnenix.spendmanager.components.publishing.dao;

import com.fendano.BusinessLogic.Helper.Publisher.DimensionNodeData;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Sql map based implementation of <code>TargetPublishedCubeDao</code>.
 * 
 */
public class TargetPublishedCubeDaoImpl implements TargetPublishedCubeDao {
  
  /**
   * Logger organized by class name.
   */
  private static final Logger logger = Logger.getLogger(TargetPublishedCubeDaoImpl.class);  
  
  /**
   * Data source.
   */
  DataSource targetPublishedCubeDataSource = null;
  
  /**
   * Sql map configuration key. 
   */
  String targetPublishedCubeKey = "targetPublishedCubeKey";
  
  /**
   * Init.
   * 
   * @param targetPublishedCubeDataSource 
   */
  public void init(DataSource targetPublishedCubeDataSource) {
    // The source is stored as given; nothing here checks it for null.
    this.targetPublishedCubeDataSource = targetPublishedCubeDataSource;
  }
  
  /**
   * This method returns the max hierarchy level.
   * 
   * @param hierarchyTable.
   * 
   * @return maxLevel.
   * @throws DaoFailedException 
   */
  public Integer getMaxLevelForDimensionHierarchy(String hierarchyTable) throws DaoFailedException {
    Integer maxLevel = null;    
    try
    {      
      // The hierarchy table name goes in as a map parameter for the mapped statement. The result
      // is cast to Integer, so a differently typed value causes a ClassCastException that escapes,
      // because only DataAccessException is caught.
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(targetPublishedCubeKey, targetPublishedCubeDataSource);
      Map parameterMap = new HashMap();
      parameterMap.put("dimension-hierarchy-table", hierarchyTable);
      maxLevel = (Integer) sqlMapTemplate.queryForObject("getMaxLevelForDimensionHierarchy", parameterMap);     
      return maxLevel;  
    } catch(DataAccessException sqlException) {
      String message = "Failed to get max hierarchy level for dimension.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    }    
  }    
  
  /**
   * This method passes the time dimension <date,dimension id> rows to the given handler.
   * 
   * @param rowHandler
   * @throws DaoFailedException 
   */
  public void getTimeDimensionDateMapWithCustomHandler(RowHandler rowHandler) throws DaoFailedException {
    try
    {
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(targetPublishedCubeKey, targetPublishedCubeDataSource);
      // No parameter object is sent. Each result row goes straight to the caller's handler, so
      // what gets collected is entirely up to that handler.
      sqlMapTemplate.queryWithRowHandler("getTimeDimensionDateMap", rowHandler);       
      
    } catch(DataAccessException sqlException) {
      String message = "Failed to get time dimension <date,id> map with custom handler.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    }      
  }   
  
  /**
   * This method returns the <code>List</code> containing all time dimension nodes.
   * 
   * @return dimensionNodes.
   * @throws DaoFailedException 
   */
  public List<DefaultMutableTreeNode> getTimeDimensionNodes() throws DaoFailedException {
    final List<DefaultMutableTreeNode> dimensionNodesCollection = new ArrayList<DefaultMutableTreeNode>();
    try
    {
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(targetPublishedCubeKey, targetPublishedCubeDataSource);
      
      // Each row becomes an unlinked tree node holding a DimensionNodeData with only id and parent
      // id set. NODE_ID and PARENT_NODE_ID must arrive as Integer, and the tree is not built here,
      // so the caller must link nodes by parent id.
      RowHandler rowHandler = new RowHandler() {
        public void handleRow(Object valueObject) {          
          Map row = (Map) valueObject;
          DimensionNodeData dimensionNode = new DimensionNodeData();
          dimensionNode.setId((Integer) row.get("NODE_ID"));
          dimensionNode.setParentId((Integer) row.get("PARENT_NODE_ID"));          
          DefaultMutableTreeNode node = new DefaultMutableTreeNode(dimensionNode);
          // The list is final so the anonymous handler can add to it. Nodes are appended in the
          // order the query returns rows.
          dimensionNodesCollection.add(node);
        }
      };
      
      sqlMapTemplate.queryWithRowHandler("getTimeDimensionNodes", rowHandler);      
      // If the query returns no rows, the list comes back empty, not null.
      return dimensionNodesCollection;
      
    } catch(DataAccessException sqlException) {
      String message = "Failed to get time dimension nodes.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    }    
  }  

  
}
