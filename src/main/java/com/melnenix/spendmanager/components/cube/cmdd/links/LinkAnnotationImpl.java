package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkAnnotation;

import java.util.HashMap;
import java.util.Map;

/**
 * Link annotation. Keeps link processing properties.
 * <p>
 * Linked object - object to which we refer (entity, rule, knowledge base, ...).
 * A link may provide a binding of element in the processed record and the
 * linked object. For example link between entity and knowledge base defines
 * a binding between attributes in the rules in part of the knowledge base and
 * fields in the data records.
 * Linked object may require additional properties. The defaults are
 * encoded as name/value pairs and have default values. The defaults are
 * replaced with the actual values in the link annotation object.
 * <p>
 * Object binding properties are stored in the link annotation as name/value
 * pairs, which might result in a single name with multiple values. For example,
 * if entity is linked to context dimension, then attributes in the entity
 * need to be mapped to multiple element occurrence. How these mappings are
 * encoded as name/value pairs stored in the binding object is not specified.
 */
public class LinkAnnotationImpl implements LinkAnnotation {
	
	// Link property name/value map
	private Map<String, String> properties;

	/**
	 * Separates the name from the value inside one map entry, for example "a:b".
	 */
	static final String DEFAULT_COMPOSITE_PROPERTY_VALUE_DELIMITER = ":";
	/**
	 * Separates map entries, for example "a:b;c:d".
	 */
	static final String DEFAULT_ENTRY_DELIMITER = ";";

	/**
	 * Constructor
	 */
	public LinkAnnotationImpl() {
		// Starts empty. Every map property is kept as a single string value in this map.
		properties = new HashMap<String, String>();
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		// Stores the given map itself, so later changes by the caller show up here.
		this.properties = properties;
	}
	
	public String getPropertyValue(String name) {
		return properties.get(name);
	}

	public void setPropertyValue(String name, String value) {
		// Setting null removes the key, so the map never holds null values.
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}
	
	/**
	 * Finds name by property value. Returns the first property that matches.
	 * 
	 * @param value
	 * @return
	 */
	public String getPropertyName(String value) {
		String firstMatch = null;
		for (Map.Entry<String, String> e : properties.entrySet()) {
			// value must not be null. If several names share the value, the one returned depends
			// on HashMap iteration order.
			if (value.equals(e.getValue())) {
				firstMatch = e.getKey();
				break;
			}
		}
		return firstMatch;
	}
	
	public String toString() {
		return properties.toString();
	}
	
	/**
	 * Composes composite property value: concatenates the name/value pairs with a delimiters.
	 * Some property values might have a structured value (!), comprising multiple name/value pair.
	 * This is especially true for map-type properties that comprise entries. When switching
	 * over from map property as object to map property as text we have to deal with those
	 * structured/composite property values. The name and the value of a single entry is
	 * separated with specific delimiter. A value containing the delimiter is rejected.
	 * 
	 * @param values
	 * @param delimiter
	 * @return
	 */
	String buildCompositePropertyValue( String[] values, String delimiter) {
		StringBuffer buf = new StringBuffer();

		// Process name/value pair
		int n = values.length;
		for( int i=0; i < n; i++) {
			// Check name value
			if (values[i].indexOf(delimiter) >= 0) {
				throw new RuntimeException("Failed to build composite property. One of the values contains delimiter. " +
						"Value: '" + values[i] + "', Delimiter: '" + delimiter + "'.");
			}
			buf.append( values[i]);
			// No delimiter after the last value. For example, {"a","b"} with ":" gives "a:b".
			if (i < n-1)
				buf.append(delimiter);
		}

		return buf.toString();
	}

	/**
	 * Splits composite property into list of atomic values
	 * 
	 * @param value
	 * @param delimiter
	 * @return list of atomic values
	 */
	String[] splitCompositePropertyValue(String value, String delimiter) {
		// String.split treats the delimiter as a regular expression and drops trailing empty
		// strings.
		return value.split(delimiter);
	}

	/**
	 * Used when writing map entries in setMapProperty. Reading in getMapProperty uses the default
	 * delimiter instead.
	 */
	private String compositePropertyValueDelimiter = DEFAULT_COMPOSITE_PROPERTY_VALUE_DELIMITER;
	/**
	 * Used when reading entries in getMapProperty. Writing in setMapProperty always uses the
	 * default entry delimiter.
	 */
	private String entryDelimiter = DEFAULT_ENTRY_DELIMITER;

	/**
	 * Sets composite property value delimiter.
	 * 
	 * @param delimiter
	 */
	void setCompositePropertyValueDelimiter(String delimiter) {
		this.compositePropertyValueDelimiter = delimiter;
	}

	/**
	 * Gets composite property value delimiter
	 * 
	 * @return
	 */
	String getCompositePropertyValueDelimiter() {
		return compositePropertyValueDelimiter;
	}

	/**
	 * @return the entryDelimiter
	 */
	String getEntryDelimiter() {
		return entryDelimiter;
	}

	/**
	 * @param entryDelimiter the entryDelimiter to set
	 */
	void setEntryDelimiter(String entryDelimiter) {
		this.entryDelimiter = entryDelimiter;
	}

	/**
	 * Composes composite property value using the default composite property value delimiter.
	 * 
	 * @param values
	 * @return
	 */
	String buildCompositePropertyValue( String[] values) {
		return buildCompositePropertyValue(values, DEFAULT_COMPOSITE_PROPERTY_VALUE_DELIMITER);
	}

	/**
	 * Splits composite property into list of atomic values using the default
	 * composite property value delimiter.
	 * 
	 * @param value
	 * @return list of atomic values
	 */
	String[] splitCompositePropertyValue(String value) {
		return splitCompositePropertyValue(value, DEFAULT_COMPOSITE_PROPERTY_VALUE_DELIMITER);
	}

	/**
	 * Removes property from the internal map
	 * @param propertyName
	 */
	public void removeProperty(String propertyName) {
		properties.remove(propertyName);
	}

	/**
	 * Stores structured value (map) in the link annotation.
	 * Note that primitive e.g. string or integer values are keep as non-structured
	 * properties, thus this function handles properties such as name/value map.
	 * 
	 * @param value map of name/value pairs
	 */
	public void setMapProperty(String propertyName, Map<String, String> value) {
		// Clear the list first
		removeProperty(propertyName);

		// Entries are separated with DEFAULT_ENTRY_DELIMITER.
		// Map entries comprise name and value; entries with a null name or value are skipped.
		String mapValue = "";
		// value must not be null. Entries with a null key or value are dropped silently.
		for (Map.Entry<String, String> e : value.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				String compositeValue = buildCompositePropertyValue(new String[] {e.getKey(), e.getValue()}, compositePropertyValueDelimiter);
				if (mapValue.length() == 0)
					mapValue = compositeValue;
				else
					mapValue = mapValue + DEFAULT_ENTRY_DELIMITER + compositeValue;
			}
		}

		// An empty map stores "" rather than removing the property.
		setPropertyValue(propertyName, mapValue);
	}

	/**
	 * Retrieves structured value (map) from the link annotation.
	 * Note that primitive e.g. string or integer values are keep as non-structured
	 * properties, thus this function handles properties such as name/value map.
	 * 
	 * @param propertyName
	 * @return map of name/value pairs.
	 */
	public Map<String, String> getMapProperty(String propertyName) {

		Map<String, String> value = new HashMap<String, String>();

		// Map entries are separated with the entry delimiter. Map entries comprise name and value.
		String compositeValue = getPropertyValue(propertyName);
		if (compositeValue != null) {
			// Each entry is expected to split into exactly a name and a value. Extra parts after
			// the second are ignored.
			String[] entries = compositeValue.split(entryDelimiter);
			for (String entry : entries) {
				if (entry.length() == 0)
					continue;
				String[] parts = splitCompositePropertyValue(entry);
				value.put(parts[0], parts.length > 1 ? parts[1] : "");
			}
		}

		return value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Based only on properties, matching equals. The delimiter settings take no part in it.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((properties == null) ? 0 : properties.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LinkAnnotationImpl))
			return false;
		final LinkAnnotationImpl other = (LinkAnnotationImpl) obj;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		return true;
	}
}
