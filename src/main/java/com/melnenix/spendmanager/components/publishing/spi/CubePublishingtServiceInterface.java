package com.melnenix.spendmanager.components.publishing.spi;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;

/**
 * Builds the schema of a published cube in its destination database: setParameters names the
 * destination (and creates its database); the other methods clean what an earlier publish left and
 * create the fact, dimension, metadata and rule type tables.
 */
public interface CubePublishingtServiceInterface {

    /**
     * This must come before any other method. The provider calls it before handing out the
     * service.
     */
    public void setParameters(DestinationCubeInfo destinationCubeInfo, Cube cube) throws PublishingException;

    public void cleanPublishCubeInfo() throws PublishingException;

    /**
     * The generate methods report trouble only by throwing PublishingException. Nothing is
     * returned to check.
     */
    public void generateFactTables() throws PublishingException;

    public void generateDimensionTables() throws PublishingException;

    public void generateMetadataTables() throws PublishingException;

    public void generateRuleTypesTable() throws PublishingException;
}
