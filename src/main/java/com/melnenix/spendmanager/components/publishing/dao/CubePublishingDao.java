package com.melnenix.spendmanager.components.publishing.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.Date;
import java.util.List;

/**
 * This interface defines util methods for publishing.
 * 
 */
public interface CubePublishingDao {  
  
  /**
   * Init.
   * 
   * @param cubeId 
   */
  public void init(String cubeId);
  
  /**
   * Init.
   * 
   * @param cubeId 
   * @param dimensionName 
   */
  public void init(String cubeId, String dimensionName);
  
  /**
   * This method will retrieve the min and max fact id's.
   * 
   * @return int array containing min and max fact id's.
   * @throws DaoFailedException 
   */
  public int[] getMinMaxFactIds() throws DaoFailedException;
  
  /**
   * This method retrieves the current identity key i.e.max id for the dimension.
   * 
   * @return the current dimension identity.
   * @throws DaoFailedException 
   */
  public Integer getCurrentDimensionIdentity() throws DaoFailedException;
  
  /**
   * This method will return the query(sql) to retrieve data from fact for 
   * monthly rollup publishing.
   * 
   * @param factSelectColumns
   * @param formClause
   * @param factGroupByColumns
   * @param indexName
   * @param factDateColumn 
   * 
   * @return query.
   * @throws DaoFailedException 
   */
  public String getFactDataForMonthlyRollupSql(String factSelectColumns, String formClause, String factGroupByColumns,
      String indexName, String factDateColumn) throws DaoFailedException;
  
  /**
   * This method returns the insert into select query(sql) for monthly rollups.
   * 
   * @param rollupTableName
   * @param factInsertColumns
   * @param factSelectColumns
   * @param formClause
   * @param factGroupByColumns
   * @param factOrderByColumns 
   * 
   * @return query.
   * @throws DaoFailedException 
   */
  public String getMonthlyRollInsertIntoSelectSql(String rollupTableName, String factInsertColumns, 
      String factSelectColumns, String formClause, String factGroupByColumns, String factOrderByColumns) throws DaoFailedException;
    
  /**
   * This method returns latest and earliest dates from the fact table for given fact date column.
   *
   * @param factDateColumn
   * 
   * @return Latest and earliest dates as an array.
   * @throws DaoFailedException 
   */
  public Date[] getMinMaxFactDates(String factDateColumn) throws DaoFailedException;
  
  /**
   * This method returns the query(sql) to get dimension olap column values.
   * 
   * @param olapColumnsList column names list.
   * 
   * @return query.
   * @throws DaoFailedException 
   */
  public String getDimensionOlapColumnValueSql(List<String> olapColumnsList) throws DaoFailedException;
        
  /**
   * This method returns the dimension id's list(Integer.class) from the fact table.
   * 
   * @return list of dimension ids.
   * @throws DaoFailedException 
   */
  public List<Integer> getDistinctDimensionIdsInFactTable() throws DaoFailedException;
  
  /**
   * This method returns the query(sql) to get all dimension nodes except root.
   * 
   * @param nameColumn
   * @param legacyIdCol
   * 
   * @throws DaoFailedException 
   */
  public String getDimensionNodesExceptRootSql(String nameColumn, String legacyIdCol) throws DaoFailedException;
  
  /**
   * This method returns the query(sql) to get all dimension nodes.
   * 
   * @param dimensionColumns.
   * 
   * @throws DaoFailedException 
   */
  public String getDimensionDetailsSql(String dimensionColumns) throws DaoFailedException;
  
  /**
   * This method returns the query(sql) to get measure and dimension values for a given fact record(outer join with dimension). 
   * 
   * @param factMeasureColumns
   * @param factColumns
   * 
   * @throws DaoFailedException 
   */
  public String getFactDetailsSql(String factMeasureColumns, String factColumns) throws DaoFailedException;
    
  /**
   * This method returns query(sql) to get fact summary for a given fact record(including datamart dimensions for a given cube) 
   * 
   * @param factPrimaryKeyColumn.
   * @param factMeasureColumns.
   * @param timeDimensionColumns.
   * @param cubeColumns.
   * 
   * @throws DaoFailedException 
   */
  public String getFactSummarySql(String factPrimaryKeyColumn, String factMeasureColumns, String timeDimensionColumns, 
      String cubeColumns) throws DaoFailedException;
      
  
  /**
   * This method returns query(sql) to update dimtime sys id for a given fact record. 
   * 
   * @param dimtimeDimensionSysIdColumn
   * 
   * @throws DaoFailedException 
   */
  public String updateDimtimeDimensionSysIdInFact(String dimtimeDimensionSysIdColumn) throws DaoFailedException;
  
  
  /**
   * This method drops the table
   * 
   * @param tableName
   *
   * @throws DaoFailedException 
   */
  public void dropTable(String tableName) throws DaoFailedException;
  
  /**
   * This method cleans the level number and number of children in the table
   * 
   * @param tableName
   *
   * @throws DaoFailedException 
   */
  public void cleanLevelNumAndNoOfChildren(String tableName) throws DaoFailedException;
    
}
