package com.melnenix.spendmanager.components.cube.database;

import com.melnenix.spendmanager.components.cube.database.cubebuilder.DdlUtilsAndLiquiBaseDatabaseBuilder;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

/**
 * The cube database builder factory
 * 
 */
class CubeDbBuilderFactory {

  /**
   * Gets the cube database builder
   * 
   * @param cubeConfig the cube configuration
   * @return the cube database builder
   */
  public static CubeDbBuilder getCubeDbBuilder(CubeConfiguration cubeConfig) {
    // Every call returns a new DdlUtilsAndLiquiBaseDatabaseBuilder, whatever the configuration;
    // callers must release each one they obtain.
    return new DdlUtilsAndLiquiBaseDatabaseBuilder(cubeConfig);
  }

}
