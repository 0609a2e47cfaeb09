package com.melnenix.cubem.service;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DatasetLoadingStep;
import com.dorsavik.expensemap.model3.OlapAgent;

import java.util.List;

/**
 * Defines the service interface offering the services available on data sets
 */
public interface DatasetService {

	 
	/**
	 * Fetches the list of all disabled or enabled datasets. 
	 *
	 * @return  The list of all disabled or enabled datasets
	 */
	 public List<DataSet> getAllDataSets();

	 /**
	  * Gets the list of all loaded datasets
	  * 
	  * @return The list of the loaded datasets
	  */
	 public List<DataSet> getLoadedDatasets();
	 
	 /**
	  * Gets the list of all datasets allocated to a company. 
	  * @param com the company
	  * @return The list of all allocated datasets
	  */
	 public List<DataSet> getDataSetsByCompany(ACCompany com);	

	 /**
	  * Fetches the dataset object matching with selected dataSet
	  * 
	  * @param name
	  * @return The selected dataset
	 */
	 public DataSet getDatasetByName(String name);
	 
	 /**
	  * Fetches the dataset object with matching cubeMetaID
	  * 
	  * @param cubeMetaId
	  * @return The dataset for selected cubeMetaID
	 */
	 public DataSet getSDMCubeMetaID(String cubeMetaId);
	 /**
	  * Gets a data set object from it's MetaId property
	  * @param id
	  * @return Returns the data set object
	  */
	 public DataSet getDataSetByCubeMetaId(String id);
	 
	 /**
	  * Gets a dataset directly from id
	  * @param id
	  * @return Returns the data set object
	  */
	 public DataSet getDataSetById(String id);
	 
	 /**
	  * Gets the list of all datasets which are enabled and loaded
	  * @return list of loaded enabled datasets
	  */
	 public List<DataSet> getEnabledAndLoadedDatasets();
	 
	 /**
	  * Add a new data set or update an existing data set
	  * @param ds
	  * @return The updated/saved data set
	  * @throws DatasetSaveException 
	  */
	 public DataSet saveDataSet(DataSet ds) throws DatasetSaveException;

	 /**
	  * Gets the list of olap agents defined for a particular dataset
	  * @param cubeMetaId
	  * @return The olap agents of the dataset
	  */
	public List<OlapAgent> getOlapAgents(String cubeMetaId);	
	
	/**
	 * Release the dataset's resources from memory
	 * @param datasetId
	 */
	public void unloadDataset(String datasetId);
	
	/**
	 * Delete a series of datasets
	 * @param datasetIds
	 * @throws DatasetSaveException 
	 */
	public void deleteDatasets(String[] datasetIds) throws DatasetSaveException;
	
	/**
	 * Gets the loading steps of a dataset of the given job
	 * @param dataSetId
	 * @param jobId
	 * @return The loading steps
	 */
	public List <DatasetLoadingStep> getAllDatasetLoadingSteps(String dataSetId, int jobId);
	
	/**
	 * Gets the dataset which is set as default
	 * @return The default dataset
	 */
	public DataSet getDefaultDataset();
	
	/**
	 * Set the expiry period of data loading
	 * @param oDataSet
	 * @param iExpiryPeriod
	 */
	public void setDataExpiryPeriod(DataSet oDataSet, int iExpiryPeriod);
	
	
	/**
	 * Set maintenance mode of the DataSet
	 * @param dataSetId
	 * @param enabled
	 * @param message maintenance message 
	 */
	public void setMaintenanceMode(String dataSetId, boolean enabled, String message);
	
}
