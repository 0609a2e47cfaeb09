package com.melnenix.cubem.service;

import com.dorsavik.cubem.model.FilterDimensionView;

/**
 * Cache of dimension views built for a filter, keyed by a cache dimension key.
 */
public interface FilterDimViewCacheService {

	/**
	 * Returns the cached view for the key, or null on a cache miss.
	 */
	public FilterDimensionView getFilterDimensionView(String key);

	public Integer getFilterDimensionViewCount();

	/**
	 * Deletes up to deleteRecordCnt least recently used views and returns how many were deleted.
	 */
	public int deleteFilterDimensionView(int deleteRecordCnt);

	/**
	 * Stores a view built for a filter (counted as a cache miss).
	 */
	public void saveDimensionFilter(FilterDimensionView filterDimView);

	public void deleteAllFilterDimensionView();

	/**
	 * The dataset service calls this on every dataset update, right after the default dimension
	 * views of the same cube are cleared.
	 */
	public void deleteFilterDimensionViewForCube(String cubeMetaId);

}
