/*
 * Holds the usage report form's values as plain properties with getters and setters. It checks
 * nothing: the order of fromDate and toDate is not enforced, and fields that the olfUsageReport
 * choice makes irrelevant are kept as bound.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.expensemap.model3.DataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Command bean of the usage report form (CreateUsageReport): the report's name, its period, and
 * either an online-feedback usage report or the organization, dataset, roles, users and the kinds
 * of usage (reportOptions: Login, Clicks, Feedbacks, Dashboards, Analytics, Bookmark, Crosstab,
 * Dataset) to report.
 */
public class UsageReport implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable after a rebuild, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String reportName;
    private boolean olfUsageReport;
    private ACCompany organization;
    private DataSet dataset;
    /**
     * The three lists start empty rather than null, so a fresh bean returns an empty list for
     * roles, users or options that were not ticked.
     */
    private List<String> selectedRoleIds = new ArrayList<String>();
    private List<String> selectedUserIds = new ArrayList<String>();
    private List<String> reportOptions = new ArrayList<String>();
    private Date fromDate;
    private Date toDate;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public boolean isOlfUsageReport() {
        return olfUsageReport;
    }

    public void setOlfUsageReport(boolean olfUsageReport) {
        this.olfUsageReport = olfUsageReport;
    }

    public ACCompany getOrganization() {
        return organization;
    }

    public void setOrganization(ACCompany organization) {
        this.organization = organization;
    }

    public DataSet getDataset() {
        return dataset;
    }

    public void setDataset(DataSet dataset) {
        this.dataset = dataset;
    }

    public List<String> getSelectedRoleIds() {
        // Returns the bean's own list, so a caller or binder that adds to it changes this bean.
        return selectedRoleIds;
    }

    public void setSelectedRoleIds(List<String> selectedRoleIds) {
        // Stores the given list itself, not a copy, and a null argument replaces the empty default
        // with null.
        this.selectedRoleIds = selectedRoleIds;
    }

    public List<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    public void setSelectedUserIds(List<String> selectedUserIds) {
        this.selectedUserIds = selectedUserIds;
    }

    public List<String> getReportOptions() {
        return reportOptions;
    }

    public void setReportOptions(List<String> reportOptions) {
        // Options are free strings; nothing here limits them to the kinds named in the class
        // comment.
        this.reportOptions = reportOptions;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        // toDate may be null or earlier than fromDate; no check is made here.
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
