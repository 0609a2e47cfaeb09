package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

import java.util.Map;

/**
 * Represents an annotation object supporting both string property names 
 * and string property values.
 * 
 *
 */
public interface LinkAnnotation {

	// ========================
	// Getters, setters, searchers...

	Map<String, String> getProperties();

	/**
	 * Replaces all properties with the given name to value map.
	 */
	void setProperties(Map<String, String> propertyValueMap);

	String getPropertyValue(String propertyName);

	void setPropertyValue(String propertyName, String propertyValue);

	/**
	 * Reverse lookup by value; if several names share a value, which one is returned depends on
	 * the implementation.
	 */
	String getPropertyName(String propertyValue);

	// ========================
	// Service methods

	void removeProperty(String propertyName);

	/**
	 * Stores a nested map under a single property name.
	 */
	void setMapProperty(String propertyName, Map<String,String> property);

	Map<String,String> getMapProperty(String propertyName);

}
