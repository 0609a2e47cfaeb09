package com.melnenix.spendmanager.components.cube.cuberegistry;

/**
 * Encapsulates creation of globally unique identifier for cube (GUID).
 *
 */
interface CubeGUIDGenerator {
    /**
     * Creates Globally Unique Identifier for cube instance.
     * 
     * @param localCubeId  local cube id from inputset table
     * @return unique identifier for cube
     *         
     */
    String createGUID(int localCubeId);
    
    /**
     * Extracts local cube id from globally unique identifier.
     * 
     * @param cubeGUID  globally unique identifier for cube
     * @return local cube id
     * 
     */
    int convertGUIDToLocalCubeId(String cubeGUID);
}
