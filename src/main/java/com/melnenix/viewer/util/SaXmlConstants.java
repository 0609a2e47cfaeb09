/*
 * Holds the element names used in the XML form of dashboards, panels and chart preferences,
 * bookmarks, crosstabs, filters, conditions and related entities. The class has only public static
 * final String fields, so no instance is needed to use it. Being compile-time constants, the
 * values are inlined into the classes that reference them.
 */
package com.melnenix.viewer.util;

/**
 * Holder class for containing names of xml element of all xml entities related to Smart Analytics Module.
 *
 */
public class SaXmlConstants {

    /**
     * Each value is an exact element name, and XML names are case-sensitive. The constant name is
     * only a Java alias: XML_TAG_CHART_COLOR stands for "ChartColour" and XML_TAG_LIMIT_CLAUSE for
     * "TopnLimitClause". Renaming a constant leaves the XML unchanged, while changing a value
     * changes the element name that is written or expected.
     */
    public static final String XML_TAG_DASHBOARDS = "Dashboards";
    public static final String XML_TAG_DASHBOARD = "Dashboard";
    public static final String XML_TAG_HEADER = "Header";
    public static final String XML_TAG_NAME = "Name";
    public static final String XML_TAG_DESCRIPTION = "Description";
    public static final String XML_TAG_DATASET = "Datset";
    public static final String XML_TAG_USER = "User";
    public static final String XML_TAG_PANELS = "Panels";
    public static final String XML_TAG_PANEL = "Panel";
    public static final String XML_TAG_PANEL_CONTENT = "PanelContent";
    public static final String XML_TAG_PANEL_PREFERENCES = "PanelPreferences";
    public static final String XML_TAG_XY_LOCATION = "XYlocation";
    public static final String XML_TAG_HEIGHT = "Height";
    public static final String XML_TAG_WIDTH = "Width";
    public static final String XML_TAG_PAGE_INDEX = "PageIndex";
    public static final String XML_TAG_VIEW_TYPE = "ViewType";
    public static final String XML_TAG_STATIC = "Static";
    public static final String XML_TAG_VISIBLE = "Visible";
    public static final String XML_TAG_SCALING = "Scaling";
    public static final String XML_TAG_CHART_TYPE = "ChartType";
    public static final String XML_TAG_NUM_OF_CHARS = "NumOfChars";
    public static final String XML_TAG_SHOW_DATA_POINTS = "ShowDataPoints";
    public static final String XML_TAG_CHART_COLOR = "ChartColour";
    public static final String XML_TAG_SHOW_X_GRID = "ShowXgrid";
    public static final String XML_TAG_SHOW_Y_GRID = "ShowYgrid";
    public static final String XML_TAG_LEGEND_POSITION = "LegendPosition";
    public static final String XML_TAG_SHOW_LEGEND = "ShowLegend";
    /**
     * These five share names with the DEFAULT_ projection, rotation, elevation, depth and depth
     * gap values in ChartTypeConstants.
     */
    public static final String XML_TAG_PROJECTION = "Projection";
    public static final String XML_TAG_ROTATION = "Rotation";
    public static final String XML_TAG_ELEVATION = "Elevation";
    public static final String XML_TAG_DEPTH = "Depth";
    public static final String XML_TAG_DEPTH_GAP = "DepthGap";
    public static final String XML_TAG_CHART_TITLE = "ChartTitle";
    public static final String XML_TAG_CHART_FOOTER = "ChartFooter";
    public static final String XML_TAG_X_TITLE = "Xtitle";
    public static final String XML_TAG_Y_TITLE = "Ytitle";
    public static final String XML_TAG_FONT = "Font";
    public static final String XML_TAG_FONT_STYLE = "FontStyle";
    public static final String XML_TAG_FONT_SIZE = "FontSize";
    public static final String XML_TAG_MEASURES = "Measures";
    public static final String XML_TAG_MEASURE = "Measure";
    public static final String XML_TAG_FILTERS = "Filters";
    public static final String XML_TAG_FILTER = "Filter";
    public static final String XML_TAG_DIMENSION = "Dimension";
    public static final String XML_TAG_NODE_NAME = "NodeName";
    public static final String XML_TAG_TYPE = "Type";

    public static final String XML_TAG_BOOKMARK = "BookMark";
    public static final String XML_TAG_CROSSTAB = "CrossTab";
    public static final String XML_TAG_REPORT = "Report";
    public static final String XML_TAG_ANALYTICS = "Analytics";
    public static final String XML_TAG_ANALYTIC = "Analytic";
    public static final String XML_TAG_EXTERNAL = "External";
    public static final String XML_TAG_CONTENT_URL = "ContentUrl";
    public static final String XML_TAG_BOOKMRKS = "BookMarks";
    /**
     * Unlike the other values, this one begins with a lower-case letter, so a match against
     * "IsDropped" would not find it.
     */
    public static final String XML_TAG_IS_DROPPED_NODE = "isDropped";
    public static final String XML_TAG_DROPPED_NODES = "DroppedNodes";
    public static final String XML_TAG_DROPPED_MEMBERS = "DroppedMembers";
    public static final String XML_TAG_STATUS = "Status";
    public static final String XML_TAG_MAIN_VIEW_MODE = "MainViewMode";
    public static final String XML_TAG_CHART_STATE = "ChartState";
    public static final String XML_TAG_CHART_NAME = "ChartName";
    public static final String XML_TAG_CHART_SIZE = "ChartSize";
    public static final String XML_TAG_AS_PERCENTAGE = "IsPercentage";
    public static final String XML_TAG_CATEGORY_ID = "CatagoryId";
    public static final String XML_TAG_IS_OVERRIDE = "IsOverride";
    public static final String XML_TAG_ROW_DIMENSIONS = "RowDimensions";
    public static final String XML_TAG_COLUMN_DIMENSIONS = "ColumnDimensions";
    public static final String XML_TAG_SEQUENCE_NO = "SequenceNo";
    public static final String XML_TAG_MAX_NODES = "MaxNodes";
    public static final String XML_TAG_MAX_LEVELS = "MaxLevels";
    public static final String XML_TAG_IS_LEGACY = "IsLegacy";
    public static final String XML_TAG_SEARCH_MEMBERS = "SearchMembers";
    public static final String XML_TAG_MAX_ROWS_TO_DISPLAY = "MaxRowsToDisplay";
    public static final String XML_TAG_LEVEL = "Level";
    public static final String XML_TAG_WINDOW_STATE = "WindowState";
    public static final String XML_TAG_WINDOW_STATES = "WindowStates";
    public static final String XML_TAG_CATEGOTY = "Category";
    public static final String XML_TAG_ATTRIBUTE = "Attribute";
    public static final String XML_TAG_OPERATOR = "Operator";
    public static final String XML_TAG_LOW_LIMIT = "LowLimit";
    public static final String XML_TAG_HIGH_LIMIT = "HighLimit";
    public static final String XML_TAG_PERCENT_TOTAL_OPTION = "PercentTotalOption";
    public static final String XML_TAG_CUMULITIVE = "Cumilitive";
    public static final String XML_TAG_IS_HIDDEN = "IsHiddenRule";
    public static final String XML_TAG_CONDITIONS = "Conditions";
    public static final String XML_TAG_CONDITION = "Condition";
    public static final String XML_TAG_TREND_CONDITION = "TrendCondition";
    public static final String XML_TAG_TOPN_CONDITION = "TopnCondition";
    public static final String XML_TAG_TIME_DIMENSION = "TimeDimension";
    public static final String XML_TAG_TREND_TYPE = "TrendType";
    public static final String XML_TAG_START_PERIOD = "StartPeriod";
    public static final String XML_TAG_END_PERIOD = "EndPeriod";
    public static final String XML_TAG_TIME_POINT_LEVEL = "TimePointLevel";
    public static final String XML_TAG_LIMIT_CLAUSE = "TopnLimitClause";
    public static final String XML_TAG_LIMIT_VALUE = "TopnLimitValue";
    public static final String XML_TAG_SORT_BY = "SortBy";
    public static final String XML_TAG_PERCENT_MEASURE = "IsPercentMeasure";
    /**
     * Security, session and context filters each have their own element name;
     * RootFilterChangeObserver handles change events for security and session filters.
     */
    public static final String XML_TAG_SECURITY_FILTERS = "SecurityFilters";
    public static final String XML_TAG_SESSION_FILTERS = "SessionFilters";
    public static final String XML_TAG_CONTEXT_FILTERS = "ContextFilters";
    /**
     * "Node" is a separate element from "NodeName" above, so the two are not interchangeable.
     */
    public static final String XML_TAG_NODE = "Node";
}
