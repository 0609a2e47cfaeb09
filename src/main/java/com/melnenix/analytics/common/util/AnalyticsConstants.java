/*
 * Holds the analytics module's shared literals (message keys, event names, operation and parameter
 * names, operators and numeric codes) and has no behaviour of its own. Related values sit in
 * nested interfaces (Topn, Trend, Operation, Perameters), so callers qualify them, as in
 * AnalyticsConstants.Topn.TOP. Every field is implicitly static final and a compile-time constant,
 * so Java copies its value into each class that reads it. Changing a value therefore means
 * recompiling those classes as well, not just this one.
 */
package com.melnenix.analytics.common.util;

/**
 * Constants used by the analytics module.
 */
public interface AnalyticsConstants {

    /**
     * Kept as an int, unlike most of the string constants here, so callers can compare it or do
     * arithmetic with it without parsing.
     */
    public static final int ANALYTICS_DEFAULT_PRIORITY = 300;
    public static final String RULE_TYPE_TRX = "Transactions";
    public static final String IS_FROM_TOP_REPORTS = "isFromTopreport";
    /**
     * TRUE, EMPTY, ZERO, MINUS_ONE and MINUS_TWO are text, not boolean or numeric values. Match
     * them with equals, and turn a number into a String before comparing it with one of them.
     */
    public static final String TRUE = "true";
    public static final String EMPTY = "";
    public static final String ZERO = "0";
    public static final String MINUS_ONE = "-1";
    public static final int TABLE_NOT_FOUND_ERROR = 1051;
    public static final String MINUS_TWO = "-2";
    public static final String ANALYTICS_SAVETEMPLATE_EVENT = "ANALYTICS_SAVETEMPLATE_EVENT";
    public static final String ANALYTICS_EDIT_TEMPLATE_EVENT = "ANALYTICS_EDIT_TEMPLATE_EVENT";
    public static final String ANALYTICS_SUBMIT_EVENT = "ANALYTICS_SUBMIT_EVENT";
    public static final String BETWEEN = "Between";
    /**
     * This value ends in a dot, so it forms a complete key only after a suffix is appended to it.
     */
    public static final String REPORT_TYPE_KEY_PREFIX = "ui.analytic.search.report.";
    public static final String REPORT_TEMPLATE_ALERT_MSG_KEY = "ui.template.alertmsg.save";
    public static final String LOW_LIMIT_ALERT_MSG_KEY = "ui.low.limit.alertmsg";
    public static final String HIGH_LIMIT_ALERT_MSG_KEY = "ui.high.limit.alertmsg";
    public static final String NUMBER_RANGE_ALERT_MSG_KEY = "ui.number.range.error.alertmsg";
    public static final String ATTRIBUTE_OPTION_LEBEL_KEY = "ui.options.attributes";
    public static final String MEASURE_OPTION_LEBEL_KEY = "ui.options.measures";
    public static final String DIM_COUNT_LEBEL_KEY = "ui.options.dim.count";

    /**
     * TOP and BOTTOM are upper-case value tokens. They are separate from TOP_LABEL_KEY and
     * BOTTOM_LABEL_KEY, which are message keys for display text.
     */
    public static interface Topn {

        public static final String TOP_LABEL_KEY = "ui.options.top";
        public static final String BOTTOM_LABEL_KEY = "ui.options.bottom";
        public static final String TOP = "TOP";
        public static final String BOTTOM = "BOTTOM";
        public static final String TOP_REPORT_FORM = "createTopnRuleForm";
        /**
         * The operator constants and the default condition value hold HTML character-entity text,
         * not the bare characters themselves.
         */
        public static final String NOT_EQUAL_OPERATOR = "&lt;&gt;";
        public static final String TOPN_DEFAULT_COND_VALUE="&#39;a&#39;";
        public static final String GRETER_THAN_OPERATOR="&gt;";
        public static final String LESS_THAN_OPERATOR="&lt;";

    }

    /**
     * Mixes display phrases, lower-case mode values and upper-case option tokens. Because
     * String.equals is case-sensitive, a value must match in case to be recognised.
     */
    public static interface Trend {

        public static final String INCREASED_BY = "Increased By";
        public static final String DECREASED_BY = "Decreased By";
        public static final String CONTINOUS = "continuous";
        public static final String DISCRETE = "discrete";
        public static final String ALL_YEAR = "ALL_YEAR";
        public static final String ALL_QUARTER = "ALL_QUARTER";
        public static final String ALL_MONTH = "ALL_MONTH";
        public static final String SORT_BY = "SORT_BY";
        public static final String DIMTIME = "DIMTIME";
        public static final String SELECT_OPTION_LABEL_KEY = "ui.options.select";
        public static final String ALL_MONTH_LABEL_KEY = "ui.options.all.months";
        public static final String ALL_QUARTER_LABEL_KEY = "ui.options.all.quarters";
        public static final String ALL_YEARS_LABEL_KEY = "ui.options.all.years";
        public static final String ALL_LEVEL_LABEL_KEY = "ui.options.all.level";
        public static final String COMMON_TREND_ERROR_KEY = "error.while.creating.trendAnalytic";
    }

    /**
     * Each value is a distinct string. A new operation must not reuse an existing value, or the
     * two would become indistinguishable.
     */
    public static interface Operation {

        public static final String GET_CATEGORY = "getCategory";
        public static final String GET_SORT_BY_LIST = "getSortByList";
        public static final String GET_DIM_LEVEL_LIST = "getDimLevelList";
        public static final String SELECT_DIM_COUNT_LEVEL = "selectedDimCountLevel";
        public static final String SELECT_ADDITIONAL_FILTER = "selectAdditionalFilterOf";
        public static final String GET_ATTRIBUTE = "getAttribute";
        public static final String PROCESS_ATTRIBUTE="processAttribute";
        public static final String ADD_CONDITION = "addCondition";
        public static final String REMOVE_CONDITION = "removeCondition";
        public static final String SUBMIT_REPORT = "submitReport";
        public static final String SAVE_TEMPLATE = "saveTemplate";
        public static final String EDIT_TEMPLATE = "editTemplate";
        public static final String SHOW_ALL = "showAll";
        
    }
    
    /**
     * Mixes camel-case and upper-case names. Each value is used exactly as written, so changing
     * its case makes it a different name.
     */
    public static interface Perameters{
        
        public static final String CREATE_NEW_PERM="createNew";
        public static final String TEMPLATE_ID_PERM="templateId";
        public static final String MESSAGE="message";
        public static final String TEMPLATE_FILTERS="TEMPLATE_FILTERS";
        public static final String SEARCH_CRITERIA="SEARCH_CRITERIA";
        
    }
}
