package com.dorsavik.expensemap.model3;

import com.dorsavik.expensemap.model3.impl.CompoundKey;

import java.util.Date;

/**
 * A loading step of a dataset
 */
public interface DatasetLoadingStep {

    /**
     * Return the name of this step
     *
     * @return name
     */
    String getStepName();

    /**
     * Set the name of the step
     *
     * @param stepName name of the step
     */
    void setStepName(String stepName);

    /**
     * Return the created date for this step
     *
     * @return date
     */
    Date getCreatedDate();

    /**
     * Set the created date for this step
     *
     * @param createdDate
     */
    void setCreatedDate(Date createdDate);

    /**
     * Return the last modified date of this step
     *
     * @return date
     */
    Date getLastModifiedDate();

    /**
     * Set the last modified date of this step
     *
     * @param lastModifiedDate
     */
    void setLastModifiedDate(Date lastModifiedDate);

    /**
     * Return this step status
     *
     * @return status
     */
    String getStepStatus();

    /**
     * Set this step status
     *
     * @param stepStatus status
     */

    void setStepStatus(String stepStatus);

    /**
     * Get the compound id of this loading step
     *
     * @return comId
     */
    CompoundKey getComId();

    /**
     * Set the compound id of this loading step
     *
     * @param comId
     */
    void setComId(CompoundKey comId);
}
