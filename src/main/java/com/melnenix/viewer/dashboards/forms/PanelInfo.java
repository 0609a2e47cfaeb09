package com.melnenix.viewer.dashboards.forms;

/**
 * One panel of a dashboard as the edit page shows and sends it: the panel's id, name and type, the
 * object it is built from (bookmark, report, analytic) and the content shown (a dimension, the
 * crosstab, the report, or an external panel's URL).
 */
public class PanelInfo {

    /** Id of the dashboard panel; empty for a panel not saved yet. */
    private String panelId;

    private String panelName;

    private String panelType;

    private String panelSourceId;

    private String panelContentId;

    private String panelContentName;

    /**
     * Leaves every field null, so isNewPanel returns true until an id is set.
     */
    public PanelInfo() {
    }

    /**
     * panelContentName is not set here and stays null until setPanelContentName is called.
     */
    public PanelInfo(String panelId, String panelName, String panelType, String panelSourceId, String panelContentId) {
        this.panelId = panelId;
        this.panelName = panelName;
        this.panelType = panelType;
        this.panelSourceId = panelSourceId;
        this.panelContentId = panelContentId;
    }

    /**
     * @return true if the panel has no id yet, that is it was added on the edit page
     */
    public boolean isNewPanel() {
        // The text "null" in any case, with or without surrounding spaces, also counts as new. A
        // panel id sent back as that text is therefore not taken as a saved panel's id.
        return panelId == null || panelId.trim().length() == 0 || "null".equalsIgnoreCase(panelId.trim());
    }

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public String getPanelType() {
        return panelType;
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public String getPanelSourceId() {
        return panelSourceId;
    }

    public void setPanelSourceId(String panelSourceId) {
        this.panelSourceId = panelSourceId;
    }

    public String getPanelContentId() {
        return panelContentId;
    }

    public void setPanelContentId(String panelContentId) {
        this.panelContentId = panelContentId;
    }

    public String getPanelContentName() {
        return panelContentName;
    }

    public void setPanelContentName(String panelContentName) {
        this.panelContentName = panelContentName;
    }
}
