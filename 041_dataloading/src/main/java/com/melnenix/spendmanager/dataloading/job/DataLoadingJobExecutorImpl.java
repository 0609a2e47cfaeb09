/*
 * Runs one data load synchronously. It gets a data source on the control database for the
 * transaction manager and job repository, and opens one cube-database connection with auto-commit
 * off. It passes these, with both configurations, to DataLoadJobAssembler, then launches the
 * assembled job and checks its final status. Any Exception raised while building or running,
 * including a finish other than COMPLETED, is logged and rethrown as
 * DataLoadingJobFailedException. The finally block releases the control data source and closes the
 * cube connection whatever the outcome, logging but swallowing errors from either cleanup.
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


public class DataLoadingJobExecutorImpl implements DataLoadingJobExecutor
{
    private static final Logger logger = Logger.getLogger(DataLoadingJobExecutorImpl.class);
    
    public DataLoadingJobExecutorImpl()
    {
    }

    public void execute(CubeConfiguration cubeConfig, DataLoadingJobConfiguration jobConfiguration)
    throws DataLoadingJobFailedException
    {
        Job job = null;
        JobRepository jobRepository = null;
        
        CubeDataSourceService dsService = CubeDataSourceServiceProvider.getCubeDataSourceService();
        
        DataSource controlDataSource = null;
        DataSource cubeDataSource = null;
        Connection cubeConnection = null;

        try
        {
            // create transaction manager for control database
            JdbcInfo controlDbJdbcInfo = cubeConfig.getControlDatabaseJdbcInfo();
            // This one data source backs both the transaction manager and the job repository, so
            // job metadata lives in the control database. It is shut down in finally.
            controlDataSource = dsService.getPrivateDataSource(controlDbJdbcInfo);
            
            PlatformTransactionManager transactionManager = DataLoadJobBuildHelper.getTransactionManager(controlDataSource);

            
            // get a connection to the cube database
            JdbcInfo cubeJdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
            try {
                cubeConnection = dsService.getConnection(cubeJdbcInfo);
                // With auto-commit off, cube work is committed only when the job's code commits
                // it. A SQLException here is wrapped in RuntimeException and reaches the general
                // catch below as a failed execution.
                cubeConnection.setAutoCommit(false);
                // With suppressClose set to true, SingleConnectionDataSource hands out this one
                // connection and ignores close calls from its users. All job steps therefore share
                // it, and it is really closed only in finally.
                cubeDataSource = new SingleConnectionDataSource(cubeConnection, true);
            }
            catch (SQLException e) {
                throw new RuntimeException(e);
            }

            
            // create Job repository for control database
            String dbVendor = EPASSConfig.getInstance().getStringParameter(
                    "epass.sa.ddl.controldb.vendor");
            
            // The repository records job executions in the control database. The launcher consults
            // those records, which is where the three launcher exceptions caught below come from.
            jobRepository = DataLoadJobBuildHelper.getJobRepository(controlDataSource, dbVendor, transactionManager);

            // build the Spring Job from the data job configuration
            DataLoadJobAssembler jobAssembler = new DataLoadJobAssembler();
            jobAssembler.setCubeConfiguration(cubeConfig);
            jobAssembler.setJobConfiguration(jobConfiguration);
            jobAssembler.setJobRepository(jobRepository);
            jobAssembler.setTransactionManager(transactionManager);
            jobAssembler.setCubeDataSource(cubeDataSource);
            // All five setters are called before init and assemble, so the assembler has every
            // input when it builds the job, and getJob is read only after assemble.
            jobAssembler.init();
            jobAssembler.assemble();

            job = jobAssembler.getJob();

            // create Spring Job launcher to execute sync - single thread
            TaskExecutor taskExecutor = new SyncTaskExecutor();
            JobParameters parameters = new JobParameters();

            SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
            jobLauncher.setJobRepository(jobRepository);
            jobLauncher.setTaskExecutor(taskExecutor);
            // With SyncTaskExecutor, run returns only after the job finishes. A failed step is
            // recorded in the execution status and does not raise here, so the status is checked.
            JobExecution jobExecution = jobLauncher.run(job, parameters);
            if (jobExecution.getStatus() != BatchStatus.COMPLETED)
            {
                // Thrown inside the try, so the general Exception catch below logs it and wraps it
                // in DataLoadingJobFailedException.
                throw new IllegalStateException("Data load job ended with status " + jobExecution.getStatus());
            }
        }
        catch (JobExecutionAlreadyRunningException e)
        {
            // This and the next two catches handle launcher refusals raised before the job runs.
            // Each is logged and rethrown with its own message.
            String message = "Cannot execute job since it's already running.";
            logger.error(message, e);

            throw new DataLoadingJobFailedException(message, e);
        }
        catch (JobRestartException e)
        {
            String message = "Cannot restart job.";
            logger.error(message, e);

            throw new DataLoadingJobFailedException(message, e);
        }
        catch (JobInstanceAlreadyCompleteException e)
        {
            String message = "Cannot execute job since job execution is already completed.";
            logger.error(message, e);

            throw new DataLoadingJobFailedException(message, e);
        }
        catch (DataLoadJobBuildingFailedException e)
        {
            // Build failures from the assembler get their own message. This catch has to stay
            // above the general Exception catch.
            String message = "Failed to build data load Job.";
            logger.error(message, e);

            throw new DataLoadingJobFailedException(message, e);
        }
        catch (Exception e)
        {
            // Covers everything else: the wrapped SQLException, a non-COMPLETED status, and any
            // runtime failure from assembly or the run.
            String message = "Failed to execute data load Job.";
            logger.error(message, e);

            throw new DataLoadingJobFailedException(message, e);
        }
        finally
        {
            try
            {
                // Stays null if the failure came before or inside getPrivateDataSource. It is
                // released through dsService rather than closed directly.
                if (controlDataSource != null)
                {
                    dsService.shutdownDataSource(controlDataSource);
                }
            }
            catch (Exception e)
            {
                // do not rethrow
                logger.error("Error while trying to shutdown data source:", e);
            }
            try
            {
                // The data source handed to the job suppresses close, so this direct close on the
                // raw connection is what releases it. The separate try keeps a failure in the
                // first cleanup from skipping this one.
                if (cubeConnection != null)
                {
                    cubeConnection.close();
                }
            }
            catch (Exception e)
            {
                // do not rethrow
                logger.error("Error while trying to shutdown data source:", e);
            }
        }
    }

}
