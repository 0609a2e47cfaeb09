package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.batch.item.file.mapping.FieldSet;
import org.springframework.batch.item.validator.ValidationException;
import org.springframework.util.Assert;

/**
 * Maps the FieldSet of a FieldSetHolder onto a new Record object
 * using the specified field map.
 * <P>  
 * In contrast to FieldSetMapper, which must explicitly defined how to get the value from one field in a 
 * field set to a property, a FieldSet can read values based on their name and automatic data type conversion.
 * This class utilizes this property of FieldSet to simplify coding of the FieldSetMapping facilities.
 * <P>
 * Target fields enumerated in the RecordMetadata that are not present in the field mapping
 * get their values from the default values map.
 *  
 * @see com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata 
 *
 */
public class RecordMapping {

    /**
     * Must be set before the first mapLine call; mapLine asserts it is not null and builds every
     * Record from its field list.
     */
    private RecordMetadata recordMetadata;
    
    /**
     * Values are either all source field names (String) or all source positions (Integer); only
     * the first value is inspected to decide which.
     */
    private Map<String, ? extends Object> fieldMapping;
    /**
     * Built lazily on the first mapped line and then reused for every later line, even if later
     * field sets carry different names.
     */
    private Map<String, Integer> positionalFieldMapping = null;
    
    /**
     * Looked up only for target fields absent from the mapping; a missing key and an explicit null
     * both yield a null field value.
     */
    private Map<String, Serializable> defaultValues = new HashMap<String, Serializable>();
    
    /**
     * Raw text that readBoolean compares against to produce true.
     */
    private String booleanTrueValue = "1";  

    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    
    public void setRecordMetadata(RecordMetadata recordMetadata) {
        this.recordMetadata = recordMetadata;
    }

    public void setFieldMapping(Map<String, ? extends Object> fieldMapping) {
        this.fieldMapping = fieldMapping;
    } 

    /**
     * An empty mapping counts as positional, so every target field then falls back to the default
     * values.
     */
    private boolean isNameBasedMapping( Map<String, ? extends Object> mapping) {
        boolean nameBased = false;
        if (mapping.size()>0) {
            Object value = mapping.values().iterator().next();
            if (value instanceof String) {
                nameBased = true;
            }
        }
        return nameBased;
    }
    
    /**
     * Extracts the field set from the FieldSetHolder and maps values from the field set
     * onto the new Record object using the field mapping.
     *
     * @param fieldSetHolder - holder of the field set to map
     * @return mapped Record object (or null if it doesn't have the field set)
     * @throws ValidationException
     */
    public Object mapLine(FieldSetHolder fieldSetHolder) throws ValidationException {

        Assert.notNull(recordMetadata, "Record metadata must not be null.");

        if (fieldSetHolder==null) {
            return null;
        }

        FieldSet fieldSet = fieldSetHolder.getFieldSet();        
        if (fieldSet == null) {
            return null;
        }
        
        Record record = new Record(this.recordMetadata);
        
        // Set the source line and file name in the Record.
        record.setSourceLine(fieldSetHolder.getResourceLine());
        record.setSourceName(fieldSetHolder.getResourceName());
        
        // Precalculate positional field mapping if name-based mapping is used.
        // The source field names are only known once a FieldSet is available,
        // so this is done on the first call and cached for subsequent calls.
        if (this.positionalFieldMapping==null) {
            // For example, mapping {"amount" -> "AMT"} with source names ["ID", "AMT"] becomes
            // {"amount" -> 1}.
            if (isNameBasedMapping( this.fieldMapping)) {
                String[] sourceFieldNames = fieldSet.getNames();
                this.positionalFieldMapping = createPositionalFieldMapping((Map<String, String>)this.fieldMapping, sourceFieldNames);
            } else {
                // Unchecked cast: non-String values are treated as positions, and a value of
                // another type fails later with IllegalStateException.
                this.positionalFieldMapping = (Map<String, Integer>)this.fieldMapping;
            }
        }

        for (Field targetField : this.recordMetadata.getFieldMetadata()) {

            // Get the name of that field in the source system.
            // Some entries may result in  null because target field does not exists in the source or
            // because it is a computed field. Use defaults values if available.
            Object fieldLocatorInSource = this.positionalFieldMapping.get(targetField.getName());
            // Target fields with no source locator, such as computed fields, take their value from
            // the default values map.
            if (fieldLocatorInSource==null) {
                // Field value is missing; explicit null value means that the current value is intentionally null.
                Serializable fieldValue = this.defaultValues.get(targetField.getName());
                record.setFieldValue(targetField.getName(), fieldValue);                    
            } else {
                // Attempt to extract value from the FieldSet, conversion is applied.
                Object fieldValue = null;
                if (fieldLocatorInSource instanceof Integer) {
                    fieldValue = transformValue(targetField, fieldSet, (Integer)fieldLocatorInSource);                    
                } else if (fieldLocatorInSource instanceof String) {
                    fieldValue = transformValue(targetField, fieldSet, (String)fieldLocatorInSource);                    
                } else {
                    throw new IllegalStateException("Unsupported type for fieldLocatorInSource: " + fieldLocatorInSource.getClass().getName()); 
                }
                // The cast requires every converted value to be Serializable, which holds for all
                // of the types produced above.
                record.setFieldValue(targetField.getName(), (Serializable)fieldValue);                    
            }
        }
        
        return record;
        
    }

    /**
     * Attempts to extract value by field name.
     */
    private Object transformValue(Field targetDatatype, FieldSet fieldSet, String fieldNameInSource) throws ValidationException {

        Object fieldValue = null;
        
        // Data type names are matched case-sensitively, so "Boolean" is capitalized while the
        // other type names are lower case.
        String targetDataType = targetDatatype.getDataType();
        
        // Depending on the desired data type, request FieldSet to
        // extract the value with a particular name as the corresponding type. 

        try {
            if ("string".equals(targetDataType)) {
                fieldValue = fieldSet.readRawString(fieldNameInSource);
            } else if ("date".equals(targetDataType) || "datetime".equals(targetDataType) ) {
                String rawData = fieldSet.readRawString(fieldNameInSource);
                fieldValue = getDateValue(rawData, targetDatatype);
            } else if ("numeric".equals(targetDataType)) {
                fieldValue = fieldSet.readBigDecimal(fieldNameInSource);
            } else if ("Boolean".equals(targetDataType)) {
                fieldValue = fieldSet.readBoolean(fieldNameInSource, booleanTrueValue  );
            } else if ("int".equals(targetDataType)) {
                fieldValue =  new Integer(fieldSet.readInt(fieldNameInSource));
            } else if ("double".equals(targetDataType)) {
                if (targetDatatype.getPattern() == null) {
                    fieldValue =  fieldSet.readDouble(fieldNameInSource);                
                } else {
                    // Unlike the positional variant, this path builds a new DecimalFormat on every
                    // call rather than using the cached one.
                    String stringFieldValue = fieldSet.readString(fieldNameInSource);
                    NumberFormat parser = new DecimalFormat(targetDatatype.getPattern());  
                    fieldValue =  parser.parse(stringFieldValue);
                 }    
            } else {
                throw new RuntimeException ("Unsupported field type: '" +targetDataType+"'");
            }
    
            return fieldValue;
            
        } catch (Exception ex) {
            String value = null;
            try {
                // Reading the raw value a second time can fail as well, for example on an unknown
                // name; the message then shows null.
                value = fieldSet.readRawString(fieldNameInSource);
            } catch (Exception ignore) {
                ;
            }
            String errorMessage =new StringBuilder(). append( "Cannot parse value:[")
                            .append(value)
                            .append("]  ")
                            .append(targetDatatype.getPattern()==null ? "" : "according to the pattern:[" + targetDatatype.getPattern() +"]")
                            .append( " for the destination field [")
                            .append( targetDatatype.getName()).append("] ")
                            .append( " from the source field ")
                            .append(fieldNameInSource).toString();
            throw new ValidationException (errorMessage, ex);
        }
    }

    /**
     * Attempts to extract value by field's position in the FieldSet.
     */
    private Object transformValue(Field targetDatatype, FieldSet fieldSet, Integer fieldPositionInSource) throws ValidationException {

        Object fieldValue = null;
        
        String targetDataType = targetDatatype.getDataType();
        
        // Depending on the desired data type, request FieldSet to
        // extract the value at a particular position as the corresponding type. 
        
        try {
            if ("string".equals(targetDataType)) {
                fieldValue = fieldSet.readRawString(fieldPositionInSource.intValue());
            } else if ("numeric".equals(targetDataType)) {
                fieldValue =  fieldSet.readBigDecimal(fieldPositionInSource.intValue());
            } else if ("int".equals(targetDataType)) {
                fieldValue =  new Integer(fieldSet.readInt(fieldPositionInSource.intValue()));
            } else if ("date".equals(targetDataType) || "datetime".equals(targetDataType) ) {
                String dateAsText = fieldSet.readRawString(fieldPositionInSource.intValue());
                fieldValue = getDateValue(dateAsText, targetDatatype);
            } else if ("Boolean".equals(targetDataType)) {
                fieldValue = fieldSet.readBoolean(fieldPositionInSource.intValue(), booleanTrueValue );
            } else if ("double".equals(targetDataType)) {
                if (targetDatatype.getPattern() == null) {
                    fieldValue =  fieldSet.readDouble(fieldPositionInSource.intValue());
                } else {
                    String stringFieldValue = fieldSet.readString(fieldPositionInSource.intValue());
                    fieldValue = toNumber(stringFieldValue, targetDatatype.getPattern());                
                 }        
            } else {
                throw new RuntimeException ("Unsupported field type: '" +targetDataType+"'");
            }
    
            return fieldValue;
            
        } catch (Exception ex) {
            String value = null;
            try {
                value = fieldSet.readRawString(fieldPositionInSource.intValue());
            } catch (Exception ignore) {
                ;
            }
            String errorMessage = "Cannot parse value:["+value+"]  " + (targetDatatype.getPattern()==null ? "" : "according to the pattern:[" + targetDatatype.getPattern() +"]") + " for the destination field ["+ targetDatatype.getName() + "]"   
                            + " from the source field #" + fieldPositionInSource;
            throw new ValidationException (errorMessage, ex);
        }
    }

    
    private Date getDateValue(String rawData, Field field){
        Date fieldValue= null;
        String pattern = field.getPattern();
        if ( pattern == null ){
            pattern =DEFAULT_DATE_PATTERN;
        }
       
	    // An empty or missing value on a non-nullable field is parsed from the field's default
	    // value using the same pattern, so that default must match the pattern.
	    if (rawData == null || rawData.length() == 0) {
	        if (field.isNullable()) {
	            fieldValue = null;
	        } else {
	            fieldValue =  toDate(field.getDefaultValue() , pattern);
	        }
		} else {
		    fieldValue =  toDate(rawData, pattern);
		}
        return fieldValue;
    }
    
    /**
     * Cache of formatters keyed by pattern. SimpleDateFormat is not thread-safe, so one
     * RecordMapping instance must not be shared across threads.
     */
    private Map<String, SimpleDateFormat> dfMap = new HashMap<String, SimpleDateFormat>();
    
    private Date toDate( String dateAsText, String pattern ){
        Date date;
        SimpleDateFormat sdf = dfMap.get(pattern);
        if (sdf == null ){
            sdf = new SimpleDateFormat(pattern);
            // Strict parsing rejects out-of-range dates such as 2020-02-30 instead of rolling them
            // over into the next month.
            sdf.setLenient(false);
            dfMap.put( pattern, sdf);
        }
        
        try {
            date =   sdf.parse(dateAsText );            
        } catch (ParseException e) {
            // Converted to an unchecked exception, which the calling transformValue wraps in a
            // ValidationException.
            throw new IllegalArgumentException (e.getMessage() + ", pattern: [" + pattern +"]");
        }
        return date;
    }
    
    /**
     * DecimalFormat is not thread-safe either, so this cache has the same single-thread
     * requirement.
     */
    private Map<String, NumberFormat> numberFormatMap = new HashMap<String, NumberFormat>();
    
    private Number toNumber(String numberAsText, String pattern) throws ParseException{
        
        NumberFormat nf = numberFormatMap.get(pattern);
        if (nf == null ){
            nf = new DecimalFormat(pattern);
            numberFormatMap.put( pattern, nf);
        }
        // parse reads only the leading part that matches; with pattern "#,##0.00", the text
        // "1,234.50x" yields 1234.5 and the trailing "x" is ignored.
        return nf.parse(numberAsText);
   }
    
    
    public Map<String, Serializable> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Map<String, Serializable> defaultValues) {
        this.defaultValues = defaultValues;
    }    
    
    /**
     *  Creates field mapping from the name-based format (a map from the target field names to the field names
     *  in the source), supplied by user to the position-based format optimized for the random field access
     *  (a map from the target field names to positions in the source).
     *  Text-based lookup for field position is an expensive operation, which may result in data
     *  loading performance degradation if done at the record level. 
     *  
     * @param nameBasedFieldMapping map from target field names to source field names
     * @param sourceFieldNames names of the fields in the source field set
     * @return map from target field names to positions in the source field set
     */
    private Map<String, Integer> createPositionalFieldMapping(Map<String, String> nameBasedFieldMapping, String[] sourceFieldNames) {

        Map<String, Integer> positionalFieldMapping = new HashMap<String, Integer>();
        
        for (Map.Entry<String, String> e: nameBasedFieldMapping.entrySet()) {
            String targetFieldName = e.getKey();
            String sourceFieldName = e.getValue();
            Integer sourceFieldPosition = findFieldPosition(sourceFieldNames, sourceFieldName); 
            if (sourceFieldPosition==null) {
                // A mapped source name missing from the header fails the whole load when the first
                // line is processed, not per record.
                throw new IllegalStateException("Failed to determine field position in source field set; field name: " + sourceFieldName);
            } 
            positionalFieldMapping.put(targetFieldName, sourceFieldPosition);
        }    
        return positionalFieldMapping;
    }

    private Integer findFieldPosition(String[] fieldNames, String fieldName) {
        Integer fieldIndex = null;
        for (int i=0; i<fieldNames.length; i++) {
            // Matching ignores case and surrounding whitespace, and the first matching column wins
            // when names repeat.
            if (fieldNames[i].trim().equalsIgnoreCase(fieldName.trim())) {
                fieldIndex = i;
                break;
            }
        }
        return fieldIndex;
    }

}
