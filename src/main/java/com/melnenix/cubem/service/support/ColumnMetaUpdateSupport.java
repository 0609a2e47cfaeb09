package com.melnenix.cubem.service.support;

import com.melnenix.service.cube.data.DetailColumn;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;

/**
 * Creates column metadata from detail columns and attaches it to its owner.
 */
public interface ColumnMetaUpdateSupport {

	/**
	 * Adds a ColumnMeta to the DimensionMeta
	 * 
	 * @param dimensionMeta
	 * @param detailColumn
	 * @return the created ColumnMeta
	 */
	public ColumnMeta createDimensionColumnMeta(DimensionMeta dimensionMeta, DetailColumn detailColumn);
	
	/**
	 * Adds a ColumnMeta to the FactMeta
	 * 
	 * @param factMeta
	 * @param detailColumn
	 * @return the created ColumnMeta
	 */
	public ColumnMeta createFactColumnMeta(FactMeta factMeta, DetailColumn detailColumn);
}
