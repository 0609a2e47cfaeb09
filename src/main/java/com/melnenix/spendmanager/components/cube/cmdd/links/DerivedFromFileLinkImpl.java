package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation of file data source link.  
 * 
 */
public class DerivedFromFileLinkImpl extends FieldSetDataSourceLinkImpl implements DerivedFromFileLink {

	/**
	 * The annotation property key under which the file id is stored.
	 */
	private static final String FILE_ID = "fileId";
	
	/**
	 * Rejects a wrapped link whose type is not DERIVED_FROM_FILE.
	 */
	DerivedFromFileLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
		if (!"DERIVED_FROM_FILE".equals(link.getLinkType())) 
			throw new IllegalArgumentException("Invalid link type");
			
	}
	
	DerivedFromFileLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
		setLinkType("DERIVED_FROM_FILE");
	}
	
	/**
	 * Returns the type of data source. 
	 * Can return "DATASET","FILE","KB","RULES","TIME".
	 */
	@Override
	public String getDataSourceType() {
		return "FILE";
	}

	/**
	 * Returns the Id of the file associated with the source link.
	 */
	@Override
	public String getFileId() {
		return getAnnotation().getPropertyValue(FILE_ID);
	}

	/**
	 * Sets the Id of the file associated with the source link.
	 */
	@Override
	public void setFileId(String fileId) {
		// Stores the id both as an annotation property and as the link target, so both reads stay
		// consistent; setting only one would let them diverge.
		getAnnotation().setPropertyValue(FILE_ID, fileId); 
		setTargetId(fileId);
	}
	
	/**
	 * Builds Id mappings between same-named fields on the owner dataset and source file.
	 * 
	 */
	@Override
	Map<String, String> buildDefaultFieldIdMappings() {
		Map<String,String> defaultMappings = new HashMap<String,String>();
		CubeDataset dataset = (CubeDataset)getLinkOwner();
		DataFile dataFile = (DataFile)this.getLinkTarget();
		// Returns empty mappings when either end cannot be resolved, rather than failing.
		if(dataset == null || dataFile == null) return defaultMappings;
		
		List<CubeDatasetField> datasetFields = dataset.getDataFields();
		for(CubeDatasetField datasetField:datasetFields) {
			// Matching is by exact field name; dataset fields without a same-named file field are
			// left unmapped.
			DataFileField fileField = dataFile.findFieldByName(datasetField.getName());
			if(fileField != null)   
				defaultMappings.put(datasetField.getId(), fileField.getId());
		}
		return defaultMappings;
	}

	/**
	 * Returns name mappings between owner fields and source fields.
	 * Owner field name is used as a key.
	 * Source field name is used as a value.  
	 * 
	 */
	@Override
	public Map<String, String> getOwnerToSourceFieldNameMappings() {
		Map<String,String> fieldIdMap = getOwnerToSourceFieldIdMappings();
		Map<String,String> fieldNameMap = new HashMap<String,String>();
		CubeDataset owner= (CubeDataset)getLinkOwner();
		DataFile targetFile= (DataFile)getLinkTarget();
		for(Map.Entry<String, String> e : fieldIdMap.entrySet()) {
			// Unlike the default mapping builder, this assumes the owner and target are both
			// resolvable.
			String ownerFieldName = owner.findFieldNameById(e.getKey());
			String targetFieldName = targetFile.findFieldNameById(e.getValue());
			fieldNameMap.put(ownerFieldName, targetFieldName);
		}
		return fieldNameMap;
	}
}
