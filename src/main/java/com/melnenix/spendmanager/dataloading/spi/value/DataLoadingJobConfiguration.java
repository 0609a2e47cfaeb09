/*
 * Mutable holder for one data-loading job's settings: a name, a skip limit, separate commit
 * intervals for fact and dimension steps, an error path and a batch id, read and written only
 * through plain getters and setters with no checks.
 */
package com.melnenix.spendmanager.dataloading.spi.value;

import com.melnenix.spendmanager.dataloading.spi.utils.BatchJobUtils;

/**
 * Configuration value object for Data Loading jobs. 
 */
public class DataLoadingJobConfiguration {

    private String jobName;

    /**
     * Like the other int fields, starts at 0 until its setter runs; no range or sign is checked
     * here.
     */
    private int skipLimit;

    private int factCommitInterval;
    
    private int dimensionCommitInterval;

    /**
     * Null until set; the setter stores the string exactly as given.
     */
    private String errorPath;
    
    /**
     * Computed by BatchJobUtils once per instance, when the object is constructed, so every
     * configuration has a batch id before any setter is called.
     */
    private String batchId = BatchJobUtils.generateDateTimeBasedBatchId();
    
    /**
     * @see java.lang.Object#Object()
     */
    public DataLoadingJobConfiguration() {
        super();
    }
    
    /**
     * @return String
     */
    public String getJobName() {
        return jobName;
    }
    /**
     * @param jobName java.lang.String
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }
    /**
     * @return int
     */
    public int getSkipLimit() {
        return skipLimit;
    }
    /**
     * @param skipLimit int
     */
    public void setSkipLimit(int skipLimit) {
        this.skipLimit = skipLimit;
    }
    /**
     * @return int
     */
    public int getDimensionCommitInterval() {
        return dimensionCommitInterval;
    }
    
    /**
     * @param dimensionCommitInterval int
     */
    public void setDimensionCommitInterval(int dimensionCommitInterval) {
        this.dimensionCommitInterval = dimensionCommitInterval;
    }
    
    /**
     * @return int
     */
    public int getFactCommitInterval() {
        return factCommitInterval;
    }
    
    /**
     * @param factCommitInterval int
     */
    public void setFactCommitInterval(int factCommitInterval) {
        this.factCommitInterval = factCommitInterval;
    }

    /**
     * @return String
     */
    public String getErrorPath() {
        return errorPath;
    }
    /**
     * @param errorPath java.lang.String
     */
    public void setErrorPath(String errorPath) {
        this.errorPath = errorPath;
    }

    /**
     * @return String
     */
    public String getBatchId() {
        return batchId;
    }
    /**
     * @param batchId String
     */
    public void setBatchId(String batchId) {
        // Overwrites the id made at construction; passing null leaves getBatchId returning null.
        this.batchId = batchId;
    }
}
