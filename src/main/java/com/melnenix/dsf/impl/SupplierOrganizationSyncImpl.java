/*
 * Links an incoming supplier organization's vsmId to a node of a dataset's supplier dimension.
 * After checking the vsmId, sync takes the dataset id from before the first underscore of the data
 * source app id and parses the node id from the rest. It loads the dataset and asks the VSM
 * service to save the link against the supplier dimension.
 */
package com.melnenix.dsf.impl;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.VSMService;
import com.melnenix.dsf.SupplierOrganizationSync;
import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * To sync spendSense Supplier with VSM
 */
@Repository("supplierOrganizationSync")
@Transactional(readOnly = true)
public class SupplierOrganizationSyncImpl implements SupplierOrganizationSync {

	@Autowired
	private VSMService 	vsmServiceManager;
	
	@Autowired
	private DatasetService datasetService;
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(SupplierOrganizationSyncImpl.class);

	/**
	 * Validate the SupplierDTO
	 * @param vsmId
	 * @return
	 */
	private boolean validate(final String vsmId){
		//If vsmId is empty return false
		return StringUtils.isNotEmpty(vsmId);
	}

	/**
	 * This method's transaction settings replace the class's readOnly default, so saveSyncRecord
	 * can write, joining a caller's transaction if one is open.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void sync(SupplierOrganizationDTO supplierDTO) throws Exception {
		LOGGER.debug("SupplierOrganizationSyncImpl"," Syncronising Supplier");
		String vsmId = supplierDTO.getVsmId();

		LOGGER.debug("SupplierOrganizationSyncImpl"," vsmId :"+vsmId);
		// A null or empty vsmId throws instead of being ignored, so the caller sees the failure.
		if(validate(vsmId)){
			String datasourceAppId = supplierDTO.getDataSourceAppId();

			// Without an underscore, the id cannot be split into a dataset part and a node part,
			// so the record is rejected.
			if(!datasourceAppId.contains("_")){
				throw new RuntimeException("The datasourceAppId :" + datasourceAppId+" for vsmId :" + vsmId + " is NOT valid");
			}
			
			// Only the first underscore matters; for "7_90" the datasetId is "7".
			String datasetId = datasourceAppId.substring(0,datasourceAppId.indexOf("_"));

			DataSet dataset = datasetService.getDataSetById(datasetId);
			
			// A missing dataset ends the sync quietly after an info log, with no exception.
			if(dataset==null){
				LOGGER.info("The dataset with datasetId :" + datasetId +" doesnt exists in Spend , so ignoring Supplier Sync for :" + datasourceAppId);
				return;
			}
			
			// The suffix after the dataset id and its underscore must be a plain int, so "7_90"
			// yields 90 and "7_x" throws NumberFormatException.
			Integer nodeId = Integer.parseInt(datasourceAppId.substring(datasetId.length()+1));
			DimensionMeta supplier = dataset.getCubeMeta().getSupplierDimension();
			LOGGER.debug("CategorySyncImpl","datasetId :" + datasetId + " supplierId :" + supplier.getId() + " nodeId :" + nodeId + " vsmId :" + vsmId );
			vsmServiceManager.saveSyncRecord(dataset, supplier, nodeId, vsmId);
		}else{
			throw new RuntimeException("Invalid VSM Id :"+ vsmId +" for SupplierOrganization");
		}
	}

}
