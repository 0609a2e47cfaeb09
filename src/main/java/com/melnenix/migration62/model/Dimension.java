package com.melnenix.migration62.model;

/**
 * A dimension of a 6.2 cube (DimensionImpl: its names, table token, levels, node count and
 * detail columns).
 */
public interface Dimension {

	/**
	 * Name of this dimension; the only member the interface declares.
	 */
	public String getName();
}
