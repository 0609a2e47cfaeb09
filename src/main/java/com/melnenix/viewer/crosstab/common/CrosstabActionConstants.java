/*
 * Holds the string constants shared by the crosstab actions: general text tokens, event names,
 * sort directions, resource-bundle label keys, sortable column names and HTTP request parameter
 * names. Fields declared in an interface are implicitly public, static and final, so every value
 * here is a compile-time constant that can be read by name or inherited by implementing the
 * interface. The nested interfaces are implicitly static members and keep each group under its own
 * qualified name.
 */
package com.melnenix.viewer.crosstab.common;

public interface CrosstabActionConstants {

	String COMMA = ",";
	String DOT = ".";
	/**
	 * The four-character text "null", not a null reference, so it only equals strings that
	 * literally spell that word.
	 */
	String NULL ="null";
	String EMPTY_STRING = "";
	String NONE = "None";
	String TRUE = "true";
	String FALSE = "false";
	String JPG_FORMATE = "jpg";
	String CHART_DATA = "chartData";
	String LEVEL = "_level";
	/**
	 * Negative one kept as text, for comparison against string values rather than numeric ones.
	 */
	String MINUS_ONE = "-1";

	String CROSSTAB_RUN_EVENT = "CROSSTAB_RUN_EVENT";
	String CROSSTAB_LIST_EVENT = "CROSSTAB_LIST_EVENT";
	/**
	 * Lower-case sort direction words, distinct from the column names in SortByColumnName that
	 * they are paired with.
	 */
	String DESC = "desc";
	String ASC = "asc";
    String HTML_LINE_BREAK = "<BR>";
    String BLANK_SPACE = " ";
    String COLON_WITH_SPACE = " : ";
    String UNDERSCORE = "_";
	
	/**
	 * Message-bundle keys rather than display text; the pending status is read from the key ending
	 * in SUBMITTED, not from one named PENDING.
	 */
	interface UILabel{
		
		/*Crosstab Status Start*/
		String STATUS_PENDING_LABEL_KEY = "ui.label.status.SUBMITTED";
		String STATUS_RUNNING_LABEL_KEY = "ui.label.status.RUNNING";
		String STATUS_COMPLETED_LABEL_KEY = "ui.label.status.COMPLETED";
		String STATUS_FAILED_LABEL_KEY = "ui.label.status.FAILED";
		String STATUS_EXPIRED_LABEL_KEY = "ui.label.status.EXPIRED";
		String STATUS_MISSING_LABEL_KEY = "ui.label.status.MISSING";
		String STATUS_CANCELED_LABEL_KEY = "ui.label.status.CANCELED";
		String UNKNOWN_STATUS_LABEL_KEY = "ui.label.status.UNKNOWN";
		/*Crosstab Status End*/
		
		String COLUMN_LABEL_KEY = "ui.label.columns";
		String ROW_LABEL_KEY = "ui.label.rows";
		
		String REFRESH_FILTER_LABEL_KEY = "crosstab.refreshed.filters"; 
		
		/**
		 * Ends with a dot, so appending a name directly yields a full key, for example "ui.label."
		 * plus "Foo" gives "ui.label.Foo".
		 */
		String TOP_REPORTTYPE_PREFIX_LABEL_KEY = "ui.label.";
		/*Crosstab Search Criteria Start*/
		String SEARCH_STATUS_COMPLETED_LABEL_KEY = "ui.crosstab.search.Completed";
		String SEARCH_STATUS_RUNNING_LABEL_KEY = "ui.crosstab.search.Running";
		String SEARCH_STATUS_PENDING_LABEL_KEY = "ui.crosstab.search.Submitted";
		String SEARCH_STATUS_CANCELED_LABEL_KEY = "ui.crosstab.search.Canceled";
		String SEARCH_STATUS_FAILED_LABEL_KEY = "ui.crosstab.search.Failed";
		/*Crosstab Search Criteria End*/
	}
	
	
	/**
	 * Column names that a crosstab list can be sorted by.
	 */
	interface SortByColumnName {
		
		String DATE_SUBMITTED = "dateSubmitted";
		String NAME = "name";
		String SUBMITTED_BY = "submittedBy";
		String STATUS = "status";
		String DATE_COMPLEATED = "dateCompleted";
	}
	
	
	/**
	 * Names of request parameters and attributes exchanged between crosstab pages and actions,
	 * grouped by the page that uses them.
	 */
	interface RequestParameter {
		
		//Axis Chooser and Axis Chooser Result
		String COLUMN_DIMENSIONS = "xDimensions";
		String ROW_DIMENSIONS = "yDimensions";
		
		//Recently Run Reports
		String CROSSTAB_NAME = "crosstabName";
		String COLUMN_DIM_DISPLAY_NAME = "ColumnDimDisplayName";
		String ROW_DIM_DISPLAY_NAME = "RowDimDisplayName";
	
		//Recently Run Reports, Open Saved Reports, Run New Report 
		String EXPENSEMAP_FRAME = "expensemapFrame";
		String URL = "url";
		
		String PANEL_TYPE = "panelType";
		String DIMENSION_NAME = "dimName";
		String ERROR_MSG = "errorMessage";
		
		String BKID = "bkid";
		
		// Report Crosstab
		String IS_PORTAL_TILE = "isPortalTile";
		String DISPLAY_TYPE = "displayType";
		String NEW_DISPLAY_TYPE = "newDisplayType";
		String FORCE_REGENRATE = "forceRegenerate";
		String FORCE_DISPLAY = "forceDisplay";
		String VIEW_CROSSTAB = "viewCrossTab";
		String CROSSTAB_ID = "crosstabid";
		
	
		//Crosstab List
		String CROSSTAB_SEARCH_CRITERIA = "CROSSTAB_SEARCH_CRITERIA";
		String CLEAR_SEARCH = "clearSearch";
		String SHOWALL = "showAll";
		String CROSSTAB_LIST = "crosstabList";
		String EXPORT_PERMISSION = "ExportPermission";
		String CROSSTAB_COUNT = "crosstabCnt";
		String CROSSTAB_SORT_COLUMN = "crossTabSortColumn";
		String CROSSTAB_SORT_ORDER = "crossTabSortOrder";
		String START_REC = "startRec";
		String THE_ACTION = "theAction";
		String PAGE_SIGE = "pageSize";
		String GET_PREV = "getPrev";
		String GET_NEXT = "getNext";
		String GET_LAST = "getLast";
		String GET_CURRENT = "getCurrent";
		String GET_FIRST = "getFirst";
		String LIMIT_REC = "limitRec";
		String SELECT_BOX = "selectBox";
		
		String ROW_ID = "rowId";
		String COL_ID = "colId";
		/**
		 * Has the same value as SortByColumnName.STATUS; the two stay separate constants and are
		 * told apart by their enclosing interface.
		 */
		String STATUS = "status";
		
		String DELETE_CROSSTAB = "deleteCrossTab";
		
	}
	
}
