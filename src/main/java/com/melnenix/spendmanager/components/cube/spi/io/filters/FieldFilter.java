package com.melnenix.spendmanager.components.cube.spi.io.filters;

/**
 * The field filter description that can be used when loading {@link Node}s
 * via {@link com.melnenix.spendmanager.components.cube.spi.io.readers.stream.StreamingDataReader#open(com.melnenix.spendmanager.components.cube.spi.io.filters.RecordFilter, FieldFilter)}
 * to filter attributes loaded for each individual record/node
 */
public interface FieldFilter {}
