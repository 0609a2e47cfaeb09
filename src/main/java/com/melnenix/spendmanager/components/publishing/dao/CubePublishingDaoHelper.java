/*
 * Opens a cube's data source from its registry configuration, shuts such data sources down again,
 * and fills a shared parameter map with the table and column names the SQL maps use. The registry
 * and data-source service are fetched once when the class loads and kept in static fields. Each
 * getCubeDataSource call is meant to be paired with releaseDataSource, typically in a finally
 * block. Fact and dimension entries use distinct keys, so filling both into one map keeps all six.
 */
package com.melnenix.spendmanager.components.publishing.dao;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * This class provides support and utilities for other dao classes.
 * 
 * 
 */
public class CubePublishingDaoHelper {
  
  /**
   * Logger organized by class name.
   */
  private static final Logger logger = Logger.getLogger(CubePublishingDaoHelper.class);

  /**
   * Handler for cube registry.
   */
  private static CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();

  /**
   * Service providing cube data sources.
   */
  private static CubeDataSourceService dsService = CubeDataSourceServiceProvider.getCubeDataSourceService();

  /**
   * This method returns the cube data source.
   * 
   * @param cubeId 
   * 
   * @return cube <code>DataSource</code>
   * 
   * @throws DaoFailedException
   */
  public static DataSource getCubeDataSource(String cubeId) throws DaoFailedException {
    DataSource cubeDataSource = null;
    try {
      // Get the  cube data source
      CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
      CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
      JdbcInfo cubeJdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
      // Each call yields a separate private data source for the cube's JDBC settings, which the
      // caller must hand back to releaseDataSource when done.
      cubeDataSource = dsService.getPrivateDataSource(cubeJdbcInfo);
      return cubeDataSource;      
    } catch (Exception e) {
      String message = "Failed to get cube data source";
      logger.error(message, e);
      throw new DaoFailedException(message, e);
    }
  }
  
  /**
   * Release the data source object
   * 
   * @param ds 
   */
  public static void releaseDataSource(DataSource ds) {
    // The null check lets callers release in a finally block even when getCubeDataSource threw and
    // their variable stayed null.
    if( ds != null )
      try
      {
        dsService.shutdownDataSource(ds);
      }
      catch (Exception logOnly) {
        logger.error("Error while trying to shutdown datasource: ", logOnly);
      }
  }
  
  /**
   * This method adds metadata information which are common for almost all of the queries.
   * 
   * @param metaDataAttributes  
   * @param cubeId
   * 
   * @throws DaoFailedException
   */
  public static void populateFactMetadataParameters(Map metaDataAttributes, String cubeId) throws DaoFailedException {
    // With a null cubeId the map is left unchanged and no error is raised.
    if(null != cubeId) {
      try {
        CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
        CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder() ;
        // The fact table and its sys id column come from the cube's current model, reached via
        // configuration, model, cube, fact and basic fact view. A null anywhere along this chain
        // ends in the catch below.
        CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
        Cube cube = cmddModel.getCube();
        Fact fact = cube.getFact();
        BasicFactDbView factDbView = fact.getBasicFactDbView();
        String factTable =  factDbView.getTableName();
        String factIdColumn = factDbView.getFactSysIdColumn().getColumnName();
        metaDataAttributes.put("fact-table", factTable);
        metaDataAttributes.put("fact-id-column", factIdColumn);
        // Three keys are written here. The DAO implementation overwrites fact-table afterwards in
        // some methods with another table name.
        metaDataAttributes.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());
      } catch (Exception exception) {
        String message = "Failed to populate metadat information.";
        logger.error(message, exception);
        throw new DaoFailedException(message, exception);
      }
    }    
  }
  
  /**
   * This method adds metadata information which are common for almost all of the dimension queries.
   * 
   * @param metaDataAttributes
   * @param dimensionName
   * @throws DaoFailedException
   */
  public static void populateDimensionMetadataParameters(Map metaDataAttributes, String dimensionName)
      throws DaoFailedException {
    // The dimension's table and sys id column are derived from its name alone, with no registry
    // lookup. Runtime exceptions from the helper pass through unwrapped, unlike in the fact
    // variant.
    String dimensionTable = DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionName);
    String dimensionIdColumn = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
    // The parent id column takes no dimension name, so it is the same for every dimension.
    String dimensionParentIdColumn = DetailDimensionDbViewHelper.getParentSysIdColumnName();
    metaDataAttributes.put("dimension-table", dimensionTable);
    metaDataAttributes.put("dimension-id-column", dimensionIdColumn);
    metaDataAttributes.put("dimension-parent-id-column", dimensionParentIdColumn);

  }
  
} // end class
