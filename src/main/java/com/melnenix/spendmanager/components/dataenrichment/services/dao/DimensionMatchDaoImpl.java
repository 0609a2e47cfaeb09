package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionAuxTableDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.Map;

/**
 * this class is responsible to get attached to the DimensionAuxTableDao so that this attachment can bring the functionality useful for the match table
 * like create index, creating no of rows from the match table, getting the data from match table and so on
 * @see DimensionAuxTableDao
 *
 */
 
		
		public class DimensionMatchDaoImpl extends DimensionAuxTableDao implements DimensionAuxDaoInterface{

		    /**
		     * get meta data attributes
		     * @return map contains attrs
		     */
			 public Map getMetaDataAttributes() throws DaoFailedException{
				Map metaDataParameters =new HashMap();
				DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters, cubeId, dimensionName);	
				// These puts run after populateMetaDataParameters, so they replace the match table
				// and column values it set. For dimensionName Supplier the match table becomes
				// Supplier_class_wrt_ext_dim_AUX.
				String matchTableNameExtension="_class_wrt_ext_dim_AUX";
				String matchIdColumnName="dimension_id";
				String matchNameColumnName="node_name";
				String matchAuxTablePrimaryKeyColumn="id";
				//overriding match meta attributes
				metaDataParameters.put("match-table", dimensionName+matchTableNameExtension);
				metaDataParameters.put("match-id-column", matchIdColumnName);
				metaDataParameters.put("match-name-column", matchNameColumnName);
				metaDataParameters.put("match-primary-key-column", matchAuxTablePrimaryKeyColumn);
				return metaDataParameters;
			}
			 
}
