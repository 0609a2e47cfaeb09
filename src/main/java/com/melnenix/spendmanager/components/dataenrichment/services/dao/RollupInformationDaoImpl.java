/*
 * Reads and updates the rollup status of one cube dimension and runs its rollup stored procedure
 * through iBATIS mapped statements. init must run first, because every method passes the stored
 * cubeId and dimensionName to helpers. Those helpers resolve the cube's DataSource and build a new
 * SqlMapClientTemplate on each call. Each operation starts from a fresh map from
 * getMetaDataAttributes, adds its own flags, runs one named statement, and turns a Spring
 * DataAccessException into a logged DaoFailedException. Boolean flags travel as the strings "true"
 * or "false".
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbViewHelper;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class RollupInformationDaoImpl implements RollupInformationDao {

    final private static Logger logger = Logger.getLogger(RollupInformationDaoImpl.class);

    /**
     * Both fields stay null until init runs, and they are passed unchanged to every helper and to
     * getSysIdColumnName.
     */
    private String cubeId;
    private String dimensionName;

    /**
     * Stores the two keys without any checks; calling it again retargets all later calls on this
     * instance.
     */
    public void init(String cubeId, String dimensionName) {
        this.cubeId = cubeId;
        this.dimensionName = dimensionName;
    }

    /**
     * Runs the "getRollupInformation" query with only the metadata parameters and returns the rows
     * exactly as the SQL map produces them.
     */
    public List getRollupInformation() throws DaoFailedException {

        List rollupInfo = null;
        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            // A DaoFailedException raised while building the metadata map is not caught by the
            // handler below, so it reaches the caller without being logged here.
            Map parameterMap = getMetaDataAttributes();
            rollupInfo = sqlMapTemplate.queryForList("getRollupInformation",parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to get rollup information.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
        return rollupInfo;
    }

    public void createRollupEntry(boolean isDirty, boolean isRollupInProgress) throws DaoFailedException {
        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            // Each call gets a new map, so flags added by one operation never carry into another.
            Map parameterMap = getMetaDataAttributes();

            // Concatenating with an empty string turns the boolean into text, so false becomes
            // "false" and the mapped statement receives a String, not a Boolean.
            parameterMap.put("isDirty", isDirty+"");
            parameterMap.put("isRollupInProgress", isRollupInProgress+"");

            sqlMapTemplate.insert("createRollupEntry",parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to create rollup entry.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Changes only the in-progress flag; the dirty flag is not in the map.
     */
    public void updateRollupInProgress(boolean isRollupInProgress) throws DaoFailedException {
        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("isRollupInProgress", isRollupInProgress+"");

            sqlMapTemplate.update("updateRollupInProgress",parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to update rollup info table.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Changes only the dirty flag; the in-progress flag is not in the map.
     */
    public void updateRollupDirty(boolean isDirty) throws DaoFailedException {
        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("isDirty", isDirty+"");
            sqlMapTemplate.update("updateRollupDirty",parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to update rollup dirty flag.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    public void updateRollupInformation(Double timeRequiredForRollup, boolean isDirty, boolean isRollupInProgress) throws DaoFailedException {
        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("isRollupInProgress", isRollupInProgress+"");
            // Unlike the flags, the duration is put as the Double object itself, so a null
            // argument reaches the statement as null.
            parameterMap.put("timeRequiredForRollup", timeRequiredForRollup);
            parameterMap.put("isDirty", isDirty+"");
            sqlMapTemplate.update("updateRollupInformation",parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to update rollup info table.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    public void executeRollupProcess() throws DaoFailedException {
        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();

            // Both values depend on dimensionName. The first is whether the cube's fact table has
            // a foreign key column for this dimension; the second is that column's name as built
            // by BasicDimensionDbViewHelper.
            boolean isForeignKeyColumnPresent = DataEnrichmentDaoHelper.isForeignKeyColumnPresent(cubeId,dimensionName);
            String  factDimensionFkIdColumn = BasicDimensionDbViewHelper.getSysIdColumnName(dimensionName);

            parameterMap.put("fkColumnPresent",isForeignKeyColumnPresent+"");
            parameterMap.put("fact-dimension-fk-id-column",factDimensionFkIdColumn);

            // The procedure is called through update, so nothing from it is returned to the
            // caller.
            sqlMapTemplate.update("executeRollupProcedure",parameterMap);
        } catch (DataAccessException sqlException) {
            String message = "Failed to execute rollup stored procedure.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Fills one HashMap with the dimension metadata first and the fact metadata second, then
     * returns it for callers to extend. It is public, so other code can read the same parameters
     * the statements use.
     */
    public Map getMetaDataAttributes() throws DaoFailedException {

        HashMap metaDataParameters = new HashMap();
        DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters,cubeId,dimensionName);
        DataEnrichmentDaoHelper.populateFactMetadataParameters(metaDataParameters,cubeId);

        return metaDataParameters;
    }

}
