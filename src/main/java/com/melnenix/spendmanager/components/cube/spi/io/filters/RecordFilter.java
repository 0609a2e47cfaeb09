package com.melnenix.spendmanager.components.cube.spi.io.filters;

/**
 * The record filter description that can be used when loading {@link Node}s
 * via {@link com.melnenix.spendmanager.components.cube.spi.io.readers.stream.StreamingDataReader#open(com.melnenix.spendmanager.components.cube.spi.io.filters.RecordFilter, FieldFilter)}
 * to filter parameters for filtering nodes
 */
public interface RecordFilter {}
