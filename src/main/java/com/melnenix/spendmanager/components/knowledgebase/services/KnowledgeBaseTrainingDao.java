/*
 * Reads accepted review results from a cube's database as training data and marks them as exported
 * to the knowledge base. Every operation resolves the cube data source and builds an iBATIS
 * SqlMapClientTemplate from cubeId. Each one starts from the metadata parameter map built by
 * getMetaDataAttributes, so init must be called before any of them. Spring DataAccessException and
 * JDBC SQLException are logged and rethrown as DaoFailedException.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example.DbBasedExample;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * DAO class for retrieving training instance for training knowledge base.
 */
public class KnowledgeBaseTrainingDao implements TrainingDataInterface {

    /**
     * Set by init, and used to resolve the data source and SQL map for every query.
     */
    String cubeId;

    /**
     * Set by init, and passed into the metadata parameters that shape the dynamic queries.
     */
    String dimensionName;

    private static final Logger logger = Logger
            .getLogger(KnowledgeBaseTrainingDao.class);

    public KnowledgeBaseTrainingDao() {
    }

    @Override
    public void init(String cubeId, String dimensionName) {
        this.cubeId = cubeId;
        this.dimensionName = dimensionName;
    }

    /**
     * Method updates the instances as trained.
     * 
     */
    @Override
    public void markInstancesAsTrained() throws DaoFailedException {
        // Adds both the accept and exported review statuses to the metadata parameters, then runs
        // the update mapped as "markInstancesAsTrained".
        try {
            DataSource dataSource = KnowledgeBaseDaoHelper
                    .getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
                    .createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
            // Retrieving all reviewed result.
            parameterMap.put("accept", ReviewStatusType.ACCEPT); //$NON-NLS-1$
            parameterMap.put("exported", ReviewStatusType.EXPORTED_TO_KB); //$NON-NLS-1$
            sqlMapTemplate.update("markInstancesAsTrained", parameterMap); //$NON-NLS-1$          
        } catch (DataAccessException sqlException) {
            String message = "Failed to update status of matches as 'exported_to_kb' after training."; //$NON-NLS-1$
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException); 
        }
    }

    /**
     * Returns the first row only, or null when the query returns no rows.
     */
    @Override
    public Map getTrainingInstanceAttributes(String instanceId)
            throws DaoFailedException {
        try {
            DataSource dataSource = KnowledgeBaseDaoHelper
                    .getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
                    .createSqlMapClientTemplate(cubeId, dataSource);
            // Starts from fresh metadata parameters and adds the instance id used by the mapped
            // query.
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("instanceId", instanceId); //$NON-NLS-1$          
            List results = sqlMapTemplate.queryForList(
                    "getTrainingInstanceAttributes", parameterMap); //$NON-NLS-1$                
            if (results.isEmpty()) {
                return null;
            }
            Map result = (Map) results.get(0);
            return result;
        } catch (DataAccessException sqlException) {
            String message = "Failed to update status of matches as 'exported_to_kb' after training."; //$NON-NLS-1$
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);  
        }
    }

    /**
     * Method returns the training instances that are accepted by the user.
     */
    @Override
    public Example getTrainingInstanceDataSet() throws DaoFailedException {        
        // Renders the mapped "getTrainingInstances" statement into SQL text and runs it over plain
        // JDBC. The rows are then wrapped in a DbBasedExample rather than loaded as a list.
        // Nothing here closes the connection, statement or result set; the returned Example holds
        // the open result set.
        try {
            DataSource dataSource = KnowledgeBaseDaoHelper
                    .getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
                    .createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
            // Retrieving all reviewed result.
            parameterMap.put("accept", ReviewStatusType.ACCEPT); //$NON-NLS-1$
            // Produces the SQL text of the named mapping with the parameter map applied, so it can
            // be prepared directly on a connection.
            String query = SqlMapConfigurer.getMappingQuery(sqlMapTemplate,
                    "getTrainingInstances", parameterMap); //$NON-NLS-1$
            Connection connection = null;
            PreparedStatement statement = null;
            ResultSet dataSet = null;
            // datasource and sqlmaptemplate object retrieved in the beginning
            // of the method
            connection = dataSource.getConnection();
            statement = connection.prepareStatement(query);
            dataSet = statement.executeQuery();
            Example exampleSet = new DbBasedExample(dataSet);
            return exampleSet;
        } catch (DataAccessException sqlException) {
            String message = "Failed to get training instances."; //$NON-NLS-1$
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);            
        } catch (SQLException e) {
            String message = "Failed to get training instances."; //$NON-NLS-1$
            logger.error(message, e);
            throw new DaoFailedException(message, e);
        }        
    }

    /**
     * Method is used to construct meta data attributes or parameter map that
     * has metadata information like cube name, dimension name and column name
     * to be used for creating dynamic DAO.
     * 
     * @return Map object.
     */
    public Map getMetaDataAttributes() {
        // A new map is built on each call, so keys that one operation adds, such as "accept" or
        // "instanceId", never leak into another. The helper fills in the cube and dimension
        // metadata.
        Map metaDataParameters = new HashMap();
        KnowledgeBaseDaoHelper.populateMetaDataParametersForTrainingDao(cubeId,
                dimensionName, metaDataParameters);
        return metaDataParameters;
    }

}
