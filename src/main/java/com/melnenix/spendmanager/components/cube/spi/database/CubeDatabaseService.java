package com.melnenix.spendmanager.components.cube.spi.database;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

/**
 * The dataservice for backing manipulations with cube
 * 
 */
public interface CubeDatabaseService {

	/**
	 * Creates a database for the cube defined by the cube definition
	 * @param cubeConfiguration The cube configuration object providing information necessary to 
	 * create the cube database
	 * @param cubeDefinition The cube definition defining the structure of the cube
	 */
	void createCubeDatabase(CubeConfiguration cubeConfiguration, CmddModel cubeDefinition);

	
    /**
     * Removes cube databases
     * @param cubeConfiguration The cube configuration object providing information necessary to 
	 * locate the cube database
     * @param cubeDefinition The cube definition defining the structure of the cube
     */
	void removeCubeDatabase(CubeConfiguration cubeConfiguration, CmddModel cubeDefinition);
	
	/**
	 * Checks the availability of cube database
	 * @param cubeConfiguration The cube configuration object providing information necessary to 
	 * locate the cube database
	 * @param cubeDefinition The cube definition defining the structure of the cube
	 * @return true if database for cube exists, otherwise - false
	 */
	boolean cubeDatabaseExists(CubeConfiguration cubeConfiguration, CmddModel cubeDefinition);

	/**
	 * Changes the database structure taking into account the cube definition changes.
	 * @param cubeConfiguration The cube configuration object providing information necessary to 
	 * locate the cube database
	 * @param cubeDefinition The cube definition defining the structure of the cube
	 * 
	 */
	void changeCubeDatabaseStructure(CubeConfiguration cubeConfiguration, CmddModel cubeDefinition);

	
	/**
	 * Creates a cube database
	 * @param databaseName database name
	 */
	void createCubeDatabase(String databaseName);

	
    /**
     * Removes cube database
     * @param databaseName database name
     */
	void removeCubeDatabase(String databaseName);
	
	/**
	 * Checks the availability of cube database
	 * @param databaseName database name
	 * @return true if database for cube exists, otherwise - false
	 */
	boolean cubeDatabaseExists(String databaseName);

	/**
	 * Updates the database taking into account the cube definition changes.
	 * @param databaseName database name
	 */
	void updateCubeDatabase(String databaseName);
	
}
