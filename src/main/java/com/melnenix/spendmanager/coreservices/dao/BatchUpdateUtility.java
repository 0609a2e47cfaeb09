package com.melnenix.spendmanager.coreservices.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * 
 * This Helper class is to facilitate usage of Batch SQL updation.
 * 
 *
 */
public class BatchUpdateUtility {

	private BatchSqlUpdate batchsqlUpdate;
	/**
	 * Order of these parameters defines the positional order of values passed to the batch.
	 */
	SqlParameter[] sqlParameters;
	String query;
	DataSource dataSource;
	Connection connection;
	
	private static final Logger logger = Logger.getLogger(BatchUpdateUtility.class); 
    
	/**
     * Constructor
     * @param SqlMapClientTemplate sqlMapTemplate
     * @param String statementId, 
     * @param Map metaDataParameters, 
     * @throws DaoFailedException Throws DaoFailedException if fails to retrieve sql map parameters
     */
    
	public BatchUpdateUtility(SqlMapClientTemplate sqlMapTemplate, String statementId, Map metaDataParameters) throws DaoFailedException {
		// The query text is resolved once here with metaDataParameters, so dynamic SQL cannot vary
		// per row in update.
		try {
			query = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, statementId, metaDataParameters);
			sqlParameters = SqlMapConfigurer.getMappingQuerySqlParameters(sqlMapTemplate, statementId);
			dataSource = sqlMapTemplate.getDataSource();
		} catch (Exception e) {
			throw new DaoFailedException("Failed to retrieve sql map parameters.", e);
		}
	}

	/**
     * Starts a batch
     */
	public void startBatch() {
        try {
        	// Reuses a connection left open from an earlier batch; releaseConnection nulls it so
        	// the next start gets a fresh one.
        	if (connection == null) {
        		connection = dataSource.getConnection();
        	}
			connection.setAutoCommit(false); //disabling auto commit.
			
		} catch (SQLException e) {
			throw new DataAccessResourceFailureException("Error while obtaining connection.", e);
		}
		
		boolean SUPRESS_CLOSE_TRUE = true;
		// Close suppression keeps BatchSqlUpdate from closing the shared connection, which must
		// stay open until commitBatch and releaseConnection.
		SingleConnectionDataSource singleConnectionDataSource = new SingleConnectionDataSource(connection, SUPRESS_CLOSE_TRUE);
		batchsqlUpdate = new BatchSqlUpdate(singleConnectionDataSource, query);
		
		for (SqlParameter param : sqlParameters) {
			batchsqlUpdate.declareParameter(param);
		}
	}

    /**
     * This method can be invoked by as many times with a parameter of Map containing (key,Value) pair eg: (parameter name, value) 
     * <Strong>Note</Strong>: Key given in the map should match exactly with parameter name in the sql map file.
     * @param Map parameterMap
     */
	public void update(Map parameterMap) {
		// Missing keys yield null values; unknown keys in the map are ignored.
		Object[] parameters = new Object[this.sqlParameters.length];
		int sequence = 0;
		
		for (SqlParameter param : sqlParameters) {
			parameters[sequence++] = parameterMap.get(param.getName());
		}

		batchsqlUpdate.update(parameters);
	}
	
	public void commitBatch() {
		try {
			// Flush first so rows still queued below the batch size are sent before the commit.
			batchsqlUpdate.flush();
			connection.commit();
		} catch (SQLException e) {
			throw new DataAccessResourceFailureException("Failed to commit transaction.", e);
		}
	
	}
	
	public void releaseConnection() {
		try {
			if (this.connection != null && !this.connection.isClosed()) {
				try {
					// Restores autocommit before close so a pooled connection is not handed back
					// in manual-commit mode.
					if (!connection.getAutoCommit()) { // autocommit should be reset...
						connection.rollback(); // discard any uncommitted batch work
						connection.setAutoCommit(true);
					}
				} catch (SQLException e) {
					logger.error("Failed to reset the conection autocommit to true.", e);
				}
				
				this.connection.close();
				this.connection = null;
			}
		} catch (Exception e) {
			// Failures here are logged, not rethrown, so cleanup in a finally block cannot mask an
			// earlier exception.
			logger.error("Error while closing connection.", e);
		}
	}
}
