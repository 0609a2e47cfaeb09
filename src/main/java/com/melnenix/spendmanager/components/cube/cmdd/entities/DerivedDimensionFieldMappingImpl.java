/*
 * Records how fields of a derived dimension are filled from source fields, in two maps keyed by
 * derived field name: one to the source field name and one to the field's role. The four
 * convenience setters map a source field onto a fixed derived name and role. All of them, like the
 * two-argument overload, go through the three-argument addFieldMapping. A blank source is ignored
 * there, and mapping the same derived name again overwrites the earlier entries.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DerivedDimensionFieldMapping;

import java.util.HashMap;
import java.util.Map;

public class DerivedDimensionFieldMappingImpl implements DerivedDimensionFieldMapping {
	private Map<String, String> derivedToSourceFieldMap = new HashMap<String, String>(); // derivedFieldName -> sourceFieldName
	private Map<String, String> derivedFieldToRoleMap = new HashMap<String, String>(); // derivedFieldName -> derivedFieldRole
	public void setDataSourceFieldForName(String sourceFieldName) {
		String targetFieldName = "name";
		String targetFieldRole = "name";
		addFieldMapping(sourceFieldName, targetFieldName, targetFieldRole);
	}
	
	/**
	 * For example, setDataSourceFieldForID("VENDOR_NO") stores id→VENDOR_NO and id→PK.
	 */
	public void setDataSourceFieldForID(String sourceFieldName) {
		String targetFieldName = "id";
		String targetFieldRole = "PK";
		addFieldMapping(sourceFieldName,targetFieldName, targetFieldRole);
	}
	
	public void setDataSourceFieldForPID(String sourceFieldName) {
		String targetFieldName = "pid";
		String targetFieldRole = "pid";
		addFieldMapping(sourceFieldName, targetFieldName, targetFieldRole);
	}
	
	public void setDataSourceFieldForDescription(String sourceFieldName) {
		String targetFieldName = "description";
		String targetFieldRole = "Description";
		addFieldMapping(sourceFieldName, targetFieldName, targetFieldRole);
	}

	/**
	 * Both getters return the live maps, so callers can change the stored mappings directly.
	 */
	public Map<String, String> getDerivedToSourceFieldMap() {
		return derivedToSourceFieldMap;
	}

	public Map<String, String> getDerivedFieldToRoleMap() {
		return derivedFieldToRoleMap;
	}
	
	/**
	 * This overload passes its arguments on with a null role. A call with ("a","b") stores "b" as
	 * the derived name mapped from source "a".
	 */
	public void addFieldMapping(String sourceFieldName, String targetFieldName) {
		addFieldMapping(sourceFieldName, targetFieldName,null);
	}
	/**
	 * Returning early on a blank source leaves both maps untouched, so they stay keyed by the same
	 * derived names. A later call with the same target name replaces both its source and its role.
	 */
	public void addFieldMapping(String sourceFieldName, String targetFieldName, String targetFieldRole) {
		if (isEmpty(sourceFieldName)) {
			return;
		}
		derivedToSourceFieldMap.put(targetFieldName, sourceFieldName);
		derivedFieldToRoleMap.put(targetFieldName, targetFieldRole);
	}

	/**
	 * Whitespace-only strings count as empty, so "  " is ignored like null.
	 */
	private boolean isEmpty(String value) {
		if ((value == null) || (value.trim().length() == 0)) {
			return true;
		}
		return false;
	}
}
