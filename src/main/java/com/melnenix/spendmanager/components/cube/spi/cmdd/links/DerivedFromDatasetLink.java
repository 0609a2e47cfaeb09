package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between a dimension and a dataset.
 * 
 *
 */
public interface DerivedFromDatasetLink extends FieldSetDataSourceLink {

}
