/*
 * Collects the string constants that the data-enrichment DAO code uses to name SQL Server tables,
 * columns and stored procedures, and to build SQL text piece by piece. The column-name constants
 * must match the names in the DDL strings and in the database, because a mismatch only shows up
 * when a query runs. Keyword and delimiter constants are bare fragments with no padding, so
 * callers must add the spaces between them. Each QUERY_TO_ constant is a numbered label, and its
 * numbering restarts in every group. Every member is static, and five of them are not final.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.dao;

public class DataEnrichmentQueries
{
        
        public static final String ROW_COUNT_COLUMN_NAME = "row_count";
        
       
	/**
	 * The AUX_TAB_COLUMN_ names repeat the bracketed column names in CREATE_AUXILIARY_TABLE_QUERY,
	 * so renaming a column there means changing the matching constant too, or a lookup by name
	 * fails at run time.
	 */
	public static final String AUX_TAB_COLUMN_ID ="id";
	
	public static final String AUX_TAB_COLUMN_DIMENSION_ID = "dimension_id";
    
    public static final String AUX_TAB_COLUMN_NODE_NAME = "node_name";
	
    public static final String AUX_TAB_COLUMN_RID = "rid";

    public static final String AUX_TAB_COLUMN_SCORE = "score";
    
    public static final String AUX_TAB_COLUMN_FULLTREEPATH = "full_tree_path";
    
    public static final String AUX_TAB_COLUMN_FULLTREEPATHIDS ="full_tree_path_ids";
    
    public static final String AUX_TAB_COLUMN_PREVIOUSLY_ACCEPTED_MATCH ="previously_accepted_match";
    
    public static final String AUX_TAB_COLUMN_STATUS ="status";
    
    /**
     * CREATE_AUXILIARY_TABLE_QUERY has no dimension_sys_id column; this value is the same string
     * as SPENDROLLUP_TABLE_DIMENSION_SYS_ID and DIMENSION_EXISTING_SYS_ID.
     */
    public static final String AUX_TAB_COLUMN_DIMENSION_SYS_ID="dimension_sys_id";
    
    /**
     * Table name for publish_kb_info, followed by the names of its kb_type, version and tag
     * columns.
     */
    public static final String PUBLISH_KB_INFO_TAB_NAME = "publish_kb_info";
	
    public static final String PUBLISH_KB_INFO_KBTYPE_COL_NAME = "kb_type";
	
    public static final String PUBLISH_KB_INFO_COLUMN_VERSION = "version";
    
    public static final String PUBLISH_KB_INFO_COLUMN_TAG = "tag";
	
    /**
     * Column names for the spend roll-up data; DIMENSION_EXISTING_FULLTREEPATHIDS,
     * DIMENSION_EXISTING_FULLTREEPATH and DIMENSION_EXISTING_SYS_ID further down hold the same
     * strings.
     */
    public static final String SPENDROLLUP_TABLE_DIMENSION_FULL_TREE_PATH = "dimension_full_tree_path";
        
    public static final String SPENDROLLUP_TABLE_DIMENSION_FULL_TREE_PATH_IDS = "dimension_full_tree_path_ids";
        
    public static final String SPENDROLLUP_TABLE_TRANSACTION_SPEND = "transaction_spend";
        
    public static final String SPENDROLLUP_TABLE_TRANSACTION_COUNT = "transaction_count";
        
    public static final String SPENDROLLUP_TABLE_LEVEL = "level";
        
    public static final String SPENDROLLUP_TABLE_NO_OF_CHILDREN = "no_of_children";
      
    public static final String SPENDROLLUP_TABLE_DIMENSION_SYS_ID = "dimension_sys_id";
     
    public static final String SPENDROLLUP_TABLE_NONZEROSPEND_TRANSACTION_COUNT = "nonzero_spend_transaction_count";
        
    /**
     * Only this value, spelled as shown, reaches the database, so a stored procedure of exactly
     * this name must exist; the constant's own name can change freely.
     */
    public static final String CLUSTER_ROLL_UP_PROCESURE = "find_cluster_spend_count";
    
    public static final String CLUSTER_SPENDROLLUP_TABLE_TRANSACTION_SPEND = "cluster_transaction_spend";
    
    public static final String CLUSTER_SPENDROLLUP_TABLE_ROLLUP_DIRTY = "cluster_rollup_dirty";
    
    public static final String CLUSTER_SPENDROLLUP_TABLE_PURGE_STATUS = "cluster_purge_status";
    
    public static final String CLUSTER_SPENDROLLUP_TABLE_PARENT_PURGED = "cluster_parent_purged";
                
    /**
     * Column list for the auxiliary table in SQL Server syntax, with bracket-quoted names. It has
     * no CREATE TABLE head or closing parenthesis and ends with a comma, so it becomes valid only
     * once it sits inside more text. The id column is IDENTITY(1,1), so the database numbers rows
     * 1, 2, 3 and an insert must leave id out. status is the one column without NOT NULL. Because
     * the field is not final, assigning it anywhere changes it for every user of the class.
     */
    public static String CREATE_AUXILIARY_TABLE_QUERY =  "[id] [numeric](18, 0) IDENTITY (1,1) NOT NULL PRIMARY KEY,"
                                                                    + "[dimension_id] [numeric](18, 0) NOT NULL, "
                                                                    + "[node_name] [nvarchar] (1000) NOT NULL, "
                                                                    + "[rid] [nvarchar] (60) NOT NULL, "
                                                                    + "[score] [float] NOT NULL, "
                                                                    + "[full_tree_path] [nvarchar] (3000)  NOT NULL, "
                                                                    + "[full_tree_path_ids] [nvarchar] (3000)  NOT NULL, "
                                                                    + "[previously_accepted_match] [nvarchar] (256)  NOT NULL, "
                                                                    + "[status] [numeric] (18,0),";
                
     /**
      * Has the same shape as the auxiliary fragment: a bare column list that ends in a comma.
      * source_name and matched_name use SQL_Latin1_General_CP1_CI_AS, a case-insensitive,
      * accent-sensitive collation, so equality or LIKE on them treats 'Steel' and 'STEEL' as
      * equal. created_on is NOT NULL and has no default here, so each insert must supply it.
      */
     public static String CREATE_TRAINING_TABLE_QUERY =  "[id] [numeric](18, 0) IDENTITY (1,1) NOT NULL PRIMARY KEY, "
     																+ "[auxiliary_id] [numeric](18, 0) NOT NULL, "
     														  		+ "[source_name] [nvarchar] (1000) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL, " 
                                                                    + "[matched_name] [nvarchar] (1000) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL, "
                                                                    + "[created_on] [datetime] NOT NULL,";
     
     
	/**
	 * Unlike the two fragments above, this is a complete CREATE TABLE statement with the name
	 * FACT_class_AUX fixed in the text, so running it again fails once the table exists. Here rid
	 * is numeric(18,0) rather than nvarchar(60) as in the auxiliary table, and the path columns
	 * hold 1000 characters rather than 3000.
	 */
	public static String CREATE_TRANSACTION_AUXILIARY_TABLE_QUERY = "CREATE TABLE FACT_class_AUX ([id] [numeric](18, 0) IDENTITY (1,1) NOT NULL PRIMARY KEY,"
                                                                     + "[transaction_id] [numeric](18, 0) NOT NULL, "
                                                                     + "[field_entry] [nvarchar] (1000) NOT NULL, "
                                                                     + "[rid] [numeric](18, 0) NOT NULL, "
                                                                     + "[score] [float] NOT NULL, "
                                                                     + "[full_tree_path] [nvarchar] (1000)  NOT NULL, "
                                                                     + "[full_tree_path_ids] [nvarchar] (1000)  NOT NULL, "
                                                                     + "[status] [numeric] (18,0))";

     /**
      * The TRAN_AUX_TAB_COLUMN_ names match FACT_class_AUX above; the node-name constant holds
      * field_entry, the column that table has where the auxiliary table has node_name.
      */
     public static final String TRAN_AUX_TAB_COLUMN_ID ="id";
	
	 public static final String TRAN_AUX_TAB_COLUMN_TRANSACTION_ID = "transaction_id";
    
 	 public static final String TRAN_AUX_TAB_COLUMN_NODE_NAME = "field_entry";
	
     public static final String TRAN_AUX_TAB_COLUMN_RID = "rid";

     public static final String TRAN_AUX_TAB_COLUMN_SCORE = "score";
    
     public static final String TRAN_AUX_TAB_COLUMN_FULLTREEPATH = "full_tree_path";
    
     public static final String TRAN_AUX_TAB_COLUMN_FULLTREEPATHIDS ="full_tree_path_ids";
     
    public static final String TRAN_AUX_TAB_COLUMN_STATUS ="status";
                                                                   
    /**
     * This class has no DDL string for the table these names belong to, so they must be kept in
     * step with the database by hand.
     */
    public static final String DIM_TAB_COLUMN_PLACEMENT_ID ="placement_id";
    
    public static final String DIM_TAB_COLUMN_CREATED_DATE ="created_date";
    
    public static final String DIM_TAB_COLUMN_CLUSTER_PID ="cluster_pid";
    
    public static final String DIM_TAB_COLUMN_CLUSTER_SCORE ="cluster_score";
    
    public static final String DIM_TAB_COLUMN_CLUSTER_STATUS ="cluster_status";
    
    public static final String DIM_TAB_COLUMN_CLUSTER_PURGE ="cluster_purge";
    
    public static final String DIM_TAB_COLUMN_REVIEW_STATUS = "review_status";
    
    /**
     * Names for the rollup_info table and its columns: the roll-up table name, a dirty flag, the
     * time a roll-up needs, and an in-progress flag.
     */
    public static final String ROLLUP_INFO_TABLE_NAME = "rollup_info";
    
    public static final String ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME = "rollup_table_name";
    
    public static final String ROLLUP_INFO_COLUMN_IS_DIRTY = "is_dirty";
    
    public static final String ROLLUP_INFO_COLUMN_TIME_REQUIRED_FOR_ROLLUP = "time_req_for_rollup";
    
    public static final String ROLLUP_INFO_COLUMN_ROLL_UP_IN_PROGRESS = "rollup_in_progress";
    
	/**
	 * Constants identifying queries to be executed.
	 */
	public static final String QUERY_CREATE                 = "create";
	public static final String QUERY_SELECT                 = "select";
    public static final String QUERY_DELETE                 = "delete";
    public static final String QUERY_INSERT                 = "insert";
    public static final String QUERY_UPDATE                 = "update";
    
    public static final String QUERY_DELIMITER_OPEN_BRACKET          	  = "(";
    /**
     * Keywords are bare words with no padding; for example, "into" joined straight to a table name
     * gives "intoname", so QUERY_DELIMITER_SPACE has to go between them.
     */
    public static final String QUERY_KEYWORD_VALUES                       = "values";
    public static final String QUERY_KEYWORD_INTO                         = "into";
    public static final String QUERY_KEYWORD_IN                           = "in";
    public static final String QUERY_KEYWORD_FROM                         = "from";
    public static final String QUERY_KEYWORD_WHERE                        = "where";    
    /**
     * NOT IN and ORDER BY are each a single constant, so callers never join their two words. SQL
     * Server reads keywords the same in any case, so the mix of upper and lower case here does not
     * change a query.
     */
    public static final String QUERY_KEYWORD_NOT_IN						  = "NOT IN";
    public static final String QUERY_KEYWORD_ORDER_BY					  = "ORDER BY";
    
    public static final String QUERY_KEYWORD_MAX						  = "max";
    public static final String QUERY_KEYWORD_MIN						  = "min";
    
    public static final String QUERY_KEYWORD_GREATER_THAN                 = ">";
    public static final String QUERY_KEYWORD_LESS_THAN                    = "<";
    
    public static final String QUERY_KEYWORD_AND                          = "and";
    public static final String QUERY_KEYWORD_OR                           = "or";
    /**
     * JDBC PreparedStatement placeholder: a value bound to it is sent apart from the SQL text,
     * unlike a value wrapped in QUERY_DELIMITER_SINGLE_QUOTE and pasted into the string.
     */
    public static final String QUERY_KEYWORD_QUESTIONMARK                 = "?";
    public static final String QUERY_KEYWORD_ASC                          = "ASC";
    public static final String QUERY_KEYWORD_SET                          = "set";
    public static final String QUERY_KEYWORD_DISTINCT                     = "distinct";
    public static final String QUERY_KEYWORD_DESC                         = "DESC";
    /**
     * SQL Server row limit: "select Top 10 *" returns at most ten rows.
     */
    public static final String QUERY_KEYWORD_TOP                          = "Top";
    public static final String QUERY_KEYWORD_COUNT                        = "count";
    public static final String QUERY_KEYWORD_AS                           = "as";
    public static final String QUERY_KEYWORD_TABLE                        = "table";
    public static final String QUERY_KEYWORD_CALL                         = "call";
    /**
     * CONVERT and CAST take a target type such as QUERY_KEYWORD_DATETIME, as in CAST(x as
     * datetime).
     */
    public static final String QUERY_KEYWORD_CONVERT                      = "CONVERT";
    public static final String QUERY_KEYWORD_CAST                         = "CAST";
    public static final String QUERY_KEYWORD_DATETIME                     = "datetime";
    public static final String QUERY_KEYWORD_LIKE                         = "like";
    public static final String QUERY_KEYWORD_BETWEEN					  = "BETWEEN";
    
    public static final String QUERY_KEYWORD_RIGHT						  = "RIGHT";
    public static final String QUERY_KEYWORD_OUTER					      = "OUTER";
    public static final String QUERY_KEYWORD_JOIN					      = "JOIN";
    public static final String QUERY_KEYWORD_ON						      = "ON";
    public static final String QUERY_KEYWORD_UNION                        = "UNION";
    
    /**
     * These pieces can build conditional sums, for example sum(case when x <> 0 then 1 else 0
     * end), which gives 2 over the rows 0, 5 and 7.
     */
    public static final String KEY_WORD_SUM                               = "sum" ;
    public static final String KEY_WORD_CASE                              = "case";
    public static final String KEY_WORD_THEN                              = "then";
    public static final String KEY_WORD_WHEN                              = "when";
    public static final String KEY_WORD_ELSE                              = "else"; 
    public static final String KEY_WORD_END                               = "end";
    /**
     * The value is "GROUP BY", with a space between the two words.
     */
    public static final String KEY_WORD_GROPUBY                           = "GROUP BY";
    
    /**
     * Plain words rather than SQL bit literals; they reach a query as text.
     */
    public static final String QUERY_VALUE_TRUE     = "true";
    public static final String QUERY_VALUE_FALSE    = "false";
    
    /**
     * Delimiters carry no padding: "a" + QUERY_DELIMITER_COMMA + "b" gives "a,b".
     */
    public static final String QUERY_DELIMITER_COMMA          	  = ",";
    /**
     * Wraps string literals that are pasted into SQL text; a value that itself contains a quote
     * ends the literal early unless the quote is doubled.
     */
    public static final String QUERY_DELIMITER_SINGLE_QUOTE       = "'";
    public static final String QUERY_DELIMITER_SPACE          	  = " ";
    public static final String QUERY_DELIMITER_CLOSE_BRACKET      = ")";
    public static final String QUERY_DELIMITER_DOT                = ".";
    public static final String QUERY_DELIMITER_EQUAL_TO           = "=";
    public static final String QUERY_DELIMITER_NOT                = "!";
    public static final String QUERY_DELIMITER_STAR               = "*";
    /**
     * Together with QUERY_KEYWORD_CALL and the parentheses, these braces form the JDBC call escape
     * {call name(?, ?)}.
     */
    public static final String QUERY_DELIMITER_OPEN_STAR_BRACKET  = "{";
    public static final String QUERY_DELIMITER_CLOSE_STAR_BRACKET = "}";
    /**
     * LIKE wildcard: like 'ab%' matches any value that starts with ab.
     */
    public static final String QUERY_DELIMITER_PERCENTILE   = "%";
    /**
     * SQL Server quotes identifiers with square brackets, as the DDL strings above do.
     */
    public static final String QUERY_DELIMITER_OPEN_ANGEL_BRACKET = "[";
    public static final String QUERY_DELIMITER_CLOSE_ANGEL_BRACKET = "]";
    
	

    /**
     * These three hold the same strings as SPENDROLLUP_TABLE_DIMENSION_FULL_TREE_PATH_IDS,
     * SPENDROLLUP_TABLE_DIMENSION_FULL_TREE_PATH and SPENDROLLUP_TABLE_DIMENSION_SYS_ID, so
     * changing one set without the other splits them.
     */
    public static final String DIMENSION_EXISTING_FULLTREEPATHIDS = "dimension_full_tree_path_ids";
    
    public static final String DIMENSION_EXISTING_FULLTREEPATH = "dimension_full_tree_path";
    
    public static final String DIMENSION_EXISTING_SYS_ID = "dimension_sys_id";
    
    /**
     * Column labels for published knowledge-base rows; ID, FULL_TREE_PATH and FULL_TREE_PATH_IDS
     * are written in upper case, unlike the lower-case path names on the auxiliary tables.
     */
    public static final String PUBLISH_KB_ROWS_QUERY_ID ="ID";
    
    public static final String PUBLISH_KB_ROWS_QUERY_KB_NAME = "kb_name";
    
    public static final String PUBLISH_KB_ROWS_QUERY_KBPID = "kbpid";
    
    public static final String PUBLISH_KB_ROWS_QUERY_PROJECTION_NAME = "projection_name";
    
    public static final String PUBLISH_KB_ROWS_QUERY_FULLTREEPATH ="FULL_TREE_PATH";
    
    public static final String PUBLISH_KB_ROWS_QUERY_FULLTREEPATHIDS ="FULL_TREE_PATH_IDS";
    
    public static final String PUBLISH_KB_ROWS_QUERY_KBID ="kbid";
    
    public static final String PUBLISH_KB_ROWS_QUERY_ATTRIBUTE_VALUES ="attribute_value";
	/*
	 * Rule related queries
	 */
	
	 public static final String RULE_INFO_TABLE_NAME = "rule_info";
	 
	 /**
	  * Column names for the rule_info table; the status entry holds the same "status" string as
	  * the auxiliary and rule_source status columns.
	  */
	 public static final String RULE_INFO_COLUMN_QUERY_ID = "rule_id";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULEDEFID = "rule_def_id";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_FEEDBACKID = "feedback_id";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULETYPE = "rule_type";
	
	 public static final String RULE_INFO_COLUMN_QUERY_RULECONDITION = "rule_conditions";
	     
	 public static final String RULE_INFO_COLUMN_QUERY_RULECONSEQUENE = "rule_consequence";
	
	 public static final String RULE_INFO_COLUMN_QUERY_RULESTATUSID = "status";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULEEXECUTED = "rule_executed";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULEWEIGHT = "rule_weight";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULEAUTHORLEVEL = "rule_author_level";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_PARENTRULEID = "parent_rule_id";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULEREALCREATIONDATE = "rule_creation_date";
	 
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULEAUTHOR = "rule_author";
	 	 	
	 public static final String RULE_INFO_COLUMN_QUERY_RULESOURCE = "rule_source";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_DESCRIPTION = "description";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_VIRTUALID = "virtual_id";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RULECREATIONDATE = "creation_date";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_MAP =  "map";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_ADD = "add";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_MOVE =  "move";
	 
	 public static final String RULE_INFO_COLUMN_QUERY_RENAME = "rename";
	 	 
	/**
	 * Columns of the conflict-resolution strategy table come in value/condition pairs for
	 * specificity, time and node depth; weight has a value column only.
	 */
	public static final String RULE_CONFLICT_STRATEGY__TABLE_NAME = "rule_conflict_resolution_strategies";
	 
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_STRATEGY_NAME = "strategy_name";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_WEIGHT = "weight_value";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_SPECIFICITY = "specificity_value";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_TIME = "time_value";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_NODEDEPTH = "add_node_depth_value";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_SPECIFICITYSTATUS = "specificity_condition";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_TIMESTATUS = "time_condition";
	
	public static final String RULE_CONFLICT_STRATEGY_COLUMN_NODEDEPTHSTATUS = "add_node_depth_condition";
	
	/**
	 * "rule_source" is used both as this table name and as RULE_INFO_COLUMN_QUERY_RULESOURCE, a
	 * column of rule_info.
	 */
	public static final String RULE_SOURCE_TABLE_NAME = "rule_source";
	 
	public static final String RULE_SOURCE_COLUMN_QUERY_ID = "id";
	 
	public static final String RULE_SOURCE_COLUMN_QUERY_FILENAME = "file_name";
	 
	public static final String RULE_SOURCE_COLUMN_QUERY_RULECONTENT = "rule_content";
	 
	public static final String RULE_SOURCE_COLUMN_QUERY_TYPE = "type";
	 
	public static final String RULE_SOURCE_COLUMN_QUERY_DATE = "creation_date";
	 
	public static final String RULE_SOURCE_COLUMN_QUERY_STATUS = "status";
	 
	 
	// Columns
	public static final String FACT_SPEND = "SPEND";	
  
	/**
	 * The numbered labels fall into groups, and each group starts again at 1. So
	 * QUERY_TO_EXECUTE_CLOSE_REVIEW_FOR_DIMENSION_CLUSTERING_PROCEDURE,
	 * QUERY_TO_RETRIEVE_VERSION_INFO_FROM_PUBLISHED_KB_TABLE,
	 * QUERY_TO_EXECUTE_EXPORT_DIMENSION_PROCEDURE and QUERY_TO_REMOVE_RULE_INFO_TABLE all equal
	 * "1". A value alone cannot tell the groups apart; compare it only against constants from the
	 * same group.
	 */
	public static final String QUERY_TO_EXECUTE_CLOSE_REVIEW_FOR_DIMENSION_CLUSTERING_PROCEDURE = "1";
	public static final String QUERY_TO_EXECUTE_GET_START_END_INDX_CLUST_LN_PROCEDURE = "2";
	
    /**
     * This group runs from "1" to "17"; "10" is the same string as
     * QUERY_TO_UPDATE_RULE_SOURCE_TABLE, and "7" is the same as
     * QUERY_TO_EXECUTE_GET_CHILD_IDS_PROCEDURE.
     */
    public static final String QUERY_TO_RETRIEVE_VERSION_INFO_FROM_PUBLISHED_KB_TABLE = "1";
	public static final String QUERY_TO_EXECUTE_ROLLUP_PROCEDURE = "2";
	public static final String QUERY_TO_EXECUTE_CLOSE_REVIEW_WRT_KB_PROCEDURE = "3";
	public static final String QUERY_TO_EXECUTE_CLOSE_REVIEW_WRT_ED_PROCEDURE = "4";
	public static final String QUERY_TO_RETRIEVE_SOURCE_DIMENSION_ROWS_IF_REMEMBERSTRUCTURE = "5";
	public static final String QUERY_TO_EXECUTE_GET_START_END_INDEXES_FOR_WORKERS_PROCEDURE = "6";
	public static final String QUERY_TO_CHECK_FOR_PURGE_STATUS = "7";
	public static final String QUERY_TO_CALC_START_END_INDEX_WRT_ED_PROCEDURE = "8";
	public static final String QUERY_TO_GET_STRT_END_INDX_FOR_PUB_KB_PROCEDURE = "9";
	public static final String QUERY_TO_EXECUTE_GET_START_END_INDEXES_FOR_FACT_WORKERS_PROCEDURE = "10";
	public static final String QUERY_TO_EXECUTE_CLOSE_TRANSACTION_CLASSIFICATION_REVIEW_PROCEDURE = "11";
	public static final String QUERY_TO_CREATE_ROLLUP_INFORMATION = "12";
	public static final String QUERY_TO_UPDATE_ROLLUP_INFORMATION = "13";
	public static final String QUERY_TO_UPDATE_ROLLUP_INFORMATION_WITH_TIME = "14";
	public static final String QUERY_TO_UPDATE_ROLLUP_INFORMATION_DIRTY_FLAG = "15";
	public static final String QUERY_TO_EXECUTE_GET_START_END_INDEXES_FOR_LN_PROCEDURE = "16";
	public static final String QUERY_TO_EXECUTE_GET_START_END_INDEXES_FOR_FACT_LN_PROCEDURE = "17";
	/**
	 * Numbering goes back to 1 after 17, so this equals
	 * QUERY_TO_RETRIEVE_VERSION_INFO_FROM_PUBLISHED_KB_TABLE.
	 */
	public static final String QUERY_TO_EXECUTE_EXPORT_DIMENSION_PROCEDURE = "1";
	
	
	/**
	 * Stored-procedure names; only these values reach the database, so each must match a procedure
	 * exactly.
	 */
	public static final String ROLL_UP_PROCESURE = "find_spend_count";
	public static final String CLOSE_REVIEW_WRT_KB = "de_close_review";
	public static final String GET_START_END_INDX_LN  = "get_start_end_indx_ln";
	/**
	 * The value is spelled get_start_end_inx_fact_ln, which differs from the constant's name; the
	 * procedure must carry the value's spelling.
	 */
	public final static String GET_START_END_INDX_FACT_LN  = "get_start_end_inx_fact_ln";
	public static final String CLOSE_REVIEW_WRT_ED = "de_close_review_existing_dim";
	public static final String GET_START_END_INDEXES_FOR_WORKERS = "get_start_end_inx_workers";
	public static final String GET_START_END_INDEXES_FOR_ED = "get_start_end_indx_ed";
	public static final String GET_STRT_END_INDX_FOR_PUB_KB = "get_strt_end_indx_for_pub_kb";
	public static final String GET_START_END_INDEXES_FOR_FACT_WORKERS = "get_start_end_inx_fact_workers";
	public static final String CLOSE_TRANSACTION_REVIEW = "de_close_review_tc";
	public final static String EXPORT_DIMENSION_TO_CSV = "export_dimension_to_csv";
	public final static String GET_CHILD_IDS = "de_get_child_ids";
	public final static String CLOSE_REVIEW_CLUSTERING = "de_close_review_dc";
	public static final String GET_START_END_INDX_CLUST_LN  = "get_start_end_indx_clust_ln";
	
	
	/**
	 * RULE and SOURCE are not final, unlike the constants around them, so assigning either one
	 * anywhere changes the value every caller sees.
	 */
	public static String RULE ="INFO";
	public static String SOURCE = "SOURCE";

	/**
	 * Third numbered group, running from "1" to "10".
	 */
	public static final String QUERY_TO_REMOVE_RULE_INFO_TABLE = "1";
	public static final String QUERY_TO_RESTORE_RULE_INFO_TABLE = "2";
	public static final String QUERY_TO_RETRIVE_RULE_INFO_TABLE = "3";
	public static final String QUERY_TO_REMOVE_RULE_SOURCE_TABLE = "4";
	public static final String QUERY_TO_RESTORE_RULE_SOURCE_TABLE = "5";
	public static final String QUERY_TO_RETRIVE_RULE_SOURCEINFO_TABLE = "6";
	public static final String QUERY_TO_EXECUTE_GET_CHILD_IDS_PROCEDURE= "7";
	public static final String QUERY_TO_UPDATE_RULES_STATUS_RULESOURCE="8";
	public static final String QUERY_TO_UPDATE_RULES_STATUS_RULESINFO="9";
	public static final String QUERY_TO_UPDATE_RULE_SOURCE_TABLE="10";

	
}
