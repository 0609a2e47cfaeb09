package com.melnenix.spendmanager.components.dataenrichment.services.rules;

public interface RulesConstant
{

	public static final String RULE_SOURCE_STATUS_ZERO = "0"; 
	
	public static final String RULE_SOURCE_STATUS_ONE = "1"; 
	
    public static final String Feedback_MapList_Rules = "Feedback.xml's MapList Rules";

    public static final String Rule = "Rule";

    public static final int node_add = 1;

    public static final int node_rename = 2;

    public static final int node_move = 3;

    public static final int node_map = 4;
    
    public static final int node_reset = 5;

    // The types below are used for persisting in DB
    public static final Integer NODE_ADD = new Integer(1);

    public static final Integer NODE_RENAME = new Integer(2);

    public static final Integer NODE_MOVE = new Integer(3);

    public static final Integer NODE_MAP = new Integer(4);
    
    public static final Integer NODE_RESET = new Integer(5);
    
    public static final String PROTOCOL_VERSION = "AppVersionId";

    public static final String FEED_BACK_CHANGES = "FeedBackChanges";

    public static final String AddList = "AddList";

    public static final String Add = "Add";

    public static final String RenameList = "RenameList";

    public static final String Rename = "Rename";

    public static final String ReorderList = "ReorderList";

    public static final String Reorder = "Reorder";

    public static final String MoveList = "MoveList";

    public static final String Move = "Move";

    public static final String MapList = "MapList";

    public static final String Map = "Map";
    
    public static final String ResetList = "ResetList";
    
    public static final String Reset = "Reset";

    public static final String Node = "Node";

    public static final String TreeAnchor = "TreeAnchor";

    public static final String VirtualNode = "VirtualNode";

    public static final String DrillPoint = "DrillPoint";

    public static final String TableToken = "TableToken";

    public static final String Dimension = "Dimension";

    public static final String Name = "Name";

    public static final String Comments = "Comments";
    
    public static final String Weight = "Weight";

    public static final String CreateDate = "CreateDate";

    public static final String Authorlevel = "Authorlevel";

    public static final String FeedbackId = "feedbackid";

    public static final String Id = "Id";

    public static final String Top = "Top";

    public static final String Level = "Level";

    public static final String Source = "Source";

    public static final String User = "ACUser";

    public static final String UserName = "UserName";

    public static final String Destination = "Destination";

    public static final String SAEMMeta = "SAEMMeta";

    public static final String HostId = "HostId";

    public static final String Cube = "CubeMeta";

    public static final String CubeID = "CubeID";

    public static final String CubeName = "CubeName";

    public static final String SAEMRequest = "SAEMRequest";

    public static final String SAEMResponse = "SAEMResponse";

    public static final String Status = "Status";

    public static final String Error = "Error";

    public static final String Code = "Code";

    public static final String Message = "Message";

    public static final String StackTrace = "StackTrace";

    // Rule Status
    public static final int active = 1;

    public static final String activeStatus = "Active";

    public static final Integer ACTIVE = new Integer(1);
    
    public static final int inactive = 0;

    public static final String inactiveStatus = "InActive";
    
    public static final Integer INACTIVE = new Integer(0);

    public static final int fired = 1;

    public static final int notfired = 0;

    public static final String success = "1";

    public static final String failure = "0";

    public static final String authentication_error = "form.espGatwayforRules.authentication_error";

    public static final String parsing_error = "form.espGatwayforRules.parsing_error";

    public static final String inputset_error = "form.espGatwayforRules.inputset_error";

    public static final String persistence_error = "form.espGatwayforRules.persistence_error";

    public static final String network_error = "form.espGatwayforRules.network_error";

    public static final String authentication_error_code = "101";

    public static final String parsing_error_code = "102";

    public static final String persistence_error_code = "103";

    public static final String network_error_code = "104";

    public static final String DELIMITER_FOR_RULE_CONS = "\u0004"; 

    public static final String DELIMITER_FOR_RULE_ELEMENT = "\u0005";

    public static final String DELIMITER_FOR_RULE_VIRTUAL = "\u0006";

    public static final String DELIMITER_FOR_RULE_VIRTUAL_ELEMENT = "\u0007";

    public static final String DELIMITER_COMMA = ",";

    public static final int FAILED_TO_RETRIEVE_RULES_CODE = 0x14;

    public static final String DELIMITER_EQUALTO = "=";

    public static final String RULETYPEMAP = "MAP";

    public static final String RULETYPERENAME = "RENAME";

    public static final String RULETYPEMOVE = "MOVE";

    public static final String RULETYPEADD = "ADD";

    public static final String DIRECT = "0";

    public static final String INVERSE = "1";

    public static final String MOSTRECENT = "0";

    public static final String LEASTRECENT = "1";

    // Rule Variables
    public static final int INIT_POS = -1;

    public static final int INIT_SIZE = 10;

    public static final int NO_OF_TOKENS_EXPECTED = 3;
    
    public static final String DIMENSION_DESCRIPTION_COLUMN_NAME = "dimensionDescColumnName";
    
    public static final String DIMENSION_NAME_COLUMN_NAME = "dimensionNameColumnName";
    
    public static final String DIMENSION_ID_COLUMN_NAME = "dimensionIdColumnName";
    
    public static final String DIMENSION_PID_COLUMN_NAME = "dimensionPidColumnName";

    public static final String AUXILIARY_ROLLUP_TABLE_NAME_SUFFIX = "_spend_rollups";
    
    public static final String DIMENSION_UNCATEGORIZED_NODE_ID_VALUE = "2147483600";
    
    /**
     * The communication origin is a spend rates upload process.
     */
    public static final int FEED_INPUT = 1;

    /**
     * The communication origin is a user addition.
     */
    public static final int USER_ADDITION = 2;

    /**
     * The communication origin is a user edit.
     */
    public static final int USER_EDIT = 3;

    /**
     * The communication origin is a KB classification.
     */
    public static final int KB_CLASSIFICATION = 4;

    /**
     * The communication origin is a DIM classification.
     */
    public static final int DIM_CLASSIFICATION = 5;

    /**
     * The communication origin is a DIM clustering.
     */
    public static final int DIM_CLUSTERING = 6;

    /**
     * The communication origin is a Rule based mapping.
     */
    public static final int RULE_BASED_MAPPING = 7;
    
    /**
     * The protocol version from which the changed protocol applies.
     */
    public static final String PROTOCOL_CHANGE_VERSION = "6.2.1";
}
