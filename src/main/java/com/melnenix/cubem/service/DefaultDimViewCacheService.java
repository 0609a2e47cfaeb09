package com.melnenix.cubem.service;

import com.dorsavik.cubem.model.DefaultDimensionView;

/**
 * Cache of the default dimension views of each user, cube, dimension and locale.
 */
public interface DefaultDimViewCacheService {

	public void deleteDimensionView(String userId, String cubeMetaId);

	/**
	 * The dataset service calls this after every successful dataset update, passing the id of that
	 * dataset's cube meta.
	 */
	public void deleteDimensionViewForCube(String cubeMetaId);

	public void deleteDimensionViewForUser(String userId);

	/**
	 * Deletes every cached default dimension view.
	 */
	public void deleteDimensionView();

	public void save(DefaultDimensionView defaultDimView);

	/**
	 * Returns null when no view is cached for these keys.
	 */
	public DefaultDimensionView getDefaultDimensionView(String userId, String cubeMetaId,
			String dimensionName, String locale);

}
