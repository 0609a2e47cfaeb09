/*
 * Builds a supplier organization DTO for the sync service from a composite id made of a dataset
 * id, an underscore and a numeric node id. getDTO splits that id and passes both parts to the
 * autowired VSM service, which does the lookup. Ids without an underscore are rejected with an
 * unchecked exception.
 */
package com.melnenix.dsf.datasyncserver;

import com.fendano.Utility.PerfStats;
import com.melnenix.cubem.exception.VSMExportFailureException;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.VSMService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.sync.service.DtoBuilder;
import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * SUPPORTS joins a caller's transaction when one exists and otherwise runs without one.
 */
@Transactional(propagation=Propagation.SUPPORTS)
public class SupplierOrganizationDTOBuilder  implements DtoBuilder<SupplierOrganizationDTO>{

	private static final Logger s_log = Logger.getLogger(SupplierOrganizationDTOBuilder.class.getName());
	
	private static final String separator = "_";
	
	@Autowired
	private DatasetService datasetService;
	
	@Autowired
	private VSMService		vsmServiceManager;
	
    ICubeService cubeService = CubeServiceProvider.getCubeService();
	
	@Override
	public SupplierOrganizationDTO getDTO(String spendNodeId) {
		SupplierOrganizationDTO vsmSupplierOrganizationDTO       = null;
		
		PerfStats.EventDuration PERF_STATS_DTO = new PerfStats.EventDuration("SupplierOrganizationDTO : getDTO");
		
		
		int nodeId=0;
		String datasetId = "";
		// Only the first underscore splits the id: "ds7_42" gives dataset "ds7" and node 42, while
		// "a_b_3" leaves "b_3", which parseInt rejects with NumberFormatException.
		if(spendNodeId.contains(separator)){
			datasetId   = spendNodeId.substring(0, spendNodeId.indexOf(separator));
			nodeId   	= Integer.parseInt(spendNodeId.substring(spendNodeId.indexOf('_') + 1));
			
			try {
				vsmSupplierOrganizationDTO = vsmServiceManager.getSupplier(datasetId, nodeId);
			} catch (VSMExportFailureException e) {
				// The checked export failure becomes an unchecked exception naming the requested
				// id.
				throw new RuntimeException("Failed to export Supplier with Id = "+spendNodeId);
			}
			
			PERF_STATS_DTO.endEvent();
		    	    
			return vsmSupplierOrganizationDTO;
	    }else{
	    	s_log.info("Supplier not found - Id = "+spendNodeId);
			throw new RuntimeException("Supplier not found with Id = "+spendNodeId);
	    }
	}

	@Override
	public Class<SupplierOrganizationDTO> getEntityType() {
		return SupplierOrganizationDTO.class;
	}

}
