package com.melnenix.cubem.service;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.MeasureMeta;

/**
 * Access to the measure meta model.
 */
public interface MeasureMetaService {

	/**
	 * Returns null when no measure meta has this id.
	 */
	public MeasureMeta getMeasureMetaById(String id);

	/**
	 * Removes the measures of the cube with the given ids and returns how many were removed;
	 * forceDelete also removes measures that chart states still use.
	 */
	public int removeMeasureMeta(String cubeMetaId, boolean forceDelete, String... ids);

	/**
	 * Same as the four-argument form with no dataset id.
	 */
	public void save(ACUser user, CubeMeta cubeMeta, MeasureMeta measureMeta);

	public void save(ACUser user, CubeMeta cubeMeta, MeasureMeta measureMeta, String datasetId);

	public void markMeasureAsExportable(MeasureMeta measure, boolean isExportable);

}
