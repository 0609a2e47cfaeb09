/*
 * Three-part identifier (a dataset string plus job and step numbers) that JPA can embed, mapped to
 * three non-null columns written on insert and left out of updates. Equality and hashing use all
 * three parts, so two instances with the same values are interchangeable keys.
 */
package com.dorsavik.expensemap.model3.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class CompoundKey implements Serializable {
    private static final long serialVersionUID = 1765L;
    private String datasetId;
    private int jobId;
    private int stepId;

    /**
     * JPA needs a no-argument constructor to create the embeddable before filling it through the
     * setters.
     */
    public CompoundKey() {
        super();
    }

    public CompoundKey(String datasetId, int jobId, int stepId) {
        this.datasetId = datasetId;
        this.jobId = jobId;
        this.stepId = stepId;
    }

    /**
     * With updatable = false, the provider leaves this column out of UPDATE statements, so
     * changing the value after insert is not saved.
     */
    @Column(name = "dataset_id", nullable = false, insertable = true, updatable = false)
    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    @Column(name = "job_id", nullable = false, insertable = true, updatable = false)
    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    @Column(name = "step_id", nullable = false, insertable = true, updatable = false)
    public int getStepId() {
        return stepId;
    }

    public void setStepId(int id) {
        this.stepId = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null obj fails this instanceof test and returns false.
        if (!(obj instanceof CompoundKey)) {
            return false;
        }
        CompoundKey other = (CompoundKey) obj;
        return jobId == other.jobId && stepId == other.stepId
                && (datasetId == null ? other.datasetId == null : datasetId.equals(other.datasetId));
    }

    @Override
    public int hashCode() {
        // Example: with a null datasetId, jobId 2 and stepId 3, result goes 0, then 2, then 31*2+3
        // = 65; any int overflow just wraps.
        int result = datasetId == null ? 0 : datasetId.hashCode();
        result = 31 * result + jobId;
        result = 31 * result + stepId;
        return result;
    }
}
