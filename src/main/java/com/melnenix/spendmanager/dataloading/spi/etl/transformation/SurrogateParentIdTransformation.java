package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.io.Serializable;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Assigns a default value for the parent entity ID in cases where parent does not exists.
 * Example: top level dotations have a null parent.
 * The default value is used if the natural parent key matches the natural ID or if 
 * the natural parent key is missing, null or an empty string.
 *
 */
public class SurrogateParentIdTransformation implements ItemTransformer, InitializingBean{
    
    private String naturalKeyFieldName;
    private String naturalParentKeyFieldName;
    private String surrogateParentKeyFieldName;
    private String defaultSurrogateKeyValue;
    
    /**
     * The parent key field name may stay unset; then every record gets the default value.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(this.naturalKeyFieldName, "naturalKeyFieldName must be set.");
        Assert.notNull(this.surrogateParentKeyFieldName, "surrogateParentKeyFieldName must be set.");
    }
    
    /*
     *(non-Javadoc)
     * @see org.springframework.batch.item.transform.ItemTransformer#transform(java.lang.Object)
     */
    public Object transform(Object fields) {
        if (fields == null) {
            return null;
        }

        Assert.isInstanceOf(Record.class, fields,
                this.getClass().getSimpleName() + " is applicable only to the data of Record type: the type used is "
                        + fields.getClass());
        
        Record record = (Record) fields;
        
        // Determine if top level dotation.
        boolean useDefaultValue = false;
        
        // If natural parent key is not present, use default surrogate value (e.g. no parent 
        // is specified in file).
        if (naturalParentKeyFieldName==null) {
            useDefaultValue = true;
        } else {
            // Otherwise, get both IDs.
            Serializable naturalKeyFieldValue = record.getFieldValue(this.naturalKeyFieldName);
            Serializable naturalParentKeyFieldValue = record.getFieldValue(this.naturalParentKeyFieldName);
            
            // If both are present, and they are equals, use default surrogate key value (e.g. this is top dotation).
            if (naturalKeyFieldValue!=null && naturalParentKeyFieldValue!=null) {
                // equals requires both values to be of the same type; a String key compared with
                // an Integer key never counts as equal.
                if (naturalParentKeyFieldValue.equals(naturalKeyFieldValue)) {
                    useDefaultValue = true;
                }
            }
            
            // If parent natural ID is missing (null or empty string), use default value
            if (naturalParentKeyFieldValue==null) {
                useDefaultValue = true;
            } else if (naturalParentKeyFieldValue instanceof String) {
                String keyValue = (String) naturalParentKeyFieldValue;
                // A blank string, such as "   ", counts as a missing parent key.
                if (!StringUtils.hasText(keyValue)) {
                    useDefaultValue = true;
                }
            }
        }
        
        if (useDefaultValue) {
            // The default may be null, in which case the parent field is cleared to null.
            record.setFieldValue(this.surrogateParentKeyFieldName, this.defaultSurrogateKeyValue);
        }  
        
        return record;
    }

    public String getDefaultSurrogateKeyValue() {
        return defaultSurrogateKeyValue;
    }

    public void setDefaultSurrogateKeyValue(String defaultValue) {
        this.defaultSurrogateKeyValue = defaultValue;
    }

    public String getNaturalKeyFieldName() {
        return naturalKeyFieldName;
    }

    public void setNaturalKeyFieldName(String naturalKeyFieldName) {
        this.naturalKeyFieldName = naturalKeyFieldName;
    }

    public String getNaturalParentKeyFieldName() {
        return naturalParentKeyFieldName;
    }

    public void setNaturalParentKeyFieldName(String naturalParentKeyFieldName) {
        this.naturalParentKeyFieldName = naturalParentKeyFieldName;
    }

    public String getSurrogateParentKeyFieldName() {
        return surrogateParentKeyFieldName;
    }

    public void setSurrogateParentKeyFieldName(String surrogateParentKeyFieldName) {
        this.surrogateParentKeyFieldName = surrogateParentKeyFieldName;
    }

}
