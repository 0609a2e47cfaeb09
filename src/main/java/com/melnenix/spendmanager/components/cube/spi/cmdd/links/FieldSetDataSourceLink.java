package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

import java.util.Map;

/**
 * Represents a link between a dimension and a dataset or a file.
 * 
 *
 */
public interface FieldSetDataSourceLink extends DataSourceLink {

	// ========================
	// Getters, setters, searchers...

	void setAllowDefaultMapping(boolean allow);

	/**
	 * Tells whether unmapped fields may fall back to a default mapping.
	 */
	boolean isAllowDefaultMapping();

	/**
	 * Keys are owner field ids, values are source field ids.
	 */
	void setOwnerToSourceFieldIdMappings(Map<String,String> mappings);

	Map<String,String> getOwnerToSourceFieldIdMappings();

	Map<String,String> getOwnerToSourceFieldNameMappings();

	String getOwnerFieldId(String sourceFieldId);

	String getSourceFieldId(String ownerFieldId);

	/**
	 * With processedOnly set, only mappings already processed are returned.
	 */
	Map<String,String> getOwnerToSourceFieldIdMappings(boolean processedOnly);

	/**
	 * Reverse lookup from a source field to the owner field.
	 */
	String getOwnerFieldId(String sourceFieldId, boolean processedOnly);

	String getSourceFieldId(String ownerFieldId, boolean processedOnly);

	// ========================
	// Service methods	
	/**
	 * Removes all mappings objects attached to this link.
	 */
	void removeAllConfiguredMappings();
}
