package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;

import java.util.List;
import java.util.Map;

/**
 * Encapsulation of elements that are common for CMDD Fact and Dimension objects.
 */
public interface CubeDataset extends SourceDataset, CmddModelAware {

    /**
     * Removes all dataset fields
     */
    void removeAllFields();

    /**
     * Remove {@link Field} by its name
     *
     * @param name must be non-null
     * @return the removed fields (to allow further processing dor notifications to be performed)
     */
    public CubeDatasetField removeFieldByName(String name);

    /**
     * @return the fields
     */
    public List<CubeDatasetField> getFields();

    /**
     * Adds a new field
     *
     * @param field
     */
    public void addField(CubeDatasetField field);

    /**
     * @return public non-transient fields
     */
    public List<CubeDatasetField> getDataFields();

    /**
     * @return the non-public fields
     */
    public List<CubeDatasetField> getSystemFields();

    /**
     * Associate the field (by name) with a system role
     *
     * @param fieldName
     * @param role
     * @param isSystemField
     * @return the found field
     */
    public CubeDatasetField setFieldRole(String fieldName, String role, boolean isSystemField);

    /**
     * Clear previous assignments of the role associated with this field
     *
     * @param role
     */
    public void clearRole(String role);

    /**
     * For specified field NAME, return the corresponding ID, or NULL if such field is not found
     * if multiple items exist having the same name, the ID of the first item is retuned
     *
     * @param name
     * @return
     */
    public String findFieldIdByName(String name);

    /**
     * For specified field ID, return the corresponding NAME, or NULL if such field is not found
     *
     * @param id
     * @return
     */
    public String findFieldNameById(String id);

    /**
     * Returns the CubeDatasetField by name, or returns null if the name is not found
     *
     * @param name
     * @return
     */
    public CubeDatasetField findFieldByName(String name);

    /**
     * Returns the first field having specified role
     *
     * @param role
     * @return null if not found
     */
    public CubeDatasetField findFieldByRole(String role);

    /**
     * Returns all fields having specified role
     *
     * @param role
     * @return the matching fields
     */
    public List<CubeDatasetField> findFieldsByRole(String role);

    /**
     * Returns the {@link DataSourceLink}
     *
     * @return null if not set
     */
    public DataSourceLink getDataSourceLink();

    /**
     * @return the removed link or null if not found
     */
    public DataSourceLink removeDataSourceLink();

    /**
     * @return the type of the underlying data source
     */
    public String getDataSourceType();

    /**
     * Returns the DbView object of this dataset, if any
     */
    public DbView getDbView();

    /**
     * Is this dataset a dimension
     *
     * @return
     */
    public boolean isDimension();

    /**
     * Is this dataset a fact
     *
     * @return
     */
    public boolean isFact();

    /**
     * @return
     */
    public DataFile findDataFile();

    /**
     * The dataset on which this one is based on or NULL if no such dataset exists 
     *
     * @return
     */
    public CubeDataset findSourceDataset();

    /**
     * 
     * @param dataFile
     */
    public void setFeedFile(DataFile dataFile);

    /**
     * Returns the field having the system id role
     */
    public CubeDatasetField getSysIdField();

    /**
     * The field carrying the business id, as distinct from getSysIdField, which returns the system
     * id role.
     */
    public CubeDatasetField getIdField();

    /**
     * Returns the map object that maps names of properties in this dataset, to names of properties used in the underlying data source (DB or FLAT)
     *
     * @return
     */
    public Map<String, String> getDatasetToDataSourceFieldNameMappping();

}
