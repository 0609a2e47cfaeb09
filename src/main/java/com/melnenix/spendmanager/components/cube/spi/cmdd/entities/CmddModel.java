package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkFactory;

import java.util.List;
import java.util.Map;

/**
 * The root object that encapsulates all CMDD model objects
 */
public interface CmddModel {

    /**
     * Marks the model as processed
     */
    public void updateModelAsProcessed();

    /**
     * Returns the uderlying {@link CmddEntityFactory}
     *
     * @return
     */
    public CmddEntityFactory getCmddEntityFactory();

    /**
     * Returns the version of the CMDD Format that this model represents
     *
     * @return
     */
    public String getFormatVersion();

    /**
     * Paired with getFormatVersion; the value identifies the format this model was read from or
     * will be written as.
     */
    public void setFormatVersion(final String formatVersion);

    /**
     * Returns the Cube entity of the CMDD model
     *
     * @return
     */
    public Cube getCube();

    /**
     * Replaces the model's single Cube; callers holding the previous instance keep a detached
     * object.
     */
    public void setCube(final Cube cube);

    /**
     * Returns all data files associated with this model
     *
     * @return
     */
    public List<DataFile> getDataFiles();

    /**
     * Replaces the whole list, unlike addDataFile, which appends one file.
     */
    public void setDataFiles(final List<DataFile> dataFiles);

    /**
     * Adds a new data file.
     *
     * @param file
     */
    public void addDataFile(DataFile file);

    /**
     * Returns a DataFile by its id
     *
     * @param id
     * @return
     */
    public DataFile findDataFileById(final String id);

    /**
     * Returns a DataFile by its name
     *
     * @param name
     * @return
     */
    public DataFile findDataFileByName(final String name);

    /**
     * Initialize appropriate structures and references after deserializarion.
     */
    public void initAfterLoad();

    /**
     * Returns {@link LinkFactory} used to create links.
     *
     * @return
     */
    public LinkFactory getLinkFactory();

    /**
     * Collect all {@link Link} objects from the CMDD model
     * All Links for a {@link LinkAware} entity (should) contain the same Owner Id.
     *
     * @return
     */
    public List<Link> collectLinks();

    /**
     * Collect all {@link LinkAware} objects, keyed by their id.
     *
     * @return
     */
    public Map<String, LinkAware> findAllLinkAwareObjects();

    /**
     * Collect all {@link CmddModelAware} objects
     *
     * @return
     */
    public List<CmddModelAware> findAllCmddModelAwareObjects();

    /**
     * Add {@link Link} during the initial load
     *
     * @param l
     */
    public void addLinkDuringInitialLoad(Link l);

    /**
     * Get all links in this CmddModel
     *
     * @return
     */
    public List<Link> getLinks();

    /**
     * Returns links for given entityId
     *
     * @param entityId
     * @return
     */
    public List<Link> findLinksByOwner(final String entityId);

    /**
     * Locate a {@link LinkAware} object by its id
     *
     * @param entityId
     * @return
     */
    public LinkAware findLinkAwareObjectById(String entityId);

    /**
     * Returns {@link CubeDataset} object for the specified CubeDataset .properties.datasetId
     *
     * @param datasetId
     * @return
     */
    public CubeDataset findDatasetById(final String datasetId);

    /**
     * Returns {@link CubeDataset} object based on file name an associated field
     *
     * @param dataFileName
     * @return
     */
    public CubeDataset findDatasetByFileName(String dataFileName);

    /**
     * Returns the value for .properties.feedLocation
     *
     * @return
     */
    public String getFeedLocation();

    /**
     * Sets the value for the property .properties.feedLocation
     *
     * @param f
     */
    public void setFeedLocation(String f);

    /**
     * Whether the model takes part in UNSPSC classification; read together with the UNSPSC
     * version.
     */
    public boolean isIncludeUnspsc();

    /**
     * Setting this does not change the stored UNSPSC version, which is held separately.
     */
    public void setIncludeUnspsc(boolean includeUnspsc);

    /**
     * Only meaningful when isIncludeUnspsc returns true.
     */
    public String getUnspscVersion();

    /**
     * Kept independently of the include flag, so it may hold a value while inclusion is switched
     * off.
     */
    public void setUnspscVersion(String unspscVersion);

    /**
     * Links a dimension with a data file.
     *
     * @return the new link object
     */
    public DerivedFromFileLink addDerivedFromFileLink(CubeDataset cubeDataset, DataFile dataFile);

    /**
     * Returns the one and only CustomSql for a given model
     *
     * @return
     */
    public CustomSql getCustomSql();

    /**
     * Sets the one and only CustomSql for a given model
     *
     * @param customSql
     */
    public void setCustomSql(CustomSql customSql);

    /**
     * Validate the model structures such that after processing the CMDD model, the database schema
     * can be successfully populated with data.
     * For example: if a particular Dimension is not associated (as a FK) with the Fact, or when a particular data file field
     * is used in more than 1 elements of CubeDefinition, etc.
     */
    public void validate();

}
