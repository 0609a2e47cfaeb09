package com.melnenix.spendmanager.components.publishing.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;

import javax.sql.DataSource;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This interface defines util methods for published cubes.
 * 
 */
public interface TargetPublishedCubeDao {
  /**
   * Init.
   * 
   * @param targetPublishedCubeDataSource 
   */
  public void init(DataSource targetPublishedCubeDataSource);
  
  /**
   * This method returns the max hierarchy level.
   * 
   * @param hierarchyTable.
   * 
   * @return maxLevel.
   * @throws DaoFailedException 
   */
  public Integer getMaxLevelForDimensionHierarchy(String hierarchyTable) throws DaoFailedException;  
  
  /**
   * This method passes the time dimension <date,dimension id> rows to the given handler.
   * 
   * @param rowHandler
   * @throws DaoFailedException 
   */
  public void getTimeDimensionDateMapWithCustomHandler(RowHandler rowHandler) throws DaoFailedException;
  
  /**
   * This method returns the <code>List</code> containing all time dimension nodes.
   * 
   * @return dimensionNodes.
   * @throws DaoFailedException 
   */
  public List<DefaultMutableTreeNode> getTimeDimensionNodes() throws DaoFailedException;
  
}
