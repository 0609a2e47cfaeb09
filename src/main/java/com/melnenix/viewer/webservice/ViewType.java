/*
 * Kinds of view numbered 1 through 9; WSRequestObject stores that number as text for its view
 * type.
 */
package com.melnenix.viewer.webservice;

public enum ViewType {
    DIMENSION_VIEWER(1),
    BOOKMARKS(2),
    LEGACY_DASHBOARDS(3),
    STATIC_REPORTS(4),
    CROSSTABS(5),
    ANALYTICS(6),
    VIEW_DASHBOARDS(7),
    CREATE_DASHBOARD(8),
    VIEW_DASHBOARD_PDF_FILES(9);

    private int viewType;

    ViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewTypeAsInt() {
        return viewType;
    }
}
