/*
 * Kinds of report object, each with a localization key for its label. The handler registry tells
 * only FEEDBACK apart and files every other type under REPORT.
 */
package com.melnenix.viewer.notification;

public enum SpendReportType {

    TABULATION("ui.label.crosstab"),
    ANALYTICS("ui.label.Analytics"),
    DASHBOARD_PDF("ui.label.Pdf.name"),
    FEEDBACK("ui.label.mainViewMode.Feedback"),
    BOOKMARK("ui.label.bookmark"),
    REPORT("ui.label.report");

    private final String i18nKey;

    private SpendReportType(String key){
        this.i18nKey = key;
    }

    public String geti18nKey(){
        return i18nKey;
    }

}
