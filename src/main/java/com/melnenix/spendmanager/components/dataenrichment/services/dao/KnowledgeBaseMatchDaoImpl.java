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


public class KnowledgeBaseMatchDaoImpl extends DimensionAuxTableDao implements DimensionAuxDaoInterface{
    /**
     * get meta data attributes
     * @return map contains attrs
     */
	   public Map getMetaDataAttributes() throws DaoFailedException{
		 Map metaDataParameters =new HashMap();
		 DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters, cubeId, dimensionName);
		 // The keys are the same as in DimensionMatchDaoImpl but the suffix is _class_wrt_kb_AUX,
		 // so knowledge base matches go to their own table. For Supplier that table is
		 // Supplier_class_wrt_kb_AUX. The puts below run after populateMetaDataParameters, so
		 // their values win.
		 String kb_matchTableNameExtension="_class_wrt_kb_AUX";
	     String kb_matchIdColumnName="dimension_id";
		 String kb_matchNameColumnName="node_name";
	     String kb_matchAuxTablePrimaryKeyColumn="id";
	  
		 //Overriding match table name, dimension id and name columns
		 metaDataParameters.put("match-table", dimensionName+kb_matchTableNameExtension);
		 metaDataParameters.put("match-id-column", kb_matchIdColumnName);
		 metaDataParameters.put("match-name-column", kb_matchNameColumnName);
		 metaDataParameters.put("match-primary-key-column", kb_matchAuxTablePrimaryKeyColumn);

		return metaDataParameters;
	}
}
