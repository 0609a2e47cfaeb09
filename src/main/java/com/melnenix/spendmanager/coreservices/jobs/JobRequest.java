/*
 * Parameters for creating a job, built by callers and passed to JobService.submitJob;
 * DefaultCompositeJobController fills one per child job, copying description, appLevelId and user
 * from the parent and setting parent id and sequence. Fields are plain values except
 * propertiesMap, which is held by reference.
 */
package com.melnenix.spendmanager.coreservices.jobs;

import java.util.Date;
import java.util.Map;

/**
 * This class represents job execution request.
 *
 */
public class JobRequest {
    private String              jobType;
    private String              jobName;
    private String              jobDescription;
    private Integer             parentJobId;
    private Integer             jobSequenceWithinParent;
    private String              userId;
    /**
     * The composite controller sets both dates to null for child jobs.
     */
    private Date                scheduledStartDate;
    private Date                expirationDate;
    private String              appLevelId;
    private Map<String, String> propertiesMap;

    public JobRequest() {
    }

    /**
     * creates Job Request for given job type id
     * @param jobType job type id
     */
    public JobRequest(Integer jobType) {
        // Example: 42 becomes "42"; a null argument becomes the string "null" through
        // String.valueOf.
        this.jobType = String.valueOf(jobType);
    }
    
    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    /**
     * Sets the properties map for this job request.
     *
     * @param props the properties map
     */
    public void setProperties(Map<String, String> props) {
        // Keeps the caller's map itself, so later changes to it show up in this request.
        this.propertiesMap = props;
    }

    public Map<String, String> getProperties() {
        return propertiesMap;
    }

    public Integer getParentJobId() {
        return parentJobId;
    }

    public void setParentJobId(Integer parentJobId) {
        this.parentJobId = parentJobId;
    }

    public Integer getJobSequenceWithinParent() {
        return jobSequenceWithinParent;
    }

    public void setJobSequenceWithinParent(Integer jobSequenceWithinParent) {
        this.jobSequenceWithinParent = jobSequenceWithinParent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserId(Integer userId) {
        // Converts with String.valueOf, so null is stored as the string "null".
        setUserId(String.valueOf(userId));
    }

    public String getAppLevelId() {
        return appLevelId;
    }

    public void setAppLevelId(String appLevelId) {
        this.appLevelId = appLevelId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }
    public void setCubeId(Integer cubeId) {
        // Writes appLevelId, so it overwrites any value from setAppLevelId; example: 7 becomes
        // "7".
        this.appLevelId = String.valueOf(cubeId);
    }

    public Date getScheduledStartDate() {
        return scheduledStartDate;
    }

    public void setScheduledStartDate(Date scheduledStartDate) {
        this.scheduledStartDate = scheduledStartDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
