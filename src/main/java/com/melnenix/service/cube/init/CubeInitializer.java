/*
 * Builds the per-dimension rollup tables a cube needs in each OLAP agent database, then fills the
 * in-process caches for that cube. loadCube is the entry point: it reads cube metadata, clears any
 * earlier cache and OLAP service for the cube, and for every agent optionally copies the month
 * fact table into a MEMORY-engine table. It then creates one <dimension>_IN_MEMORY table per
 * dimension by joining the flattened dimension table with per-id measure sums from the fact memory
 * table. After that it registers the cube and each dimension's node cache, and records large
 * hierarchy nodes. One shared instance serves all cubes, and loadCube is synchronized so loads run
 * one at a time. Failures in the loading steps are wrapped in CubeException under one error key.
 */
package com.melnenix.service.cube.init;

import com.melnenix.service.cube.cache.CubeCacheManager;
import com.melnenix.service.cube.dao.CubeMetadataDao;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.service.olap.OlapRouter;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.cache.ICacheService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * This class performs necessary initialization for a cube, such as loading corresponding OLAP res (MYRA, MYISAM & MYSQL) observation data
 * in memory, populates all related caching and other transient data structures.
 *
 */
public class CubeInitializer {

  private static final ClassLogger logger =
      ClassLogger.getInstance(CubeInitializer.class);


  /**
   * Error key used for every CubeException this class throws, including the large-node scan and
   * the existence checks, not only table creation.
   */
  private static final String OLAP_LMYRA_MEM_TBL_CREATE_FAILURE = "errkey.lmyra.mem.failure";

  /**
   * The single instance of the initializer that will be used across application for all cubes
   */
  private static CubeInitializer _instance = new CubeInitializer();

  /**
   * Driver class name read once from application properties when the class is loaded;
   * getConnection loads it before each DriverManager call.
   */
  private static final String JDBC_DRIVER = ExpenseMapAppProperties.getEmAppDsMysqlDriver();

  /**
   * Placeholders are filled by chained replaceAll calls in createDimInMemory, e.g. dimension ORG
   * and measure amt give "SELECT f.* ,amt FROM flattened_ORG f, (select ORG_id ,sum(amt) amt from
   * <fact table> group by ORG_id) grp where grp.ORG_id = f.ORG_id", one row per ORG id present in
   * the fact table; "<measures>" cannot match inside "<measures_sum>" because the character after
   * "measures" differs, so their replacement order does not matter.
   */
  private static final String CREATE_DIM_MEMORY_TEMPLATE ="CREATE TABLE <dimension>_IN_MEMORY "
      + "ENGINE = <engine> MAX_ROWS=<row_count> "
      + "SELECT f.* <measures> FROM flattened_<dimension> f,"
      + "      (select <dimension>_id <measures_sum>"
      + "       from <fact_memory_table>"
      + "       group by <dimension>_id) grp"
      + " where grp.<dimension>_id = f.<dimension>_id";

  /**
   * Same join as the create template without the table definition; its row count, plus a margin,
   * becomes MAX_ROWS, and the "<measures>" replacement is a no-op here because the placeholder is
   * absent.
   */
  private static final String COUNT_DIM_MEMORY_ROWS_TEMPLATE =
      "SELECT COUNT(*) FROM flattened_<dimension> f,"
          + "    (select <dimension>_id <measures_sum>"
          + "     from <fact_memory_table>"
          + "    group by <dimension>_id) grp"
          + " where grp.<dimension>_id = f.<dimension>_id";

  /**
   * Private constructor to protect the class for creating an object explicitly
   */
  private CubeInitializer() {

  }

  /**
   * Method to get singleton instance of the class
   *
   * @return instance of the class to perform necessary initialization for cubes
   */
  public static CubeInitializer getInstance() {
    // The instance is created eagerly when the class loads, so no locking is needed here.
    return _instance;
  }


  /**
   * Single entry point method to handle all initialization related tasks for a cube
   *
   * @param ds The data set whose cube needs to be initialized
   * @return reference to cube object that was initialized, or null if no meta data is found for the cube
   * @throws CubeException if any error occurs during initialization
   */
  public synchronized Cube loadCube(DataSet ds) throws CubeException {

    // A new DAO per call; the data source bean is looked up under the same cube meta id that is
    // then used to read the metadata.
    CubeMetadataDao dao = new CubeMetadataDao();
    dao.setDataSource(ApplicationContextLocator.getBean(ds.getCubeMeta().getId(), DataSource.class));
    Cube cube = dao.getCubeMetadata(ds.getCubeMeta().getId());

    // Stays empty when no metadata is found; it is only read inside the non-null branch.
    String engineType = "";

    if (cube != null) {
      // Configured rollup table type, e.g. "memory" or "MyISAM"; it decides below whether the fact
      // copy is made and which engine the dimension tables use.
      engineType  = ExpenseMapAppProperties.getEmAppLmyraRollupTableType();
      logger.info("\nloadCube : ROLLUP TABLE TYPE : " + engineType);
      // Earlier cache entries and the routed OLAP service are dropped before rebuilding, so a
      // reload does not serve stale data while the tables are being recreated.
      CubeCacheManager.getInstance().clearCubeCache(cube.getName());
      OlapRouter.removeOlapService(cube.getName());
      ClassLogger perfLogger = ClassLogger.getInstance("melnenix.analyzer.performance");
      if (perfLogger.isInfoEnabled()) {
        perfLogger.info(cube.getName() + " - cube initialization begin. Free memory " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + "M");
      }


      // For every agent, the fact copy is rebuilt only in memory mode and only when the check
      // finds it missing or with a different row count; dimension tables are then built from it,
      // so this step must come first.
      for (OlapAgent lmyra : ds.getOlapAgents()) {
        if ( engineType.equalsIgnoreCase("memory") &&  !isFactInMemoryTableExists(lmyra)) {
          logger.info("\nloadCube - FACT_IN_MEMORY table not exists, creating FACT_IN_MEMORY table.\n");
          readFactInMemory(lmyra, cube);
          logger.info("\nloadCube - FACT_IN_MEMORY table created successfully .... !!\n");
        }
        Dimension[] dimensions = cube.getDimensions();
        for (int i = 0; i < dimensions.length; i++) {
          createDimInMemory(lmyra, cube, engineType, dimensions[i].getName(),
              dimensions[i].getLevels());
        }
      }
      // The cube reaches the cache only after every agent's tables were built; if any step throws,
      // the cube stays out of the cache because it was cleared above.
      CubeCacheManager.getInstance().addCubeToCache(cube);
      Dimension[] dimensions = cube.getDimensions();
      for (Dimension dim : dimensions) {
        if (perfLogger.isInfoEnabled()) {
          perfLogger.info(cube.getName() + "-" + dim.getName() + " - cache initialization begin. Free memory " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + "M");
        }
        // Node caches are filled per dimension after the cube is cached.
        CubeCacheManager.getInstance().initializeDimensionNodeCache(dim);
        if (perfLogger.isInfoEnabled()) {
          perfLogger.info(cube.getName() + "-" + dim.getName() + " - cache initialization dimension node completed. Free memory " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + "M");
        }
      }

      if (perfLogger.isInfoEnabled()) {
        perfLogger.info(cube.getName() + " - cache large nodes in dimension begin.");
      }
      // Large-node lookup runs last, after the dimension caches exist.
      loadLargeNodeCache(cube);
      if (perfLogger.isInfoEnabled()) {
        perfLogger.info(cube.getName() + " - cache large nodes in dimension completed. Free memory " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + "M");
        perfLogger.info(cube.getName() + " - cube initialization completed. Free memory " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + "M");
      }
    }
    // Null when no metadata was found for the data set's cube id.
    return cube;
  }

  /**
   * Populate large node cache to improve performance of some SQL's
   * @param cube
   * @throws CubeException
   */
  private void loadLargeNodeCache(Cube cube) throws CubeException {
    // The pooled data source is looked up by the cube name, unlike the table builders, which
    // connect through each agent's JDBC URL.
    String datasourceName = cube.getName();
    Connection connection = null;
    Statement stmt = null;
    try {
      // The threshold is used twice: a dimension is scanned only if its node total is at least the
      // threshold, and a node is recorded only if its count is strictly above it.
      int largeNodeDefaultThreshold = ExpenseMapAppProperties.getEmAppLeafCountThresholdMinimum();
      ICacheService cache = CubeCacheManager.getInstance().getLargeNodeCache(cube.getName());
      connection = DataAccessServiceFactory.getPooledConnection(datasourceName);
      stmt = connection.createStatement();
      ResultSet rs=null;
      int totalCount = 0;
      Dimension[] dimensions = cube.getDimensions();
      for (Dimension dimension : dimensions) {
        // Levels run from 1 to levels-1, so the deepest level is never scanned and a one-level
        // dimension issues no query.
        if (dimension.getLevels() >= 1 && dimension.getNodeTotal()>=largeNodeDefaultThreshold) {

          boolean continueToLook = false;
          for (int i = 1; i < dimension.getLevels(); i++) {
            // Counts, for each level-i node, the flattened rows whose node_id differs from it,
            // e.g. i=2 on ORG groups by HIER_LEVEL2_NODE_ID and keeps groups whose children_count
            // exceeds the threshold.
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append("HIER_LEVEL").append(i).append("_NODE_ID");
            query.append(",sum(if( hier_level").append(i).append("_NODE_ID").append("!= node_id, 1, 0 )) children_count ");
            query.append("FROM FLATTENED_").append(dimension.getName());
            query.append(" GROUP BY ");
            query.append("HIER_LEVEL").append(i).append("_NODE_ID ");
            query.append(" HAVING children_count > ").append(largeNodeDefaultThreshold);

            rs = stmt.executeQuery(query.toString());

            while (rs.next()) {
              int nodeId = rs.getInt(1);
              int count = rs.getInt(2);
              // Key is the dimension name followed by the node id, e.g. "ORG" and 42 give "ORG42";
              // the value is that node's descendant row count.
              cache.put(dimension.getName() + nodeId, count);
              continueToLook = true;
              logger.info(++totalCount + " - large node - " + dimension.getName() + ", node Id - " + nodeId + ", leaf count - " + count + ", threshold count - " + largeNodeDefaultThreshold);
            }

            // continueToLook is never cleared within a dimension, so the scan stops early only
            // when no level up to the current one returned a large node; after the first hit every
            // remaining level is queried.
            if (!continueToLook) {
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , e);
      logger.error("loadTopCubeInCache", e.getMessage(), ex);
      throw (ex);
    } finally {
      closeStatement(stmt);
      closeConnection(connection);
    }
  }


  /**
   * Read FACT_SPEND_TRANSACTION_MONTH data into FACT_IN_MEMORY memory table.
   *
   * @param metadata The OLAP agent containing LMYRA connection info
   * @param cube the cube which data needs to be cached
   * @throws CubeException error occurred during creating the memory tables
   */

  private void readFactInMemory(OlapAgent metadata, Cube cube) throws CubeException {
    logger.info("LOADING " + metadata.getCubeName() + " INTO LMYRA CACHE. JDBC URL " + metadata.getJdbcUrl());
    Connection connection = null;
    Statement stmt = null;
    try {
      // Outside memory mode it returns before opening a connection; the finally block then closes
      // nothing because both handles are still null.
      String type  = ExpenseMapAppProperties.getEmAppLmyraRollupTableType(); 
      if (!type.equalsIgnoreCase("memory")) { 
        return;
      } 
      connection = getConnection(metadata);
      stmt = connection.createStatement();

      ResultSet rs = stmt.executeQuery("select count(*) from FACT_SPEND_TRANSACTION_MONTH");

      rs.next();
      // MAX_ROWS is the month table's row count plus the configured margin, e.g. 10000 rows and a
      // margin of 500 give 10500.
      int count = rs.getInt(1) + getMemoryTableMaxRowsMargin();

      // Dropping first lets a reload replace a table left over from an earlier load or one whose
      // row count no longer matched.
      stmt.execute("DROP TABLE IF EXISTS FACT_IN_MEMORY");

      String createSQL =
          "CREATE TABLE FACT_IN_MEMORY ENGINE = MEMORY MAX_ROWS= " + count
              + " SELECT * FROM FACT_SPEND_TRANSACTION_MONTH";
      logger.info("MEMORY TABLE SQL : "+createSQL);

      stmt.execute(createSQL);

    } catch (Exception e) {
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , e);
      logger.error("readFactInMemory", "Failed to read OLAP into memory - " + metadata.getJdbcUrl()
          + ". Error - " + e.getMessage(), ex);
      throw (ex);
    } finally {
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  /**
   * Extra rows added to each counted size before it is used as MAX_ROWS.
   */
  private int getMemoryTableMaxRowsMargin() {
    return ExpenseMapAppProperties.getEmAppMemoryTablesMaxRowsMargin();
  }

  /**
   * Get JDBC connection to LMYRA from the OLAP agent
   *
   * @param metadata The OLAP agent containing connection info
   * @return JDBC connection
   * @throws ClassNotFoundException error loading the driver class
   * @throws SQLException error getting the connection from driver manager
   */
  private Connection getConnection(OlapAgent metadata) throws ClassNotFoundException,
      SQLException {
    // Each call opens a new, unpooled connection with the agent's URL and credentials; callers
    // close it in their finally blocks.
    Class.forName(JDBC_DRIVER);
    return DriverManager.getConnection(metadata.getJdbcUrl(),
        metadata.getJdbcUserName(), metadata.getJdbcPassword());
  }

  /**
   * Remove cube info from cache and other data structures
   *
   * @param cubeId the id of the cube to be unloaded
   */
  public void unloadCube(String cubeId) {
    // Performs the same clearing that loadCube does before a rebuild, but leaves the database
    // tables in place and is not synchronized with loadCube.
    logger.info("UNLOADING " + cubeId);
    CubeCacheManager.getInstance().clearCubeCache(cubeId);
    OlapRouter.removeOlapService(cubeId);
  }

  /**
   * Null safe JDBC close statement
   *
   * @param stmt
   */
  private void closeStatement(Statement stmt) {
    // Close failures are swallowed so they cannot replace the exception already propagating from
    // the caller's try block.
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException ignore) {
      }
    }
  }

  /**
   * Null safe JDBC close connection
   *
   * @param connection
   */
  private void closeConnection(Connection connection) {
    // Same rule as closeStatement: a failing close never masks the caller's outcome.
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException ignore) {
      }
    }
  }


  private boolean isFactInMemoryTableExists(OlapAgent lmyra) throws CubeException{
    Connection connection = null;
    Statement stmt = null;
    // Result is true only when both counts are read and equal; the starting values 0 and -1 make a
    // missing result row count as a mismatch.
    boolean isExist = true;
    int rsMemCount = 0;
    int rsCount = -1;
    try {
      connection = getConnection(lmyra);
      stmt = connection.createStatement();
      ResultSet rsMem = stmt.executeQuery("SELECT COUNT(*) FROM FACT_IN_MEMORY");
      if(rsMem.next()){
        rsMemCount = rsMem.getInt(1);
      }
      ResultSet rs = stmt.executeQuery("select count(*) from FACT_SPEND_TRANSACTION_MONTH");
      if(rs.next()){
        rsCount = rs.getInt(1);
      }
      // Two empty tables give 0 and 0, so an empty fact copy of an empty month table counts as
      // present and is not rebuilt.
      if(rsMemCount != rsCount){
        isExist = false;
        logger.info("\nisFactInMemoryTableExists()- FACT_IN_MEMORY row count not matching with row count of FACT_SPEND_TRANSACTION_MONTH");
      }
    } catch (SQLException sqe) {
      // 42S02: table not found
      if("42S02".equalsIgnoreCase(sqe.getSQLState())){
        // A missing table yields false instead of an error; the finally block still closes the
        // statement and connection before the return completes.
        isExist = false;
        logger.info("\nisFactInMemoryTableExists()- FACT_IN_MEMORY MAY NOT EXISTS");
        return isExist;
      }
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , sqe);
      logger.error("isFactInMemoryTableExists", "CHECKING SQLEXCEPTION", ex);
      throw (ex);
    }catch (Exception e) {
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , e);
      logger.error("isFactInMemoryTableExists", "FACT_IN_MEMORY row count not matching with row count of FACT_SPEND_TRANSACTION_MONTH", ex);
      throw (ex);
    } finally {

      closeStatement(stmt);
      closeConnection(connection);
    }

    return isExist;
  }

  /**
   * Works on the caller's connection and closes only its own statement, leaving the connection to
   * createDimInMemory.
   */
  private boolean isDimMemoryTableExist(Connection conn, String dimName) throws CubeException {
    Statement stmt = null;
    boolean isExist = true;
    int rsMemCount = 0;
    int rsCount = -1;
    try {
      stmt = conn.createStatement();
      ResultSet rsMem = stmt.executeQuery("SELECT COUNT(*) FROM " + dimName + "_IN_MEMORY");
      if(rsMem.next()){
        rsMemCount = rsMem.getInt(1);
      }

      // Counts the rows the create template would produce, using the same join without the measure
      // sums, so a count equal to the table's size means the table is current.
      StringBuilder countQuery = new StringBuilder("SELECT COUNT(*) ");
      countQuery.append("FROM flattened_<dimension> f, ");
      countQuery.append(" (select <dimension>_id  from ").append(OlapRouter.getFactMemoryTable()).append(" group by <dimension>_id) grp ");
      countQuery.append(" where grp.<dimension>_id = f.<dimension>_id ");
      String qry = countQuery.toString().replaceAll("<dimension>", dimName);
      ResultSet rs = stmt.executeQuery(qry);
      if(rs.next()){
        rsCount = rs.getInt(1);
      }
      if(rsMemCount != rsCount){
        isExist = false;
        logger.info("\nisDimMemoryTableExist() - " + dimName + "_IN_MEMORY row count not matching with row count of dataset");
      }
    } catch(SQLException sqe){
      // 42S02: table not found
      if("42S02".equalsIgnoreCase(sqe.getSQLState())){
        // A missing dimension table means it must be built rather than an error.
        isExist = false;
        logger.info("\nisDimMemoryTableExist() - " + dimName + "_IN_MEMORY MAY NOT EXIST");
        return isExist;
      }
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , sqe);
      logger.error("isDimMemoryTableExist", "CHECKING SQLEXCEPTION", ex);
      throw (ex);
    } catch (Exception e) {
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , e);
      logger.error("isDimMemoryTableExist", "FACT_IN_MEMORY row count not matching with row count of FACT_SPEND_TRANSACTION_MONTH", ex);
      throw (ex);
    } finally {
      closeStatement(stmt);
    }
    return isExist;
  }


  /**
   * Prepare in-memory tables out of flattened dimension and read observation data to cache on a per dimension(idx_dimension_id) basis.
   *
   * @param metadata The OLAP agent containing LMYRA connection info
   * @param cube the cube which data needs to be cached
   * @throws CubeException error occurred during creating the memory tables
   */
  private void createDimInMemory(OlapAgent metadata, Cube cube, String engineType, String dimName, int level)
      throws CubeException {
    String MEMORY_TABLE_TYPE = "MEMORY";
    String MYISAM_TABLE_TYPE = "MyISAM";
    Connection connection = null;
    Statement stmt = null;
    try {

      connection = getConnection(metadata);
      // The engine is the configured type, forced to MEMORY when the passed type is null or
      // "memory" in any case; loadCube passes the same property, so this mostly normalizes case.
      String engine = ExpenseMapAppProperties.getEmAppLmyraRollupTableType(); 
      if (null == engineType || MEMORY_TABLE_TYPE.equalsIgnoreCase(engineType)) { 
        engine = MEMORY_TABLE_TYPE;
      } 
      // Only MyISAM tables are reused when their row count still matches; MEMORY tables are
      // dropped and recreated on every load.
      if(engine.equalsIgnoreCase(MYISAM_TABLE_TYPE) && isDimMemoryTableExist(connection, dimName)){
        logger.info(dimName + "_IN_MEMORY table exists, will not create a new one!");
        return;
      }

      logger.info(metadata.getName() + ": MYRA, CubeName: " + cube.getName() + ": in-memory flattened tables for top of the cube "
          + metadata.getJdbcUrl());

      // prepare last level measure column
      StringBuilder mesaureClause = new StringBuilder("");
      // For measures amt and qty this yields ",amt,qty" and ",sum(amt) amt,sum(qty) qty"; with no
      // measures both stay empty and the tables carry only flattened columns.
      StringBuilder sumMeasureClause = new StringBuilder("");
      Measure[] measures = cube.getMeasures();
      for (int i = 0; i < measures.length; i++) {
        String measureColumnName = measures[i].getColumnName();
        mesaureClause.append(",").append(measureColumnName);
        sumMeasureClause.append(",").append("sum(").append(measureColumnName).append(") ")
            .append(measureColumnName);
      }
      int margin = getMemoryTableMaxRowsMargin();
      String countSQL =
          COUNT_DIM_MEMORY_ROWS_TEMPLATE.replaceAll("<dimension>", dimName)
              .replaceAll("<measures>", mesaureClause.toString())
              .replaceAll("<measures_sum>", sumMeasureClause.toString())
              .replaceAll("<fact_memory_table>", OlapRouter.getFactMemoryTable());

      stmt = connection.createStatement();

      ResultSet rs = stmt.executeQuery(countSQL);

      rs.next();
      // The exact join row count plus the margin sizes MAX_ROWS for the new table.
      int count = rs.getInt(1) + margin;

      String sql =
          CREATE_DIM_MEMORY_TEMPLATE.replaceAll("<dimension>", dimName)
              .replaceAll("<measures>", mesaureClause.toString())
              .replaceAll("<measures_sum>", sumMeasureClause.toString())
              .replaceAll("<row_count>", String.valueOf(count))
              .replaceAll("<fact_memory_table>", OlapRouter.getFactMemoryTable())
              .replaceAll("<engine>", engine);

      String dropMemoryTable = "DROP TABLE IF EXISTS " + dimName + "_IN_MEMORY";

      // The table is dropped before the create, so a failure between the two leaves no table for
      // this dimension.
      stmt.execute(dropMemoryTable);
      logger.info("Creating memory table for " + dimName + " : " + sql);
      stmt.execute(sql);
      logger.info("Creating index for " + dimName + "_IN_MEMORY");
      // Indexes are added only for MyISAM tables, even though the log line above is written for
      // every engine.
      if(MYISAM_TABLE_TYPE.equalsIgnoreCase(engine)){
        createIndexOnDimTables(stmt, dimName, level);
      }


    } catch (Exception e) {
      CubeException ex = new CubeException(OLAP_LMYRA_MEM_TBL_CREATE_FAILURE , e);
      logger.error("createDimInMemory", "Failed to read dimension OLAP into memory - "
          + metadata.getJdbcUrl() + ". Error - " + e.getMessage(), ex);
      throw (ex);
    } finally {
      closeStatement(stmt);
      closeConnection(connection);
    }
  }

  private void createIndexOnDimTables(Statement stmt, String dimName, int level) throws SQLException{
    logger.info("\n createIndexOnDimTables - Creating Indexes on MyISAM Tables .... ");
    // Two single-column indexes are always added first, one on NODE_ID and one on the dimension's
    // id column.
    StringBuilder alterSQL = new StringBuilder("ALTER TABLE " + dimName+"_IN_MEMORY ");
    alterSQL.append(" ADD INDEX " + dimName + "NODE_IDX (NODE_ID),");
    alterSQL.append(" ADD INDEX " + dimName + "_IDX (" + dimName + "_ID)");
    stmt.executeUpdate(alterSQL.toString());
    logger.info("\n createIndexOnDimTables - querry executed : " + alterSQL);
    // Equals ceil(level / 3), e.g. level 7 gives 3; it is only used to skip the loop when level is
    // 0, after the ALTER above has already run.
    int numIndexes = level%3 == 0 ? level/3 : (level/3)+1;
    List<String> qryList= new ArrayList<String>();
    if(numIndexes == 0) return;
    String str = "";
    // one composite index per group of up to three hierarchy level columns
    for(int currCol = 1; currCol<=level; currCol++ ){
      // Columns accumulate with a trailing comma until a group of three closes or the last level
      // is reached.
      str  = str.concat("HIER_LEVEL").concat(String.valueOf(currCol)).concat("_NODE_ID").concat(",");
      // For level 7 groups close at columns 3, 6 and 7, producing indexes over levels 1-3, 4-6 and
      // 7.
      if(currCol%3 == 0 || currCol == level){
        // Removes the trailing comma left by the last appended column.
        str = str.substring(0, str.lastIndexOf(","));
        // Each index is named after the last level in its group, e.g. INDX3, INDX6, INDX7, so
        // names are unique within one table.
        String qry = "CREATE INDEX INDX" + currCol + " ON " + dimName +"_IN_MEMORY("+str+")";
        qryList.add(qry);
        str = "";
      }
    }
    for(int i=0; i<qryList.size(); i++){
      // Indexes are created in level order on the caller's statement; a failure propagates as
      // SQLException and createDimInMemory wraps it.
      stmt.executeUpdate(qryList.get(i));
      logger.info("\n createIndexOnDimTables - Executed Query .... " + qryList.get(i));
    }
  }
}
