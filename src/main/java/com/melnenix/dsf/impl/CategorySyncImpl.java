/*
 * Links an incoming category's vsmId to a node of a dataset's category dimension. The sync method
 * checks the vsmId and splits the data source app id into a dataset id and a numeric node id. It
 * loads the dataset through the dataset service and passes the dataset, its category dimension,
 * the node id and the vsmId to the VSM service, which saves the link.
 */
package com.melnenix.dsf.impl;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.VSMService;
import com.melnenix.dsf.CategorySync;
import com.melnenix.vsm.sync.dto.CategoryDTO;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * To sync spendSense Category with VSM 
 */
@Repository("categorySync")
@Transactional(readOnly = true)
public class CategorySyncImpl implements CategorySync{
	
	@Autowired
	private VSMService 	vsmServiceManager;
	
	@Autowired
	private DatasetService datasetService;
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(CategorySyncImpl.class);

	/**
	 * Validate the categoryDTO
	 * @param vsmId
	 * @return
	 */
	private boolean validate(final String vsmId){
		//If vsmId is empty return false
		return StringUtils.isNotEmpty(vsmId);
	}
	

	/**
	 * Method-level transaction settings replace the class-level read-only default, so the save
	 * runs in a writable transaction that joins any existing one.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void sync(CategoryDTO categoryDTO) throws Exception {
		LOGGER.debug("CategorySyncImpl"," Syncronising category");
		String vsmId = categoryDTO.getVsmId();

		LOGGER.debug("CategorySyncImpl"," vsmId :"+vsmId);
		// A null or empty vsmId is rejected by throwing, not silently skipped.
		if(validate(vsmId)){
			String datasourceAppId = categoryDTO.getDataSourceAppId();

			if(!datasourceAppId.contains("_")){
				throw new RuntimeException("The datasourceAppId :" + datasourceAppId+" for vsmId :" + vsmId + " is NOT valid");
			}
			
			// The id is split at the first underscore, so for "12_345" the datasetId is "12".
			String datasetId = datasourceAppId.substring(0,datasourceAppId.indexOf("_"));

			DataSet dataset = datasetService.getDataSetById(datasetId);
			
			// An unknown dataset is logged and skipped without an error, so the record counts as
			// handled.
			if(dataset==null){
				LOGGER.info("The dataset with datasetId :" + datasetId +" doesnt exists in Spend , so ignoring Category Sync for :" + datasourceAppId);
				return;
			}
			
			// Everything after the first underscore must parse as an int: "12_345" gives 345,
			// while "12_3_4" throws NumberFormatException on "3_4".
			Integer nodeId = Integer.parseInt(datasourceAppId.substring(datasetId.length()+1));
			DimensionMeta category = dataset.getCubeMeta().getCategoryDimension();
			LOGGER.debug("CategorySyncImpl","datasetId :" + datasetId + " categoryId :" + category.getId() + " nodeId :" + nodeId + " vsmId :" + vsmId );
			vsmServiceManager.saveSyncRecord(dataset, category, nodeId, vsmId);
		}else{
			throw new RuntimeException("Invalid VSM Id :"+ vsmId +" for Category");
		}
	}
}
