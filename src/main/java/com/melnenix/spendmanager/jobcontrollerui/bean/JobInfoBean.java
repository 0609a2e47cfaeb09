/*
 * Carries one row of the job list to the page as a plain bean. Each field is set and read through
 * its own accessor, and childjobs nests further beans of the same type, so a row can hold a tree
 * of jobs to any depth. Nothing here derives one field from another: flags such as hasChildJobs
 * and the permissions hold only what a caller set.
 */
package com.melnenix.spendmanager.jobcontrollerui.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One job of the job list, with its child jobs and whether the user may cancel or remove it. The
 * list is sorted through its getters (getJobName, getTimeSubmitted ...).
 */
public class JobInfoBean implements Serializable {

    /**
     * A fixed version id keeps serialized beans readable after recompiling while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4518837709931642070L;

    /**
     * Integer rather than int, so an id or a job type that has not been set is null, not 0.
     */
    private Integer jobId;

    private String jobName;

    private String description;

    private String userName;

    private String cubeName;

    /** app level status of the job */
    private String appStatus;

    /** label of the status */
    private String status;

    private Integer jobType;

    private String jobTypeLabel;

    /**
     * The three times are Date objects handed in and out as they are, with no copy, so changing a
     * returned Date changes the bean; each is null until set.
     */
    private Date timeSubmitted;

    private Date timeSchedule;

    private Date timeCompleted;

    /**
     * Set independently of childjobs; nothing here keeps the flag and the list in agreement.
     */
    private boolean hasChildJobs;

    /**
     * For the bean to serialize, the list given here must itself be serializable, as must the
     * beans it holds.
     */
    private List<JobInfoBean> childjobs;

    /**
     * Both permission flags default to false until a setter is called.
     */
    private boolean hasJobCancelPermission;

    private boolean hasJobRemovePermission;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getJobType() {
        return jobType;
    }

    public void setJobType(Integer jobType) {
        this.jobType = jobType;
    }

    public String getJobTypeLabel() {
        return jobTypeLabel;
    }

    public void setJobTypeLabel(String jobTypeLabel) {
        this.jobTypeLabel = jobTypeLabel;
    }

    public Date getTimeSubmitted() {
        return timeSubmitted;
    }

    public void setTimeSubmitted(Date timeSubmitted) {
        this.timeSubmitted = timeSubmitted;
    }

    public Date getTimeSchedule() {
        return timeSchedule;
    }

    public void setTimeSchedule(Date timeSchedule) {
        this.timeSchedule = timeSchedule;
    }

    public Date getTimeCompleted() {
        return timeCompleted;
    }

    public void setTimeCompleted(Date timeCompleted) {
        this.timeCompleted = timeCompleted;
    }

    /**
     * The is-prefixed getter makes the bean property hasChildJobs, which is the name an expression
     * or tag must use to read it.
     */
    public boolean isHasChildJobs() {
        return hasChildJobs;
    }

    public void setHasChildJobs(boolean hasChildJobs) {
        this.hasChildJobs = hasChildJobs;
    }

    public List<JobInfoBean> getChildjobs() {
        return childjobs;
    }

    public void setChildjobs(List<JobInfoBean> childjobs) {
        this.childjobs = childjobs;
    }

    public boolean isHasJobCancelPermission() {
        return hasJobCancelPermission;
    }

    public void setHasJobCancelPermission(boolean hasJobCancelPermission) {
        this.hasJobCancelPermission = hasJobCancelPermission;
    }

    public boolean isHasJobRemovePermission() {
        return hasJobRemovePermission;
    }

    public void setHasJobRemovePermission(boolean hasJobRemovePermission) {
        this.hasJobRemovePermission = hasJobRemovePermission;
    }
}
