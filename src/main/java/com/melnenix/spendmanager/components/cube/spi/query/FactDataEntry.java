package com.melnenix.spendmanager.components.cube.spi.query;

/**
 * hold the information for a particular Cube fact entry
 *
 *
 */
public interface FactDataEntry
     extends DataEntry {}
