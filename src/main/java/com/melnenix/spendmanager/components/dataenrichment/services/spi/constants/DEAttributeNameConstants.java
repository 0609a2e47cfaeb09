/*
 * Collects the string keys that name data-enrichment service attributes. They cover dimension and
 * column settings, knowledge-base and training options, rule-strategy criteria, rule types, and
 * job and cube-lock flags. The class holds no state and only exposes public static final String
 * values, and its private constructor stops it from being instantiated. Each value is a
 * compile-time constant, so Java copies it into every class that reads it when that class is
 * compiled. A changed value therefore takes effect in those classes only after they are
 * recompiled.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.constants;

/**
 * Holder for DE Service related attributes/constants.
 */
public class DEAttributeNameConstants
{
    /**
     * Keys for the source and target dimensions and for the columns of each dimension's table.
     */
    public static final String DIMENSION_NAME = "dimensionName";
    public static final String TARGET_DIMENSION_NAME = "targetDimensionName";
    public static final String DIMENSION_ID_COLUMN_NAME = "dimensionIdColumnName";
    public static final String DIMENSION_PID_COLUMN_NAME = "dimensionPidColumnName";
    public static final String DIMENSION_NAME_COLUMN_NAME = "dimensionNameColumnName";
    public static final String DIMENSION_DESCRIPTION_COLUMN_NAME = "dimensionDescColumnName";
    public static final String TARGET_DIMENSION_NAME_COLUMN_NAME = "targetDimensionNameColumnName";
    public static final String IS_DEFAULT_UNSPSC_DIMENSION = "isDefaultUNSPSCDimension";
    
    public static final String KNOWN_ATTRIBUTES = "knownAttributes";
    public static final String SOURCE_ATTRIBUTES = "sourceAttributes";

    public static final String UNCATEGORIZED_DIMENSION_NODE_ID = "uncategorizedDimensionNodeID";

    public static final String TARGET_ATTRIBUTES = "targetAttributes";
    
    /**
     * Knowledge-base, training-set, clustering and fact-table options for an enrichment job.
     */
    public static final String REMEMBER_STRUCTURE = "rememberStructure";
	public static final String KNOWLEDGEBASE_TYPE = "knowledgeBaseType";
    public static final String KNOWLEDGEBASE_VERSION = "knowledgeBaseVersion";
    public static final String CREATE_DATE_COLUMN = "createDateColumn";
    public static final String NODE_CREATION_DATE = "nodeCreationDate";
    public static final String CLASSIFY_UNCLASSIFIED_NODES_WRT_KB = "classifyUnclassifiedNodesWRTKB";
    public static final String MIN_MATCH_SCORE = "minMatchScore";
    public static final String SHARE_TRAINING_SET_RESULTS = "shareTrainingSetResults";
    public static final String TRAINING_SET_NAME = "trainingSetName";
    public static final String NODE_LEVEL = "nodeLevel";
    public static final String CLUSTERING_NODE = "clusteringNode";
    public static final String NO_OF_CHILDREN = "noOfChildren";
    public static final String TRANSACTION_FIELD_TO_ENRICH = "transactionFieldToEnrich";
	public static final String FACT_TABLE_NAME = "factTableNAme";
    public static final String VENDOR_SEMANTICS = "doVenodrSemantics";
    public static final String CLUSTERING_LEGACY_ID_PREFIX = "ClusteringLegacyIdPrefix";
    
    // Rule Strategy columns

    public static final String RULETYPE = "ruleType";

    public static final String STRATEGYNAME = "strategyName";
    
    public static final String WEIGHT = "weight";

    // Specificity
    public static final String SPECIFICITY = "specificity";

    /**
     * Each rule-strategy criterion below comes as a pair: a key for the criterion itself and a key
     * ending in Cond for its condition, as with specificity and specificityCond.
     */
    public static final String SPECIFICITYCOND = "specificityCond";
    
    // Temporal Context (Time)
    
    public static final String TIME = "time";
    
    public static final String TIMECOND = "timeCond";
    
    // User Authorisation
    
    public static final String USERAUTHORISATION = "userAuthorisation";

    public static final String USERAUTHORISATIONCOND = "userAuthorisationCond";
    
    // Add Node to existing Node
    
    public static final String ADDNODEDEPTH = "addNodeDepth";

    public static final String ADDNODEDEPTHCOND = "addNodeDepthCond";

    public static final String DIMENSION_COLUMN_ID_NAMES = "dimensionColumnIdNames";
    
    /**
     * One key for each rule kind: add, move, rename, map and reset. The two keys that follow name
     * a dimension and a node to reset.
     */
    public static final String ADDRULETYPE = "addRuleType";
    public static final String MOVERULETYPE = "moveRuleType";
    public static final String RENAMERULETYPE = "renameRuleType";
    public static final String MAPRULETYPE = "mapRuleType";
    public static final String RESETRULETYPE = "resetRuleType";
    
    public static final String DIMENSIONTORESET = "dimensionToReset";
    public static final String RESETNODE = "resetNode";
    
	public static final String RULES_APPLICATION_ITERATIONS = "rulesApplicationIterations";

	public static final String JOB_EXPIRATION_DATE = "jobExpirationDate";    
	public static final String FULL_TREE_PATH_ENABLED = "fullTreePathhEnabled";
	
	public static final String CONTENT_SELECTED = "contentSelected";
	public static final String KNOWN_ATTRIBUTES_NAMES = "knownAttributeNames";
	
	public static final String APPLY_KB_ASSOCIATION_RULES = "applyKBAssociationRules";
	public static final String ASSOCIATION_ID = "associationId";
	public static final String FOREIGN_KEY = "foreignKey";
	
	public static final String CUBE_ID = "cubeId";
	
	public static final String APPLY_SEQUENTIAL_MAP_RULES = "applySequentialMapRules";
	
	/**
	 * Unlike the other values, this one is lower case with an underscore, in the form of a column
	 * name, beside the camel-case key factCreatedDate on the next line.
	 */
	public static final String FACT_CREATE_DATE_COLUMN = "created_date";
	public static final String FACT_CREATE_DATE = "factCreatedDate";
	
	public static final String INTEGRATION_TEST_TYPE = "integrationTestType";
	
	/**
	 * A pair of keys for the cube lock around rule application, one for acquiring it and one for
	 * releasing it.
	 */
	public static final String RULE_APPLICATION_ACQUIRE_CUBE_LOCK = "ruleApplicationAcquireCubeLock";
	public static final String RULE_APPLICATION_RELEASE_CUBE_LOCK = "ruleApplicationReleaseCubeLock";

    /**
     * Private so the class serves only as a namespace for its constants.
     */
    private DEAttributeNameConstants() {}
}
