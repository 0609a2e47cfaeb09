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
	 * Exports the VSM mappings included in the list of mapping IDs
	 * to the given stream.
	 * @param setname
	 * @param mappingtype
	 * @param recordIds
	 * @param printOutput
	 * @param stream
	 * @throws VSMExportFailureException 
	 */
	public void exportDimensionData(String setname, String mappingtype, List<String> recordIds, boolean printOutput, PrintWriter stream) throws VSMExportFailureException;
	
	/** 
	 * Update the flag indicating the integration type for a particular dimension 
	 * @param setName Unique id of the dataset
	 * @param mappingType Dimension type being updated
	 * @param value Value to set the integration type
     */
	public void setDimensionIntegrationType(String setName, String mappingType, String value);

	/**
	 * Updates the VSM mapping identified by the mapping id.
	 * @param source
	 * @param target
	 * @param mappingId
	 * @param appId
	 * @return The updated VSM mapping
	 */
	public VSMMapping update(String source, String target, String mappingId, String appId); 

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
	 * @param set
	 * @param locationMap
	 * @param syncType
	 * @param status
	 */
	public void saveSyncRecord(DataSet set, DimensionMeta locationMap, Integer syncType,
			String status);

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
