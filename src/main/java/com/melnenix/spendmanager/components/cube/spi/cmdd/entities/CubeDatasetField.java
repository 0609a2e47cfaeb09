/*
 * Extends the generic Field contract with olap and system flags, a role string and a
 * back-reference to the owning CubeDataset.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Field abstraction used in {@link CubeDataset} definitions
 */
public interface CubeDatasetField extends Field {

    public boolean isOlap();

    public void setOlap(boolean olap);

    public boolean isSystem();

    public void setSystem(boolean system);

    public String getRole();

    /**
     * Role values are plain strings, such as those in Dimension.FieldRoles and Fact.FieldRoles.
     */
    public void setRole(String role);

    public boolean isMeasure();

    public CubeDataset getDataset();

    public void setDataset(CubeDataset dataset);

}
