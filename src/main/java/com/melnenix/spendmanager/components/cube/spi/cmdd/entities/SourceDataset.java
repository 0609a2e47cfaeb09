package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Source dataset object definition.
 * 
 *
 */
public interface SourceDataset extends LinkAware {

}
