package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.model3.DataSet;

/**
 * Builds and holds the OLF and UI datasets used for publishing a cube.
 */
public interface CubePublishSupport {

	/**
	 * Loads the user interface dataset.
	 *  
	 * @param olfDataset - the olf dataset
	 * @param user - the user creating the UI dataset
	 * 
	 * @return the UI dataset which is also stored in this instance
	 * 
	 * @throws DatasetSaveException
	 */
	DataSet loadUIDataset(DataSet olfDataset, ACUser user) throws DatasetSaveException;

	/**
	 * Loads the olf dataset
	 * 
	 * @param dataset - the dataset which this OLF dataset represents
	 * @param user - the user creating the OLF dataset
	 * 
	 * @return the OLF dataset which is also stored in this instance
	 * 
	 * @throws DatasetSaveException
	 */
	DataSet loadOLFDataset(DataSet dataset, ACUser user) throws DatasetSaveException;

	/**
	 * Returns the dataset stored by the last load call.
	 */
	DataSet getDataset();

}
