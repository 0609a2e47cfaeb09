package com.melnenix.cubem.service;

/**
 * Publishes a cube built by the data manager as a data set of the application.
 */
public interface SAPublishService {

	/**
	 * Copies the cube database to the reporting hosts of the base cube's data set and registers a
	 * clone of that data set for the new cube.
	 */
	public void publishDataSet(String baseCubeId, String newCubeId, String dataSetUrl, String userId)
			throws DatasetSaveException;

	/**
	 * Registers a new data set for a cube that has no earlier version.
	 */
	public void publishNewDataSet(String newCubeId, String dataSetUrl, String companyName) throws DatasetSaveException;

	/**
	 * Copies the cube database to the default reporting host.
	 */
	public void copyPublishedCubeToDefaultReportingHost(String dataSetUrl);

}
