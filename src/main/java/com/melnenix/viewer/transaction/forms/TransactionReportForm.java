package com.melnenix.viewer.transaction.forms;

import org.apache.struts.action.ActionForm;

/**
 * The transactions of one dimension node: which node, whether the constraints (context and session
 * filters) apply, and the page shown.
 */
public class TransactionReportForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    /** Name of the dimension the node belongs to. */
    private String dimension;

    /** Id of the dimension node whose transactions are listed. */
    private int selectedNodeId;

    /**
     * Whether the context and session filters apply; false until set.
     */
    private boolean includeConstraints;

    /** Page shown, starting at 1. */
    private int pageNo = 1;

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public int getSelectedNodeId() {
        return selectedNodeId;
    }

    public void setSelectedNodeId(int selectedNodeId) {
        this.selectedNodeId = selectedNodeId;
    }

    public boolean isIncludeConstraints() {
        return includeConstraints;
    }

    public void setIncludeConstraints(boolean includeConstraints) {
        this.includeConstraints = includeConstraints;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Stored as given, with no check that it is at least 1.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
