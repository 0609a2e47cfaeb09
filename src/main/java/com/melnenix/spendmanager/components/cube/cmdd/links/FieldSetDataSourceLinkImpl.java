/*
 * Base for links that map fields of the owning object onto fields of a data source, keeping every
 * setting as text in the link's annotation rather than in fields. Callers store user mappings and
 * a default-mapping flag; lookups then merge the defaults that a subclass builds with the stored
 * mappings and search the result in either direction.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.FieldSetDataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of the field set data source link
 */
abstract class FieldSetDataSourceLinkImpl extends DataSourceLinkImpl implements FieldSetDataSourceLink {
	
    /**
     * Annotation key under which the owner-to-source map is kept as one delimited text value.
     */
    private static final String ATTRIBUTE_MAPPING_ID = "attributeMapping";
    private static final String ALLOW_DEFAULT_ATTRIBUTE_MAPPING = "allowDefaultAttributeMapping";

    FieldSetDataSourceLinkImpl(CmddModel meta, Link link) {
    	super(meta, link);
    }

    FieldSetDataSourceLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
    	super(meta, linkId, linkOwnerId);
    }

    /**
     * Stored as the text "true" or "false" so that it fits the annotation's string properties.
     */
    public void setAllowDefaultMapping(boolean value) {
    	getAnnotation().setPropertyValue( ALLOW_DEFAULT_ATTRIBUTE_MAPPING, String.valueOf(value));
    }

    /**
     * Boolean.valueOf gives false for null or any text other than "true" in any case, so a link
     * that never set the flag reports false.
     */
    public boolean isAllowDefaultMapping() {
    	String value = getAnnotation().getPropertyValue(ALLOW_DEFAULT_ATTRIBUTE_MAPPING);
    	return Boolean.valueOf(value);
    }

    public void setOwnerToSourceFieldIdMappings(Map<String, String> attrMap) {
    	getAnnotation().setMapProperty(ATTRIBUTE_MAPPING_ID, attrMap);
    }

	public Map<String, String> getOwnerToSourceFieldIdMappings() {
    	return getOwnerToSourceFieldIdMappings(true);
    }

	/**
	 * Defaults are used only when the flag is on and the caller asks for them. User entries are
	 * put afterwards, so they replace defaults with the same key: defaults {a=a, b=b} and
	 * configured {b=x} give {a=a, b=x}. The map is rebuilt from the annotation on every call.
	 */
	public Map<String, String> getOwnerToSourceFieldIdMappings(boolean includeDefaults) {
    	// Default mappings - from attribute id to attribute id
    	Map<String, String> mappings = null;
    	
		// If allowDefault attributes is on - put an instance from attribute id to attribute id for all the fields
    	if (isAllowDefaultMapping() && includeDefaults) {
    		mappings = buildDefaultFieldIdMappings();
    	}
    	else {
    		mappings = new HashMap<String, String>();
    	}
    	
		// Add all the mappings configured by the user
    	// might override default mappings
    	Map<String, String> configuredMappings = getAnnotation().getMapProperty( ATTRIBUTE_MAPPING_ID ); 
    	
		for( Map.Entry<String, String> e: configuredMappings.entrySet()) {
			mappings.put( e.getKey(), e.getValue());
		}
    	
    	return mappings;
    }
    
    /**
     * Supplies the default owner-to-source pairs; the returned map is then filled with the
     * configured entries, so it has to accept put.
     */
    abstract Map<String, String> buildDefaultFieldIdMappings();

	public void removeAllConfiguredMappings() {
    	getAnnotation().removeProperty( ATTRIBUTE_MAPPING_ID );
    }

	/**
	 * Both one-argument lookups include defaults, so they depend on the default-mapping flag.
	 */
	public String getOwnerFieldId(String sourceFieldId) {
    	return getOwnerFieldId(sourceFieldId, true);
    }

	public String getSourceFieldId(String ownerFieldId) {
    	return getSourceFieldId(ownerFieldId, true);
    }

	/**
	 * Reverse lookup by a scan over values. In the example above, "x" gives "b", while "b" gives
	 * null because its default pair was replaced. If several owners map to one source, the map's
	 * iteration order decides which one is returned.
	 */
	public String getOwnerFieldId(String sourceFieldId, boolean includeDefaults) {
    	String ownerFieldId = null;
    	Map<String, String> allMappedAttributes = getOwnerToSourceFieldIdMappings(includeDefaults);
    	for( Map.Entry<String, String> e: allMappedAttributes.entrySet()) {
    		// A null sourceFieldId throws here when the map has at least one entry.
    		if (sourceFieldId.equals(e.getValue())) {
    			ownerFieldId = e.getKey();
    			break;
    		}
    	}
    	return ownerFieldId;
    }

	public String getSourceFieldId(String ownerFieldId, boolean includeDefaults) {
    	String sourceFieldId = null;
    	Map<String, String> allMappedAttributes = getOwnerToSourceFieldIdMappings(includeDefaults);
    	
    	// Gives null when the owner field has no mapping.
    	sourceFieldId = allMappedAttributes.get(ownerFieldId);
    	
    	return sourceFieldId;
    }
}
