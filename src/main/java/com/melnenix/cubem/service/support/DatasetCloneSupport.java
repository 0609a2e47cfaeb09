package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.dorsavik.expensemap.model3.DataSet;

/**
 * A class that supports cloning dataset.
 */
public interface DatasetCloneSupport {
	/**
	 * Copies the dataset and its cube meta to the cube newCubeId, with the database at
	 * dataSetUrl, and returns the resulting dataset; failures surface as DatasetSaveException.
	 */
	DataSet cloneDataset(DataSet ds, String newCubeId, String dataSetUrl) throws DatasetSaveException;

}
