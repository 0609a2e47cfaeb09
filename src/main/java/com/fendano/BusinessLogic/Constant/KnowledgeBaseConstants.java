/*
 * Holds the knowledge base module's configuration keys, table and column names, SQL text,
 * error-table suffixes and bulk-copy command fragments as static fields. Callers join many of
 * these strings into larger names, queries or command lines, so spacing and leading or trailing
 * punctuation are part of their values. The only code that runs is the static initializer. It
 * passes this class's name and the MOST and LEAST codes to the inherited setCode. Declaring
 * _className before that block lets it be set first, because static initializers run in textual
 * order.
 */
package com.fendano.BusinessLogic.Constant;

/**
 * @class KnowledgeBaseConstants : This class creates the constant for KB module.
 * There should not be any method for any sort of operation in this class.
 * Use this to define only constant variables and methods to get the name
 * value pairs.
 * 
 * 
 */

public class KnowledgeBaseConstants extends EPASSConstant {

    /**
     * Holds a configuration key name, "batch_size", not the batch size itself.
     */
    public static final String NO_OF_BATCH_RECORD = "batch_size";
    public static final String KB_URL = "kb_url";

    public static final String LOADKB_TYPE = "load_kb_type";

    public static final String JDBC_DRIVER = "jdbc_driver";
    public static final String FEED_FILES = "feed_files";

    // Error reporting
    public static final String ERROR_REPORTING_TYPE = "error_reporting_type";
    public static final String MULTIPLE_ERROR_REPORTING =
        "multiple_error_reporting";
    public static final String SINGLE_ERROR_REPORTING =
        "single_error_reporting";

    /**
     * The allowed error reporting values: index 0 is "single" and index 1 is "multiple". As with
     * every array field here, final fixes only the reference and not the elements.
     */
    public static final String ERROR_REPORTING[] =
        { "single", "multiple" };
    
    public static final String LOAD_KB_TYPE[] =  { "ui", "nonui" };
    
    // kb pop-up windows of epass
    public static final String NOTIFICATION_USER = "notification";
    public static final String NOTIFICATION_SESSION = "notification-session";
    
    // Temp category table used in load kb jobs
    public static final String TEMP_CATEGORY_TABLE = "dbo.Temp_Category";
    
    // Create Concept Table
    public static final String UNDERSCORE = "_";
    /**
     * Ends with the schema and a dot, so the table name and column definitions must be appended
     * directly after it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE [dbo].";

    // Error Report
    public static final String NEW = "new";
    public static final String OLD = "old";
    public static final String NOT_AVAILABLE_COLUMN = "not_available";

    public static final String NUMBER_DATATYPE = "int";
    public static final String VARCHAR_DATATYPE = "nvarchar";

    // XML file map
    public static final String KBTABLES = "KBTables";
    public static final String TABLE = "Table";
    public static final String NAME = "name";

    // Load KB source and staging table names
    public static final String LOAD_KB_CONCEPT_SOURCE = "concept";
    /**
     * Each staging target is its source name plus SUFFIX_STAGING; for example, "concept" +
     * "_staging" gives "concept_staging".
     */
    public static final String LOAD_KB_CONCEPT_TARGET = "concept_staging";
    public static final String LOAD_KB_ATTRIBUTE_SOURCE = "attribute";
    public static final String LOAD_KB_ATTRIBUTE_TARGET = "attribute_staging";
    public static final String LOAD_KB_INSTANCE_SOURCE = "instance";
    public static final String LOAD_KB_INSTANCE_TARGET = "instance_staging";

    /**
     * Underscores on both sides let this sit between two other name parts without extra
     * separators.
     */
    public static final String PUBLISHED_CONCEPT = "_publish_concept_";
    public static final String PUBLISHED_INSTANCE = "_publish_instance_";

    // XML file mapping
    public static final String KBMAPPING = "KBMapping";
    public static final String MAPPING = "Mapping";
    public static final String TARGETTABLE = "targetTable";
    public static final String TABLENAME = "TABLENAME";
    public static final String COLUMN = "column";
    public static final String DATTYPE = "datatype";
    public static final String SOURCECOLUMN = "sourceColumn";
    public static final String TARGETCOLUMN = "targetColumn";

    public static final String EPASSKBTABLEMAPPING = "epass.kb.table.mapping";

    // Load Base Constant
    public static final String LOAD_KB_PATH =
        "com/fendano/Integration/Mapping/XML/";
    public static final String LOAD_KB_MAP_FILE = "LoadKBMapping.xml";

    // Publish KB
    public static final String PUBLISH_KB_PATH =
        "com/fendano/Integration/Mapping/XML/";
    public static final String PUBLISH_KB_MAP_FILE =
        "KnowledgeBaseTableMappings.xml";

    public static final String SELECTED_CONCEPT = "selectedConceptId";

    // Queries
    public static final String SELECT_TABLES_QUERY =
        "select name from sysobjects where name = ?";
    /**
     * Takes one bound parameter, the catalog code, and yields the matching id column.
     */
    public static final String SELECT_CATALOGID_QUERY =
        "select id from catalog where code = ?";

    // Increments the limitation size by this number
    public static final double INCREMENT_VALUE = 0.10;

    // Stored procedure
    public static final String SP_RENAME = "sp_rename";

    // WIP tables have to be renamed
    public static final String WIP_TABLES[] = { "catalog", "product",
        "product_attribute", "epass_attribute_def" };

    // Bulk Copy Program
    public static final String FIELD_DILIMTER = ",";
    /**
     * Bulk copy rows end with carriage return plus line feed. A row with fields a and b is written
     * as a,b followed by CR LF.
     */
    public static final String ROW_TERMINATOR = "\r\n";
    public static final String TEXT_QUALIFIER = "\"";

    public static final String ESCAPE_CHARACTER = "\\";
    public static final String ROOT_CATALOG_ID = "root_catalog_id";

    public static final String STATUS = "status";
    public static final String STATUS_ACTIVE = "1";
    public static final String CODE = "code";

    public static final String SUFFIX_ERR_NULL = "_err_null";
    public static final String SUFFIX_ERR_DUP = "_err_dup";
    public static final String SUFFIX_ERR_FK = "_err_fk";
    public static final String SUFFIX_ERR_DATATYPE = "_err_datatype";
    public static final String SUFFIX_ERR_LENGTH = "_err_length";
    public static final String SUFFIX_STAGING = "_staging";
    public static final String SUFFIX_ERR_ALL = "_err_all";
    public static final String SUFFIX_ERR_NUMERIC_MAX_LIMIT =
        "_err_numeric_max_limit";
    public static final String SUFFIX_ERR_SUBCONCEPT = "_err_subconcept";
    /**
     * Same value as SUFFIX_ERR_MINMAX_RANGE, so comparing strings cannot tell the two constants
     * apart.
     */
    public static final String SUFFIX_ERR_RANGE =
        "_err_minmax_range";
    public static final String SUFFIX_ERR_DEFAULT = "_err_def_value";
    public static final String SUFFIX_ERR_DATATYPE_VAL = "_err_datatype_value";
    public static final String SUFFIX_ERR_ATTR_NAME_DUP = "_err_attrname_dup";
    public static final String SUFFIX_ATTR_ERR_ALL = "_err_attr_all";

    public static final String SUFFIX_ERR_OPERATION = "_err_operation";
    public static final String SUFFIX_ERR_MISSING_ID = "_err_missing_id";
    public static final String SUFFIX_ERR_LEAF = "_err_leaf";

    public static final String SUFFIX_ERR_ATTR = "_err_attr";
    public static final String SUFFIX_ERR_MINMAX_RANGE = "_err_minmax_range";
    public static final String SUFFIX_INST_ERR_ALL = "_err_inst_all";

    public static final int DEFAULT_SCROLL_SIZE = 50;
    /**
     * Seven suffixes for concepts. The first five (null, dup, fk, datatype, length) are shared by
     * all three suffix lists. None of the lists includes an _all suffix.
     */
    public static final String[] CON_ERR_TABLE_SUFFIXES = { SUFFIX_ERR_NULL,
        SUFFIX_ERR_DUP, SUFFIX_ERR_FK, SUFFIX_ERR_DATATYPE, SUFFIX_ERR_LENGTH,
        SUFFIX_ERR_SUBCONCEPT, SUFFIX_ERR_NUMERIC_MAX_LIMIT };
    /**
     * Ten suffixes for attributes: the shared five plus range, default value, datatype value,
     * attribute name duplicate and numeric max limit.
     */
    public static final String[] ATTR_ERR_TABLE_SUFFIXES = { SUFFIX_ERR_NULL,
        SUFFIX_ERR_DUP, SUFFIX_ERR_FK, SUFFIX_ERR_DATATYPE, SUFFIX_ERR_LENGTH,
        SUFFIX_ERR_MINMAX_RANGE, SUFFIX_ERR_DEFAULT, SUFFIX_ERR_DATATYPE_VAL,
        SUFFIX_ERR_ATTR_NAME_DUP, SUFFIX_ERR_NUMERIC_MAX_LIMIT };
    /**
     * Eleven suffixes for instances: the shared five plus operation, missing id, leaf, range,
     * attribute and numeric max limit.
     */
    public static final String[] INST_ERR_TABLE_SUFFIXES = { SUFFIX_ERR_NULL,
        SUFFIX_ERR_DUP, SUFFIX_ERR_FK, SUFFIX_ERR_DATATYPE, SUFFIX_ERR_LENGTH,
        SUFFIX_ERR_OPERATION, SUFFIX_ERR_MISSING_ID, SUFFIX_ERR_LEAF,
        SUFFIX_ERR_MINMAX_RANGE, SUFFIX_ERR_ATTR,
        SUFFIX_ERR_NUMERIC_MAX_LIMIT };

    public static final String ERROR_DIRECTORY = "Error";
    /**
     * The bcp option fragments carry spaces on both sides, so they can be concatenated with no
     * extra separators. In bcp, -n selects native format, -S the server, -U the login and -P the
     * password.
     */
    public static final String COMMANDS_N = " -n ";
    public static final String COMMANDS_S = " -S ";
    public static final String COMMANDS_U = " -U ";
    public static final String COMMANDS_P = " -P ";
    public static final String COMMANDS_NP = " -n -P ";
    /**
     * A worked join: BCP + SPACE + DBO + DOT + "concept" gives "bcp dbo.concept".
     */
    public static final String BCP = "bcp";
    public static final String DOT = ".";
    public static final String DBO = "dbo";
    public static final String OUT = "out";
    public static final String DOT_BCP = ".bcp";
    /**
     * Key of the standard Java system property for the operating system name. Its value, such as
     * "Windows", must be lowercased before a match against the lowercase "win".
     */
    public static final String OS_NAME = "os.name";
    public static final String OS_TYPE_WIN = "win";
    public static final String BZIP_EXE = "bzip2-102-x86-win32";
    /**
     * In bzip2, -k keeps the input file and -f overwrites an existing output file. The leading
     * space lets this follow the executable name directly.
     */
    public static final String BZIP_COMMAND_KF = " -kf";
    public static final String SPACE = " ";
    public static final String IN = "in";

    public static final int INTIAL_VERSION = 1;

    // attribute
    public static final int MAX_LENGTH = 80;

    public static final int EDIT_SIZE = 32;

    /**
     * Holds -1, a value outside the 1-based code ranges used by the fields below.
     */
    public static final int DEFAULT_VAL = -1;

    /**
     * JDBC parameter indexes start at 1. FIRST_PARAM through FIFTH_PARAM line up with the five
     * placeholders of INSERT_SUPPLIER_EDIT and INSERT_UNSPSC_EDIT.
     */
    public static final int FIRST_PARAM = 1;
    public static final int SECOND_PARAM = 2;
    public static final int THIRD_PARAM = 3;
    public static final int FOURTH_PARAM = 4;
    public static final int FIFTH_PARAM = 5;
    public static final int SIXTH_PARAM = 6;
    public static final int SEVENTH_PARAM = 7;
    public static final int EIGHTH_PARAM = 8;

    public static final int INITIAL_SIZE = 10;

    public static final String MESSAGE_LOAD_FAILED =
        "message.kb_load_failed";

    // Constants for alphabet grouping
    public static final String NAME_SORT_COL = "name_sort_col";
    public static final String ATTRIBUTE_ID = "attribute_id";

    // published kb browser
    public static final String ACTION_REFRESH = "actionRefresh";
    public static final String CONCEPT = "Concept";
    public static final String CONCEPT_ID = "Concept_Id";
    public static final String INSTANCE_ID = "Instance_Id";
    public static final String ENTITY_ID = "entity_Id";
    public static final String MOVE_OR_REMOVE = "move_remove";
    public static final String POST_ACTION = "postAction";
    public static final String NOOFROWS = "noOfRows";
    public static final String SELECTION_BUTTONS = "_selectionbuttons";
    public static final String HASH_SYMBOL = "#";
    public static final String ALIGN = "align";
    public static final String CENTER = "center";
    public static final String RIGHT = "right";
    public static final String MOVE_SUBCONCEPT =
        "Move";
    public static final String REMOVE_SUBCONCEPT =
        "Remove";
    public static final String INSTANCES = "INSTANCES";
    public static final String FOLDER_COL =
        "FOLDER_COL";
    public static final String SELECTION_COL =
        "SELECTION_COL";

    /**
     * Unlike its neighbours, this field is not final. Code can reassign it, and it is not a
     * compile-time constant that gets inlined into callers.
     */
    public static String CONCEPTID =
        "CONCEPTID";

    /**
     * Not final, so it can be reassigned at run time, like SCRIPTCLOSE below it.
     */
    public static String SCRIPTOPEN = "<script>";

    public static String SCRIPTCLOSE = "</script>";

    // Feedback calls constants
    
    public static final int most = 1;
    /**
     * new Integer always creates a distinct object. MOST, ACCEPTED and ACTIVE all wrap 1 but are
     * different instances, so compare them with equals rather than ==.
     */
    public static final Integer MOST = new Integer(most);
    public static final int least = 2;
    public static final Integer LEAST = new Integer(least);
    /**
     * Must stay above the static block, which reads it during class initialization.
     */
    private static String _className = KnowledgeBaseConstants.class.getName();
    static {
        // Only MOST and LEAST are passed to setCode in this class. The accepted, rejected and
        // status codes declared after this block are not.
        setCode(_className, MOST, "KnowledgeBaseConstants.Most");
        setCode(_className, LEAST, "KnowledgeBaseConstants.Least");
    }
    public static final int accepted = 1;
    public static final Integer ACCEPTED = new Integer(accepted);
    public static final int rejected = 2;
    public static final Integer REJECTED = new Integer(rejected);
    
    // for status
    public static final int active = 1;
    public static final Integer ACTIVE = new Integer(active);
    public static final int inactive = 2;
    public static final Integer INACTIVE = new Integer(inactive);
    /**
     * Status codes are 0 for not sure, 1 for active and 2 for inactive, so 0 stays distinct from
     * both real states.
     */
    public static final int notSure = 0;
    public static final Integer NOT_SURE = new Integer(notSure);
    
    
    // DDL for UNSPSC hybrid active editing tables
    public static final String CREATE_UNSPSC_EDIT =
        "CREATE TABLE [dbo].[unspsc_hEdit_statistics] ( "
            + "[id] [int] NOT NULL "
            + ",[node_name] [nvarchar] (50) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL "
            + ",\t[kb_id] [int] NOT NULL "
            + ",[kb_structure] [nvarchar] (255) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL "
            + ",\t[changed_structure] [nvarchar] (255) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL "
            + ",\t) ON [PRIMARY] ";
    
    /**
     * Drops the table only when sysobjects lists a user table of that name. Running it before
     * CREATE_UNSPSC_EDIT avoids failing on a table that already exists. This field is not final.
     */
    public static String DROP_UNSPSC_EDIT = 
        "if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[unspsc_hEdit_statistics]') and OBJECTPROPERTY(id, N'IsUserTable') = 1) drop table [dbo].[unspsc_hEdit_statistics]";
    
    // DDL for supplier hybrid active editing tables
    public static final String DROP_SUPPLIER_EDIT =
        "if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[supplier_hEdit_statistics]') and OBJECTPROPERTY(id, N'IsUserTable') = 1) drop table [dbo].[supplier_hEdit_statistics]";
    /**
     * Same layout as the UNSPSC table, with five columns matching INSERT_SUPPLIER_EDIT. Run
     * DROP_SUPPLIER_EDIT first so the create does not hit an existing table.
     */
    public static final String CREATE_SUPPLIER_EDIT =
        "CREATE TABLE [dbo].[supplier_hEdit_statistics] ( "
            + "[id] [int] NOT NULL "
            + ",[node_name] [nvarchar] (50) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL "
            + ",\t[kb_id] [int] NOT NULL "
            + ",[kb_structure] [nvarchar] (255) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL "
            + ",\t[changed_structure] [nvarchar] (255) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL "
            + ",\t) ON [PRIMARY] ";
    
    // constants for hybrid active editing tables
    public static final String ID = "id";
    public static final String NODE_NAME = "node_name";
    public static final String KB_ID = "kb_id";
    public static final String KB_STRUCTURE = "kb_structure";
    public static final String CHANGED_STRUCTURE = "changed_structure";
    public static final String CUBE_IDS = "cube_ids";
    public static final String CUBE_PERCENTAGE = "cube_percentage";
    public static final String FREQ_REF = "freq_ref";
    /**
     * Ends with the alias "a." and needs a column name appended, then CUBE_EDIT_SEL_SECOND, then a
     * FROM clause that defines the aliases a, b and c.
     */
    public static final String CUBE_EDIT_SEL_FIRST =
        "select b.dimension_full_tree_path as changed_structure, c.rid as kb_id, c.full_tree_path as kb_structure, a.";
    /**
     * Completes the column started by CUBE_EDIT_SEL_FIRST as node_name. The table list must follow
     * "from ".
     */
    public static final String CUBE_EDIT_SEL_SECOND =
        " as node_name from ";
    public static final String INSERT_SUPPLIER_EDIT =
        "insert into supplier_hEdit_statistics (id, node_name, kb_id, kb_structure, changed_structure) values (?,?,?,?,?)";
    public static final String INSERT_UNSPSC_EDIT =
        "insert into unspsc_hEdit_statistics (id, node_name, kb_id, kb_structure, changed_structure) values (?,?,?,?,?)";
    public static final String CUBE_SUPPLIER_EDIT_SEL =
        "select * from supplier_hEdit_statistics";
    public static final String CUBE_UNSPSC_EDIT_SEL =
        "select * from unspsc_hEdit_statistics";
    /**
     * Binds two root catalog ids and sets uda_int1 to 0 for their categories. This reset has to
     * come before KB_FREQ_REF_UPDATE, or counts from an earlier run would carry over.
     */
    public static final String KB_FREQ_REF_UPDATE_INIT =
        "update category set uda_int1 = 0 where root_catalog_id in (?,?) ";
    /**
     * Adds the first parameter to the current value for the category whose id is the second. For
     * example, a value of 0 with an increment of 3 becomes 3.
     */
    public static final String KB_FREQ_REF_UPDATE =
        "update category set uda_int1 = (uda_int1 + ?)  where id =?";
    /**
     * A table name goes between this and CUBE_FREQ_REF_SELECT_SECOND. Each result row gives one
     * rid as kb_id with its row count as freq_ref, matching the KB_ID and FREQ_REF column names.
     */
    public static final String CUBE_FREQ_REF_SELECT_FIRST =
        "select count(rid) as freq_ref, rid as kb_id from ";
    public static final String CUBE_FREQ_REF_SELECT_SECOND =
        " group by rid";
    /**
     * A table name is appended after "from ". On an empty table, max returns SQL NULL rather than
     * a number.
     */
    public static final String CUBE_MAX_EDIT_ID = "select max(id) from ";
    public static final String SUPPLIER_EDIT_TABLE = "supplier_hEdit_statistics";
    public static final String UNSPSC_EDIT_TABLE = "unspsc_hEdit_statistics";
    public static final String CONCEPT_FEEDFILE_ERRORMESSAGE = 
    	"Error in loading concept feed file";
    public static final String ATTRIBUTE_FEEDFILE_ERRORMESSAGE = 
    	"Error in loading attribute feed file";
    public static final String INSTANCE_FEEDFILE_ERRORMESSAGE =
    	"Error in loading instance feed file";

    public static final String UDA_CONCEPTID = "_uda_categoryId";
	public static final String USER_LOGIN = "USER_LOGIN";
	
	/**
	 * The value 1 marks an attribute as soft deleted.
	 */
	public static final int ATTRIBUTE_SOFT_DELETE_INDICATOR_VALUE = 1;
	
	public static final String DIMENSIONTOENRICH = "dimensionToEnrich";
    public static final String CLEAN_KB = "CLEAN_KB";
}
