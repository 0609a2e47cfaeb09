package com.melnenix.spendmanager.components.cube.spi.io.readers;

/**
 * Base interface for API implementations that provides access to {@link Node}
 * objects of a specific {@link Cube}.
 * <p>
 * The descendant interfaces define the ways of node loading - streaming
 * or paging
 */
public interface DataReader {}
