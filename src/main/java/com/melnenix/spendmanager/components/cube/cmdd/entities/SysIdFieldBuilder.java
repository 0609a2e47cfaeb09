/*
 * Builds system-owned CubeDatasetField definitions through the injected CmddEntityFactory: integer
 * key and parent-key columns, a fixed set of data-enrichment columns, a creation timestamp, and
 * placement or placeholder integer columns. Every field built here gets an id equal to its name,
 * the system flag set to true and the OLAP flag set to false. Key names come from
 * SysIdFieldNameBuilder, so the entity name "vendor" yields "vendor_sys_id" or
 * "vendor_parent_sys_id". All integer-typed columns read their type, size and scale from the three
 * instance fields below, so changing one of those fields changes every integer column this builder
 * produces.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

import java.util.ArrayList;
import java.util.List;

public class SysIdFieldBuilder {

	/**
	 * Shared by every integer-typed field built here: primary and foreign keys, parent keys,
	 * enrichment id fields, placement_id and undefined integer fields.
	 */
	private String sysIdFieldType = "int";
	private int sysIdFieldSize = 18;
	private int sysIdFieldScale = 0;
	
	/**
	 * Supplies a blank field for every create method, so it must be non-null; a builder
	 * constructed with null fails with a NullPointerException on the first create call.
	 */
	private CmddEntityFactory cmddEntityFactory = null;
	private SysIdFieldNameBuilder sysIdNameBuilder = new SysIdFieldNameBuilder();
	
	public SysIdFieldBuilder(CmddEntityFactory cmddEntityFactory) {
		this.cmddEntityFactory =cmddEntityFactory;
	}
		
	/**
	 * Primary-key variant, and the only field in this builder that is marked not nullable.
	 */
	public CubeDatasetField createPkSysIdField(String entityName, String role) {
		boolean isNullable =false;
		return createSysIdField(entityName,role, isNullable);
	}

	/**
	 * Foreign-key variant, which has the same name and shape as the primary key, so an FK to
	 * entity "vendor" is also named "vendor_sys_id"; it differs only in being nullable.
	 */
	public CubeDatasetField createFkSysIdField(String entityName, String role) {
		boolean isNullable =true;
		return createSysIdField(entityName,role, isNullable);
	}

	/**
	 * Shared body of the PK and FK variants; the role is passed through unchanged and the default
	 * value is always null.
	 */
	private CubeDatasetField createSysIdField(String entityName, String role, boolean isNullable) {
		CubeDatasetField field = cmddEntityFactory.createCubeDatasetField();
		
		String fieldName = sysIdNameBuilder.nameToSysId(entityName);
		
		field.setId(fieldName);
		field.setName(fieldName);
		field.setRole(role);
		
		field.setDataType(sysIdFieldType);
		field.setDefaultValue(null);
		field.setNullable(isNullable);
		
		field.setSystem(true);
		field.setSize(sysIdFieldSize);
		field.setScale(sysIdFieldScale);
		field.setOlap(false);
		
		return field;
	}
	
	/**
	 * Repeats createSysIdField except for the name suffix and the fixed nullable flag, so keep the
	 * two in step when changing key attributes.
	 */
	public CubeDatasetField createParentSysIdField(String entityName, String role) {
		CubeDatasetField field = cmddEntityFactory.createCubeDatasetField();
		
		String fieldName = sysIdNameBuilder.nameToParentSysId(entityName);
		
		field.setId(fieldName);
		field.setName(fieldName);
		field.setRole(role);
		
		field.setDataType(sysIdFieldType);
		field.setDefaultValue(null);
		field.setNullable(true);
		
		field.setSystem(true);
		field.setSize(sysIdFieldSize);
		field.setScale(sysIdFieldScale);
		field.setOlap(false);
		
		return field;
	}
	
	/**
	 * Returns a new list of ten fields in a fixed order, all with role DATA_ENRICHMENT.
	 * cluster_status and cluster_purge are 5-character strings defaulting to the text "false". The
	 * kb_ and matched_ columns, including matched_kb_score, are 255-character strings with no
	 * default.
	 */
	public List<CubeDatasetField> createDataEnrichmentFields() {
		List<CubeDatasetField> deFields = new ArrayList<CubeDatasetField>();
		
		//Data enrichment fields
		deFields.add(createDataEnrichmentIdField("cluster_pid",null)); 
		deFields.add(createDataEnrichmentFloatField("cluster_score")); 
		deFields.add(createDataEnrichmentStringField("cluster_status",5,"false")); 
		deFields.add(createDataEnrichmentStringField("cluster_purge",5,"false")); 
		deFields.add(createDataEnrichmentIdField("review_status", null)); 
		deFields.add(createDataEnrichmentStringField("kb_type",255,null)); 
		deFields.add(createDataEnrichmentStringField("kb_version_info",255,null)); 
		deFields.add(createDataEnrichmentStringField("matched_kb_instance_id",255,null)); 
		deFields.add(createDataEnrichmentStringField("matched_kb_concept_id",255,null)); 
		deFields.add(createDataEnrichmentStringField("matched_kb_score",255,null)); 
		
		return deFields;
	}
	
	private CubeDatasetField createDataEnrichmentIdField(String name, String defaultValue) {
		CubeDatasetField idField = cmddEntityFactory.createCubeDatasetField();		
		
		idField.setId(name);
		idField.setName(name);
		idField.setRole("DATA_ENRICHMENT");
		
		idField.setDataType(sysIdFieldType);
		idField.setDefaultValue(defaultValue);
		idField.setNullable(true);
		
		idField.setSystem(true);
		idField.setSize(sysIdFieldSize);
		idField.setScale(sysIdFieldScale);
		idField.setOlap(false);
		
		return idField;
	}
	
	/**
	 * Datetime column with size and scale of 0 and no default value.
	 */
	private CubeDatasetField createDataEnrichmentDateField(String name) {
		CubeDatasetField dateField = cmddEntityFactory.createCubeDatasetField();		
		
		dateField.setId(name);
		dateField.setName(name);
		dateField.setRole("DATA_ENRICHMENT");
		
		dateField.setDataType("datetime");
		dateField.setDefaultValue(null);
		dateField.setNullable(true);
		dateField.setSystem(true);
		dateField.setSize(0); 
		dateField.setScale(0);  
		dateField.setOlap(false);
		
		return dateField;
	}
	
	/**
	 * Double column whose size and scale are left at 0, unlike the integer fields, and which has
	 * no default value.
	 */
	private CubeDatasetField createDataEnrichmentFloatField(String name) {
		CubeDatasetField floatField = cmddEntityFactory.createCubeDatasetField();		
		
		floatField.setId(name);
		floatField.setName(name);
		floatField.setRole("DATA_ENRICHMENT");
		
		floatField.setDataType("double");
		floatField.setDefaultValue(null);
		floatField.setNullable(true);
		
		floatField.setSystem(true);
		floatField.setSize(0); 
		floatField.setScale(0);  
		floatField.setOlap(false);
		
		return floatField;
	}
	
	private CubeDatasetField createDataEnrichmentStringField(String name, int size, String defaultValue) {
		CubeDatasetField stringField = cmddEntityFactory.createCubeDatasetField();		
		
		stringField.setId(name);
		stringField.setName(name);
		stringField.setRole("DATA_ENRICHMENT");
		
		stringField.setDataType("string");
		stringField.setDefaultValue(defaultValue);
		stringField.setNullable(true);
		stringField.setSystem(true);
		stringField.setSize(size); 
		stringField.setScale(0);  
		stringField.setOlap(false);
		
		return stringField;
	}

	/**
	 * Role CREATED_DATE with the default given as the text current_timestamp rather than a literal
	 * date.
	 */
	public CubeDatasetField createCreatedDateField() {
		CubeDatasetField field = cmddEntityFactory.createCubeDatasetField();
		
		field.setId("created_date");
		field.setName("created_date");
		field.setRole("CREATED_DATE");
		
		field.setDataType("timestamp");
		
		field.setDefaultValue("current_timestamp");
		field.setNullable(true);
		
		field.setSystem(true);
		field.setSize(0);
		field.setScale(0);
		field.setOlap(false);	
		return field;
	}
	
	/**
	 * Same integer shape as the key fields, but with role UNDEFINED and default "1".
	 */
	public CubeDatasetField createPlacementIdField() {
		CubeDatasetField f = cmddEntityFactory.createCubeDatasetField();		
		f.setId("placement_id");
		f.setName("placement_id");
		f.setRole("UNDEFINED");
		f.setDataType(sysIdFieldType);
		f.setDefaultValue("1");
		f.setNullable(true);
		f.setSystem(true);
		f.setSize(sysIdFieldSize);
		f.setScale(sysIdFieldScale);
		f.setOlap(false);		
		return f;
	}
	
	/**
	 * Like placement_id but with a caller-supplied name and default "0".
	 */
	public CubeDatasetField createUndefinedIntegerField(String name) {
		CubeDatasetField f = cmddEntityFactory.createCubeDatasetField();		
		f.setId(name);
		f.setName(name);
		f.setRole("UNDEFINED");
		f.setDataType(sysIdFieldType);
		f.setDefaultValue("0");
		f.setNullable(true);
		f.setSystem(true);
		f.setSize(sysIdFieldSize);
		f.setScale(sysIdFieldScale);
		f.setOlap(false);		
		return f;
	
	}

}
