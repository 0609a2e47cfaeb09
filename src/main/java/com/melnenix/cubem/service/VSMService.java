package com.melnenix.cubem.service;

import com.melnenix.cubem.exception.DuplicateDeleteFailureException;
import com.melnenix.cubem.exception.VSMDataExcutionFailureException;
import com.melnenix.cubem.exception.VSMExportFailureException;
import com.melnenix.cubem.exception.VSMImportFailureException;
import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.VSMMapping;
import com.dorsavik.cubem.model.VSMMappingData;
import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.model3.DataSet;

import java.io.PrintWriter;
import java.util.List;

/**
 * Defines the VSM operations and their exposure as services
 */
public interface VSMService extends GenericHome<VSMMapping> {

	/**
	 * Exports the given columns of the dataset's dimension
	 * to the given stream.
	 * @param dataSetId
	 * @param dimensionMetaId
	 * @param columnMetaIds
	 * @param unmappedSuppliers
	 * @param pwriter
	 * @throws VSMExportFailureException 
	 */
	public void exportDimensionData(String dataSetId, String dimensionMetaId, List<String> columnMetaIds, boolean unmappedSuppliers, PrintWriter pwriter) throws VSMExportFailureException;
	
	/** 
	 * Update the flags indicating the supplier and the category integration type of the dataset's dimensions 
	 * @param dataSetId Unique id of the dataset
	 * @param supplierDimId Id of the dimension that gets the supplier integration type
	 * @param categoryDimId Id of the dimension that gets the category integration type
     */
	public void setDimensionIntegrationType(String dataSetId, String supplierDimId, String categoryDimId);

	/**
	 * Updates the VSM mapping of the dataset's dimension, or creates it when there is none.
	 * @param dataSetId
	 * @param dimensionMetaId
	 * @param fileName
	 * @param description
	 * @return The updated VSM mapping
	 */
	public VSMMapping update(String dataSetId, String dimensionMetaId, String fileName, String description); 

	/**
	 * Updates a list of VSM mapping entities. Note that first parameter is the base object
	 *  from which other updated objects are created
	 * @param vsmMapping
	 * @param list
	 * @throws VSMImportFailureException 
	 */
	public void updateVSMMappingData (VSMMapping vsmMapping, List<VSMMappingData> list) throws VSMImportFailureException;
	
	/**
	 * The method deletes duplicate VSM mapping entities.
	 * @param vsmMapping
	 * @return The number of affected records
	 * @throws DuplicateDeleteFailureException 
	 */
	public int duplicateDeleteVSMMappingData (VSMMapping vsmMapping) throws DuplicateDeleteFailureException;
	
	/**
	 * Execute VSM mapping data in the table
	 * @param vsmMapping
	 * @throws VSMDataExcutionFailureException 
	 */
	public void executeVSMMappingData (VSMMapping vsmMapping) throws VSMDataExcutionFailureException;
	
	/**
	 * Update VSM mapping start select record
	 * @param id
	 * @throws VSMDataExcutionFailureException 
	 */	
	public void updateMappingStarted(Long id) throws VSMDataExcutionFailureException;

	/**
	 * Update VSM mapping success select record
	 * @param id
	 * @throws VSMDataExcutionFailureException 
	 */	
	public void updateMappingSuccess(Long id) throws VSMDataExcutionFailureException;

	/**
	 * Update VSM mapping failed select record
	 * @param id
	 * @throws VSMDataExcutionFailureException 
	 */
	public void updateMappingFailed(Long id) throws VSMDataExcutionFailureException;
	
	/**
	 * Updates sync record table
	 * 
	 * @param dataset
	 * @param dimension
	 * @param spendNodeId
	 * @param vsmMasterId
	 */
	public void saveSyncRecord(DataSet dataset, DimensionMeta dimension, Integer spendNodeId,
			String vsmMasterId);

	/**
	 * Returns an untyped Object, so callers must know the runtime type before they cast it.
	 */
	public Object getCountMasterRecords(Long id);

	/**
	 * The supplier of the dataset's supplier dimension with the given node id, as the data
	 * synchronisation sends it; null when the dimension has no such node.
	 * @param datasetId
	 * @param nodeId
	 * @throws VSMExportFailureException 
	 */
	public SupplierOrganizationDTO getSupplier(String datasetId, int nodeId) throws VSMExportFailureException;

}
