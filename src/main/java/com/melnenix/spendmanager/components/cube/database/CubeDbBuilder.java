package com.melnenix.spendmanager.components.cube.database;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;

/**
 * The cube database builder interface
 * 
 */
public interface CubeDbBuilder {

  /**
   * Changes database structure
   * 
   * @param cubeMetadata the cube metadata
   */
  void changeCubeDatabase(CmddModel cubeMetadata);

  /**
   * Drops cube database
   */
  void dropCubeDatabase();

  /**
   * Creates cube database
   */
  void createCubeDatabase();

  /**
   * Checks if cube database exists
   * 
   * @return the true if database exists, otherwise false
   */
  boolean databaseExists();

  /**
   * Releases resources
   */
  void releaseResources();
}
