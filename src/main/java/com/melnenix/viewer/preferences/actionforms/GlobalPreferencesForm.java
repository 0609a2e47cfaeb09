/*
 * Carries the values submitted from the general preferences page: graph type, display type,
 * default chart size and big-view location as enum constant names in text, the big-view screen
 * portion as an int, and the default dataset's cube meta id. The form has no reset or validation,
 * so on a fresh instance the strings are null and the int is 0.
 */
package com.melnenix.viewer.preferences.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Struts form of the general preferences page: the submitted global preferences (the enum values by name) and the
 * cube meta id of the dataset chosen as the default one.
 */
public class GlobalPreferencesForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private String graphType;
    private String displayType;
    private String defaultChartSize;
    private String bigViewLocation;
    /**
     * Stays 0 on a fresh form when no value is set.
     */
    private int bigViewScreenPortion;
    private String defaultDataset;

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getDefaultChartSize() {
        return defaultChartSize;
    }

    public void setDefaultChartSize(String defaultChartSize) {
        this.defaultChartSize = defaultChartSize;
    }

    public String getBigViewLocation() {
        return bigViewLocation;
    }

    public void setBigViewLocation(String bigViewLocation) {
        this.bigViewLocation = bigViewLocation;
    }

    public int getBigViewScreenPortion() {
        return bigViewScreenPortion;
    }

    public void setBigViewScreenPortion(int bigViewScreenPortion) {
        this.bigViewScreenPortion = bigViewScreenPortion;
    }

    public String getDefaultDataset() {
        return defaultDataset;
    }

    public void setDefaultDataset(String defaultDataset) {
        this.defaultDataset = defaultDataset;
    }
}
