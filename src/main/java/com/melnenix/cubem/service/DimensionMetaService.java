package com.melnenix.cubem.service;

import com.dorsavik.cubem.model.DimensionMeta;

/**
 * Access to the dimension meta model.
 */
public interface DimensionMetaService {

	/**
	 * Returns null when no dimension meta has this id.
	 */
	public DimensionMeta getDimensionMetaById(String id);

	/**
	 * Inserts a dimension meta without id, merges one with an id.
	 */
	public void saveDimensionMeta(DimensionMeta dimensionMeta);

}
