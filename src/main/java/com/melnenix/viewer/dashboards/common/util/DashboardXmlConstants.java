package com.melnenix.viewer.dashboards.common.util;

/**
 * The Interface DashboardXmlConstants.
 */
public interface DashboardXmlConstants {
	
	/** The Constant XML_DATE_SUBMITTED_FORMAT. */
	public static final String XML_DATE_SUBMITTED_FORMAT = "MM-dd-yyyy";

	/** The Constant XML_TAG_EXPORT_PDF_REQUEST. */
	public static final String XML_TAG_EXPORT_PDF_REQUEST = "ExportPDFRequest";
	
	/** The Constant XML_TAG_HEADER. */
	public static final String XML_TAG_HEADER = "Header";
	
	/** The Constant XML_TAG_BODY. */
	public static final String XML_TAG_BODY = "Body";
	
	/** The Constant XML_TAG_READ_PASSWORD. */
	public static final String XML_TAG_READ_PASSWORD = "ReadPasswd";
	
	/** The Constant XML_TAG_PANEL. */
	public static final String XML_TAG_PANEL = "Panel";
	
	/** The Constant XML_TAG_CDATA_OPEN. */
	public static final String XML_TAG_CDATA_OPEN = "<![CDATA[";
	
	/** The Constant XML_TAG_CDATA_CLOSE. */
	public static final String XML_TAG_CDATA_CLOSE = "]]>";
	
	/** The Constant XML_TAG_LOCALE. */
	public static final String XML_TAG_LOCALE = "Locale";
	
	/** The Constant XML_USER_NUMBER_FORMAT. */
	public static final String XML_USER_NUMBER_FORMAT = "UserNumberFormat";
	/** The Constant XML_TAG_REPORT_DEFINITION. */
	public static final String XML_TAG_REPORT_DEFINITION = "ReportDefinition";
	
	/** The Constant XML_TAG_BASE_DIMENSION. */
	public static final String XML_TAG_BASE_DIMENSION = "BaseDimension";
	
	/** The Constant XML_TAG_DEFAULT_MEASURES. */
	public static final String XML_TAG_DEFAULT_MEASURES = "DefaultMeasures";
	
	/** The Constant XML_TAG_DEFAULT_ATTRIBUTE. */
	public static final String XML_TAG_DEFAULT_ATTRIBUTE = "DefaultAttribute";
	
	/** The Constant XML_TAG_SHOW. */
	public static final String XML_TAG_SHOW = "Show";
	
	/** The Constant XML_TAG_FILTERS. */
	public static final String XML_TAG_FILTERS = "Filters";
	
	/** The Constant XML_TAG_FILTER. */
	public static final String XML_TAG_FILTER = "Filter";
	
	/** The Constant XML_TAG_TYPE. */
	public static final String XML_TAG_TYPE = "Type";
	
	/** The Constant XML_TAG_NAME. */
	public static final String XML_TAG_NAME = "Name";
	
	/** The Constant XML_TAG_OPERATOR. */
	public static final String XML_TAG_OPERATOR = "Operator";
	
	/** The Constant XML_TAG_SECURITY_FILTERS. */
	public static final String XML_TAG_SECURITY_FILTERS = "SecurityFilters";
	
	/** The Constant XML_TAG_SECURITY_FILTER. */
	public static final String XML_TAG_SECURITY_FILTER = "SecurityFilter";
	
	/** The Constant XML_TAG_BOOKMARK_FILTER. */
	public static final String XML_TAG_BOOKMARK_FILTER = "BookmarkFilter";
	
	/** The Constant XML_TAG_PANEL_FILTER. */
	public static final String XML_TAG_PANEL_FILTER = "PanelFilter";
	
	/** The Constant XML_TAG_TABLE_VIEW_PREFERENCES. */
	public static final String XML_TAG_TABLE_VIEW_PREFERENCES = "TableViewPreferences";
	
	/** The Constant XML_TAG_DISPLAY_ATTRIBUTES. */
	public static final String XML_TAG_DISPLAY_ATTRIBUTES = "DisplayAttributes";
	
	/** The Constant XML_TAG_DIM_NAME. */
	public static final String XML_TAG_DIM_NAME = "Dimension";
	
	/** The Constant XML_TAG_NODE_ID. */
	public static final String XML_TAG_NODE_ID = "NodeId";
	
	/** The Constant XML_TAG_Analytics_QUERY_RESPONSE. */
	public static final String XML_TAG_Analytics_QUERY_RESPONSE = "AnalyticsQueryResponse";
	
	/** The Constant XML_TAG_ANALYTICS_QUERY_RESPONSE. */
	public static final String XML_TAG_ANALYTICS_QUERY_RESPONSE = "AnalyticsQueryResponse";
	
	/** The Constant XML_TAG_ANALYTICS_RESPONSE. */
	public static final String XML_TAG_ANALYTICS_RESPONSE = "AnalyticsResponse";
	
	/** The Constant XML_TAG_ANALYTICS_REPORT. */
	public static final String XML_TAG_ANALYTICS_REPORT = "AnalyticsReport";
	
	/** The Constant XML_TAG_USER. */
	public static final String XML_TAG_USER = "User";
	
	/** The Constant XML_TAG_PARAM_VALUE. */
	public static final String XML_TAG_PARAM_VALUE = "ParamValue";
	
	/** The Constant XML_TAG_RESPONSE. */
	public static final String XML_TAG_RESPONSE = "Response";
	
	/** The Constant XML_TAG_DATABASE. */
	public static final String XML_TAG_DATABASE = "Database";
	
	/** The Constant XML_TAG_DIMENSION. */
	public static final String XML_TAG_DIMENSION = "Dimension";
	
	/** The Constant XML_TAG_ROLLUP_PREFERENCES. */
	public static final String XML_TAG_ROLLUP_PREFERENCES = "RollupPreferences";
	
	/** The Constant XML_ATTR_NODES. */
	public static final String XML_ATTR_NODES = "nodes";
	
	/** The Constant XML_ATTR_NAME. */
	public static final String XML_ATTR_NAME = "name";
	
	/** The Constant XML_ATTR_DISPLAY_NAME. */
	public static final String XML_ATTR_DISPLAY_NAME = "displayName";
	
	/** The Constant XML_ATTR_DB_COLUMN_NAME_FOR_TREND. */
	public static final String XML_ATTR_DB_COLUMN_NAME_FOR_TREND = "dbColumnNameForTrend";
	
	/** The Constant XML_ATTR_COLUMN_NAME. */
	public static final String XML_ATTR_COLUMN_NAME = "columnName";
	
	/** The Constant XML_ATTR_DRILL_DIMENSION. */
	public static final String XML_ATTR_DRILL_DIMENSION = "drillDim";
	
	/** The Constant XML_ATTR_ID. */
	public static final String XML_ATTR_ID = "id";
	
	/** The Constant XML_ATTR_USER_ID. */
	public static final String XML_ATTR_USER_ID = "userId";
	
	/** The Constant XML_ATTR_USER_NAME. */
	public static final String XML_ATTR_USER_NAME = "userName";
	
	/** The Constant XML_ATTR_USER_DISPLAY_NAME. */
	public static final String XML_ATTR_USER_DISPLAY_NAME = "userDisplayName";
	
	/** The Constant XML_TAG_BOOKLET. */
	public static final String XML_TAG_BOOKLET = "Booklet";
	
	/** The Constant XML_ATTR_NOTES. */
	public static final String XML_ATTR_NOTES = "Notes";
	
	/** The Constant XML_ATTR_DATE. */
	public static final String XML_ATTR_DATE = "date";	
	
	/** The Constant XML_ATTR_SERVER_ID. */
	public static final String XML_ATTR_SERVER_ID = "serverId";
	
	/** The Constant XML_ATTR_REPORT_ID. */
	public static final String XML_ATTR_REPORT_ID = "reportId";
	
	/** The Constant XML_ATTR_STATUS. */
	public static final String XML_ATTR_STATUS = "status";
	
	/** The Constant XML_ATTR_SUBMISSION_DATE. */
	public static final String XML_ATTR_SUBMISSION_DATE = "submissionDate";
	
	/** The Constant XML_ATTR_EXPIRATION_DATE. */
	public static final String XML_ATTR_EXPIRATION_DATE = "expirationDate";
	
	/** The Constant XML_ATTR_APPLICATION_ID. */
	public static final String XML_ATTR_APPLICATION_ID = "applicationId";
	
	/** The Constant XML_ATTR_PRIORITY. */
	public static final String XML_ATTR_PRIORITY = "priority";
	
	/** The Constant XML_ATTR_DATA_SOURCE_NAME. */
	public static final String XML_ATTR_DATA_SOURCE_NAME = "dataSourceName";
	
	/** The Constant XML_ATTR_REPORT_NAME. */
	public static final String XML_ATTR_REPORT_NAME = "reportName";
	
	/** The Constant XML_ATTR_REPORT_TYPE. */
	public static final String XML_ATTR_REPORT_TYPE = "reportType";
	
	/** The Constant XML_ATTR_DISPLAY_TYPE. */
	public static final String XML_ATTR_DISPLAY_TYPE = "displayType";
	
	/** The Constant XML_ATTR_SEVERITY. */
	public static final String XML_ATTR_SEVERITY = "severity";
	
	/** The Constant XML_ATTR_VALUE. */
	public static final String XML_ATTR_VALUE = "value";
	
	/** The Constant XML_ATTR_TYPE. */
	public static final String XML_ATTR_TYPE = "type";
	
	/** The Constant XML_ATTR_FORMULA. */
	public static final String XML_ATTR_FORMULA = "formula";
	
	/** The Constant XML_ATTR_HYBRID. */
	public static final String XML_ATTR_HYBRID = "hybrid";
	
	/** The Constant XML_ATTR_CAL_IN_CAL. */
	public static final String XML_ATTR_CAL_IN_CAL = "calIncal";
	
	/** The Constant XML_ATTR_PERCENT_TYPE. */
	public static final String XML_ATTR_PERCENT_TYPE = "percentType";
	
	/** The Constant XML_ATTR_UNIT_OF_MEASURE_SYMBOL. */
	public static final String XML_ATTR_UNIT_OF_MEASURE_SYMBOL = "unitOfMeasureSymbol";
	
	/** The Constant XML_ATTR_UNIT_OF_MEASURE_SYMBOL_POSITION. */
	public static final String XML_ATTR_UNIT_OF_MEASURE_SYMBOL_POSITION = "unitOfMeasureSymbolPosition";
	
	/** The Constant XML_TAG_DASHBOARD. */
	public static final String XML_TAG_DASHBOARD = "DASHBOARD";
	
    /**  The xml tag for cancel analytics query request. */
    public static final String XML_TAG_ANALYTICS_QUERY_CANCEL_REQUEST = "DeleteAnalyticsJobRequest";

    /**  The xml tag for cancel analytics query response. */
    public static final String XML_TAG_ANALYTICS_QUERY_CANCEL_RESPONSE = "DeleteAnalyticsJobResponse";
    
	/** The Constant XML_TAG_SESSION_FILTER. */
	public static final String XML_TAG_SESSION_FILTER = "SessionFilter";
	
	/** The Constant XML_TAG_SESSION_FILTERS. */
	public static final String XML_TAG_SESSION_FILTERS = "SessionFilters";
	
	/** The Constant XML_TAG_CONTEXT_FILTER. */
	public static final String XML_TAG_CONTEXT_FILTER = "ContextFilter";
	
	/** The Constant XML_TAG_CONTEXT_FILTERS. */
	public static final String XML_TAG_CONTEXT_FILTERS = "ContextFilters";
	
    /**  The Constant XML_TAG_CUBE_MEASURES. */
    public static final String XML_TAG_CUBE_MEASURES = "CubeMeasures";
    
    /**  The xml tag 'Attribute'. */
    public static final String XML_TAG_ATTRIBUTE = "Attribute";
    
    /**  The Constant XML_ATTR_ATTRIBUTES. */
    public static final String XML_ATTR_ATTRIBUTES = "attributes";
    
    /**  The Constant XML_TAG_TABLE_NAME. */
    public static final String XML_TAG_TABLE_NAME = "TableName";
    
    /** The constant XML_ATTR_LEVELS. */
    public static final String XML_ATTR_LEVELS = "levels";
    
    /** The constant XML_TAG_LEVEL. */
    public static final String XML_TAG_LEVEL = "Level";

    /** The constant XML_TAG_DIM_ATTR_FILTER. */
    public static final String XML_TAG_DIM_ATTR_FILTER = "DimAttributeFilter";
    
    /**  The xml attribute 'isCumulative'. */
    public static final String XML_ATTR_CUMULATIVE = "isCumulative";

    /**  The xml attribute 'percentTotalOption'. */
    public static final String XML_ATTR_PERCENT_TOTAL_OPTION = "percentTotalOption";
    
    /**  The xml attribute 'significantDigits'. */
    public static final String XML_ATTR_SIGNIFICANT_DIGITS = "significantDigits";
    
    /** The constant XML_TAG_DIM_MEASURE_FILTER. */
    public static final String XML_TAG_DIM_MEASURE_FILTER = "DimMeasureFilter";
    
    /**  The DimCountFilter tag. */
    public static final String XML_TAG_DIM_COUNT_FILTER = "DimCountFilter";
    /**  The 'TransAttributeFilter' tag. */
    public static final String XML_TAG_TXN_ATTR_FILTER = "TransAttributeFilter";

    
    /**  The Constant XML_ATTR_CONNECTION_STRING. */
    public static final String XML_ATTR_CONNECTION_STRING = "ConnectionString";
    
    /**  The 'Viewtype' tag. */
    public static final String XML_TAG_VIEW_TYPE = "Viewtype";
    
    /**  Attribute 'numRowsToDisplay'. */
    public static final String XML_ATTR_NUM_DISPLAY_ROWS = "numRowsToDisplay";

    /**  Attribute 'sortByCol'. */
    public static final String XML_ATTR_SORT_BY_COL = "sortByCol";

    /**  Attribute 'sortDescending'. */
    public static final String XML_ATTR_SORT_DESC = "sortDescending";
    /**  Attribute 'IsOverride'. */
    public static final String XML_ATTR_IS_OVERRIDE = "IsOverride";
    
    /** The constant XML_ATTR_ROW_OFFSET. */
    public static final String XML_ATTR_ROW_OFFSET = "rowOffset";
    
    /** The constant XML_ATTR_DEFAULT_EXPAND_LEVEL. */
    public static final String XML_ATTR_DEFAULT_EXPAND_LEVEL = "defaultExpandLevel";
    
    /** The constant XML_ATTR_DESIRED_EXPAND_LEVEL. */
    public static final String XML_ATTR_DESIRED_EXPAND_LEVEL = "desiredExpandLevel";
    
    /** The constant XML_ATTR_TOTAL_DIM_LEVELS. */
    public static final String XML_ATTR_TOTAL_DIM_LEVELS = "totalDimLevels";
    
    /** The constant XML_ATTR__DIMENSION_LEVELS. */
    public static final String XML_ATTR__DIMENSION_LEVELS = "dimensionLevels";
    
    /**  The constant XML_ATTR_IS_MEASURE. */
    public static final String XML_ATTR_IS_MEASURE = "IsMeasure";

    
    /** The constant XML_TAG_USER_EXPANDED_NODES. */
    public static final String XML_TAG_USER_EXPANDED_NODES = "UserExpandedNodes";
    
    /** The constant XML_TAG_USER_COLLAPSED_NODES. */
    public static final String XML_TAG_USER_COLLAPSED_NODES = "UserCollapsedNodes";
    
    /**  The constant XML_TAG_NODE_TRAVERSAL_INFO. */
    public static final String XML_TAG_NODE_TRAVERSAL_INFO = "NodeTraversalInfo";
    
    /** The constant XML_ATTR_PANEL_PREF. */
    public static final String XML_ATTR_PANEL_PREF = "PanelPref";
    
    /** The constant XML_ATTR_CHART_PREF. */
    public static final String XML_ATTR_CHART_PREF = "ChartPreferences";
    
    /** The constant XML_ATTR_CHART_TYPE. */
    public static final String XML_ATTR_CHART_TYPE = "CHART_TYPE";
    
    /** The constant XML_ATTR_CHART_HEADER. */
    public static final String XML_ATTR_CHART_HEADER = "CHART_HEADER";
    
    /** The constant XML_ATTR_CHART_FOOTER. */
    public static final String XML_ATTR_CHART_FOOTER = "CHART_FOOTER";
    
    /** The constant XML_ATTR_X_AXIS_TITLE. */
    public static final String XML_ATTR_X_AXIS_TITLE = "X_AXIS_TITLE";
    
    /** The constant XML_ATTR_Y_AXIS_TILTLE. */
    public static final String XML_ATTR_Y_AXIS_TILTLE = "Y_AXIS_TILTLE";
    
    /** The constant XML_ATTR_LEGEND_POSITION. */
    public static final String XML_ATTR_LEGEND_POSITION = "LEGEND_POSITION";
    /** The constant XML_ATTR_HEIGHT. */
    public static final String XML_ATTR_HEIGHT = "HEIGHT";
    
    /** The constant XML_ATTR_WIDTH. */
    public static final String XML_ATTR_WIDTH = "WIDTH";
    
    /** The constant XML_ATTR_COLOR. */
    public static final String XML_ATTR_COLOR = "CHART_COLOR";
    
    /** The constant XML_ATTR_SHOW_X_GRID. */
    public static final String XML_ATTR_SHOW_X_GRID = "SHOW_X_GRID";
    
    /** The constant XML_ATTR_SHOW_Y_GRID. */
    public static final String XML_ATTR_SHOW_Y_GRID = "SHOW_Y_GRID";
    
    /** The constant XML_ATTR_SHOW_LEGEND. */
    public static final String XML_ATTR_SHOW_LEGEND = "SHOW_LEGEND";
    
    /** The constant XML_ATTR_ROTATION. */
    public static final String XML_ATTR_ROTATION = "ROTATION";
    
    /** The constant XML_ATTR_ELEVATION. */
    public static final String XML_ATTR_ELEVATION = "ELEVATION";
    
    /** The constant XML_ATTR_DEPTH. */
    public static final String XML_ATTR_DEPTH = "DEPTH";
    
    /** The constant XML_ATTR_DEPTH_GAP. */
    public static final String XML_ATTR_DEPTH_GAP = "DEPTH_GAP";
    
    /** The constant XML_ATTR_PROJECTION. */
    public static final String XML_ATTR_PROJECTION = "PROJECTION";
    
    /** The constant XML_ATTR_FONT_SIZE. */
    public static final String XML_ATTR_FONT_SIZE = "FONT_SIZE";
    
    /** The constant XML_ATTR_FONT_STYLE. */
    public static final String XML_ATTR_FONT_STYLE = "FONT_STYLE";
    
    /** The constant XML_ATTR_FONT_NAME. */
    public static final String XML_ATTR_FONT_NAME = "FONT_NAME";
    
    /** The constant XML_ATTR_NUM_OF_CHARS. */
    public static final String XML_ATTR_NUM_OF_CHARS = "NUM_OF_CHARS";
    
    /** The constant XML_ATTR_PANEL_PAGE_INDEX. */
    public static final String XML_ATTR_PANEL_PAGE_INDEX = "PANEL_PAGE_INDEX";
    
    /** The constant XML_ATTR_SHOW_DATA_POINTS. */
    public static final String XML_ATTR_SHOW_DATA_POINTS = "SHOW_DATA_POINTS";
    
    /** The constant XML_ATTR_ENABLE_SCALING. */
    public static final String XML_ATTR_ENABLE_SCALING = "ENABLE_SCALING";


    /** The constant XML_TAG_CONSTRAINTS. */
    public static final String XML_TAG_CONSTRAINTS = "Constraints";
    
    /** The constant XML_ATTR_DIM_NAME. */
    public static final String XML_ATTR_DIM_NAME = "dimName";

    /** The constant XML_ATTR_DIM_DISPLAY_NAME. */
    public static final String XML_ATTR_DIM_DISPLAY_NAME = "dimDisplayName";
    
    /** The constant XML_ATTR_Y_AXIS_MIN_VALUE. */
    public static final String XML_ATTR_Y_AXIS_MIN_VALUE = "Y_AXIS_MIN_VALUE";
    
    /** The constant XML_ATTR_Y_AXIS_MAX_VALUE. */
    public static final String XML_ATTR_Y_AXIS_MAX_VALUE = "Y_AXIS_MAX_VALUE";

    
    /** The constant XML_TAG_CROSSTAB_ID. */
    public static final String XML_TAG_CROSSTAB_ID = "CrosstabId";
    
    /** The constant XML_TAG_XY_DIMS. */
    public static final String XML_TAG_XY_DIMS = "XYDims";
    
    /** The constant XML_TAG_XDIMENSION. */
    public static final String XML_TAG_XDIMENSION = "Xdimension";
    
    /** The constant XML_TAG_XDIMENSION_DISPLAY_NAME. */
    public static final String XML_TAG_XDIMENSION_DISPLAY_NAME = "XdimensionDisplayName";
    
    /** The constant XML_TAG_YDIMENSION. */
    public static final String XML_TAG_YDIMENSION = "Ydimension";
    
    /** The constant XML_TAG_YDIMENSION_DISPLAY_NAME. */
    public static final String XML_TAG_YDIMENSION_DISPLAY_NAME = "YdimensionDisplayName";
    
    /** The constant XML_TAG_XDIMENSION1. */
    public static final String XML_TAG_XDIMENSION1 = "Xdimension1";
    
    /** The constant XML_TAG_XDIMENSION1_DISPLAY_NAME. */
    public static final String XML_TAG_XDIMENSION1_DISPLAY_NAME = "Xdimension1DisplayName";
    
    /** The constant XML_TAG_YDIMENSION1. */
    public static final String XML_TAG_YDIMENSION1 = "Ydimension1";
    
    /** The constant XML_TAG_YDIMENSION1_DISPLAY_NAME. */
    public static final String XML_TAG_YDIMENSION1_DISPLAY_NAME = "Ydimension1DisplayName";
    
    /** The constant XML_TAG_XDIMENSION_ATTR. */
    public static final String XML_TAG_XDIMENSION_ATTR = "XdimensionAttr";
    
    /** The constant XML_TAG_YDIMENSION_ATTR. */
    public static final String XML_TAG_YDIMENSION_ATTR = "YdimensionAttr";
    
    /** The constant XML_TAG_XDIMENSION1_ATTR. */
    public static final String XML_TAG_XDIMENSION1_ATTR = "Xdimension1Attr";
    
    /** The constant XML_TAG_YDIMENSION1_ATTR. */
    public static final String XML_TAG_YDIMENSION1_ATTR = "Ydimension1Attr";
    
    /** The constant XML_TAG_IS_PERCENT. */
    public static final String XML_TAG_IS_PERCENT = "IsPercent";
    
    /** The constant XML_TAG_TABLE_COLUMN_HEADINGS. */
    public static final String XML_TAG_TABLE_COLUMN_HEADINGS = "TableColumnHeadings";
    
    /** The constant XML_TAG_TABLE_COLUMN. */
    public static final String XML_TAG_TABLE_COLUMN = "Column";
    
    /** The constant XML_ATTR_ERI_ID. */
    public static final String XML_ATTR_ERI_ID = "eriId";
    
    /** The constant XML_ATTR_BASE_DIMENSION. */
    public static final String XML_ATTR_BASE_DIMENSION = "baseDimension";
    
    /** The constant XML_ATTR_COLUMNS. */
    public static final String XML_ATTR_COLUMNS = "Columns";
    
    /** The constant XML_ATTR_COLUMN. */
    public static final String XML_ATTR_COLUMN = "Colum";
    
    /** The constant XML_ATTR_TABLE_NAME. */
    public static final String XML_ATTR_TABLE_NAME = "tableName";
    
    /** The constant XML_ATTR_PDF_ROOT_FOLDER. */
    public static final String XML_ATTR_PDF_ROOT_FOLDER = "pdfRootFolder";

    /** The Constant XML_TAG_CONDITIONS. */
    public static final String XML_TAG_CONDITIONS = "Conditions";
    
    /** The Constant XML_TAG_CONDITION. */
    public static final String XML_TAG_CONDITION = "Condition";
    
    /** The Constant XML_ATTR_SEQUENCE_NO. */
    public static final String XML_ATTR_SEQUENCE_NO = "SequenceNo";
    
    /** The Constant XML_ATTR_CATEGORY. */
    public static final String XML_ATTR_CATEGORY = "Category";
    
    /** The Constant XML_ATTR_ATTRIBUTE. */
    public static final String XML_ATTR_ATTRIBUTE = "Attribute";
    
    /** The Constant XML_ATTR_LEVEL. */
    public static final String XML_ATTR_LEVEL = "Level";
    
    /** The Constant XML_ATTR_OPERATOR. */
    public static final String XML_ATTR_OPERATOR = "Operator";
    
    /** The Constant XML_ATTR_HIGH_LIMIT. */
    public static final String XML_ATTR_HIGH_LIMIT = "HighLimit";
    
    /** The Constant XML_ATTR_LOW_LIMIT. */
    public static final String XML_ATTR_LOW_LIMIT = "LowLimit";
    
    /** The Constant XML_ATTR_IS_CUMULATIVE. */
    public static final String XML_ATTR_IS_CUMULATIVE = "isCumulative";
    
    /** The Constant XML_ATTR_CONDITION_TYPE. */
    public static final String XML_ATTR_CONDITION_TYPE = "ConditionType";
    
    /** The Constant XML_ATTR_MEASURE. */
    public static final String XML_ATTR_MEASURE = "Measure";
    
    /** The Constant XML_TAG_MEASURES. */
    public static final String XML_TAG_MEASURES = "Measures";
    
    /** The Constant XML_TAG_MEASURE. */
    public static final String XML_TAG_MEASURE = "Measure";
    
    /** The Constant XML_ATTR_MEASURES. */
    public static final String XML_ATTR_MEASURES = "Measures";
    
    /** The constant XML_TAG_DISPLAY_MEASURES. */
    public static final String XML_TAG_DISPLAY_MEASURES = "DisplayMeasures";
    
    /** The Constant XML_ATTR_CURRENCY_SYMBOL. */
    public static final String XML_ATTR_CURRENCY_SYMBOL = "currencySymbol";
    
    /** The Constant XML_PERCENTAGE_OF_MEASURE. */
    public static final String XML_PERCENTAGE_OF_MEASURE = "percentageOfMeasure"; 

    /** The constant XML_TAG_CRITERIA. */
    public static final String XML_TAG_CRITERIA = "Criteria";

    /** The constant XML_ATTR_ERI_URL. */
    public static final String XML_ATTR_ERI_URL = "eriUrl";

    /** The Constant XML_TAG_CHILD_JOSBS. */
    public static final String XML_TAG_CHILD_JOSBS = "CHILD_JOSBS";

    /**  The Constant CHILD_JOB. */
    public static final String CHILD_JOB = "childJob";
    
    /** 
     * The constant XML_TAG_VIRTUAL_CURRENCY. 
     */
    public static final String XML_TAG_VIRTUAL_CURRENCY = "VirtualCurrency";

    /** 
     * The constant XML_ATTR_CONVERSION_FACTOR. 
     */
    public static final String XML_ATTR_CONVERSION_FACTOR = "conversionFactor";

    /** 
     * The Constant XML_ERROR_TAG. 
     */
    public static final String XML_ERROR_TAG = "error";

    /** The constant XML_TAG_ANALYTIC_CHART_STATE. */
    public static final String XML_TAG_ANALYTIC_CHART_STATE = "AnalyticChartState";

    /** The xml attribute 'SORTBY'. */
    public static final String XML_ATTR_SORT_BY = "SORTBY";

    /** The xml attribute 'SORTORDER'. */
    public static final String XML_ATTR_SORT_ORDER = "SORTORDER";

    /** The xml attribute 'LIMITBY'. */
    public static final String XML_ATTR_LIMIT_BY = "LIMITBY";

    /** The constant XML_TAG_ANALYTIC_CHART_COLUMN. */
    public static final String XML_TAG_ANALYTIC_CHART_COLUMN = "AnalyticChartColumn";
    
    /** The Constant XML_USER_DATE_FORMAT. */
    public static final String XML_USER_DATE_FORMAT = "UserDateFormat";


}
