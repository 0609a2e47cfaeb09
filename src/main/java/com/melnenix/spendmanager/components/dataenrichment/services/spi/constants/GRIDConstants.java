/*
 * Pairs numeric error codes with readable messages for failures in the grid's enrichment steps.
 * These steps include building auxiliary and training-set tables, computing start and end indexes
 * for workers, retrieving rows, classifying, clustering and saving best matches. Most failures
 * have an int code ending in _CODE and a String message that shares the rest of its name, but a
 * few messages have no code and some codes lack the suffix. Codes run from 1 to 38, skipping 29,
 * and each value appears once, so a code alone identifies a failure even where two messages have
 * the same text.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.constants;

/**
 * Holder for Grid related constants
 */
public class GRIDConstants
{
    
    /**
     * Codes 1 to 20 follow one pattern: the code line comes first and its message directly after
     * it.
     */
    public static final int FAILED_TO_SAVE_CLASSIFICATION_DATA_TO_DB_CODE = 1;
    public static final String FAILED_TO_SAVE_CLASSIFICATION_DATA_TO_DB = "Failed to save Classification Data (Best Matches) to DB";
    
    public static final int CALCULATE_START_END_INDEX_FOR_KB_FAILED_CODE = 2;
    public static final String CALCULATE_START_END_INDEX_FOR_KB_FAILED = "Process to calculate the start and end indexes for kb failed";
    
    public static final int FAILED_TO_CREATE_DIMENSION_AUXILIARY_TABLE_CODE = 3;
    public static final String FAILED_TO_CREATE_DIMENSION_AUXILIARY_TABLE = "Failed to create Dimension auxiliary table";    
	
    public static final int AUXILIARY_TABLE_EXISTENCE_CHECK_FAILED_CODE = 4;
    public static final String AUXILIARY_TABLE_EXISTENCE_CHECK_FAILED = "Process to check if auxiliary table exists OR failed";
    
    public static final int FAILED_TO_CREATE_DIMENSION_TRAINING_SET_TABLE_CODE = 5;
    public static final String FAILED_TO_CREATE_DIMENSION_TRAINING_SET_TABLE = "Failed to create Dimension training set table";
    
    public static final int TRAINING_SET_TABLE_EXISTENCE_CHECK_FAILED_CODE = 6;
    public static final String TRAINING_SET_TABLE_EXISTENCE_CHECK_FAILED = "Process to check if training set table exists OR failed";
    
    public static final int FAILED_TO_RETRIEVE_DIMENSION_ROWS_FROM_DB_TO_ENRICH_CODE = 7;
    public static final String FAILED_TO_RETRIEVE_DIMENSION_ROWS_FROM_DB_TO_ENRICH = "Failed to retrive dimension nodes from source Dimension table for enriching process";
    
    /**
     * Shares its message text with code 15 below, so only the code tells a source-dimension split
     * apart from a fact split.
     */
    public static final int FAILED_TO_START_END_INDEX_FOR_SOURCE_DIMENSION_FOR_WORKER_CODE = 8;
    public static final String FAILED_TO_START_END_INDEX_FOR_SOURCE_DIMENSION_FOR_WORKER = "Failed to calculate start and end indexes for worker(s)";

    public static final int CALCULATE_START_END_INDEX_FOR_ED_FAILED_CODE = 9;
    public static final String CALCULATE_START_END_INDEX_FOR_ED_FAILED = "Process to calculate the start and end indexes for ed failed";
    
    public static final int FAILED_TO_CAPTURE_BEST_MATCHES_CODE = 10;
    public static final String FAILED_TO_CAPTURE_BEST_MATCHES  = "Failed to capture best matches";
    
    public static final int FAILED_TO_CLOSE_CONNECTION_STATEMENT_RESULTSET_CODE = 11;
    public static final String FAILED_TO_CLOSE_CONNECTION_STATEMENT_RESULTSET  = "Unable to close connection statement or resultset";

    public static final int DIMENSION_CLUSTERING_FAILED_CODE = 12;
    public static final String DIMENSION_CLUSTERING_FAILED  = "Dimension Clustering Failed";
    
    public static final int FAILED_TO_SAVE_CLUSTERING_DATA_TO_DB_CODE = 13;
    public static final String FAILED_TO_SAVE_CLUSTERING_DATA_TO_DB  = "Failed to save Clustering Data (Best Matches) to DB";
    
    public static final int FAILED_TO_CREATE_FACT_AUXILIARY_TABLE_CODE = 14;
    public static final String FAILED_TO_CREATE_FACT_AUXILIARY_TABLE    = "Failed to create Dimension Fact auxiliary table";
    
    /**
     * Same text as code 8; compare codes, not messages, to tell the two apart.
     */
    public static final int FAILED_TO_START_END_INDEX_FOR_FACT_FOR_WORKER_CODE = 15;
    public static final String FAILED_TO_START_END_INDEX_FOR_FACT_FOR_WORKER      = "Failed to calculate start and end indexes for worker(s)";
    
    public static final int FAILED_TO_RETRIEVE_TRANSACTION_ROWS_FROM_DB_TO_ENRICH_CODE = 16;    
    public static final String FAILED_TO_RETRIEVE_TRANSACTION_ROWS_FROM_DB_TO_ENRICH = "Failed to retrive transaction rows from fact table for enriching process";
    
    public static final int FAILED_TO_RETRIEVE_AUXILIARY_TABLE_DATA_FROM_DB_CODE = 17;
    public static final String FAILED_TO_RETRIEVE_AUXILIARY_TABLE_DATA_FROM_DB  = "Failed to retrieve data from auxiliary table.";
    
    public static final int FAILED_TO_RETRIEVE_KB_TABLE_NAME_CODE = 18;
    public static final String FAILED_TO_RETRIEVE_KB_TABLE_NAME   = "Failed to retrive Knowledge Base table name from Knowledge Base Meta information table";
    
    public static final int DIMENSION_CLASSIFICATION_FAILED_CODE = 19;
    public static final String DIMENSION_CLASSIFICATION_FAILED   = "Dimension Classification Failed";
    
    public static final int FAILED_TO_RETRIEVE_RULES_CODE = 20;
    public static final String FAILED_TO_RETRIEVE_RULES   = "Failed to retrive rules";

    
    /**
     * This message has no code next to it; its code, 25, is declared further down under a name
     * with the same prefix.
     */
    public static final String FAILED_TO_MAP_UNCALSSIFIED_SOURCE_DIMENSION_NODES_TO_UNCATEGORIZED_NODE = "Failed to Map Unclassified Source Dimension Nodes to UNCATEGORIZED_VENDORS/UNCATEGORIZED_PARTS Knowledge Base node";
    
    /**
     * These two messages have no matching code constant.
     */
    public static final String FAILED_TO_CREATE_WORKER_REQUESTS = "Failed to create workers request(s)";
    
    public static final String FAILED_TO_RETRIEVE_XML_REQUEST = "Failed to retrieve XML Request from SAJobMetaDataHelper";
    
    /**
     * In this pair and the next the message comes before its code, so pairing goes by name, not by
     * order.
     */
    public static final String FAILED_TO_GET_CONNECTION         = "Failed to get connection";
    public static final int    FAILED_TO_GET_CONNECTION_CODE    = 21;
    
    public static final String FAILED_TO_CAPTURE_CLUSTERS      = "Failed to capture clusters";
    public static final int    FAILED_TO_CAPTURE_CLUSTERS_CODE = 22;
    
    public static final int    FAILED_TO_LOAD_UNSPSC_MAPPINGS_CODE = 23;
    /**
     * This name drops the underscore between TO and LOAD, so it differs from its code's name by
     * more than the _CODE suffix.
     */
    public static final String FAILED_TOLOAD_UNSPSC_MAPPINGS      = "Failed to load UNSPSC Mappings";
    
    public static final int FAILED_TO_ROLL_BACK_TRANSACTION_CODE = 24;
    public static final String FAILED_TO_ROLL_BACK_TRANSACTION = "Failed to Rollback Transaction";

    /**
     * Code for the unclassified-nodes message declared earlier without one; the message right
     * after it belongs to code 26 on the following line.
     */
    public static final int FAILED_TO_MAP_UNCALSSIFIED_SOURCE_DIMENSION_NODES_TO_UNCATEGORIZED_CODE = 25;
    public static final String UNCATEGORIZED_KNOWLEDGE_BASE_NODE_NOT_FOUND = "UNCATEGORIZED_VENDORS?UNCATEGORIZED_PARTS Knowledge Base Node not found in Published Knowledge Base tables";
    public static final int UNCATEGORIZED_KNOWLEDGE_BASE_NODE_NOT_FOUND_CODE = 26;

    public static final int FAILED_TO_CREATE_PARENTNODE_DURING_CLUSTER_CODE = 27;
    public static final String FAILED_TO_CREATE_PARENTNODE_DURING_CLUSTER = "Failed to Create New ParentNode during Clustering";
    
    public static final int FAILED_TO_RETRIEVE_KB_VERSION_INFO_CODE = 28;
    public static final String FAILED_TO_RETRIEVE_KB_VERSION_INFO = "Failed to retrive Knowledge Base Version information from publish_kb_info table";
    
    /**
     * From here through code 36, codes omit the _CODE suffix and their names only partly match
     * their messages; for example, GOT_AN_IOEXCEPTION (32) sits beside the message
     * GOT_IOEXCEPTION.
     */
    public static final int FAILED_TO_SEARCH_DIMENSION_NAME_IN_LUCENE_INDEXES_FOR_SUPPLIERKB = 30;
    public static final String FAILED_TO_SEARCH_DIMENSIONNAME_IN_LUCENE_INDEXES_FOR_SUPPLIERKB = "Failed to search Dimensionname in lucene indexes for supplierkb";
    
    public static final int FAILED_TO_ADJUST_SCORE_FOR_DIMENSION_NAME_IN_LUCENE_INDEXES = 31;
    public static final String FAILED_TO_ADJUST_SCORE_FOR_DIMENSIONNAME_IN_LUCENE_INDEXES = "Failed to adjust score for  Dimensionname in lucene indexes ";
    
    public static final int GOT_AN_IOEXCEPTION    = 32;
    public static final String GOT_IOEXCEPTION   = "Got an IO exception";
    
    /**
     * SQLEXCEPTION is code 33, and its message is specifically about setting the clustering status
     * of parent nodes, so the code's name alone does not say which SQL step failed.
     */
    public static final int SQLEXCEPTION	= 33;
    public static final String SQLEXCEPTION_CLUSTERING	 = 	"Sql Exception during setting clustering status of parents nodes missing in target set";
    
    public static final int SQLEXCEPTION_DURING_FULLTREEPATHID = 34;
    public static final String SQLEXCEPTION_DURING_GENERATING_FULLTREEPATHID = "Sql Exception during genereating fulltreepathids map";
    
    public static final int SQLEXCEPTION_DURING_PARENTCHILDMAP = 35;
    public static final String SQLEXCEPTION_DURING_GENERATING_PARENTCHILDMAP = "Sql Exception during genereating parent child map";
    
    public static final int SQLEXCEPTION_DURING_GETTINGCHILDREN = 36;
    public static final String SQLEXCEPTION_DURING_GETTING_CHILDREN = "Sql Exception during getting no of children ";
    
    /**
     * These messages carry a {0} placeholder in the java.text.MessageFormat style for the
     * dimension name, and they have no code.
     */
    public static final String WRONG_DIMENSION_NAME = "Wrong dimension name {0} in the rules file ";
    public static final String DIMENSION_MISSING_NAME_COLUMN = "Null value for name column in dimension {0} while loading rules " ;
    
    /**
     * Codes 37 and 38 are the highest in use, and 29 is the only gap below them.
     */
    public static final int    FAILED_TO_INDEX_FACT_AUXILIARY_TABLE_CODE    = 37;
    public static final String FAILED_TO_INDEX_FACT_AUXILIARY_TABLE         = "Failed to index Fact auxiliary table";
    
    
    public static final int    FAILED_TO_DROP_INDEX_FACT_AUXILIARY_TABLE_CODE    = 38;
    public static final String FAILED_TO_DROP_INDEX_FACT_AUXILIARY_TABLE  = "Failed to drop index Fact auxiliary table";
    
}
