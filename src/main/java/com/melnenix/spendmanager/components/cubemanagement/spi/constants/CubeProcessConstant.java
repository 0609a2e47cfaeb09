package com.melnenix.spendmanager.components.cubemanagement.spi.constants;

/**
 * constants used during the process of creating a Cube
 *
 *
 */
public class CubeProcessConstant
{

    /**
     * Keys under which values are passed between the steps of cube creation; changing a string
     * value breaks any code that reads the old key.
     */
    public static final String DIMENSION_LIST = "dimension_list";

    public static final String CUBE_NAME = "cube_name";

    public static final String CUBE_ID = "cube_id";

    public static final String FEED_DIRECTORY = "feed_directory";

    public static final String CUSTOM_DIREECTORY = "custom_directory";
    
    public static final String CUSTOM_SQL_FILENAME = "customSqlFileName";
    
    /**
     * This is a file name, not a key like the constants above.
     */
    public static final String CUSTOM_SQL_STATUS_FILE = "Custom_Sql_Status.csv";
    
    /*
     * WARNING: The following load type constants are duplicated in CubeDatasetLoadType and
     *             must be maintained together.
     */

    /**
    * We found that there is no existing SourceID_Lookup table, that is if this is a NEW cube.
    */
    public static final String LOAD_TYPE_NEW = "NEW";
    /**
    * We found an existing SourceID_Lookup table and our dataset is new to this cube (does not reside in the SourceID_Lookup table.
    */
    public static final String LOAD_TYPE_APPEND = "APPEND";
    /**
    * We found a row inside SourceID_Lookup table that is the same filename, as far as Cube identifies a DataSet uniquely by its filename.
    */
    public static final String LOAD_TYPE_REPLACE = "REPLACE";
    /**
    * This option appends and replaces the transactions in the SPEND_DATA table.
    */
    public static final String LOAD_TYPE_MERGE = "MERGE";
    /**
    * We found a row inside SourceID_Lookup table that has the same DataSet name, but the status is already LOAD_TYPE_PROCESSED.
    */
    public static final String LOAD_TYPE_PROCESSED = "PROCESSED";

}
