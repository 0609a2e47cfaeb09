/*
 * Mutable record of one job as other code sees it: identity, parent link, dates, two status
 * strings, owner, and a name-keyed property map. The is* predicates compare jobStatus with fixed
 * uppercase strings, and DefaultCompositeJobController uses them with getJobType and
 * getAppLevelStatus to order child jobs and derive the parent's status. Properties merge by name,
 * so a local value always beats an inherited one whatever order they arrive in. Status messages
 * longer than STATUS_MESSAGE_MAX_LENGTH are truncated on the way in.
 */
package com.melnenix.spendmanager.coreservices.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class represents "view" of the core information related to the job.
 */
public class JobData {
    /**
     * Used only by setJobStatusMessage, to log the full text of a message before it is truncated.
     */
    private static final Logger logger = Logger.getLogger(JobData.class);

    private String      jobType;
    private String      jobName;
    private String      jobDescription;
    private Integer     jobId;
    private Integer     parentJobId;
    private Integer     sequenceWithinParentJob;
    private Date        submitDate;
    private Date        startDate;
    private Date        endDate;
    private Date        expirationDate;
    private Date        scheduledStartDate;
    private Date        cancelRequestDate;
    /**
     * Plain string with no validation; isFailed, isRunning, isPending, isSuccess and isCanceled
     * match it exactly, so any other spelling or case makes all five false.
     */
    private String      jobStatus;
    private String      jobStatusMessage;
    /**
     * Separate from jobStatus; DefaultCompositeJobController compares it with "SUCCESS" and
     * "PARTIALLY_COMPLETE" to decide whether to continue and what to report for the parent.
     */
    private String      appLevelStatus;
    private String      appLevelId;
    private String      userId;
    /**
     * Set on its own and not derived from parentJobId, which only decides isChildJob.
     */
    private boolean     compositeJob;
    private boolean     externallyManaged;
    /**
     * Longest status message kept, in characters.
     */
    public static final int STATUS_MESSAGE_MAX_LENGTH = 255;
    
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

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public Integer getParentJobId() {
        return parentJobId;
    }

    public void setParentJobId(Integer parentJobId) {
        this.parentJobId = parentJobId;
    }

    public Integer getSequenceWithinParentJob() {
        return sequenceWithinParentJob;
    }

    public void setSequenceWithinParentJob(Integer sequenceWithinParentJob) {
        this.sequenceWithinParentJob = sequenceWithinParentJob;
    }

    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCancelRequestDate() {
        return cancelRequestDate;
    }

    public void setCancelRequestDate(Date cancelRequestDate) {
        this.cancelRequestDate = cancelRequestDate;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getJobStatusMessage() {
        return jobStatusMessage;
    }

    public void setJobStatusMessage(String jobStatusMessage) {
        // Example: a 300-character message is logged in full and stored as its first 255
        // characters; null or anything up to 255 characters is stored unchanged.
        if (jobStatusMessage != null && jobStatusMessage.length() > STATUS_MESSAGE_MAX_LENGTH) {
            logger.info("jobStatusMessage exceeds max allowed lenght " + STATUS_MESSAGE_MAX_LENGTH + ". It will be truncated. Complete message: " + jobStatusMessage);
            this.jobStatusMessage = jobStatusMessage.substring(0, STATUS_MESSAGE_MAX_LENGTH);
        }
        else {
            this.jobStatusMessage = jobStatusMessage;
        }
    }

    public String getAppLevelStatus() {
        return appLevelStatus;
    }

    public void setAppLevelStatus(String appLevelStatus) {
        this.appLevelStatus = appLevelStatus;
    }

    public String getAppLevelId() {
        return appLevelId;
    }

    public void setAppLevelId(String appLevelId) {
        this.appLevelId = appLevelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Keyed by property name, so at most one property per name is held; HashMap gives no iteration
     * order to getProperties or getPropertiesMap.
     */
    private Map<String, JobProperty> props = new HashMap<String, JobProperty>();

    /**
     * Add a property to this job.  If another property exists with the
     * same name, this will only be overridden by a non-inherited property.
     *
     * @param p the property
     */
    public void addProperty(JobProperty p) {
        // An inherited property only fills a gap: if the name exists it is dropped. A
        // non-inherited one always replaces, even an earlier local one. Example: local a=1 then
        // inherited a=2 keeps 1; inherited a=2 then local a=1 ends with 1.
        if (props.containsKey(p.getName()) && p.isInherited()) {
            return;
        }

        props.put(p.getName(), p);
    }

    /**
     * Sets the properties for this job.
     *
     * @param properties list of properties
     */
    public void setProperties(List<JobProperty> properties) {
        // Merges into the existing map instead of clearing it; among non-inherited properties
        // sharing a name, the later one in the list wins.
        for (JobProperty p : properties) {
            addProperty(p);
        }
    }

    /**
     * Sets the local (non-inherited) properties for this job.
     *
     * @param props property names mapped to values
     */
    public void setPropertiesMap(Map<String, String> props) {
        // Each entry becomes a non-inherited property, so it overrides any existing property of
        // that name; the parameter shadows the field.
        for (Map.Entry<String, String> e : props.entrySet()) {
            JobProperty p = new JobProperty();
            p.setInherited(false);
            p.setName(e.getKey());
            p.setValue(e.getValue());
            addProperty(p);
        }
    }

    public List<JobProperty> getProperties() {
        // New list, so changing it leaves the map alone, but the JobProperty objects inside are
        // the stored ones.
        return new ArrayList<JobProperty>(props.values());
    }

    /**
     * @return Map of all properties of this job, names mapped to values.
     */
    public Map<String, String> getPropertiesMap() {
        // Flattens to name to value; the inherited flag is lost.
        Map<String, String> propsMap = new HashMap<String, String>();
        for (JobProperty p : props.values()) {
            propsMap.put(p.getName(), p.getValue());
        }

        return propsMap;
    }
    
    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public boolean isRunnable() {
        return JobStatus.isRunnableStatus(jobStatus);
    }

    public boolean isFailed() {
        return "FAILED".equals(this.jobStatus);
    }

    public boolean isRunning() {
        return "RUNNING".equals(this.jobStatus);
    }

    public boolean isPending() {
        return "PENDING".equals(this.jobStatus);
    }

    public boolean isSuccess() {
        return "SUCCESS".equals(jobStatus);
    }

    public boolean isCanceled() {
        return "CANCELED".equals(jobStatus);
    }

    public boolean isComplete() {
        return JobStatus.isCompleteStatus(jobStatus);
    }


    public boolean isCancelRequested() {
        // Any non-null cancel request date counts as a cancel request.
        return cancelRequestDate != null;
    }


    public void setCompositeJob(boolean v) {
        this.compositeJob = v;
    }

    public boolean isCompositeJob() {
        return compositeJob;
    }

    public boolean isChildJob() {
        // Child status depends only on parentJobId being set.
        return parentJobId != null;
    }

    public boolean isExternallyManaged() {
        return externallyManaged;
    }

    public void setExternallyManaged(boolean externallyManaged) {
        this.externallyManaged = externallyManaged;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getScheduledStartDate() {
        return scheduledStartDate;
    }

    public void setScheduledStartDate(Date scheduledStartDate) {
        this.scheduledStartDate = scheduledStartDate;
    }

    @Override
    public String toString() {
        // jobStatusMessage, sequenceWithinParentJob and the properties are left out of this text.
        StringBuffer buf = new StringBuffer();
        buf.append("[")
        .append ("jobId=" + jobId)
        .append (", jobType=" + jobType)
        .append (", jobStatus=" + jobStatus)
        .append (", appLevelStatus=" + appLevelStatus)
        .append (", appLevelId=" + appLevelId)
        .append (", jobName=" + jobName)
        .append (", userId=" + userId)
        .append (", jobDescription=" + jobDescription)
        .append (", parentJobId=" + parentJobId)
        .append (", submitDate=" + submitDate)
        .append (", startDate=" + startDate)
        .append (", endDate=" + endDate)
        .append (", cancelRequestDate=" + cancelRequestDate)
        .append (", expirationDate=" + expirationDate)
        .append (", scheduledStartDate=" + scheduledStartDate)
        .append (", compositeJob=" + compositeJob)
        .append (", externallyManaged=" + externallyManaged)

        .append("]");
        return buf.toString();
    }
}
