/*
 * Filter criteria passed to JobService.findJobs. List fields collect accepted values one call at a
 * time, date pairs bound submit, start and end times, and flags control child jobs and jobs
 * without an appLevelId; how they combine is decided by the service.
 */
package com.melnenix.spendmanager.coreservices.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Allows to define query filter criteria for a job.
 *
 */
public class JobQuery {
    /**
     * All five lists are created empty in the constructor, so they are never null; getters return
     * the live list, so adding to a returned list changes the query.
     */
    private List<String>    jobType;
    private List<String>    jobStatus;
    private List<String>    appLevelStatus;
    private List<String>    userId;
    private List<String>    appLevelId;
    private String          jobName;
    private Date            fromSubmitDate;
    private Date            toSubmitDate;
    private Date            fromStartDate;
    private Date            toStartDate;
    private Date            fromEndDate;
    private Date            toEndDate;
    /**
     * By default child jobs are excluded and jobs with a null appLevelId are included; parentJobId
     * starts null.
     */
    private boolean         excludeChildJobs = true;
    private Integer         parentJobId = null;
    private boolean         includeNullAppLevelId = true;

    public JobQuery() {
        jobType = new ArrayList<>();
        jobStatus = new ArrayList<>();
        appLevelStatus = new ArrayList<>();
        userId = new ArrayList<>();
        appLevelId = new ArrayList<>();
    }

    /**
     * @return true if child jobs must be excluded. False otherwise.
     */
    public boolean isExcludeChildJobs() {
        return excludeChildJobs;
    }

    public void setExcludeChildJobs(boolean excludeChildJobs) {
        this.excludeChildJobs = excludeChildJobs;
    }

    public List<String> getJobType() {
        return jobType;
    }

    public void addJobType(String value) {
        jobType.add(value);
    }
    
    public List<String> getJobStatus() {
        return jobStatus;
    }

    public void addJobStatus(String value) {
        jobStatus.add(value);
    }
    
    public void addJobStatuses(List<String> statuses) {
        // Appends all given statuses after any already added; a null list throws
        // NullPointerException from ArrayList.addAll.
        jobStatus.addAll(statuses);
    }

    public List<String> getAppLevelStatus() {
        return appLevelStatus;
    }

    public void addAppLevelStatus(String value) {
        appLevelStatus.add(value);
    }
    
    public void addAppLevelStatus(List<String> values) {
        // Overload of addAppLevelStatus that appends a whole list, keeping earlier values.
        appLevelStatus.addAll(values);
    }

    public List<String> getUserId() {
        return userId;
    }

    /**
     * Add a user id for querying.
     * @param value user id
     */
    public void addUserId(String value) {
        userId.add(value);
    }

    public List<String> getAppLevelId() {
        return appLevelId;
    }

    public void setAppLevelId(String value) {
        // Appends to the appLevelId list rather than replacing; calling it twice leaves two ids in
        // the filter.
        appLevelId.add(value);
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        // Unlike the list criteria, jobName holds a single value and a later call replaces it.
        this.jobName = jobName;
    }

    public Date getFromSubmitDate() {
        return fromSubmitDate;
    }

    public void setFromSubmitDate(Date fromSubmitDate) {
        this.fromSubmitDate = fromSubmitDate;
    }

    public Date getToSubmitDate() {
        return toSubmitDate;
    }

    public void setToSubmitDate(Date toSubmitDate) {
        this.toSubmitDate = toSubmitDate;
    }

    public Date getFromStartDate() {
        return fromStartDate;
    }

    public void setFromStartDate(Date fromStartDate) {
        this.fromStartDate = fromStartDate;
    }

    public Date getToStartDate() {
        return toStartDate;
    }

    public void setToStartDate(Date toStartDate) {
        this.toStartDate = toStartDate;
    }

    public Date getFromEndDate() {
        return fromEndDate;
    }

    public void setFromEndDate(Date fromEndDate) {
        this.fromEndDate = fromEndDate;
    }

    public Date getToEndDate() {
        return toEndDate;
    }

    public void setToEndDate(Date toEndDate) {
        this.toEndDate = toEndDate;
    }

    public Integer getParentJobId() {
        return parentJobId;
    }

    public void setParentJobId(Integer parentJobId) {
        this.parentJobId = parentJobId;
    }

    public boolean isIncludeNullAppLevelId() {
        return includeNullAppLevelId;
    }

    public void setIncludeNullAppLevelId(boolean includeNullAppLevelId) {
        this.includeNullAppLevelId = includeNullAppLevelId;
    }
}
