/*
 * Runs the id synchronization job once for a cube, synchronously in the calling thread. The
 * control database holds Spring Batch's job repository and its transactions, while the cube
 * database receives the updates through one connection shared by every step. After the job
 * finishes or fails, the control data source is shut down and the cube connection closed, and
 * failures are rethrown wrapped in CubeJobException.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobException;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncJobExecutor;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * This Class executes Dimension Id Synchronization Job.
 *
 */
public class IdSyncJobExecutorImpl implements IdSyncJobExecutor {

	private static final Logger LOGGER = Logger.getLogger(IdSyncJobExecutorImpl.class);

	@Override
	public void execute(CubeConfiguration cubeConfiguration, List<IdSyncRuleInfo> idSyncRuleInfos) throws Exception {

		CubeDataSourceService dsService = CubeDataSourceServiceProvider.getCubeDataSourceService();
		// Job metadata goes to the control database; this private data source is shut down in
		// finally.
		DataSource controlDataSource = dsService.getPrivateDataSource(cubeConfiguration.getControlDatabaseJdbcInfo());

		Connection cubeConnection = null;

		try {

			// Repository writes are committed on the control data source, not on the cube
			// connection.
			PlatformTransactionManager transactionManager = new DataSourceTransactionManager(
					controlDataSource);

			// get connection for cube schema
			JdbcInfo cubeJdbcInfo = cubeConfiguration.getCubeDatabaseJdbcInfo();
			cubeConnection = dsService.getConnection(cubeJdbcInfo);

			// The database type for the repository factory comes from configuration, so repository
			// SQL matches the control database vendor.
			String dbVendor = EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.controldb.vendor");

			JobRepository jobRepository = getJobRepository(controlDataSource, dbVendor, transactionManager);

			final IdSyncJobAssembler jobAssembler = new IdSyncJobAssembler();
			jobAssembler.setCubeConfiguration(cubeConfiguration);
			jobAssembler.setJobRepository(jobRepository);
			// With suppressClose true, the single-connection source ignores close calls from JDBC
			// templates, so the steps keep reusing cubeConnection, which is closed only in
			// finally.
			jobAssembler.setCubeDataSource(new SingleConnectionDataSource(cubeConnection, true));
			jobAssembler.setIdSyncRuleInfos(idSyncRuleInfos);
			// init must follow the setters because it reads the configuration and data source they
			// set.
			jobAssembler.init();

			Job job = jobAssembler.assemble();

			SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
			jobLauncher.setJobRepository(jobRepository);
			// SyncTaskExecutor runs the job in this thread, so run returns only after all steps
			// are done and finally cannot close resources mid-job.
			jobLauncher.setTaskExecutor(new SyncTaskExecutor());
			// Empty parameters; the assembler's distinct job name keeps each launch a new
			// instance.
			jobLauncher.run(job, new JobParameters());

		} catch (SQLException e) {
			// Unlike the other branches, this one rethrows without logging.
			throw new CubeJobException("Problem while performing database operation", e);
		} catch (JobExecutionAlreadyRunningException e) {
			String message = "Cannot execute job since it's already running.";
			LOGGER.error(message, e);
			throw new CubeJobException(message, e);
		} catch (JobRestartException e) {
			String message = "Cannot restart job.";
			LOGGER.error(message, e);
			throw new CubeJobException(message, e);
		} catch (JobInstanceAlreadyCompleteException e) {
			String message = "Cannot execute job since job execution is already completed.";
			LOGGER.error(message, e);
			throw new CubeJobException(message, e);
		} catch(Exception e) {
			// Any other failure, including repository creation errors from getJobRepository, ends
			// here.
			String message = "Exception during IdSynchronizaton.";
			LOGGER.error(message, e);
			throw new CubeJobException(message, e);
		} finally {
			// Each cleanup has its own try so a failure shutting down the control source still
			// lets the cube connection close; cleanup errors are logged, not thrown.
			try {
				if (controlDataSource != null) {
					dsService.shutdownDataSource(controlDataSource);
				}
			} catch (Exception e) {
				LOGGER.error("Error while trying to shutdown data source:", e);
			}
			try {
				if (cubeConnection != null) {
					cubeConnection.close();
				}
			} catch (Exception e) {
				LOGGER.error("Error while trying to shutdown data source:", e);
			}
		}
	}

	/**
	 * Builds the repository by hand outside a Spring container: properties first, then
	 * afterPropertiesSet to validate and initialize, then getObject.
	 */
	private JobRepository getJobRepository(DataSource dataSource, String dataBaseType, PlatformTransactionManager transactionManager) throws Exception {

		JobRepository jobRepository = null;
		JobRepositoryFactoryBean jobRepositoryFactory = new JobRepositoryFactoryBean();
		jobRepositoryFactory.setTransactionManager(transactionManager);
		jobRepositoryFactory.setDataSource(dataSource);
		jobRepositoryFactory.setDatabaseType(dataBaseType);

		try {

			jobRepositoryFactory.afterPropertiesSet();

			jobRepository = (JobRepository) jobRepositoryFactory.getObject();
			
		} catch (Exception e) {
			
			String errorMessage = "Failed to create jobRepository.";
			LOGGER.error(errorMessage, e);
			// Wraps the cause; execute's generic catch turns it into a CubeJobException.
			throw new Exception(errorMessage, e);
		}

		return jobRepository;

	}
}
