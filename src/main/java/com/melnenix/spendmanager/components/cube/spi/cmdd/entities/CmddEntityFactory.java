package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Factory for creating CMDD entity objects.
 */
public interface CmddEntityFactory {

    /**
     * Create new Cube object
     *
     * @return
     */
    public Cube createCube();

    /**
     * Create new Fact object
     *
     * @return
     */
    public Fact createFact();

    /**
     * Create new Dimension object
     *
     * @return
     */
    public Dimension createDimension();

    /**
     * Create new CubeDatasetField
     *
     * @return
     */
    public CubeDatasetField createCubeDatasetField();

    /**
     * Create new Data File object
     *
     * @return
     */
    public DataFile createDataFile();

    /**
     * Create new DataFileField
     *
     * @return
     */
    public DataFileField createDataFileField();

    /**
     * Create new Measure object
     *
     * @return
     */
    public Measure createMeasure();

    /**
     * Create new CustomSql object
     *
     * @return
     */
    public CustomSql createCustomSql();

    /**
     * Create new RuleConfiguration object
     *
     * @return
     */
    public RuleConfiguration createRuleConfiguration();

    /**
     * Create new DerivedDimensionFieldMapping object
     *
     * @return
     */
    public DerivedDimensionFieldMapping createDerivedDimensionAttributeMapping();

}
