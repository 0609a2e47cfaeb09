package com.melnenix.spendmanager.components.publishing.spi;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

/**
 * Fills the tables of a published cube from the cube's own database: setParameters names the
 * destination, the source cube and the cube format version, and must come first.
 */
public interface CubeLoadingServiceInterface {

    /**
     * CubeLoadingServiceProvider already calls this before handing out the service.
     */
    public void setParameters(DestinationCubeInfo destinationCubeInfo, CubeConfiguration cubeConfig, Cube cube,
            String version) throws PublishingException;

    public void createVDMIDColumn() throws PublishingException;

    public void loadTimeDimension() throws PublishingException;

    public void loadFactTables() throws PublishingException;

    public void loadFactMonthlyRollUpTable() throws PublishingException;

    public void loadDimensionTables() throws PublishingException;

    public void loadMetadataTables() throws PublishingException;

    public void loadRuleTypesTable() throws PublishingException;
}
