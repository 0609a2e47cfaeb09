/*
 * Gives fixed names to the element tags, attribute names and formats of the dashboard request XML
 * and related analytics messages. As interface fields they are implicitly public, static and
 * final, so a class can use them by qualified name or by implementing the interface. XML names are
 * case-sensitive, so each value must match the document's spelling exactly. Several constants hold
 * the same string, and any of them matches the same name in a document.
 */
package com.melnenix.zport.dashboards;

/**
 * Constants used for parsing the request xml passed to the
 * Dashboard Module
 */

public interface DashboardXmlConstants {
    /**
     * A java.text.SimpleDateFormat pattern: two-digit month, two-digit day and four-digit year
     * joined by hyphens; uppercase MM is month, whereas lowercase mm would mean minutes.
     */
    String XML_DATE_SUBMITTED_FORMAT = "MM-dd-yyyy";
    String XML_TAG_EXPORT_PDF_REQUEST = "ExportPDFRequest";
    String XML_TAG_HEADER = "Header";
    String XML_TAG_BODY = "Body";//NOPMD
    String XML_TAG_PANEL = "Panel";//NOPMD
    /**
     * These are the XML CDATA delimiters; text between them is read as plain character data, not
     * markup, so '<' and '&' need no escaping, but the text itself cannot contain the closing
     * sequence.
     */
    String XML_TAG_CDATA_OPEN = "<![CDATA[";
    String XML_TAG_CDATA_CLOSE = "]]>";
    String XML_TAG_LOCALE = "Locale";
    String XML_USER_NUMBER_FORMAT = "UserNumberFormat";
    String XML_TAG_REPORT_DEFINITION = "ReportDefinition";
    String XML_TAG_BASE_DIMENSION = "BaseDimension";
    String XML_TAG_DEFAULT_MEASURES = "DefaultMeasures";
    String XML_TAG_DEFAULT_ATTRIBUTE = "DefaultAttribute";
    String XML_TAG_SHOW = "Show";
    String XML_TAG_FILTERS = "Filters";
    String XML_TAG_FILTER = "Filter";
    String XML_TAG_TYPE = "Type";
    String XML_TAG_NAME = "Name";
    String XML_TAG_OPERATOR = "Operator";
    String XML_TAG_SECURITY_FILTERS = "SecurityFilters";
    String XML_TAG_SECURITY_FILTER = "SecurityFilter";
    String XML_TAG_BOOKMARK_FILTER = "BookmarkFilter";
    String XML_TAG_PANEL_FILTER = "PanelFilter";
    String XML_TAG_TABLE_VIEW_PREFERENCES = "TableViewPreferences";
    String XML_TAG_DISPLAY_ATTRIBUTES = "DisplayAttributes";
    /**
     * Holds the same value as XML_TAG_DIMENSION, so both match the same element.
     */
    String XML_TAG_DIM_NAME = "Dimension";
    String XML_TAG_NODE_ID = "NodeId";
    /**
     * Same value as XML_TAG_ANALYTICS_QUERY_RESPONSE on the next line; the two names are
     * interchangeable.
     */
    String XML_TAG_Analytics_QUERY_RESPONSE = "AnalyticsQueryResponse";
    String XML_TAG_ANALYTICS_QUERY_RESPONSE = "AnalyticsQueryResponse";
    String XML_TAG_ANALYTICS_RESPONSE = "AnalyticsResponse";
    String XML_TAG_ANALYTICS_REPORT = "AnalyticsReport";
    String XML_TAG_USER = "User";
    String XML_TAG_PARAM_VALUE = "ParamValue";
    String XML_TAG_RESPONSE = "Response";
    String XML_TAG_DATABASE = "Database";
    String XML_TAG_DIMENSION = "Dimension";
    String XML_TAG_ROLLUP_PREFERENCES = "RollupPreferences";
    /**
     * Attribute values differ in case from one constant to the next, for example "nodes" and
     * "name" here but "Notes" and "IsOverride" below, so the exact value must be used rather than
     * a case-folded one.
     */
    String XML_ATTR_NODES = "nodes";
    String XML_ATTR_NAME = "name";
    String XML_ATTR_DISPLAY_NAME = "displayName";
    String XML_ATTR_DB_COLUMN_NAME_FOR_TREND = "dbColumnNameForTrend";
    String XML_ATTR_COLUMN_NAME = "columnName";
    String XML_ATTR_DRILL_DIMENSION = "drillDim";
    String XML_ATTR_ID = "id";
    String XML_ATTR_USER_ID = "userId";
    String XML_ATTR_USER_NAME = "userName";
    String XML_ATTR_USER_DISPLAY_NAME = "userDisplayName";
    String XML_TAG_BOOKLET = "Booklet";//NOPMD
    String XML_ATTR_NOTES = "Notes";
    String XML_ATTR_DATE = "date";
    String XML_ATTR_SERVER_ID = "serverId";
    String XML_ATTR_REPORT_ID = "reportId";
    String XML_ATTR_STATUS = "status";
    String XML_ATTR_SUBMISSION_DATE = "submissionDate";
    String XML_ATTR_EXPIRATION_DATE = "expirationDate";
    String XML_ATTR_APPLICATION_ID = "applicationId";
    String XML_ATTR_PRIORITY = "priority";
    String XML_ATTR_DATA_SOURCE_NAME = "dataSourceName";//NOPMD
    String XML_ATTR_REPORT_NAME = "reportName";
    String XML_ATTR_REPORT_TYPE = "reportType";
    String XML_ATTR_DISPLAY_TYPE = "displayType";
    String XML_ATTR_SEVERITY = "severity";
    String XML_ATTR_VALUE = "value";
    String XML_ATTR_TYPE = "type";
    String XML_ATTR_FORMULA = "formula";
    String XML_ATTR_HYBRID = "hybrid";
    String XML_ATTR_CAL_IN_CAL = "calIncal";
    String XML_ATTR_PERCENT_TYPE = "percentType";
    String XML_ATTR_UNIT_OF_MEASURE_SYMBOL = "unitOfMeasureSymbol";
    String XML_ATTR_UNIT_OF_MEASURE_SYMBOL_POSITION = "unitOfMeasureSymbolPosition";
    /**
     * All capitals, so it matches only "DASHBOARD" and not a mixed-case spelling of the same word.
     */
    String XML_TAG_DASHBOARD = "DASHBOARD";
    String XML_TAG_ANALYTICS_QUERY_CANCEL_REQUEST = "DeleteAnalyticsJobRequest";
    String XML_TAG_ANALYTICS_QUERY_CANCEL_RESPONSE = "DeleteAnalyticsJobResponse";
    String XML_TAG_SESSION_FILTER = "SessionFilter";
    String XML_TAG_SESSION_FILTERS = "SessionFilters";
    String XML_TAG_CONTEXT_FILTER = "ContextFilter";
    String XML_TAG_CONTEXT_FILTERS = "ContextFilters";
    String XML_TAG_CUBE_MEASURES = "CubeMeasures";
    /**
     * Shares its value "Attribute" with XML_ATTR_ATTRIBUTE further down; an element and an
     * attribute can share a name without clashing.
     */
    String XML_TAG_ATTRIBUTE = "Attribute";
    String XML_ATTR_ATTRIBUTES = "attributes";
    String XML_TAG_TABLE_NAME = "TableName";
    String XML_ATTR_LEVELS = "levels";
    String XML_TAG_LEVEL = "Level";
    String XML_TAG_DIM_ATTR_FILTER = "DimAttributeFilter";
    /**
     * Same value as XML_ATTR_IS_CUMULATIVE, so either constant names the same attribute.
     */
    String XML_ATTR_CUMULATIVE = "isCumulative";
    String XML_ATTR_PERCENT_TOTAL_OPTION = "percentTotalOption";
    String XML_ATTR_SIGNIFICANT_DIGITS = "significantDigits";
    String XML_TAG_DIM_MEASURE_FILTER = "DimMeasureFilter";
    String XML_TAG_DIM_COUNT_FILTER = "DimCountFilter";
    String XML_TAG_TXN_ATTR_FILTER = "TransAttributeFilter";
    String XML_ATTR_CONNECTION_STRING = "ConnectionString";
    String XML_TAG_VIEW_TYPE = "Viewtype";
    String XML_ATTR_NUM_DISPLAY_ROWS = "numRowsToDisplay";
    String XML_ATTR_SORT_BY_COL = "sortByCol";
    String XML_ATTR_SORT_DESC = "sortDescending";
    String XML_ATTR_IS_OVERRIDE = "IsOverride";
    String XML_ATTR_ROW_OFFSET = "rowOffset";
    String XML_ATTR_DEFAULT_EXPAND_LEVEL  = "defaultExpandLevel";
    String XML_ATTR_DESIRED_EXPAND_LEVEL = "desiredExpandLevel";
    String XML_ATTR_TOTAL_DIM_LEVELS = "totalDimLevels";
    String XML_ATTR__DIMENSION_LEVELS = "dimensionLevels";
    String XML_ATTR_IS_MEASURE = "IsMeasure";
    String XML_TAG_USER_EXPANDED_NODES = "UserExpandedNodes";
    String XML_TAG_USER_COLLAPSED_NODES = "UserCollapsedNodes";
    String XML_TAG_NODE_TRAVERSAL_INFO = "NodeTraversalInfo";
    String XML_ATTR_PANEL_PREF = "PanelPref";
    /**
     * From CHART_TYPE onward the chart settings use upper snake case with underscores, unlike most
     * other attribute values in this interface.
     */
    String XML_ATTR_CHART_PREF = "ChartPreferences";
    String XML_ATTR_CHART_TYPE = "CHART_TYPE";
    String XML_ATTR_CHART_HEADER = "CHART_HEADER";
    String XML_ATTR_CHART_FOOTER = "CHART_FOOTER";
    String XML_ATTR_X_AXIS_TITLE = "X_AXIS_TITLE";
    String XML_ATTR_Y_AXIS_TILTLE = "Y_AXIS_TILTLE";
    String XML_ATTR_LEGEND_POSITION = "LEGEND_POSITION";
    String XML_ATTR_HEIGHT = "HEIGHT";
    String XML_ATTR_WIDTH = "WIDTH";
    String XML_ATTR_COLOR = "CHART_COLOR";
    String XML_ATTR_SHOW_X_GRID = "SHOW_X_GRID";
    String XML_ATTR_SHOW_Y_GRID = "SHOW_Y_GRID";
    String XML_ATTR_SHOW_LEGEND = "SHOW_LEGEND";
    String XML_ATTR_ROTATION = "ROTATION";
    String XML_ATTR_ELEVATION = "ELEVATION";
    String XML_ATTR_DEPTH = "DEPTH";
    String XML_ATTR_DEPTH_GAP = "DEPTH_GAP";
    String XML_ATTR_PROJECTION = "PROJECTION";
    String XML_ATTR_FONT_SIZE = "FONT_SIZE";
    String XML_ATTR_FONT_STYLE = "FONT_STYLE";
    String XML_ATTR_FONT_NAME = "FONT_NAME";
    String XML_ATTR_NUM_OF_CHARS = "NUM_OF_CHARS";
    String XML_ATTR_PANEL_PAGE_INDEX = "PANEL_PAGE_INDEX";
    String XML_ATTR_SHOW_DATA_POINTS = "SHOW_DATA_POINTS";
    String XML_ATTR_ENABLE_SCALING = "ENABLE_SCALING";
    String XML_TAG_CONSTRAINTS = "Constraints";
    String XML_ATTR_DIM_NAME = "dimName";
    String XML_ATTR_DIM_DISPLAY_NAME = "dimDisplayName";
    /**
     * The Y axis minimum and maximum keys follow the same upper snake case as the chart settings
     * above.
     */
    String XML_ATTR_Y_AXIS_MIN_VALUE = "Y_AXIS_MIN_VALUE";
    String XML_ATTR_Y_AXIS_MAX_VALUE = "Y_AXIS_MAX_VALUE";
    /**
     * The X and Y dimension names come in sets: a base name, a DisplayName form and an Attr form,
     * plus a second set marked with "1".
     */
    String XML_TAG_CROSSTAB_ID = "CrosstabId";
    String XML_TAG_XY_DIMS = "XYDims";
    String XML_TAG_XDIMENSION = "Xdimension";
    String XML_TAG_XDIMENSION_DISPLAY_NAME = "XdimensionDisplayName";
    String XML_TAG_YDIMENSION = "Ydimension";
    String XML_TAG_YDIMENSION_DISPLAY_NAME = "YdimensionDisplayName";
    String XML_TAG_XDIMENSION1 = "Xdimension1";
    String XML_TAG_XDIMENSION1_DISPLAY_NAME = "Xdimension1DisplayName";
    String XML_TAG_YDIMENSION1 = "Ydimension1";
    String XML_TAG_YDIMENSION1_DISPLAY_NAME = "Ydimension1DisplayName";
    String XML_TAG_XDIMENSION_ATTR = "XdimensionAttr";
    String XML_TAG_YDIMENSION_ATTR  = "YdimensionAttr";
    String XML_TAG_XDIMENSION1_ATTR = "Xdimension1Attr";
    String XML_TAG_YDIMENSION1_ATTR = "Ydimension1Attr";
    String XML_TAG_IS_PERCENT = "IsPercent";
    String XML_TAG_TABLE_COLUMN_HEADINGS = "TableColumnHeadings";
    String XML_TAG_TABLE_COLUMN = "Column";
    String XML_ATTR_ERI_ID = "eriId";
    String XML_ATTR_BASE_DIMENSION = "baseDimension";
    String XML_ATTR_COLUMNS = "Columns";
    String XML_ATTR_COLUMN = "Colum";
    String XML_ATTR_TABLE_NAME = "tableName";
    String XML_ATTR_PDF_ROOT_FOLDER = "pdfRootFolder";
    String XML_TAG_CONDITIONS = "Conditions";
    String XML_TAG_CONDITION = "Condition";
    String XML_ATTR_SEQUENCE_NO = "SequenceNo";
    /**
     * Category, Attribute, Level and Operator are capitalized like element names; Attribute, Level
     * and Operator also share values with XML_TAG_ATTRIBUTE, XML_TAG_LEVEL and XML_TAG_OPERATOR.
     */
    String XML_ATTR_CATEGORY = "Category";
    String XML_ATTR_ATTRIBUTE = "Attribute";
    String XML_ATTR_LEVEL = "Level";
    String XML_ATTR_OPERATOR = "Operator";
    String XML_ATTR_HIGH_LIMIT = "HighLimit";
    String XML_ATTR_LOW_LIMIT = "LowLimit";
    String XML_ATTR_IS_CUMULATIVE = "isCumulative";
    String XML_ATTR_CONDITION_TYPE = "ConditionType";
    /**
     * XML_TAG_MEASURES and XML_ATTR_MEASURES both hold "Measures", and XML_TAG_MEASURE and
     * XML_ATTR_MEASURE both hold "Measure".
     */
    String XML_TAG_MEASURES = "Measures";
    String XML_TAG_MEASURE = "Measure";
    String XML_ATTR_MEASURE = "Measure";
    String XML_ATTR_MEASURES = "Measures"; 
    String XML_TAG_DISPLAY_MEASURES = "DisplayMeasures";
    String XML_ATTR_CURRENCY_SYMBOL = "currencySymbol";
    String XML_PERCENTAGE_OF_MEASURE = "percentageOfMeasure";
    String XML_TAG_CRITERIA = "Criteria";
    String XML_ATTR_ERI_URL = "eriUrl";
    String XML_TAG_CHILD_JOSBS = "CHILD_JOSBS";//NOPMD
    String CHILD_JOB = "childJob";
    String XML_TAG_VIRTUAL_CURRENCY = "VirtualCurrency";
    String XML_ATTR_CONVERSION_FACTOR = "conversionFactor";
    /**
     * Lowercase "error", unlike the capitalized element names around it.
     */
    String XML_ERROR_TAG = "error";
    String XML_TAG_ANALYTIC_CHART_STATE = "AnalyticChartState";
    /**
     * These sort and limit keys are upper case with no underscore between words, so "SORTBY" does
     * not match "SORT_BY".
     */
    String XML_ATTR_SORT_BY = "SORTBY";
    String XML_ATTR_SORT_ORDER = "SORTORDER";
    String XML_ATTR_LIMIT_BY = "LIMITBY";
    String XML_TAG_ANALYTIC_CHART_COLUMN = "AnalyticChartColumn";
    /**
     * Like XML_USER_NUMBER_FORMAT, this name has no TAG or ATTR marker, so the name alone does not
     * show whether it is used as an element or an attribute.
     */
    String XML_USER_DATE_FORMAT = "UserDateFormat";
}
