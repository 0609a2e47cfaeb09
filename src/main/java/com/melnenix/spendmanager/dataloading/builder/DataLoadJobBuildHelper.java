/*
 * Static factories for a Spring Batch job repository and a JDBC transaction manager over a given
 * data source, the kinds of objects DataLoadJobAssembler takes through its setters.
 * getJobRepository wraps any setup failure in DataLoadJobBuildingFailedException.
 */
package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * This is a helper object to create instances of objects for job building.
 * 
 */
public class DataLoadJobBuildHelper {
	private final static Logger logger = Logger.getLogger(DataLoadJobBuildHelper.class);

	/**
	 * Creates the job repository for the given data source.
	 * @param dataSource
	 * @param dataBaseType
	 * @param transactionManager
	 * @return Job repository
	 * @throws DataLoadJobBuildingFailedException
	 */
	public static JobRepository getJobRepository(DataSource dataSource,
			String dataBaseType,
			PlatformTransactionManager transactionManager)
			throws DataLoadJobBuildingFailedException {
		JobRepository jobRepository = null;
		// afterPropertiesSet must run before getObject so the factory validates and applies the
		// data source, database type and transaction manager.
		JobRepositoryFactoryBean jobRepositoryFactory = new JobRepositoryFactoryBean();
		jobRepositoryFactory.setTransactionManager(transactionManager);
		jobRepositoryFactory.setDataSource(dataSource);
		jobRepositoryFactory.setDatabaseType(dataBaseType);
		try {
			jobRepositoryFactory.afterPropertiesSet();
			jobRepository = (JobRepository) jobRepositoryFactory.getObject();
		} catch (Exception e) {
			String errorMessage = "Failed to create jobRepository.";
			logger.error(errorMessage, e);
			throw new DataLoadJobBuildingFailedException(errorMessage, e);
		}
		return jobRepository;
	}
	
	public static PlatformTransactionManager getTransactionManager(DataSource dataSource) {
		// Each call returns a new manager bound to the given data source.
		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
		return transactionManager;
	}
}
