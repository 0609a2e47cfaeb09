/*
 * Builds and runs one data-loading batch job for a cube, synchronously. A private data source for
 * the control database backs the job repository and the transaction manager. A single connection
 * to the cube database is wrapped as a data source, and both are passed to DataLoadJobAssembler.
 * The assembled job is then launched with empty parameters on the calling thread. A run ending in
 * any status other than COMPLETED becomes an exception, and every failure reaches the caller as
 * DataLoadingJobFailedException. The finally block shuts down the control data source and closes
 * the cube connection whether or not the run succeeded.
 */
package com.melnenix.spendmanager.dataloading.job;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.dataloading.builder.DataLoadJobAssembler;
import com.melnenix.spendmanager.dataloading.builder.DataLoadJobBuildHelper;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.spi.exceptions.DataLoadingJobFailedException;
import com.melnenix.spendmanager.dataloading.spi.job.DataLoadingJobExecutor;
import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Executes data loading job for specified cube and job configuration.
 * <br><br>
 * Gets data from specified data sources, runs ETL logic, and loads data into Cube
 * database. Job (rather 'batch job') is created by the {@link DataLoadJobAssembler}.
 *
 */
public class DataLoadingJobExecutorImpl implements DataLoadingJobExecutor
{
	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(DataLoadingJobExecutorImpl.class);
	
	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.dataloading.spi.job.DataLoadingJobExecutor#execute(com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration, com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration)
	 */
	public void execute(CubeConfiguration cubeConfig, DataLoadingJobConfiguration jobConfiguration) throws DataLoadingJobFailedException
	{
		Job job = null;
		JobRepository jobRepository = null;
		// Obtained outside the try block so the finally block can use it to shut down the control
		// data source.
		final CubeDataSourceService dsService = CubeDataSourceServiceProvider.getCubeDataSourceService();
		// These start as null so the finally block can tell which resources were actually acquired
		// before a failure.
		DataSource controlDataSource = null;
		DataSource cubeDataSource = null;
		Connection cubeConnection = null;
		
		try
		{
			final JdbcInfo controlDbJdbcInfo = cubeConfig.getControlDatabaseJdbcInfo();			
			controlDataSource = dsService.getPrivateDataSource(controlDbJdbcInfo);
			
			// The same transaction manager is given to both the job repository and the assembler.
			PlatformTransactionManager transactionManager = DataLoadJobBuildHelper.getTransactionManager(controlDataSource);
			
			final JdbcInfo cubeJdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
			
			try	{
				cubeConnection = dsService.getConnection(cubeJdbcInfo);
				// Auto-commit is off on the cube connection and nothing commits it: the cube's tables
				// are MyISAM (DdlUtilsAndLiquiBaseDatabaseBuilder), whose writes need no commit.
				cubeConnection.setAutoCommit(false);
				// With suppressClose set to true, every caller gets this same connection and its
				// close calls are ignored. All job steps therefore share one connection, and only
				// the finally block really closes it.
				cubeDataSource = new SingleConnectionDataSource(cubeConnection, true);				
			} catch (SQLException e) {				
				// The wrapped SQLException reaches the generic catch below and is reported as a
				// failure to execute the job.
				throw new RuntimeException(e);
			}
			
			String dbVendor = EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.controldb.vendor");
			jobRepository = DataLoadJobBuildHelper.getJobRepository(controlDataSource, dbVendor, transactionManager);					
			
			DataLoadJobAssembler jobAssembler = new DataLoadJobAssembler();
			jobAssembler.setCubeConfiguration(cubeConfig);
			jobAssembler.setJobConfiguration(jobConfiguration);
			
			jobAssembler.setJobRepository(jobRepository);
			jobAssembler.setTransactionManager(transactionManager);
			jobAssembler.setCubeDataSource(cubeDataSource);				
			
			// The assembler receives all its inputs before init and assemble run, and getJob is
			// called only after assemble.
			jobAssembler.init();
			jobAssembler.assemble();
			
			job = jobAssembler.getJob();
			
			// Prepare parameters.
			TaskExecutor taskExecutor = new SyncTaskExecutor();
			// Empty parameters give every run the same job identity, so the repository may reject
			// a run as already complete or already running; the catches below handle both cases.
			JobParameters parameters = new JobParameters();
			
			SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
			jobLauncher.setJobRepository(jobRepository);
			jobLauncher.setTaskExecutor(taskExecutor);
			JobExecution jobExecution = jobLauncher.run(job, parameters);
			// For example, a FAILED or STOPPED run throws here; the generic catch then wraps the
			// exception.
			if (jobExecution.getStatus() != BatchStatus.COMPLETED) {
				throw new IllegalStateException("Data load job ended with status " + jobExecution.getStatus());
			}
		} 		
		catch (JobExecutionAlreadyRunningException e)
		{
			// Each specific catch keeps its own message, but all wrap the original exception in
			// the same DataLoadingJobFailedException type.
			final String message = "Cannot execute job since it's already running.";
			logger.error(message, e);
			throw new DataLoadingJobFailedException(message, e);
		}
		catch (JobRestartException e)
		{
			final String message = "Cannot restart job.";
			logger.error(message, e);
			throw new DataLoadingJobFailedException(message, e);
		}
		catch (JobInstanceAlreadyCompleteException e)
		{
			final String message = "Cannot execute job since job execution is already completed.";
			logger.error(message, e);
			throw new DataLoadingJobFailedException(message, e);
		}		
		catch (DataLoadJobBuildingFailedException e)
		{
			final String message = "Failed to build data load Job.";
			logger.error(message, e);
			throw new DataLoadingJobFailedException(message, e);
		}		
		catch (Exception e)
		{
			// Also covers the IllegalStateException from the status check and the wrapped
			// SQLException from opening the cube connection.
			final String message = "Failed to execute data load Job.";
			logger.error(message, e);
			throw new DataLoadingJobFailedException(message, e);
		}
		finally
		{
			try
			{
				// Each resource has its own try block, so a failed shutdown of the control data
				// source does not stop the cube connection from being closed.
				if (controlDataSource != null){
					dsService.shutdownDataSource(controlDataSource);
				}
			} catch (Exception logOnly) {
					logger.error("Error while trying to shutdown data source:", logOnly);
			}
			
			try
			{
				if (cubeConnection != null){
					// This closes the real connection, because the SingleConnectionDataSource
					// wrapper ignores close calls from job code.
					cubeConnection.close();
				}
			} catch (Exception logOnly) {
					logger.error("Error while trying to shutdown data source:", logOnly);
			}
		}
	}
}
