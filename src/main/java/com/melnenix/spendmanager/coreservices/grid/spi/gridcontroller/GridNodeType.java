package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * String constants for node types, referenced by job definitions.
 */
public class GridNodeType {

    private GridNodeType() {}

    /**
     * Grid nodes which can be used for computational processing.
     */
    public final static String COMPUTATIONAL = "COMPUTATIONAL";

    /**
     * Used for jobs that do not name a node kind.
     */
    public final static String UNKNOWN = "UNKNOWN";
}
