/*
 * Holds the job list's search criteria in a session-storable bean with one field per criterion,
 * mirroring JobListForm. Names and dates are kept as the text typed, and the operators and job
 * type as ints. Every field is a String or an int, so serializing it needs nothing further. No
 * method parses, checks or combines the values; each accessor only reads or writes its own field.
 */
package com.melnenix.spendmanager.jobcontrollerui.bean;

import java.io.Serializable;

/**
 * Job search criteria kept in the session ("jobSearchContext") while the job list is paged and sorted.
 */
public class SearchJobContext implements Serializable {

    /**
     * A fixed version id keeps a serialized copy of the context readable after recompiling while
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -2385476612370981215L;

    /** user name (or part of it) the jobs were submitted by */
    private String userName;

    private String jobName;

    /** dates are in the user's date format, times as hh:mm */
    private String fromSubmitDate;

    /**
     * Each hour-minute text is stored apart from its date; nothing here joins them or checks the
     * hh:mm form.
     */
    private String fromSubmitDateHourMinute;

    /**
     * The from and to bounds are independent fields; nothing here checks that from lies before to,
     * or that either one is set.
     */
    private String toSubmitDate;

    private String toSubmitDateHourMinute;

    private String fromEndDate;

    private String fromEndDateHourMinute;

    private String toEndDate;

    private String toEndDateHourMinute;

    /** logical operator of the submit date search (1 later than, 5 earlier than, 11 between) */
    private int jobSubmitionOperator;

    /** logical operator of the end date search */
    private int jobcompletionOperator;

    /**
     * Null until set. Null and the empty string are distinct values here, since nothing maps one
     * to the other.
     */
    private String status;

    /**
     * An int, so an unset context holds 0 here, as in both operator fields.
     */
    private int jobType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getFromSubmitDate() {
        return fromSubmitDate;
    }

    public void setFromSubmitDate(String fromSubmitDate) {
        this.fromSubmitDate = fromSubmitDate;
    }

    public String getFromSubmitDateHourMinute() {
        return fromSubmitDateHourMinute;
    }

    public void setFromSubmitDateHourMinute(String fromSubmitDateHourMinute) {
        this.fromSubmitDateHourMinute = fromSubmitDateHourMinute;
    }

    public String getToSubmitDate() {
        return toSubmitDate;
    }

    public void setToSubmitDate(String toSubmitDate) {
        this.toSubmitDate = toSubmitDate;
    }

    public String getToSubmitDateHourMinute() {
        return toSubmitDateHourMinute;
    }

    public void setToSubmitDateHourMinute(String toSubmitDateHourMinute) {
        this.toSubmitDateHourMinute = toSubmitDateHourMinute;
    }

    public String getFromEndDate() {
        return fromEndDate;
    }

    public void setFromEndDate(String fromEndDate) {
        this.fromEndDate = fromEndDate;
    }

    public String getFromEndDateHourMinute() {
        return fromEndDateHourMinute;
    }

    public void setFromEndDateHourMinute(String fromEndDateHourMinute) {
        this.fromEndDateHourMinute = fromEndDateHourMinute;
    }

    public String getToEndDate() {
        return toEndDate;
    }

    public void setToEndDate(String toEndDate) {
        this.toEndDate = toEndDate;
    }

    public String getToEndDateHourMinute() {
        return toEndDateHourMinute;
    }

    public void setToEndDateHourMinute(String toEndDateHourMinute) {
        this.toEndDateHourMinute = toEndDateHourMinute;
    }

    public int getJobSubmitionOperator() {
        return jobSubmitionOperator;
    }

    public void setJobSubmitionOperator(int jobSubmitionOperator) {
        this.jobSubmitionOperator = jobSubmitionOperator;
    }

    /**
     * These accessors make the bean property jobcompletionOperator, with a lower-case c, unlike
     * JobListForm's jobCompletionOperator. Code that copies between the two by property name does
     * not pair these fields.
     */
    public int getJobcompletionOperator() {
        return jobcompletionOperator;
    }

    public void setJobcompletionOperator(int jobcompletionOperator) {
        this.jobcompletionOperator = jobcompletionOperator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }
}
