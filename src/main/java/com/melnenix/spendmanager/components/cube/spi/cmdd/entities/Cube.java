package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import java.util.List;

/**
 * Interface representing the Definition/structure of the cube: fact table(s), dimensions and measures
 */
public interface Cube extends LinkAware, CmddModelAware {

    /** The ID prefix used to build individual DataSet object IDs - the Fact and the Dimensions in a Cube */
    public static final String CUBE_ID_PREFIX = "cube-meta_";

    /**
     * Sets the Fact object of this Cube
     *
     * @param fact
     */
    public void setFact(Fact fact);

    /**
     * Returns the Fact object (the central/focus CubeDataset) in this Cube
     *
     * @return the fact object
     */
    public Fact getFact();

    /**
     * Locates the local Rule Dimension object in the cube having same dimension properties as specifed
     *
     * @return
     */
    public Dimension findRuleDimension(Dimension dimension);

    /**
     * Returns dimensions built from other datasets, as opposed to those from files, knowledge
     * base, rules or time.
     */
    public List<Dimension> getDatasetDerivedDimensions();

    /**
     * Returns dimensions whose source is a data file.
     */
    public List<Dimension> getFileDerivedDimensions();

    /**
     * Returns dimensions derived from the knowledge base.
     */
    public List<Dimension> getKbDerivedDimensions();

    /**
     * Returns dimensions created by rules; addRuleDimension adds to this group.
     */
    public List<Dimension> getRuleDimensions();

    /**
     * Returns time dimensions; addTimeDimension adds to this group.
     */
    public List<Dimension> getTimeDimensions();

    /**
     * Delete the specified {@link Measure}
     *
     * @param measureName the name of the measure to be removed
     * @return the deleted measure object
     */
    public Measure removeMeasureByName(String measureName);

    /**
     * Delete the specified {@link Measure}
     *
     * @param id the id of the measure to be removed
     * @return the deleted measure object
     */
    public Measure removeMeasureById(String id);

    /**
     * Finds the measure in this cube that matches given (Field) name
     *
     * @param measureName
     * @return
     */
    public Measure findMeasureByName(String measureName);

    /**
     * Finds the measure in this cube that matches given (Field) id
     *
     * @param id
     * @return
     */
    public Measure findMeasureById(String id);

    /**
     * Returns the measure used when none is named explicitly.
     */
    public Measure findDefaultMeasure();

    /**
     * Returns every dimension, across all derivation kinds.
     */
    public List<Dimension> getDimensions();

    /**
     * Looks up a dimension by display name; compare findDimensionById for the generated id.
     */
    public Dimension findDimensionByName(String name);

    /**
     * The id is the one produced by createDimensionId, not the display name.
     */
    public Dimension findDimensionById(String id);

    /**
     * Remove the specified Dimension (and all associated cascading objects)
     *
     * @param id
     * @return The reference to the removed Dimension object
     */
    public Dimension removeDimensionById(String id);

    /**
     * Add a new Dimension into the Cube
     *
     * @param dimension
     */
    public void addDimension(Dimension dimension);

    /**
     * Returns all Measures
     *
     * @return
     */
    public List<Measure> getMeasures();

    /**
     * Appends a measure; uniqueness of measure names is not enforced by this signature.
     */
    public void addMeasure(Measure measure);

    public String getDescription();

    public void setDescription(String description);

    public String getName();

    public void setName(String name);

    /**
     * The id is generated from the name by createCubeId, so renaming does not change the id on its
     * own.
     */
    public String getCubeId();

    /**
     * Sets the id directly and bypasses createCubeId.
     */
    public void setCubeId(String cubeId);

    /**
     * Generates the CubeId given the cube name
     *
     * @param cubeName
     * @return
     */
    public String createCubeId(String cubeName);

    /**
     * Creates and adds a new (LINK) derived dimension mapping to a derived
     * dimension.
     *
     * @param dimension
     * @param dataFile
     * @param derivedDimensionFieldMapping
     */
    public void createDerivedDimensionMapping(Dimension dimension, CubeDataset dataFile, DerivedDimensionFieldMapping derivedDimensionFieldMapping);

    /**
     * Create a new rule dimension.
     * 
     * @return
     */
    public Dimension addRuleDimension(String ruleFileName);

    /**
     * Create a new time dimension.
     * 
     * @return
     */
    public Dimension addTimeDimension();


    /**
     * Remove all measures from cube.
     */
    public void removeAllMeasures();

    /**
     * Find measures, if any, that use this fact field.
     *
     * @param factFieldName is the name of the field
     * @return
     */
    List<Measure> findMeasuresUsingFactFieldName(String factFieldName);
}
