package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.dorsavik.expensemap.model3.DataSet;

/**
 * A class that supports updating dashboard methods.
 */
public interface DatasetUpdateSupport {

	/**
	 * Update the dashboard on cube refresh. 
	 * @param ds the dataset
	 * @param datasetChangeInfo the dataset change info which holds the info collected 
	 * during pre-processing.
	 * @throws DatasetSaveException if the update fails.
	 */
	public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo) throws DatasetSaveException;
	
}
