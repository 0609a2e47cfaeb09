/*
 * Holds one row of values as a list of slots aligned with a RecordMetadata, which maps field names
 * to slot positions. Values are read and written by name or by position. An empty (null) slot is
 * filled on first read with the default from RecordMetadata.createDefaultFieldValue, and that
 * default is stored. Equality and hash code come only from the identity, which the name-based
 * setter updates when the key field is written. Source line, type and name are bookkeeping that
 * the value methods do not use.
 */
package com.melnenix.spendmanager.components.cube.spi.io.data;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An object abstracting out a data heap from underlying Data Source Providers/ETL processes.
 * A record itself does not contain any information how to access or cache (design) the data
 * The record identity is used for equality and should be managed at client side.
 * Conceptually, this class represents a single data entry in some relational table
 */
public class Record implements Serializable, Cloneable {
	private static final long serialVersionUID = -1184697740725679136L;
	
	/**
	 * Identity used by equals and hashCode; it is set by setIdentity, or by setFieldValue(String,
	 * ...) when the named field is the metadata's key field.
	 */
	private Serializable identity = null;
	
	private RecordMetadata metadata;
	/**
	 * One slot per metadata field, in the metadata's field order; a null slot means either no
	 * value yet or an explicit null.
	 */
	private List<Serializable> data;
	
	// line number of the source the record is read from, -1 if not set
	private int sourceLine = -1;
	private String sourceType = "file";
	private String sourceName = null;
	
	public int size() {
		return data.size();
	}
	
	public boolean hasMetadata() {
		return metadata != null && metadata.getFieldNames().size() > 0;
	}
	
	public Record(RecordMetadata metadata) {
		if (metadata == null) {
			throw new IllegalArgumentException("Record metadata cannot be null");
		}
		this.metadata = metadata;
		// Starts with one null slot per field; Collections.nCopies is immutable, so it is wrapped
		// in an ArrayList to allow set calls.
		this.data = new ArrayList<Serializable>(Collections.<Serializable>nCopies(metadata.getNumberOfFields(), null));
	}
	
	public RecordMetadata getMetadata() {
		return metadata;
	}
	
	/**
	 * Resolves the name to a position through the metadata, then reads that slot; a name unknown
	 * to the metadata throws IllegalArgumentException.
	 */
	public Serializable getFieldValue(String fieldName) {
			
		if (this.metadata == null) {
			throw new IllegalStateException("Cannot extract the field value from the record when the metadata is not set");
		}
		
		int fieldPosition = metadata.getFieldPosition(fieldName);
		if (fieldPosition == -1) {
			throw new IllegalArgumentException("Record metadata does not contain a field:" + fieldName);
		}
		
		if (fieldPosition < 0 || fieldPosition >= data.size()) {
			throw new IllegalArgumentException("Record does not contain a slot #:" + fieldPosition + " for the field " + fieldName);
		}
		
		// A null slot is replaced with the field's default and written back, so later reads return
		// the same object; for a nullable field with no default value, the default is null and the
		// slot stays empty.
		Serializable fieldValue = data.get(fieldPosition);
		if (fieldValue == null) {
			Field field = metadata.getFieldMetadata().get(fieldPosition);
			fieldValue = createDefaultFieldValue(field);
			data.set(fieldPosition, fieldValue);
		}
		return fieldValue;
	}

	private Serializable createDefaultFieldValue(Field field) {
		Serializable defaultValue = RecordMetadata.createDefaultFieldValue(field); 
		return defaultValue; 
	}
	
	/**
	 * Reads by position, with the same lazy default filling as the name-based getter; any position
	 * outside 0..size()-1 throws.
	 */
	public Serializable getFieldValue(int fieldPosition) {
		if (fieldPosition < 0 || fieldPosition >= data.size()) {
			throw new IllegalArgumentException("Record metadata does not contain a field #:" + fieldPosition);
		}
		
		Serializable fieldValue = data.get(fieldPosition);
		if (fieldValue == null) {
			Field field = metadata.getFieldMetadata().get(fieldPosition);
			fieldValue = createDefaultFieldValue(field);
			data.set(fieldPosition, fieldValue);
		}
		return fieldValue;
	}
			
	/**
	 * Rejects null for a field whose metadata is not nullable, and keeps identity in step with the
	 * key field.
	 */
	public <T extends Serializable> void setFieldValue(String fieldName, T fieldValue) {
		if (fieldName == null) {
			throw new IllegalArgumentException("Field name cannot be null");
		}
		
		if (this.metadata == null) {
			throw new IllegalStateException("Cannot set the field value for the record when the metadata is not set");
		}
		
		int fieldPosition = metadata.getFieldPosition(fieldName);
		if (fieldPosition == -1) {
			throw new IllegalArgumentException("Record metadata does not contain a field:" + fieldName);
		}
		
		if (fieldPosition < 0 || fieldPosition >= data.size()) {
			throw new IllegalArgumentException("Record does not contain a slot #:" + fieldPosition + " for the field " + fieldName);
		}

		if (fieldValue == null) {
			Field field = metadata.getFieldMetadata().get(fieldPosition);
			if (!field.isNullable()) {
				throw new IllegalArgumentException("Cannot set null for a field '" + fieldName +"' with the 'NOT NULL' constraint");
			}
		}
		
		// The key field match here ignores case, while the position lookup above is exact, so the
		// name must match the metadata exactly to reach this point.
		if (fieldName.equalsIgnoreCase(metadata.getKeyFieldName())){
			identity = fieldValue;
		}
		data.set(fieldPosition, fieldValue);
	}
	
	/**
	 * Writes by position without touching identity, even when the slot belongs to the key field;
	 * the null check applies only when metadata is present.
	 */
	public <T extends Serializable> void setFieldValue(int fieldPosition, T fieldValue) {
		if (fieldPosition < 0 || fieldPosition >= data.size()) {
			throw new IllegalArgumentException("Record does not contain a slot #:" + fieldPosition);
		}

		if (fieldValue == null && metadata != null) {
			Field field = metadata.getFieldMetadata().get(fieldPosition);
			if (!field.isNullable()) {
				throw new IllegalArgumentException("Cannot set null for a field slot #" + fieldPosition +"' with the 'NOT NULL' constraint");
			}
		}
		data.set(fieldPosition, fieldValue);
	}
	
	/**
	 * The clazz argument only fixes the return type; the value is cast unchecked, so a type
	 * mismatch fails where the caller uses the result.
	 */
	public <T extends Serializable> T getFieldValue(Class<T> clazz, String fieldName) {
		T tmp = (T) getFieldValue(fieldName);

		if (tmp == null) {
			return null;
		}
		
		return tmp;
	}
	
	public <T extends Serializable> T getFieldValue(Class<T> clazz, int fieldPosition) {
		T tmp = (T) getFieldValue(fieldPosition);

		if (tmp == null) {
			return null;
		}
		
		return tmp;
	}
	
	/**
	 * Records compare equal when their identities are equal, whatever their field values.
	 */
	public boolean equals(Object record) {
		return (record instanceof Record) && identity.equals(((Record) record).identity);
	}
	
	public int hashCode() {
		return identity.hashCode();
	}
	
	/**
	 * Copies the metadata deeply via RecordMetadata.clone and the slot list shallowly: the clone
	 * gets its own list, but the values in it are the same objects.
	 */
	public Record clone() {
		try {
			Record clonedRecord = (Record) super.clone();
			
			if (this.metadata != null ) {
				clonedRecord.metadata = this.metadata.clone();
			}
			
			clonedRecord.data = (List<Serializable>) ((ArrayList<Serializable>) this.data).clone();
			
			return clonedRecord;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException("Could not clone a record", ex);
		}
	}
	
	public int getSourceLine() {
		return this.sourceLine;
	}
	
	public void setSourceLine(int sourceLine) {
		this.sourceLine = sourceLine;
	}

	public String getSourceType() {
		return this.sourceType;
	}
	
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	
	public String getSourceName() {
		return this.sourceName;
	}
	
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	/**
	 * Joins slot values with commas inside brackets and leaves null slots empty: values "a", null,
	 * 5 give "[a,,5]", and a record with no slots gives "[]".
	 */
	public String toString(){
		StringBuffer recordString = new StringBuffer("[");
    	for(Serializable fieldValue : this.data){
    		if(null != fieldValue){
    			recordString.append(fieldValue.toString());
    		}
    		recordString.append(',');
    	}
    	if(!this.data.isEmpty()){
    		recordString.deleteCharAt(recordString.length() - 1);
    	}
    	recordString.append(']');
		return recordString.toString();
	}

	public Serializable getIdentity() {
		return identity;
	}

	public void setIdentity(Serializable identity) {
		this.identity = identity;
	}
}
