package com.melnenix.viewer.dashboards.common.util;

/**
 * The Class DashboardConstants.
 */
public class DashboardConstants {

	/** The Constant DUPLICATE_NAME_MSG. */
	public static final String DUPLICATE_NAME_MSG = "ui.msg.duplicate.name";


	/** The Constant EMPTY_PANEL_LIST. */
	public static final String EMPTY_PANEL_LIST = "ui.msg.empty.panel.list";
	
	/** The Constant ACCESS_DENIED_FOR_DIM. */
	public static final String ACCESS_DENIED_FOR_DIM = "ui.crosstab.error.access.denied.for.dimension";
	
	/** The Constant ACCESS_DENIED_FOR_MEASURE. */
	public static final String ACCESS_DENIED_FOR_MEASURE = "ui.crosstab.error.access.denied.for.measure";
	
	/** The Constant ACCESS_DENIED_DIM. */
	public static final String ACCESS_DENIED_DIM = "ui.bookmark.error.access.denied.for.dimension";
	
	/** The Constant ACCESS_DENIED_DIMENSION_MEASURE. */
	public static final String ACCESS_DENIED_DIMENSION_MEASURE = "ui.bookmark.error.access.denied.for.measure.on.dimension";

	/** The constant ERROR_CONNECTING_REPORTING_ENGINE. */
	public static final String ERROR_CONNECTING_REPORTING_ENGINE = "error.connecting.reporting.engine";
	
	/** The constant CROSSTAB_ERROR. */
	public static final String CROSSTAB_ERROR = "crosstab.error";
	
	/** The constant CROSSTAB_CANCELLED_ERROR. */
	public static final String CROSSTAB_CANCELLED_ERROR = "ui.cancelled.crosstab.error.message";
	
	/** The Constant DELETE_DASHBOARDS_REF_CHECK_FAILED. */
	public static final String DELETE_DASHBOARDS_REF_CHECK_FAILED = "ui.msg.delete.dashboard.reference.check.failed";

	/** The Constant PANEL_TYPE_CROSSTAB. */
	public static final String PANEL_TYPE_CROSSTAB = "CROSSTAB";

	/** The Constant PANEL_TYPE_ANALYTICS. */
	public static final String PANEL_TYPE_ANALYTICS = "ANALYTICS";
	
	/** The Constant PANEL_TYPE_BOOKMARK. */
	public static final String PANEL_TYPE_BOOKMARK = "BOOKMARK";
	
	/** The Constant PANEL_TYPE_REPORT. */
	public static final String PANEL_TYPE_REPORT = "REPORT";
	
	/** The Constant NO_VIEW_ANALYTICS_PERMISSION. */
	public static final String NO_VIEW_ANALYTICS_PERMISSION = "ui.dashboard.panel.view.analytics.permission";

	/** The Constant DEFAULT_PRIORITY. */
	public static final int DEFAULT_PRIORITY = 300;

	/** The Constant PDF_EXPORT_TYPE_PANEL. */
	public static final String PDF_EXPORT_TYPE_PANEL = "panel";
	
	/** The Constant PDF_EXPORT_TYPE_DASHBOARD. */
	public static final String PDF_EXPORT_TYPE_DASHBOARD = "dashboard";

	/** The Constant PDF_EXPORT_TYPE_BOOKLET. */
	public static final String PDF_EXPORT_TYPE_BOOKLET = "booklet";

	/** The Constant CREATE_DASHBOARD_PAGE_HELP_URL. */
	public static final String CREATE_DASHBOARD_PAGE_HELP_URL = "help.url.dashboard.createDashboard.page";
	
	/** The Constant EDIT_DASHBOARD_PAGE_HELP_URL. */
	public static final String EDIT_DASHBOARD_PAGE_HELP_URL = "help.url.dashboard.editDashboard.page";
	
	/** The Constant RENDER_DASHBOARD_PAGE_HELP_URL. */
	public static final String RENDER_DASHBOARD_PAGE_HELP_URL = "help.url.dashboard.renderDashboard.page";
	
	/** The Constant DASHBOARD_LIST_PAGE_HELP_URL. */
	public static final String DASHBOARD_LIST_PAGE_HELP_URL = "help.url.dashboard.dashboardList.page";

	/** The Constant DASHBOARD_PANEL_PREFERENCES_HELP_URL. */
	public static final String DASHBOARD_PANEL_PREFERENCES_HELP_URL = "help.url.dashboard.panel.prefeneces.page";
	
	/** The Constant DEFAULT_PREFERENCES_PAGE_HELP_URL. */
	public static final String DEFAULT_PREFERENCES_PAGE_HELP_URL = "help.url.dashboard.defaultPreferences.page";
	
	/** The Constant DASHBOARD_PDF_LIST_PAGE_HELP_URL. */
	public static final String DASHBOARD_PDF_LIST_PAGE_HELP_URL = "help.url.dashboard.dashboardPDFList.page";
	
	/** The Constant SEARCH_DASHBOARD_PAGE_HELP_URL. */
	public static final String SEARCH_DASHBOARD_PAGE_HELP_URL = "help.url.dashboard.searchDashboard.page";

	/**
	 * constants for available sort field options
	 */
	public static final String SORT_BY_NAME = "byName";

	/** The Constant SORT_BY_DATE_UPDATED. */
	public static final String SORT_BY_DATE_UPDATED = "dateUpdated";

	/** The Constant SORT_BY_DATE_CREATED. */
	public static final String SORT_BY_DATE_CREATED = "dateCreated";

	/** The Constant DESC_SORT_ORDER. */
	public static final String DESC_SORT_ORDER = "desc";

	/** The Constant ASC_SORT_ORDER. */
	public static final String ASC_SORT_ORDER = "asc";
	
	/** The Constant PANEL_WIDTH_MARGIN. */
	public static final int PANEL_WIDTH_MARGIN = 20;
	
	/** The Constant PANEL_HIGHT_MARGIN. */
	public static final int PANEL_HIGHT_MARGIN = 55;
}
