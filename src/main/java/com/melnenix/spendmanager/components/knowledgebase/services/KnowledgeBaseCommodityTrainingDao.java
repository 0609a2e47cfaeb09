/*
 * Reads the accepted training instances for one cube and dimension for commodity classification,
 * and deletes them once training has used them. init must be called first, because both main
 * methods build their parameters through getMetaDataAttributes from cubeId and dimensionName. Each
 * call resolves the cube's data source and a SQL-map template afresh and adds the ACCEPT review
 * status to the parameters. getTrainingInstanceDataSet renders the mapped query to SQL text and
 * runs it through plain JDBC. markInstancesAsTrained runs a mapped delete instead. Spring
 * DataAccessException and JDBC SQLException are logged and rethrown as DaoFailedException.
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
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class KnowledgeBaseCommodityTrainingDao implements TrainingDataInterface {

	/**
	 * Both fields stay null until init runs, and every query method reads them only through
	 * getMetaDataAttributes.
	 */
	String cubeId;
	String dimensionName;
	private static final Logger logger = Logger.getLogger(KnowledgeBaseTrainingDao.class);

	 
	public  void init(String cubeId , String classificationType){
		this.cubeId = cubeId;
		this.dimensionName = classificationType;
	}
 
	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataInterface#getTrainingInstanceDataSet()
	 */
	public Example getTrainingInstanceDataSet()throws DaoFailedException{ 
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getCubeDataSource(cubeId);
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);			
			// getMetaDataAttributes returns a new map on each call, so the accept entry added next
			// never leaks into another call's parameters.
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("accept", ReviewStatusType.ACCEPT);
			
			// getMappingQuery turns the mapped statement and its parameters into finished SQL
			// text, so the prepared statement below is executed without binding any parameters.
			String query = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getTrainingInstanceForDefaultCommodity", parameterMap);		
			Connection connection  = null;
		    PreparedStatement statement = null;
		    ResultSet dataSet = null;			
			connection  = dataSource.getConnection();
			statement = connection.prepareStatement(query);
			dataSet = statement.executeQuery();
			// The open ResultSet is handed to DbBasedExample as is, and the rows are not copied
			// here.
			Example exampleSet = new DbBasedExample(dataSet);		
			return exampleSet;	
		} catch(DataAccessException sqlException){
			String message = "Failed to get training instances for transaction classification.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		}catch(SQLException e){
			String message = "Failed to get training instances for transaction classification.";
			logger.error(message,e);
			throw new DaoFailedException(message, e);
		} 		
	}
 

	/**
	 * @see com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataInterface#markInstancesAsTrained()
	 */
	public void markInstancesAsTrained()throws DaoFailedException{
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper.getCubeDataSource(cubeId);
			// Add template for the queries
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);			
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("accept", ReviewStatusType.ACCEPT);			
			// The delete receives the same metadata plus accept status as the read query, which
			// narrows it to this cube and dimension.
			sqlMapTemplate.delete("deleteTrainingInstances", parameterMap);		
			return;
		} catch(DataAccessException sqlException){
			String message = "Failed to delete training instances for transaction classification.";
			logger.error(message,sqlException);
			throw new DaoFailedException(message, sqlException);
		} 		

	}

	public Map getTrainingInstanceAttributes(String instanceId)throws DaoFailedException{
		return null;
	}
	


	/**
	 * The helper fills a new HashMap from cubeId and dimensionName, so callers may add their own
	 * keys without affecting later calls.
	 */
	public Map getMetaDataAttributes() {
		HashMap metaDataParameters = new HashMap();
		KnowledgeBaseDaoHelper.populateMetaDataParametersForTrainingDao(cubeId,dimensionName,metaDataParameters );		 
		return metaDataParameters;
	}


}
