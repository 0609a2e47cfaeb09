package com.melnenix.spendmanager.components.cubemanagement.spi.constants;

/**
 * Specify all of the constants used for loading staged dimensional data into the fact table
 *
 *
 */
public class CubeDatasetLoadType
{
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
