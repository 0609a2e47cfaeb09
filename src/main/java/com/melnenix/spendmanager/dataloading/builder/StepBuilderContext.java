package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;

import org.springframework.batch.core.repository.JobRepository;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Holds what the step builders share from the job being assembled: the job configuration, the job
 * repository and the transaction manager of the control database.
 */
public class StepBuilderContext {
    /**
     * Plain holder with no checks: every field is null until its setter is called, and getters
     * return the same instances that were set.
     */
    private DataLoadingJobConfiguration jobConfiguration;
    private JobRepository jobRepository;
    private PlatformTransactionManager transactionManager;

    public DataLoadingJobConfiguration getJobConfiguration() {
        return jobConfiguration;
    }

    public void setJobConfiguration(DataLoadingJobConfiguration jobConfiguration) {
        this.jobConfiguration = jobConfiguration;
    }

    public JobRepository getJobRepository() {
        return jobRepository;
    }

    public void setJobRepository(JobRepository jobRepository) {
        this.jobRepository = jobRepository;
    }

    public PlatformTransactionManager getTransactionManager() {
        return transactionManager;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }
}
