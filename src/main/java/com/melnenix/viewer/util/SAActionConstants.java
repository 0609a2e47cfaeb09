/*
 * String keys for action outcomes, crosstab status values, session and message keys, and page
 * names. Because this is an interface, its fields are implicitly public static final and can be
 * used unqualified by implementing classes.
 */
package com.melnenix.viewer.util;

/**
 * Constants used common for all Actions used.
 */
public interface SAActionConstants {
    /**
     * These are compile-time constants, so Java inlines their values into the classes that use
     * them; changing a value requires recompiling those classes.
     */
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String RELOGIN = "relogin";
    /**
     * CROSSTAB_ERROR and CROSSTAB_ERROR_PAGE hold the same string, so a comparison by value cannot
     * tell them apart.
     */
    public static final String CROSSTAB_ERROR = "crosstabError";
    public static final String CROSSTAB_CREATE_PAGE = "preCreateAction";
    public static final String CROSSTAB_ERROR_PAGE = "crosstabError";
    public static final String CROSSTAB_REFRESH_PAGE = "refreshCrosstab";
    public static final String CROSSTAB_RECALCULATE_PAGE = "crosstabRecalculationOption";
    public static final String CROSSTAB_RENDER_OLDDASHBOARD_PAGE = "renderOldDashBoard";
    public static final String CROSSTAB_RENDER_CHART_PAGE = "renderChart";
    public static final String CROSSTAB_RENDER_TABLE_PAGE = "renderTable";
    public static final String CROSSTAB_REGENERATE_OPTION_PAGE = "regenerateOptionPage";
    public static final String ERROR_AUTH = "errorAuthorization";
    /**
     * Status values are upper case, unlike the camel-case outcome names above, and comparisons
     * against them must match that case.
     */
    public static final String CROSSTAB_STATUS_RUNNING = "RUNNING";
    public static final String CROSSTAB_STATUS_COMPLETED = "COMPLETED";
    public static final String CROSSTAB_STATUS_SUBMITTED = "SUBMITTED";
    public static final String CROSSTAB_STATUS_CANCELED = "CANCELED";
    public static final String CROSSTAB_STATUS_FAILED = "FAILED";
    public static final String PLINTHOS_ERROR = "plinthosError";
    public static final String MESSAGE_COLLECTION = "error_collection";
    public static final String LOCAL_SESSION_KEY = "app.locale";
    public static final String UNKNOWN_ERROR = "error.com.melnenix.viewer.unknownError";
    public static final String NO_PERM = "noPerm";

    public static final String BOOKMARK_LIST_PAGE = "bookmarkListPage";
    public static final String CROSSTAB_LIST_PAGE = "crossTabListPage";
    public static final String DASHBOARD_LIST_PAGE = "dashboardListPage";
    public static final String DIMENSION_BROWSER_PAGE = "dimenstionBrowser";

}
