package com.melnenix.spendmanager.components.cube.database;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseService;

/**
 * Each public operation builds a fresh builder from the factory and releases it before returning;
 * no builder is kept between calls.
 */
public class CubeDatabaseServiceImpl implements CubeDatabaseService {

  /**
   * Both collaborators are fetched once per instance from their providers when the object is
   * constructed.
   */
  private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
  private CubeCmddBuilder cubeMetadataBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();

  @Override
  public void createCubeDatabase(CubeConfiguration cubeConfig, CmddModel cubeMetadata) {
    // Creation and structural change share one path, so creating a cube database also applies the
    // metadata to it.
    changeCubeDatabaseStructure(cubeConfig, cubeMetadata);
  }

  public void removeCubeDatabase(CubeConfiguration cubeConfig, CmddModel cubeMetadata) {
    CubeDataSourceService dataSourceService = CubeDataSourceServiceProvider.getCubeDataSourceService();
    JdbcInfo jdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();

    // The shared data source is removed before the database is dropped, so no pooled connection
    // from it is still open against the database being dropped.
    dataSourceService.removeSharedDataSource(jdbcInfo);

    CubeDbBuilder cubeDatabaseBuilder = getCubeDbBuilder(cubeConfig);
    try {
      cubeDatabaseBuilder.dropCubeDatabase();
    } finally {
      // Released also when the drop throws.
      cubeDatabaseBuilder.releaseResources();
    }
  }

  public boolean cubeDatabaseExists(CubeConfiguration cubeConfig, CmddModel cubeMetadata) {
    CubeDbBuilder cubeDatabaseBuilder = getCubeDbBuilder(cubeConfig);
    try {
      return cubeDatabaseBuilder.databaseExists();
    } finally {
      // Released also when the existence check throws.
      cubeDatabaseBuilder.releaseResources();
    }
  }

  @Override
  public void changeCubeDatabaseStructure(CubeConfiguration cubeConfig, CmddModel cubeMetadata) {
    CubeDbBuilder cubeDatabaseBuilder = getCubeDbBuilder(cubeConfig);

    // createCubeDatabase runs on every call, including updates of an existing cube, so the builder
    // must tolerate a database that already exists.
    try {
      cubeDatabaseBuilder.createCubeDatabase();
      cubeDatabaseBuilder.changeCubeDatabase(cubeMetadata);
    } finally {
      // Reached also if creating or changing the database throws, so the builder is always
      // released.
      cubeDatabaseBuilder.releaseResources();
    }
  }

  // ======================================================================

  /**
   * Creates the database for the given cube.
   * 
   * @param cubeId
   */
  public void createCubeDatabase(String cubeId) {
    updateCubeDatabase(cubeId);
  }

  // ======================================================================

  /**
   * Checks existence of database for the given cube.
   * 
   * @param cubeId
   * @return TRUE if database for the given cube exists, FALSE otherwise.
   */
  @Override
  public boolean cubeDatabaseExists(String cubeId) {
    CubeConfiguration cubeConfig = getCubeConfiguration(cubeId);
    // The metadata is loaded here even though the existence check does not take it into account.
    CmddModel cubeMetadata = cubeMetadataBuilder.getCurrentCmddModel(cubeConfig);

    return cubeDatabaseExists(cubeConfig, cubeMetadata);
  }

  // ======================================================================

  /**
   * Drops database for the given cube with all its data.
   * 
   * @param cubeId
   */
  @Override
  public void removeCubeDatabase(String cubeId) {
    CubeConfiguration cubeConfig = getCubeConfiguration(cubeId);
    CmddModel cubeMetadata = cubeMetadataBuilder.getCurrentCmddModel(cubeConfig);

    removeCubeDatabase(cubeConfig, cubeMetadata);
  }

  // ======================================================================

  /**
   * Updates database for the given cube or creates a new database when it does not exist.
   * 
   * @param cubeId
   */
  public void updateCubeDatabase(String cubeId) {
    CubeConfiguration cubeConfig = getCubeConfiguration(cubeId);
    CmddModel cubeMetadata = cubeMetadataBuilder.getCurrentCmddModel(cubeConfig);

    changeCubeDatabaseStructure(cubeConfig, cubeMetadata);
  }

  // ======================================================================

  private CubeConfiguration getCubeConfiguration(String cubeId) {
    // The configuration comes from the registry by cube ID; what happens for an unknown ID depends
    // on the registry.
    return cubeRegistry.findCubeConfiguration(cubeId);
  }

  private CubeDbBuilder getCubeDbBuilder(CubeConfiguration cubeConfig) {
    return CubeDbBuilderFactory.getCubeDbBuilder(cubeConfig);
  }

}
