/*
 * Holds string fragments for building MySQL DDL and DML by concatenation, along with table and
 * column names, prefixes and suffixes for derived table names, error message texts, date and
 * number patterns, and dotted key names. Many fragments carry their own leading or trailing spaces
 * so they can be joined directly. For example, SELECT + "a" + FROM + "t" gives " select a from t"
 * with no separators added by the caller. All members are static and read without an instance.
 */
package com.fendano.BusinessLogic.Helper.Publisher;

/**
 * Class that hosts all the constants.
 *
 */
public final class PublisherConstants {
    /**
     * Fact table names: the plain name plus detail and month variants sharing the
     * fact_spend_transaction stem.
     */
    public static final String FACT_SPEND_TRANSACTION_DETAIL ="fact_spend_transaction_detail";
    public static final String FACT_SPEND_TRANSACTION ="fact_spend_transaction";
    public static final String FACT_SPEND_TRANSACTION_MONTH ="fact_spend_transaction_month";
    public static final String DIMTIME_ID = "DIMTIME_ID";
    /**
     * The leading space lets it follow a column name directly, e.g. "name" + VARCHAR_DATATYPE
     * gives "name varchar(255)".
     */
    public static final String VARCHAR_DATATYPE =" varchar(255)";
    public static final String VARCHAR_DATATYPE50 =" varchar(50) ";
    /**
     * Message texts of the kind PublisherUtil.createTable takes as errorMsg, to which it appends a
     * space and the failing SQL.
     */
    public static final String EXCEPION_IN_CREATING_FACT_TABLE = "EXCEPTION IN CREATING FACT TABLE";
    public static final String EXCEPION_IN_CREATING_FACT_TABLE_INDEXES = "EXCEPION IN CREATING FACT TABLE INDEXES";
    /**
     * Suffix appended to a name, unlike TRANSACTION_ID, which is the bare column name ID;
     * PublisherUtil.getDimensionSysIdColumnNameMapping appends the same text as a literal.
     */
    public static final String ID = "_ID";
    public static final String SELECT = " select ";
    public static final String TRANSACTION_ID = "ID";
    public static final String FROM  = " from ";
    public static final String INSERT  = " insert into ";
    /**
     * Closes the column list of an INSERT and opens its value list, so INSERT + table +
     * OPEN_BRACKET + columns + VALUES + values + CLOSE_BRACKET forms a complete statement.
     */
    public static final String VALUES = " ) values ( ";
    public static final String DIMTIME = "DIMTIME";
    public static final String MEASURE_COUNT = "MEASURE_COUNT";
    public static final String MEASURE_COUNT_NAME = "Measure_Count";
    public static final String GROUP_BY = " group by ";
    public static final String PRIMARY_KEY = "PK";
    public static final String DATE = "DATE";
    /**
     * Wraps a key column list, e.g. MYSQL_PRIMARY_KEY_BEGIN + "id" + MYSQL_PRIMARY_KEY_END gives
     * "PRIMARY KEY(id)"; the end text is the same as CLOSE_BRACKET.
     */
    public static final String MYSQL_PRIMARY_KEY_BEGIN = "PRIMARY KEY(";
    public static final String MYSQL_PRIMARY_KEY_END = ")";
    public static final String MYSQL_MEDIUMINT_DATATYPE = " MEDIUMINT ";
    public static final String OPEN_BRACKET = "(";
    public static final String CLOSE_BRACKET = ")";
    public static final String SINGLE_QUOTE= "'";
    public static final String FEASIBLE_RULE_TYPES = " feasible_rule_types ";
    public static final String COL_RULETYPE_ID = " Ruletype_id ";
    public static final String COL_COMMENTS = " Comments ";
    public static final String COL_CREATED_DT = " Create_dt ";
    public static final String COL_LAST_UPDATE_DT = " Last_update_dt ";
    public static final String COL_DIMENSIONS = " Dimensions ";
    public static final String COL_CONSEQUENCE = "CONSEQUENCE";
    public static final String COL_CONDITIONS = "CONDITIONS";
    public static final String DEFAULT_NULL = " DEFAULT NULL ";
    public static final String VARCHAR100 = " varchar(100) ";
    /**
     * Same text as VARCHAR100 followed by DEFAULT_NULL, minus the trailing space, which is why it
     * has a double space inside.
     */
    public static final String VARCHAR100_DEFAULTNULL = " varchar(100)  DEFAULT NULL ";
    public static final String TARGET_DIMENSIONS = " Target_Dimensions ";
    public static final String COL_DEFAULT_WEIGHT = " default_weight ";
    /**
     * MySQL table option clause, placed after the closing bracket of a CREATE TABLE column list.
     */
    public static final String MYSQL_INDEX_ENGINE = " ENGINE = MYISAM ";
    public static final String TEXT = " TEXT";
    /**
     * PublisherUtil.removeLastComma compares only the first character of this value against a
     * builder's last character.
     */
    public static final String COMMA = ",";
    public static final String NOT_NULL = " NOT NULL";
    public static final String DEFAULT_ZERO = " DEFAULT 0 ";
    public static final String MYSQL_AUTO_INCREMENT = " AUTO_INCREMENT ";
	public static final String COLUMN_ID = "id";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String NAME = "Name";
	public static final String LEGACY_NODE_ID = "LEGACY_NODE_ID";
	public static final String PARENT_LEGACY_NODE_ID = "PARENT_LEGACY_NODE_ID";
	public static final String FULL_NM = "FULL_NM";
	/**
	 * Prefixes joined to a name to form derived table names; the *_DIMTIME members further down
	 * are these same prefixes followed by dimtime.
	 */
	public static final String HIER_NODE = "hier_node_";
	public static final String STATIC_HIER_NODE = "s_hier_node_";
	public static final String NODE_ID = "NODE_ID";
	public static final String PARENT_NODE_ID = "PARENT_NODE_ID";
	public static final String LEVEL_NUM = "LEVEL_NUM";
	public static final String NUM_CHILDREN = "NUM_CHILDREN";
    public static final String FLATTENED = "flattened_";
    public static final String INMEMORY_SUFFIX = "_IN_MEMORY";
    public static final String ATTRIBUTES = "attributes";
    public static final String intDataType = " int (11) ";
    public static final String DOUBLE_DATATYPE = " double ";
    public static final String CREATE_TABLE = "CREATE TABLE ";
    public static final String KEY = " KEY ";
    public static final String UNIQUE = " UNIQUE ";
    public static final String TRANSACTION_COLUMNS = "TRANSACTION_COLUMNS";
    public static final String DATETIME = "datetime";
    public static final String DISTINCT = " DISTINCT ";
    public static final String TEXT_DATATYPE = "TEXT";
    /**
     * Creates the table that FEEDBACK_INSERT_QUERY fills; status and rule_executed accept NULL,
     * feedback_id does not.
     */
    public static final String FEEDBACK_TABLE_SQL ="create table feedback_info (feedback_id varchar(100) NOT NULL," +
            "status tinyint(1) NULL,rule_executed tinyint(1) NULL)" ;
    /**
     * Collapses rule_info to one row per feedback_id holding the highest rule_executed and status
     * seen, and skips any id containing a colon.
     */
    public static final String FEEDBACK_QUERY = "select feedback_id, max(rule_executed) as rule_executed , max(status) as status from rule_info " +
            "where feedback_id not like '%:%' group by feedback_id";
    /**
     * The three placeholders are bound in the order feedback_id, rule_executed, status, which
     * matches the column order of FEEDBACK_QUERY rather than the declaration order in
     * FEEDBACK_TABLE_SQL; naming the columns explicitly keeps the two in step.
     */
    public static final String FEEDBACK_INSERT_QUERY = "insert into feedback_info(feedback_id, rule_executed, status)  values (?,?,?)";
    public static final String FEEDBACK_INFO = "feedback_info";
    public static final String FEEDBACK_ID = "feedback_id";
    public static final String STATUS = "status";
    public static final String RULE_EXECUTED = "rule_executed";
    public static final String XML_META = "XML_META";
    public static final String PUBLISHDATE = "CUBE.PUBLISHDATE";
    /**
     * The two number patterns differ only in the leading dollar sign; both group thousands with
     * commas and show no decimal places.
     */
    public static final String MEASURE_DISPLAY_FORMAT = "$###,##0";
    public static final String MEASURE_COUNT_DISPLAY_FORMAT = "###,##0";
    public static final String CUBE_MEASURES = "CUBE.MEASURES";
    /**
     * Date patterns in SimpleDateFormat letters: the first puts the month first, the second puts
     * the year first; MM means month, while mm would mean minutes.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    public static final String SIMPLE_DATE_FORMAT = "yyyy/MM/dd";
    public static final String BEGIN_DATE = "BEGIN_DATE";
    public static final String END_DATE = "END_DATE";
    /**
     * These four are not final, so they are not compile-time constants, and any reassignment is
     * seen by every later reader.
     */
    public static String HIER_NODE_DIMTIME = "hier_node_dimtime";
    public static String STATIC_HIER_NODE_DIMTIME = "s_hier_node_dimtime";
    public static String FLATTENED_DIMTIME = "flattened_dimtime";
    public static String DETAIL_DIMTIME = "detail_dimtime";
    public static final String CTL_DATA_SET= "ctl_data_set";
    public static final String EM_CUBE_NAME = "EMCUBENAME";
    public static final String USER_LOGIN = "USER_LOGIN";
    public static final String IS_NEXTJOB_SCHEDULED = "IS_NEXTJOB_SCHEDULED";
    public static final String NEXT_ACTION = "NEXT_ACTION";
    public static final String CUBE_NAME = "CUBE.NAME";
    public static final String CUBE_INPUTSET = "CUBE.INPUTSET";
    public static final String SDM_BUILD = "SDM.BUILD";
    public static final String CUBE_META = "CUBE.META";
    public static final String EXCEPION_IN_CREATING_FEASIBLE_RULE_TYPES_TABLE = "EXCEPTION WHILE CREATING FEASIBLE RULE TYPES";
    public static final String DIMENSION_TABLE_CREATION_ERROR = "EXCEPTION WHILE CREATING DIMENSION TABLES";
    public static final String EXCEPION_IN_CREATING_META_DATA_TABLES = "EXCEPION IN CREATING META DATA TABLES" ;
    public static final String EXCEPTION_IN_FEEDBACK_TABLE_CREATION = "EXCEPTION INLOADING TIMEDIMENSION";
    public static final String TIME_MOST_RECENT_ONLY = "TIME_MOST_RECENT_ONLY";
}
