package com.melnenix.cubem.service.support;

import com.melnenix.service.cube.data.Dimension;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;

/**
 * A class that supports adding new members and updating the existing member
 * information to dimension metadata.
 * 
 */
public interface DimensionMetaUpdateSupport {
	/**
	 * Add dimension meta data to the specified cube meta data. 
	 * @param cubeMeta the cube meta data
	 * @param dimension the dimension from which to derive dimension meta.
	 * @return the new dimension meta data.
	 */
	DimensionMeta addDimensionMeta(CubeMeta cubeMeta, Dimension dimension);

	/**
	 * Updates existing dimensionMeta to reflect the changes to the underlying cube.
	 * 
	 * @param dimensionMeta the dimension meta data
	 * @param dimension
	 * @param datasetChangeInfo 
	 * @param datasetChangeMeta
	 * @return the dimension meta
	 */
	DimensionMeta updateDimensionMeta(DimensionMeta dimensionMeta, Dimension dimension,
			DatasetChangeInfo datasetChangeInfo, DatasetChangeMeta datasetChangeMeta);
}
