/*
 * A mutable, serializable copy of one measure's display settings. The copying constructor reads
 * every field from EMMeasurePreferences, form binding sets fields through the setters, and
 * ManageMeasurePreferences.save writes each value back onto the stored row at the same index. The
 * accessors do no checking.
 */
package com.melnenix.viewer.preferences.valueobjects;

import com.dorsavik.cubem.model.EMMeasurePreferences;

import java.io.Serializable;

/**
 * The submitted values of one measure's preferences (one row of the measure preferences page), starting from the
 * stored ones.
 */
public class EMMeasurePreferencesVO implements Serializable {

    /**
     * Fixed at 1 for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Written back unchanged by save; no range check is made here.
     */
    private int displayOrder;
    /**
     * One flag per row; nothing in this class keeps it true for only one measure.
     */
    private boolean defaultForChart;
    /**
     * Each visibility flag is independent of the others and is written back separately.
     */
    private boolean visibleMain;
    private boolean visibleLeft;
    private boolean totalVisibleMain;
    private boolean visibleBreadCrumb;
    private boolean visibleAnalytics;
    private boolean visibleSnapshot;
    private boolean visibleFeedbackMeasures;

    /**
     * Every flag starts false and the order starts at 0. A row built this way and then saved turns
     * every flag off for its measure.
     */
    public EMMeasurePreferencesVO() {
        super();
    }

    /**
     * Copies the booleans as well, so a row starts with the stored check-box states.
     */
    public EMMeasurePreferencesVO(EMMeasurePreferences preferences) {
        this.displayOrder = preferences.getDisplayOrder();
        this.defaultForChart = preferences.isDefaultForChart();
        this.visibleMain = preferences.isVisibleMain();
        this.visibleLeft = preferences.isVisibleLeft();
        this.totalVisibleMain = preferences.isTotalVisibleMain();
        this.visibleBreadCrumb = preferences.isVisibleBreadCrumb();
        this.visibleAnalytics = preferences.isVisibleAnalytics();
        this.visibleSnapshot = preferences.isVisibleSnapshot();
        this.visibleFeedbackMeasures = preferences.isVisibleFeedbackMeasures();
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isDefaultForChart() {
        return defaultForChart;
    }

    public void setDefaultForChart(boolean defaultForChart) {
        this.defaultForChart = defaultForChart;
    }

    public boolean isVisibleMain() {
        return visibleMain;
    }

    public void setVisibleMain(boolean visibleMain) {
        this.visibleMain = visibleMain;
    }

    public boolean isVisibleLeft() {
        return visibleLeft;
    }

    public void setVisibleLeft(boolean visibleLeft) {
        this.visibleLeft = visibleLeft;
    }

    public boolean isTotalVisibleMain() {
        return totalVisibleMain;
    }

    public void setTotalVisibleMain(boolean totalVisibleMain) {
        this.totalVisibleMain = totalVisibleMain;
    }

    public boolean isVisibleBreadCrumb() {
        return visibleBreadCrumb;
    }

    public void setVisibleBreadCrumb(boolean visibleBreadCrumb) {
        this.visibleBreadCrumb = visibleBreadCrumb;
    }

    public boolean isVisibleAnalytics() {
        return visibleAnalytics;
    }

    public void setVisibleAnalytics(boolean visibleAnalytics) {
        this.visibleAnalytics = visibleAnalytics;
    }

    public boolean isVisibleSnapshot() {
        return visibleSnapshot;
    }

    public void setVisibleSnapshot(boolean visibleSnapshot) {
        this.visibleSnapshot = visibleSnapshot;
    }

    public boolean isVisibleFeedbackMeasures() {
        return visibleFeedbackMeasures;
    }

    public void setVisibleFeedbackMeasures(boolean visibleFeedbackMeasures) {
        this.visibleFeedbackMeasures = visibleFeedbackMeasures;
    }
}
