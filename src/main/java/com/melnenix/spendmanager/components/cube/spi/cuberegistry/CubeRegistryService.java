package com.melnenix.spendmanager.components.cube.spi.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.framework.dao.OptimisticLockFailureException;

import java.util.List;

/**
 * Registry of cube configurations.
 *
 */
public interface CubeRegistryService {

    /**
     * Returns the configurations of every registered cube.
     */
    public List<CubeConfiguration> getAllCubeConfigs();

    /**
     * Returns only the configurations whose status matches readyToUseStatus.
     */
    public List<CubeConfiguration> getAllCubeConfigs(Integer readyToUseStatus);

    /**
     * Save (create or update) cube configuration
     *
     * @param cubeConfiguration
     * @throws OptimisticLockFailureException
     */
    public String saveCubeConfiguration(CubeConfiguration cubeConfiguration) throws OptimisticLockFailureException;

    public CubeConfiguration findCubeConfiguration(String name);

    /**
     * Import a CMDD from a file.
     *
     * @param cubeName - id of the cube
     * @param cmdd     - path to the input cmdd
     * @param rootDir  - rootDir from application properties
     */
    public CubeConfiguration importCmdd(String cubeName, String cmdd, String rootDir);

    /**
     * Save CMDD xml to the database as a string
     * This is the actual CMDD xml as string.
     *
     * @param config
     * @param jdbcURL
     * @param user
     * @param password
     */
    public CubeConfiguration saveCmdd(CubeConfiguration config, String jdbcURL, String user, String password);

    /**
     * Find a cube!
     *
     * @param cubeGUID
     * @param cubeFamilyGUID
     */
    public CubeConfiguration findCube(String cubeGUID, String cubeFamilyGUID);

    /**
     * Builds the export file name from exportPath, without exporting anything.
     */
    public String getCmddExportFilename(String exportPath);

    public void exportCmdd(String cubeName, String exportPath);

    public void removeCubeConfiguration(String name);

    /**
     * Register a new cube in the system
     *
     * @param cmdd
     * @param rootDir
     * @param userId
     */
    public CubeConfiguration registerNewCube(CmddModel cmdd, String rootDir, String userId);

    public List<CubeConfiguration> findCubeConfigurationByRevision(String cubeFamilyGUID, Long cubeRevisionId);

    public List<CubeConfiguration> findCubeConfigurationByFamily(String cubeFamilyGUID);

    public CubeConfiguration registerCube(CmddModel cmdd, String rootDir, String userId,
                                          Integer status);

    public CubeConfiguration registerCube(CmddModel cmdd, String rootDir, String userId,
                                          Integer status, String cubeGUID, Long cubeRevisionId);

    /*
    *  Same as importCmdd but saves the cube configuration with the specified status.
    *  */
    public CubeConfiguration importCmdd(String cmddPath, String cubeName, String rootDir, Integer status);

    /**
     * This will retrieve the cube configuration for specific revision of a cube
     *
     * @param cubeVersion
     */
    public CubeConfiguration findExactCube(String cubeVersion);

    /**
     * This will retrieve the cube configurations compatible with the given cube.
     *
     * @param currentCubeGUID
     */
    public List<CubeConfiguration> findCompatibleCubes(String currentCubeGUID);

    /**
     * This will increment revision number of a cube
     *
     * @param cubeGUID
     */
    public void incrementCubeRevision(String cubeGUID);

    public boolean databaseExists(String jdbcURL);

    /**
     * Takes the cube returned by a find call and returns it with the stored record version
     * applied, so a later save is checked against the current row.
     */
    public CubeConfiguration updateRecordVersionToCubeConfiguration(CubeConfiguration findCube);

}
