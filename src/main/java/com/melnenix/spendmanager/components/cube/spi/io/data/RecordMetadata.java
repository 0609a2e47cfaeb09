/*
 * Describes the fields of a record: an ordered list of field definitions, a name-to-position map,
 * and an optional key field name that Record uses to track identity. Every change to the field
 * list goes through setFieldMetadata, which rejects null entries and duplicate names and rebuilds
 * the position map, so the list and the map stay in step. Some field-list operations rebuild this
 * instance (removeFields, retainFields, addFields, add) and others return a new one (supress,
 * extract, concatenate). It also computes the default value that Record puts into an empty slot.
 */
package com.melnenix.spendmanager.components.cube.spi.io.data;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class RecordMetadata implements Serializable, Cloneable, InitializingBean {
	private static final long serialVersionUID = -5058734930835819240L;
	
	/** The field definitions. Cannot contain duplicate or null elements */ 
	private ArrayList<Field> fieldMetadata;
	/** 
	 * Field name to field position in the record mapping.
	 */
	private HashMap<String, Integer> fieldPositions;
	
	/**
	 * Name of the field whose value Record takes as its identity; the CubeDataset constructor sets
	 * it from the dataset's id field, and otherwise it stays null until set.
	 */
	private String keyFieldName;
	
	public RecordMetadata() {
		this(new ArrayList<Field>());
	}
	
	/**
	 * Built on the first call as an immutable list of nulls, one per field at that moment, and
	 * cached afterwards.
	 */
	private List<Serializable> initialValues = null;
	public List<Serializable> getInitialValues(){
		if(initialValues == null){
			initialValues = Collections.nCopies(getNumberOfFields(), null);
		}
		return initialValues;
	}
	
	/**
	 * Used by data record creation when a field slot is empty
	 * @param field field
	 * @return default value
	 */
	public static Serializable createDefaultFieldValue(Field field){
		// A field with a non-expression default of 10 yields 10; an expression default yields the
		// data type default instead, since the expression is not evaluated here; with no default,
		// a nullable field yields null and a non-nullable one yields the data type default.
		Serializable defaultValue = null;
		if (field.getDefaultValue() != null) {
			if (!field.isDefaultValueDefinedByExpression()) {
				defaultValue = field.getDefaultValue();
			} else {
				defaultValue = field.getDataTypeDefaultValue();
			}
		} else {
			if (!field.isNullable()) {
				defaultValue = field.getDataTypeDefaultValue();
			}
		}
		return defaultValue;
	}
	
	/**
	 * Takes the dataset's fields, and takes its id field as the key; a dataset without an id field
	 * makes construction fail with a RuntimeException.
	 */
	public RecordMetadata(CubeDataset dataset) {
		this(dataset.getFields());
		
		CubeDatasetField recordIdentityField = dataset.getIdField();
		if(recordIdentityField != null){
			setKeyFieldName(recordIdentityField.getName());
		} else {
			throw new RuntimeException("Failed to define identity field while preparing record metadata for dataset: " + //
					dataset.getEntityId());
		}
		
	}
	
	public RecordMetadata(List<? extends Field> fieldMetadata) {
		setFieldMetadata(fieldMetadata);
	}
	
	/**
	 * Read-only view of the live list; callers cannot change the fields through it.
	 */
	public List<Field> getFieldMetadata() {
		return Collections.<Field>unmodifiableList(this.fieldMetadata);
	}
	
	/** 
	 * Resets field metadata. Derives the field positions (scan complexity: O(N))
	 * @param fieldMetadata field metadata
	 */
	public void setFieldMetadata(List<? extends Field> fieldMetadata) {
		if (fieldMetadata == null) {
			throw new IllegalArgumentException("Field metadata may not be null");
		}
		
		// Positions are collected into a new map and assigned only after validation, so a rejected
		// list leaves the current state unchanged.
		HashMap<String, Integer> positions = new HashMap<String, Integer>();
		
		StringBuilder duplicateFieldNames = new StringBuilder();
		int i = 0;
		for (Field fieldDefinition: fieldMetadata) {
			if (fieldDefinition == null) {
				throw new IllegalArgumentException("The field metadata for the fields #" + i + " may not be null");
			}
			
			// A repeated name is recorded for the message; the put below then overwrites its
			// position, so the map ends up smaller than the list.
			if (positions.containsKey(fieldDefinition.getName())) {
				if (duplicateFieldNames.length() != 0) {
					duplicateFieldNames.append(", ");
				}
				duplicateFieldNames.append(fieldDefinition.getName());
			}
			
			positions.put(fieldDefinition.getName(), i++);
		}

		// For fields a, b, a the map holds 2 entries against 3 fields, which triggers this
		// exception naming a.
		if (fieldMetadata.size() != positions.size()) {
			throw new IllegalArgumentException("Duplicated field names are not allowed in the field metadata " + duplicateFieldNames.toString());
		}
		
		// all fields are defined and defined only once
		
		this.fieldMetadata = new ArrayList<Field>(fieldMetadata);
		this.fieldPositions = positions;
	}
	
	public int getNumberOfFields() {
		return this.fieldMetadata.size();
	}
	
	/**
	 * The lookup is exact and case-sensitive; -1 means the name is unknown.
	 */
	public int getFieldPosition(String fieldName) {
		if (fieldName == null) {
			throw new IllegalArgumentException("Field name may not be null");
		}
		
		Integer position = this.fieldPositions.get(fieldName);
		return (position != null) ? position.intValue() : -1;
	}
	
	/**
	 * Returns a new list of names, in field order, on each call.
	 */
	public Collection<String> getFieldNames() {
		List<String> fieldNames = new ArrayList<String>(fieldMetadata.size());
		for (Field f: fieldMetadata) {
			fieldNames.add(f.getName());
		}
		return fieldNames; 
	}
	
	/**
	 * Returns null instead of throwing when the name is unknown.
	 */
	public Field getFieldMetadata(String fieldName) {
		if (fieldName == null) {
			throw new IllegalArgumentException("Field name may not be null");
		}
		Integer position = this.fieldPositions.get(fieldName); 
		return (position != null) ? this.fieldMetadata.get(position) : null;
	}
	
	/**
	 * Null or empty input is a no-op. Remaining fields keep their original order and positions are
	 * renumbered: removing b from a, b, c leaves a at 0 and c at 1.
	 */
	public void removeFields(Collection<String> fieldNames) {
		if (fieldNames == null || fieldNames.size() < 1) {
			return;
		}
		
		LinkedHashMap<String, Integer> cleanedPositions = new LinkedHashMap<String, Integer>(fieldPositions);
		cleanedPositions.keySet().removeAll(fieldNames);
		
		List<Field> cleanedMetadata = new ArrayList<Field>(fieldMetadata.size());
		for (Field fieldDefinition: fieldMetadata) {
			if (fieldDefinition != null && fieldDefinition.getName() != null && cleanedPositions.get(fieldDefinition.getName()) != null) {
				cleanedMetadata.add(fieldDefinition);
			}
		}
		setFieldMetadata(cleanedMetadata);
	}
	
	/**
	 * Unlike removeFields, empty input throws; names that are not present are ignored, and if none
	 * match, the metadata ends up with no fields.
	 */
	public void retainFields(Collection<String> fieldNames) {
		if (fieldNames == null || fieldNames.size() < 1) {
			throw new IllegalArgumentException("At least 1 field should be specified to retain");
		}
		
		LinkedHashMap<String, Integer> cleanedPositions = new LinkedHashMap<String, Integer>(fieldPositions);
		cleanedPositions.keySet().retainAll(fieldNames);
		
		List<Field> cleanedMetadata = new ArrayList<Field>(fieldMetadata.size());
		for (Field fieldDefinition: fieldMetadata) {
			if (fieldDefinition != null && fieldDefinition.getName() != null && cleanedPositions.get(fieldDefinition.getName()) != null) {
				cleanedMetadata.add(fieldDefinition);
			}
		}
		setFieldMetadata(cleanedMetadata);
	}

	/**
	 * Appends clones of the given fields after the current ones and skips nulls; a name already
	 * present makes setFieldMetadata throw and leaves this metadata unchanged.
	 */
	public void addFields(List<Field> fieldMetadata) {
		if(fieldMetadata == null){
			return;
		}
		// Copies the current list, so the existing field objects are kept as they are rather than
		// cloned.
		List<Field> concatinatedFieldMetadata = new ArrayList<Field>(getFieldMetadata());
		for(Field fieldDefinition: fieldMetadata){
			if(fieldDefinition == null){
				continue;
			}
			concatinatedFieldMetadata.add(fieldDefinition.clone());
		}
		setFieldMetadata(concatinatedFieldMetadata);
	}
	
	/**
	 * Appends clones of the other metadata's fields; its key field name is not taken over.
	 */
	public void add(RecordMetadata recordMetadata) {
		if (recordMetadata == null) {
			return;
		}
		addFields(recordMetadata.getFieldMetadata());
	}
	
	/**
	 * Returns a new metadata with every field except the given names; the order of the result
	 * follows iteration over the position map's keys.
	 */
	public RecordMetadata supress(Collection<String> fieldNames) {
		List<String> fieldNamesToExtract = new LinkedList<String>(fieldPositions.keySet());
		fieldNamesToExtract.removeAll(fieldNames);
		return extract(fieldNamesToExtract);
	}
	
	/**
	 * Builds a new metadata from clones of the named fields, in the order given, skipping unknown
	 * names; the result has no key field name.
	 */
	public RecordMetadata extract(List<String> fieldNames) {
		if (fieldNames == null) {
			throw new IllegalArgumentException("At least 1 field should be specified to extract");
		}
		
		List<Field> fieldMetadata = new LinkedList<Field>();
		for (String fieldName : fieldNames) {
			Integer position = fieldPositions.get(fieldName);
			if(position != null){
				fieldMetadata.add(this.fieldMetadata.get(position.intValue()).clone());
			}
		}
		
		return new RecordMetadata(fieldMetadata);
	}
	
	/**
	 * Null yields a clone of this; otherwise the result is a new metadata holding clones of this
	 * instance's fields followed by the other's, with no key field name, and any name shared by
	 * both makes it throw.
	 */
	public RecordMetadata concatenate(RecordMetadata recordMetadata) {
		if(recordMetadata == null){
			return this.clone();
		}
		RecordMetadata newRecordMetadata = new RecordMetadata();
		newRecordMetadata.addFields(this.fieldMetadata);
		newRecordMetadata.addFields(recordMetadata.fieldMetadata);
		
		return newRecordMetadata;
	}
	
	/**
	 * Compares only the field lists, element by element, so the key field name affects neither
	 * equality nor the hash code.
	 */
	public boolean equals(Object object) {
		return (object instanceof RecordMetadata) && this.fieldMetadata.equals(((RecordMetadata) object).fieldMetadata);
	}
	
	public int hashCode() {
		return this.fieldMetadata.hashCode();
	}

	/**
	 * Deep-copies the field list via Field.clone; the key field name and the cached initial values
	 * are carried over as they are by Object.clone.
	 */
	public RecordMetadata clone() {
		try {
			RecordMetadata clonedRecordMetadata = (RecordMetadata) super.clone();
			
			clonedRecordMetadata.fieldMetadata = new ArrayList<Field>();
			if (this.fieldMetadata == null) {
				throw new IllegalStateException("field definitions in the record metadata may not be null");
			}
			for (Field field: this.fieldMetadata) {
				if (field == null) {
					throw new IllegalStateException("a field definition in the record metadata may not be null");
				}
				clonedRecordMetadata.fieldMetadata.add(field.clone());
			}

			if (this.fieldPositions == null) {
				throw new IllegalStateException("field positions in the record metadata may not be null");
			}
			// The positions map holds only names and Integer values, so a shallow copy is enough.
			clonedRecordMetadata.fieldPositions = (HashMap<String, Integer>) this.fieldPositions.clone();
			return clonedRecordMetadata;
			
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException("Cannot clone a record metadata", ex);
		}
	}
	
	/**
	 * Produces output shaped like [keyFieldName=id;fieldMetadata=f1,f2], with each field rendered
	 * by its own toString.
	 */
	public String toString() {
		StringBuffer metadataString = new StringBuffer("[");
		metadataString.append("keyFieldName=").append(keyFieldName).append(";");
		metadataString.append("fieldMetadata=");
		for(Field fieldDefinition : fieldMetadata){
			metadataString.append(fieldDefinition.toString());
			metadataString.append(',');
		}
		if(!fieldMetadata.isEmpty()){
			metadataString.deleteCharAt(metadataString.length() - 1);
		}
		metadataString.append(']');
		return metadataString.toString();
	}

	/**
	 * When this is created as a Spring bean, Spring calls this method after properties are set; it
	 * fails if no fields are configured or if the list and map sizes differ.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notEmpty(fieldMetadata, "Field metadata must be set.");
		Assert.notEmpty(fieldPositions, "Field positions must be set.");
		Assert.isTrue(fieldMetadata.size() == fieldPositions.size(), "Field positions and metadata should have the same size.");
		
	}

	public String getKeyFieldName() {
		return keyFieldName;
	}

	public void setKeyFieldName(String keyFieldName) {
		this.keyFieldName = keyFieldName;
	}
}
