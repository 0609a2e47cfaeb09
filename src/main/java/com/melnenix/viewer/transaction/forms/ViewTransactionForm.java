/*
 * One Struts form serves both directions. The request fields are all Strings and are bound as
 * given, so no number parsing or validation happens in this class. The remaining fields carry the
 * results to the page: the member's rollup node, the column and row script arrays, the pagination
 * and the header's general information. No validate or reset method is defined here, so every
 * field keeps whatever was last set until code outside this class changes it.
 */
package com.melnenix.viewer.transaction.forms;

import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.acl.util.PageIteratorUtil;
import com.dorsavik.expensemap.view.MeasureInfo;

import org.apache.struts.action.ActionForm;

/**
 * The transactions page of a dimension member: the request (dimension, member, page, whether the
 * constraints apply) and what the page shows (the member's rollup, the column names and rows, the
 * page header's general information).
 */
public class ViewTransactionForm extends ActionForm {

    /**
     * Fixed at 1 for serialization.
     */
    private static final long serialVersionUID = 1L;

    /** "seeTransactions" opens the page; any other action fetches a page of rows. */
    private String theAction;

    /**
     * The dimension's name as submitted; the name for display is kept separately in
     * dimensionDisplayName.
     */
    private String dimension;

    /** Id of the dimension member. */
    private String member;

    /** "true" if the constraints apply. */
    private String includeConstraints;

    /**
     * A String with no default, unlike the int page number in TransactionReportForm; it stays null
     * unless the request sends it.
     */
    private String pageNo;

    /** Number of transactions of the member. */
    private String txnCount;

    /**
     * The paging state for the rows; it stays null until set.
     */
    private PageIteratorUtil pagination;

    /**
     * Starts false, so the export permission is off unless it is set.
     */
    private boolean exportTo_CSV_OR_ExcelPermission;

    /** The page's rows, as a script array. */
    private String transNodeValues;

    /** The column headers, as a script array. */
    private String columnNamesWithKeyPrefix;

    /** Key of the error the page shows, if any. */
    private String errorName;

    /**
     * Holds the member's rollup for the page header.
     */
    private ViewerTreeNode treeNode;

    private String hierchyString;

    private String dimensionDisplayName;

    /**
     * The array is stored and returned as the same reference, so changing the returned array
     * changes the form's contents.
     */
    private MeasureInfo[] measurePrefs;

    private String buildDate;

    private String userName;

    /**
     * A message key, not the disclaimer text itself.
     */
    private String disclaimerKey;

    private String companyName;

    public String getTheAction() {
        return theAction;
    }

    public void setTheAction(String theAction) {
        this.theAction = theAction;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getIncludeConstraints() {
        return includeConstraints;
    }

    public void setIncludeConstraints(String includeConstraints) {
        this.includeConstraints = includeConstraints;
    }

    public String getPageNo() {
        return pageNo;
    }

    /**
     * Stored unparsed; an empty or non-numeric value reaches the caller unchanged.
     */
    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getTxnCount() {
        return txnCount;
    }

    public void setTxnCount(String txnCount) {
        this.txnCount = txnCount;
    }

    public PageIteratorUtil getPagination() {
        return pagination;
    }

    public void setPagination(PageIteratorUtil pagination) {
        this.pagination = pagination;
    }

    /**
     * A JSP or binding property name must match exactly "exportTo_CSV_OR_ExcelPermission",
     * underscores included.
     */
    public boolean isExportTo_CSV_OR_ExcelPermission() {
        return exportTo_CSV_OR_ExcelPermission;
    }

    public void setExportTo_CSV_OR_ExcelPermission(boolean exportTo_CSV_OR_ExcelPermission) {
        this.exportTo_CSV_OR_ExcelPermission = exportTo_CSV_OR_ExcelPermission;
    }

    public String getTransNodeValues() {
        return transNodeValues;
    }

    public void setTransNodeValues(String transNodeValues) {
        this.transNodeValues = transNodeValues;
    }

    public String getColumnNamesWithKeyPrefix() {
        return columnNamesWithKeyPrefix;
    }

    public void setColumnNamesWithKeyPrefix(String columnNamesWithKeyPrefix) {
        this.columnNamesWithKeyPrefix = columnNamesWithKeyPrefix;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public ViewerTreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(ViewerTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public String getHierchyString() {
        return hierchyString;
    }

    public void setHierchyString(String hierchyString) {
        this.hierchyString = hierchyString;
    }

    public String getDimensionDisplayName() {
        return dimensionDisplayName;
    }

    public void setDimensionDisplayName(String dimensionDisplayName) {
        this.dimensionDisplayName = dimensionDisplayName;
    }

    public MeasureInfo[] getMeasurePrefs() {
        return measurePrefs;
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public void setMeasurePrefs(MeasureInfo[] measurePrefs) {
        this.measurePrefs = measurePrefs;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisclaimerKey() {
        return disclaimerKey;
    }

    public void setDisclaimerKey(String disclaimerKey) {
        this.disclaimerKey = disclaimerKey;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
