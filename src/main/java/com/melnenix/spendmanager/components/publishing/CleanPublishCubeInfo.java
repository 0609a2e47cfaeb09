package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

/**
 * Cleans up a publish-cube run.
 */

public interface CleanPublishCubeInfo {

    /**
     * 
     * @param cube
     *            the cube
     * @throws PublishingException
     */
    public void init(Cube cube) throws PublishingException;

    /**
     * Cleans up the monthly rollup fact table.
     * 
     * @throws PublishingException
     *             in case of an exception
     */
    public void cleanFactTables() throws PublishingException;

    /**
     * Cleans up all dimension tables associated to this cube like, hier_node_,
     * s_hier_node_, flattened_, static_hier_node_dimtime and flattened_dimtime
     * 
     * @throws PublishingException
     *             in case of an exception
     */
    public void cleanDimensionTables() throws PublishingException;

    /**
     * Cleans up meta data related tables like, ctl_data_set, attributes,
     * feedback_info and TRANSACTION_COLUMNS
     * 
     * @throws PublishingException
     *             in case of an exception
     */
    public void cleanMetadataTables() throws PublishingException;

    /**
     * Cleans up the rule types table
     * 
     * @throws PublishingException
     *             in case of an exception
     */
    public void cleanRuleTypesTable() throws PublishingException;
}
