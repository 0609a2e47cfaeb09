/*
 * Carries out the data-integrity checks by building a Spring Batch job and running it on the
 * calling thread. The control database backs the JobRepository through a factory bean with a
 * DataSourceTransactionManager and a vendor type read from EPASSConfig. The cube database backs
 * the JdbcTemplate handed to DataIntegrityJobAssembler, which builds the job from the request's
 * rules. Both data sources are shut down in a finally block, and every failure is logged and
 * rethrown.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobExecutor;
import com.melnenix.spendmanager.components.cube.validation.DataIntegrityJobAssembler;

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
import org.springframework.core.task.TaskExecutor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

public class DataIntegrityJobExecutorImpl implements DataIntegrityJobExecutor {

    private static final Logger LOGGER = Logger.getLogger(DataIntegrityJobExecutorImpl.class);

    @Override
    public void execute(CubeConfiguration cubeConfiguration,
                    DataIntegrityCheckJobRequestData jobRequest, String errorDirectoryPath,
                    Integer jobId) throws Exception {

        final CubeDataSourceService dsService =
                        CubeDataSourceServiceProvider.getCubeDataSourceService();
        // The control database holds the Spring Batch repository metadata.
        JdbcInfo controlDbJdbcInfo = cubeConfiguration.getControlDatabaseJdbcInfo();
        final DataSource controlDataSource =
                        dsService.getPrivateDataSource(controlDbJdbcInfo);

        // The transaction manager and the repository share the control data source, so the
        // repository's metadata writes are transactional there.
        PlatformTransactionManager transactionManager =
                        new DataSourceTransactionManager(controlDataSource);

        JdbcInfo cubeJdbcInfo = cubeConfiguration.getCubeDatabaseJdbcInfo();
        final DataSource cubeDataSource =
                        dsService.getSingleConnectionDataSource(cubeJdbcInfo);

        // The configured vendor string becomes the factory's database type, which selects the SQL
        // dialect for the repository tables.
        JobRepository jobRepository = getJobRepository(controlDataSource,
                       EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.controldb.vendor"),
                        transactionManager);
        // Each exception is logged and rethrown unchanged, so the caller sees its original type.
        try {
            Job job =
                            assembleJob(cubeConfiguration, jobRequest, errorDirectoryPath,
                                            cubeDataSource, jobRepository, jobId);

            executeJob(jobRepository, job);
        } catch (JobExecutionAlreadyRunningException e) {
            LOGGER.error("Cannot execute job since it's already running.", e);
            throw e;
        } catch (JobRestartException e) {
            LOGGER.error("Cannot restart job.", e);
            throw e;
        } catch (JobInstanceAlreadyCompleteException e) {
            LOGGER.error("Cannot execute job since job execution is already completed.", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Exception during DataIntegerityCheckJob.", e);
            throw e;
        } finally {
            // Shutdown failures are only logged, so they cannot replace an exception thrown from
            // the try block.
            try {
                if (controlDataSource != null) {
                    dsService.shutdownDataSource(controlDataSource);
                }
                if (cubeDataSource != null) {
                    dsService.shutdownDataSource(cubeDataSource);
                }
            } catch (Exception logOnly) {
                LOGGER.error("Error while trying to shutdown data source:", logOnly);
            }
        }
    }

    private Job assembleJob(CubeConfiguration cubeConfiguration,
                    DataIntegrityCheckJobRequestData jobRequest, String errorDirectoryPath,
                    DataSource cubeDataSource, JobRepository jobRepository, Integer jobId) {

        DataIntegrityJobAssembler jobAssembler =
                        getDataIntegrityJobAssembler(cubeConfiguration, jobRequest,
                                        errorDirectoryPath, jobRepository, cubeDataSource, jobId);
        // init runs before assemble, once all setters have been applied in
        // getDataIntegrityJobAssembler.
        jobAssembler.init();
        Job job = jobAssembler.assemble();
        return job;
    }

    private void executeJob(JobRepository jobRepository, Job job)
                    throws JobExecutionAlreadyRunningException, JobRestartException,
                    JobInstanceAlreadyCompleteException {

        // SyncTaskExecutor makes run return only after the job has finished. That way the caller
        // can inspect the error files as soon as execute returns.
        TaskExecutor taskExecutor = new SyncTaskExecutor();
        // Spring Batch identifies a job instance by job name and parameters. With empty
        // parameters, rerunning a job of the same name that already completed can raise
        // JobInstanceAlreadyCompleteException.
        JobParameters parameters = new JobParameters();

        SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
        jobLauncher.setJobRepository(jobRepository);
        jobLauncher.setTaskExecutor(taskExecutor);

        jobLauncher.run(job, parameters);

    }

    private DataIntegrityJobAssembler getDataIntegrityJobAssembler(CubeConfiguration cubeConfiguration,
                    DataIntegrityCheckJobRequestData jobRequest, String errorDirectoryPath,
                    JobRepository jobRepository, DataSource cubeDataSource, Integer jobId) {
        // Wires the assembler from the configuration, request flags, rule list, job id, error
        // directory and repository.
        DataIntegrityJobAssembler jobAssembler = new DataIntegrityJobAssembler();
        jobAssembler.setCubeConfiguration(cubeConfiguration);
        jobAssembler.setCheckFactNullTransactionId(jobRequest.isCheckFactNullTransactionId());
        jobAssembler.setJobId(jobId);
        jobAssembler.setErrorDirectoryPath(errorDirectoryPath);
        jobAssembler.setJobRepository(jobRepository);
        // All the job's cube queries go through this template on the single-connection data
        // source.
        jobAssembler.setCubeJdbcTemplate(new JdbcTemplate(cubeDataSource));
        jobAssembler.setDataIntegrityRuleInfo(jobRequest.getDataIntegrityJobInfo());
        return jobAssembler;
    }

    private JobRepository getJobRepository(DataSource dataSource,
                    String dataBaseType,
                    PlatformTransactionManager transactionManager)
                                    throws Exception {

        JobRepository jobRepository = null;
        JobRepositoryFactoryBean jobRepositoryFactory = new JobRepositoryFactoryBean();
        jobRepositoryFactory.setTransactionManager(transactionManager);
        jobRepositoryFactory.setDataSource(dataSource);
        jobRepositoryFactory.setDatabaseType(dataBaseType);

        try {
            // afterPropertiesSet checks the settings and initialises the factory, so it must come
            // before getObject.
            jobRepositoryFactory.afterPropertiesSet();
            jobRepository = (JobRepository) jobRepositoryFactory.getObject();
            return jobRepository;
        } catch (Exception e) {
            LOGGER.error("Failed to create jobRepository.", e);
            // Any factory failure is wrapped in a checked Exception that keeps the cause.
            throw new Exception("Failed to create jobRepository.", e);
        }

    }
}
