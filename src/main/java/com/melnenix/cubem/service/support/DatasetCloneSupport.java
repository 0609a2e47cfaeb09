package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.dorsavik.expensemap.model3.DataSet;

/**
 * A class that supports cloning dataset.
 */
public interface DatasetCloneSupport {
	/**
	 * Copies the dataset from sourceID to targetID and returns the resulting dataset; failures
	 * surface as DatasetSaveException.
	 */
	DataSet cloneDataset(DataSet ds, String sourceID, String targetID) throws DatasetSaveException;

}
