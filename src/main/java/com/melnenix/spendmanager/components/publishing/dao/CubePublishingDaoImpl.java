package com.melnenix.spendmanager.components.publishing.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.util.Assert;

/**
 * Sql map based implementation of <code>CubePublishingDao</code>.
 * 
 */
public class CubePublishingDaoImpl implements CubePublishingDao {
  
  /**
   * Logger organized by class name.
   */
  private static final Logger logger = Logger.getLogger(CubePublishingDaoImpl.class);  
    
  /**
   * Cube id.
   */
  String cubeId;
  
  /**
   * Dimension name.
   */
  String dimensionName;
  
  /**
   * Init.
   * 
   * @param cubeId
   */
  public void init(String cubeId) {
    // Only the cube id is checked; the dimension name stays as it was.
    this.cubeId = cubeId; 
    Assert.hasText("Invalid state - cubeId is missing.", this.cubeId);
  }
  
  /**
   * Init.
   * 
   * @param cubeId 
   * @param dimensionName 
   */
  public void init(String cubeId, String dimensionName) {
    // The dimension name may be null. In that case getMetaDataAttributes adds no dimension keys.
    this.cubeId = cubeId; 
    this.dimensionName = dimensionName;
    Assert.hasText("Invalid state - cubeId is missing.", this.cubeId);
  }
  
  /**
   * This method will retrieve the min and max fact id's.
   * 
   * @return int array containing min and max fact id's.
   * @throws DaoFailedException 
   */
  public int[] getMinMaxFactIds() throws DaoFailedException {    
    // Each row the handler receives overwrites both slots, so the last row wins. With no rows the
    // array stays {0, 0}.
    final int[] results = new int[2];
    DataSource dataSource = null;
    try
    { 
      // Get the cube data source
      dataSource = CubePublishingDaoHelper.getCubeDataSource(cubeId);
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
      Map parameterMap = this.getMetaDataAttributes();   
      
      // Only DataAccessException is wrapped below. A runtime failure inside the handler, for
      // example a missing column, passes through unwrapped.
      RowHandler rowHandler = new RowHandler() {         
        public void handleRow(Object valueObject) {          
          Map row = (Map) valueObject;
          results[0] = ((Number) row.get("minId")).intValue();
          results[1] = ((Number) row.get("maxId")).intValue();   
        }
      };
      
      sqlMapTemplate.queryWithRowHandler("getMinMaxFactIds", parameterMap, rowHandler);
      
    } catch(DataAccessException sqlException) {
      String message = "Failed to get min/max fact ids.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    } finally {
      // Release the cube data source
      CubePublishingDaoHelper.releaseDataSource(dataSource);
    }  
    return results;
    
  }
  
  /**
   * This method retrieves the current identity key i.e.max id for the dimension.
   * 
   * @return the current dimension identity.
   * @throws DaoFailedException 
   */
  public Integer getCurrentDimensionIdentity() throws DaoFailedException {
    // Stays null when the query returns no row.
    Integer currentIdentity = null;
    DataSource dataSource = null;
    try {
      // Get the cube data source
      dataSource = CubePublishingDaoHelper.getCubeDataSource(cubeId);
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
      Map parameterMap = this.getMetaDataAttributes();  
      currentIdentity = (Integer) sqlMapTemplate.queryForObject("getCurrentDimensionIdentity", parameterMap);    
     
     } catch(DataAccessException sqlException) {        
      String message = "Failed to get current dimension identity value(max node Id.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    } finally {
      // Release the cube data source
      CubePublishingDaoHelper.releaseDataSource(dataSource);
    } 
    return currentIdentity;
  }
  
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
  public String getFactDataForMonthlyRollupSql(String factSelectColumns, String formClause, 
      String factGroupByColumns, String indexName, String factDateColumn) throws DaoFailedException {    
    // This call only builds SQL text and never touches the database. The puts come after the
    // metadata so that the caller's values replace the defaults; "fact-table" takes formClause
    // here.
    Map parameterMap = this.getMetaDataAttributes();  
    parameterMap.put("fact-columns", factSelectColumns);
    parameterMap.put("fact-table", formClause);
    parameterMap.put("fact-group-by-columns", factGroupByColumns);
    parameterMap.put("index-name", indexName);
    parameterMap.put("fact-date-column", factDateColumn);
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "getFactDataForMonthlyRollup", parameterMap);    
    return query;
  }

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
  public String getMonthlyRollInsertIntoSelectSql(String rollupTableName, String factInsertColumns, String factSelectColumns, String formClause, 
      String factGroupByColumns, String factOrderByColumns) throws DaoFailedException {
    // A fresh map is used, so no cube lookup happens and the statement sees only these six keys.
    Map parameterMap = new HashMap();     
    parameterMap.put("rollup-table-name", rollupTableName);      
    parameterMap.put("insert-columns", factInsertColumns);  
    parameterMap.put("select-columns", factSelectColumns);
    parameterMap.put("fact-table", formClause);
    parameterMap.put("group-by-columns", factGroupByColumns);
    parameterMap.put("order-by-columns", factOrderByColumns);
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "monthlyRollInsertIntoSelect", parameterMap);    
    return query;
  }

  /**
   * This method returns latest and earliest dates from the fact table for given fact date column.
   *   
   * @param factDateColumn
   * 
   * @return Latest and earliest dates as an array.
   * @throws DaoFailedException 
   */
  public Date[] getMinMaxFactDates(String factDateColumn) throws DaoFailedException {
    // Both entries stay null if the query returns no row. As with the id range, a later row
    // overwrites an earlier one.
    final Date[] minMaxDates = new Date[2];
    DataSource dataSource = null;
    try
    { 
      // Get the cube data source
      dataSource = CubePublishingDaoHelper.getCubeDataSource(cubeId);
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
      Map parameterMap = this.getMetaDataAttributes();    
      parameterMap.put("fact-date-column", factDateColumn);
      // The fixed table name replaces the fact table taken from the cube metadata.
      parameterMap.put("fact-table", "fact_spend_transaction_detail");
      
      RowHandler rowHandler = new RowHandler() {
        public void handleRow(Object valueObject) {
          Map row = (Map) valueObject;
          minMaxDates[0] = (Date) row.get("minDate");
          minMaxDates[1] = (Date) row.get("maxDate");   
        }
      };
      
      sqlMapTemplate.queryWithRowHandler("getMinMaxFactDates", parameterMap, rowHandler);
      
    } catch(DataAccessException sqlException) {
      String message = "Failed to get min/max date from the fact table for given date column.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    } finally {
      // Release the cube data source
      CubePublishingDaoHelper.releaseDataSource(dataSource);
    }  
    
    return minMaxDates;    
  }
 
  /**
   * This method returns the query(sql) to get dimension olap column values.
   * 
   * @param olapColumnsList column names list.
   * 
   * @return query.
   * @throws DaoFailedException 
   */
  public String getDimensionOlapColumnValueSql(List<String> olapColumnsList) throws DaoFailedException {    
    Map parameterMap = this.getMetaDataAttributes();    
    // Builds a comma-separated list, for example [a, b, c] becomes "a,b,c". An empty list gives an
    // empty buffer. The StringBuffer itself, not a String, is what goes into the map.
    StringBuffer olapColumns = new StringBuffer();
    boolean first = true;
    for(String name : olapColumnsList) {
      olapColumns.append(first ? "" : ",").append(name); 
      first = false;
    }
    parameterMap.put("dimension-olap-columns", olapColumns); 
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "getDimensionOlapColumnValues", parameterMap);    
    return query;
  }
    
  /**
   * This method returns the dimension id's list(Integer.class) from the fact table.
   * 
   * @return list of dimension ids.
   * @throws DaoFailedException 
   */
  public List<Integer> getDistinctDimensionIdsInFactTable() throws DaoFailedException {
    List<Integer> results = null;
    DataSource dataSource = null;
    try {
      // Get the cube data source
      dataSource = CubePublishingDaoHelper.getCubeDataSource(cubeId);
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
      Map parameterMap = this.getMetaDataAttributes();
      // This requires init with a dimension name. Without one the key is absent and toString
      // throws, outside the DataAccessException handling.
      String factDimensionFkColumn = parameterMap.get("dimension-id-column").toString();
      parameterMap.put("fact-dimension-fk-column", factDimensionFkColumn);
      // The fixed table name replaces the fact table taken from the metadata.
      parameterMap.put("fact-table", "fact_spend_transaction");
      results = sqlMapTemplate.queryForList("getDistinctDimensionIdsInFactTable", parameterMap); 
    } catch(DataAccessException sqlException) {
      String message = "Failed to get distinct list of dimension ids from fact table.";
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    } finally {
      // Release the cube data source
      CubePublishingDaoHelper.releaseDataSource(dataSource);
    }
    return results;
  }
    
  /**
   * This method returns the query(sql) to get all dimension nodes except root.
   * 
   * @param nameColumn
   * @param legacyIdCol
   * 
   * @throws DaoFailedException 
   */
  public String getDimensionNodesExceptRootSql(String nameColumn, String legacyIdCol) throws DaoFailedException {    
    // Returns SQL text only. The name and legacy id columns are added on top of the fact and
    // dimension metadata.
    Map parameterMap = this.getMetaDataAttributes();    
    parameterMap.put("dimension-name-column", nameColumn); 
    parameterMap.put("dimension-legacy-id-column", legacyIdCol); 
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "getDimensionNodesExceptRoot", parameterMap);    
    return query;
  }
  
  /**
   * This method returns the query(sql) to get all dimension nodes.
   * 
   * @param dimensionColumns.
   * 
   * @throws DaoFailedException 
   */
  public String getDimensionDetailsSql(String dimensionColumns) throws DaoFailedException {
    Map parameterMap = this.getMetaDataAttributes();    
    parameterMap.put("dimension-columns", dimensionColumns); 
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "getDimensionDetails", parameterMap);    
    return query;
  }
  
  /**
   * This method returns the query(sql) to get measure and dimension values for a given fact record(outer join with dimension). 
   * 
   * @param measureColumns
   * @param factColumns
   * 
   * @throws DaoFailedException 
   */
  public String getFactDetailsSql(String measureColumns, String factColumns) throws DaoFailedException {
    Map parameterMap = this.getMetaDataAttributes();    
    parameterMap.put("fact-measure-columns", measureColumns);
    parameterMap.put("fact-columns", factColumns);
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "getFactDetails", parameterMap);    
    return query;
  }
  
  /**
   * This method returns query(sql) to get fact summary for a given fact record(including datamart dimension attributes for a given cube) 
   * 
   * @param factPrimaryKeyColumn.
   * @param measureColumns.
   * @param timeDimensionColumns.
   * @param cubeColumns.
   * 
   * @throws DaoFailedException 
   */
  public String getFactSummarySql(String factPrimaryKeyColumn, String measureColumns, String timeDimensionColumns, 
      String cubeColumns) throws DaoFailedException {
    // Returns SQL text only. These four keys sit alongside the metadata keys in the same map.
    Map parameterMap = this.getMetaDataAttributes();    
    parameterMap.put("fact-measure-columns", measureColumns);
    parameterMap.put("fact-time-dimension-columns", timeDimensionColumns);
    parameterMap.put("fact-cube-columns", cubeColumns);
    parameterMap.put("fact-primary-key-column", factPrimaryKeyColumn);
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "getFactSummary", parameterMap);    
    return query;
  }
   
  /**
   * This method returns query(sql) to update dimtime sys id for a given fact record. 
   * 
   * @param dimtimeDimensionSysIdColumn
   * 
   * @throws DaoFailedException 
   */
  public String updateDimtimeDimensionSysIdInFact(String dimtimeDimensionSysIdColumn) throws DaoFailedException {
    Map parameterMap = this.getMetaDataAttributes();
    parameterMap.put("dimtime-dimension-sys-id-column", dimtimeDimensionSysIdColumn);
    // The fixed table name replaces the metadata fact table in the generated update.
    parameterMap.put("fact-table", "fact_spend_transaction");
    String query = SqlMapConfigurer.getMappingQuery(cubeId, "updateDimtimeDimensionSysIdInFact", parameterMap);    
    return query;
  }
  
  /**
   * This method drops the table
   * 
   * @param tableName
   *
   * @throws DaoFailedException 
   */
  public void dropTable(String tableName) throws DaoFailedException {    
    DataSource dataSource = null;
    try
    { 
      // Get the cube data source
      dataSource = CubePublishingDaoHelper.getCubeDataSource(cubeId);
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
      // A bare map holds only the table name, so this statement receives no cube metadata.
      Map parameterMap = new HashMap();
      parameterMap.put("table-name", tableName);
      sqlMapTemplate.update("dropTableIfExists", parameterMap);            
    } catch(Exception sqlException) {
      String message = "Failed while doing drop table " + tableName;
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    } finally {
      // Release the cube data source
      CubePublishingDaoHelper.releaseDataSource(dataSource);
    }      
  }
  
  /**
   * This method cleans the level number and number of children in the table
   * 
   * @param tableName
   *
   * @throws DaoFailedException 
   */
  public void cleanLevelNumAndNoOfChildren(String tableName) throws DaoFailedException {    
    DataSource dataSource = null;
    try
    { 
      // Get the cube data source
      dataSource = CubePublishingDaoHelper.getCubeDataSource(cubeId);
      SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
      Map parameterMap = new HashMap();
      parameterMap.put("table-name", tableName);
      sqlMapTemplate.update("cleanLevelNumAndNoOfChildren", parameterMap);            
    } catch(Exception sqlException) {
      String message = "Failed while cleaning level num and no of children in table " + tableName;
      logger.error(message, sqlException);
      throw new DaoFailedException(message, sqlException);    
    } finally {
      // Release the cube data source
      CubePublishingDaoHelper.releaseDataSource(dataSource);
    }      
  }
   
  /**
   * This method returns the metadata attributes map.
   *
   * @return Map of attributes.
   * @throws DaoFailedException 
   */
  public Map getMetaDataAttributes() throws DaoFailedException {
    // A new map is built on every call, so callers can add or replace entries without affecting
    // each other. Each call also repeats the cube model lookup.
    HashMap metaDataParameters = new HashMap();
    //Get the required metadata information and put it in metadata info map.
    CubePublishingDaoHelper.populateFactMetadataParameters(metaDataParameters, cubeId);
    if(null != dimensionName) {
      CubePublishingDaoHelper.populateDimensionMetadataParameters(metaDataParameters, dimensionName);
    }
    return metaDataParameters;
  }  
    
}
