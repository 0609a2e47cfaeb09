/*
 * Links a dataset to another dataset it derives from and reports the source type "DATASET". The
 * Link-based constructor rejects any link whose type is not DERIVED_FROM_DATASET, and the id-based
 * constructor stamps that type. It builds no default field mappings. Name mappings are produced by
 * translating the inherited id mappings through each dataset's field lookup.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromDatasetLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation of dataset data source link.
 * 
 */
public class DerivedFromDatasetLinkImpl extends FieldSetDataSourceLinkImpl implements DerivedFromDatasetLink {

	DerivedFromDatasetLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
		// Throws IllegalArgumentException when an existing link of another type is wrapped.
		if (!("DERIVED_FROM_DATASET".equals(link.getLinkType()))) 
			throw new IllegalArgumentException("Invalid link type");
	}
	
	DerivedFromDatasetLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
		setLinkType("DERIVED_FROM_DATASET");
	}
	
	@Override
	public String getDataSourceType() {
		return "DATASET";
	}


	@Override
	Map<String, String> buildDefaultFieldIdMappings() {
		return new HashMap<String, String>();
	}


	@Override
	public Map<String, String> getOwnerToSourceFieldNameMappings() {
		Map<String,String> fieldIdMap = getOwnerToSourceFieldIdMappings();
		Map<String,String> fieldNameMap = new HashMap<String,String>();
		CubeDataset owner= (CubeDataset)getLinkOwner();
		CubeDataset target= (CubeDataset)getLinkTarget();
		for(Map.Entry<String, String> e : fieldIdMap.entrySet()) {
			String ownerFieldName = owner.findFieldNameById(e.getKey());
			String targetFieldName = target.findFieldNameById(e.getValue());
			fieldNameMap.put(ownerFieldName, targetFieldName);
		}
		return fieldNameMap;
	}
}
