/*
 * Holds one row of an instance feed file, its extra attribute values, and the header bookkeeping
 * and error text used while reading it. setHeader must run before validateHeader or
 * getColumnIndex, which read the map it builds. validate then checks the row and rewrites the
 * name. Header and row messages share one validationErrors buffer.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceDataVO {

	String id;
	String name;
	String conceptId;
	String source = "kb"; 
	String language = "english";
	String dimensionId;
		
	List columnNames;
	Map columnIndexMap;
	public static String INSTANCE_ID = "INSTANCE ID";
	public static String CONCEPT_ID = "CONCEPT ID";
	public static String INSTANCE_NAME = "NAME";
	public static String SOURCE = "SOURCE";
	public static String LANGUAGE = "LANGUAGE";
	
	int numberOfColumns = 0;
	
	/**
	 * Maps attribute name to value. getAttributes returns this same map, so changes made through
	 * it or through addAttribute show on the object, and setAttributes swaps in the caller's map.
	 */
	Map<String, String> attributes = new HashMap<String, String>();
	StringBuffer validationErrors = new StringBuffer();
	
	public Map<String, String> getAttributes() {
		return attributes;
	}
		
	public String getConceptId() {
		return conceptId;
	}
	public void setConceptId(String conceptId) {
		this.conceptId = conceptId;
	}
		
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Adding the same name twice keeps only the last value.
	 */
	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}
	
	/**
	 * Requires id, conceptId and name to be non-null and non-empty, with one message per failure.
	 * A non-empty name has each '>' replaced by a space even if the other checks fail, so "A>B" is
	 * stored as "A B". When all checks pass, a summary line with the filtered name is appended.
	 */
	public boolean validate() {
		boolean result = true;
		String message = null;
		if (isEmpty(id)) {
			result = false;
			message = "ID is NULL or Empty.";
			validationErrors.append(message);
		}
		
		if (isEmpty(conceptId)) {
			result = false;
			message = "Concept ID is NULL or Empty.";
			validationErrors.append(message);
		}
		
		if (isEmpty(name)) {
			result = false;
			message = "Instance Name is NULL or Empty.";
			validationErrors.append(message);
		} else {
			filterLevelDelimiter();
		}
		
		if (result) {
			validationErrors.append("Attribute ID,Concept ID,Name = " + id + "," + conceptId + "," + name);
		}
		
		return result;
	}
	
	/**
	 * Upper-cases each header cell without trimming and records the index of each one that matches
	 * the five known names. numberOfColumns is the full header length, so extra columns are
	 * counted but not indexed.
	 */
	public void setHeader(String header[]) {
		columnNames = new ArrayList();
		columnNames.add(INSTANCE_ID);
		columnNames.add(CONCEPT_ID);
		columnNames.add(INSTANCE_NAME);
		columnNames.add(SOURCE);
		columnNames.add(LANGUAGE);
			
		columnIndexMap = new HashMap();
		String columnName=null;
		for (int i=0; i<header.length; i++) {
			columnName = header[i].toUpperCase();
			if (columnNames.contains(columnName)) {
				columnIndexMap.put(columnName, i);
			}
		}
		numberOfColumns = header.length;
	}
	
	/**
	 * Only INSTANCE ID, CONCEPT ID and NAME are mandatory. SOURCE and LANGUAGE may be missing, and
	 * getColumnIndex then returns null for them.
	 */
	public boolean validateHeader() {
		boolean result = true;
		if (!columnIndexMap.containsKey(INSTANCE_ID)) {
			result = false;
			validationErrors.append("Instance file is missing mandatory column => " + INSTANCE_ID);
		}
		if (!columnIndexMap.containsKey(CONCEPT_ID)) {
			result = false;
			validationErrors.append("Instance file is missing mandatory column => " + CONCEPT_ID);
		}
		if (!columnIndexMap.containsKey(INSTANCE_NAME)) {
			result = false;
			validationErrors.append("Instance file is missing mandatory column => " + INSTANCE_NAME);
		}
		return result;		
	}
	
	public Integer getColumnIndex(String name) {
		Integer index = null;
		index = (Integer) columnIndexMap.get(name);
		return index;
	}
	
	public String getValidationErrors() {
		return validationErrors.toString();
	}
		
	private boolean isEmpty (String data) {
		boolean result = false;
		if (null == data || data.length() <= 0) {
			result = true;
		}
		return result;
	}
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getDimensionId() {
		return dimensionId;		
	}
	public void setDimensionId(String dimensionId) {
		this.dimensionId = dimensionId;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
	}
	
	// Converts the delimiter character '>' to space character.
	public void filterLevelDelimiter() {
        String modifiedName = name.replace('>', ' ');
        setName(modifiedName);
	}

}
