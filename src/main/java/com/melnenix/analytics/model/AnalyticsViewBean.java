package com.melnenix.analytics.model;

/**
 * One option of the analytics wizard's time point lists: a label, its value and whether the option
 * can be chosen.
 */
public class AnalyticsViewBean {

    private String label;

    private String value;

    private boolean disabled;

    /**
     * Fields are set only here and there are no setters, so an option never changes after
     * construction.
     */
    public AnalyticsViewBean(String label, String value, boolean disabled) {
        this.label = label;
        this.value = value;
        this.disabled = disabled;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
