/*
 * Gives each Record that has a natural key the next integer from an in-memory counter, written
 * into the surrogate key field. The natural key is only checked for presence, so a repeated
 * natural key gets a fresh surrogate each time. The counter starts from the configured
 * maxSequenceValue and only grows. It has no commit or rollback, so values issued for records that
 * are later discarded are not reused.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.ItemLookupFaultPolicy;

import java.io.Serializable;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Creates unique surrogate key for each item passing through this class.
 * 
 */
public class SimpleSurrogateKeyGeneration implements  ItemTransformer, InitializingBean {
    
    protected ItemLookupFaultPolicy existingItemFaultPolicy = ItemLookupFaultPolicy.THROW_EXCEPTION;
    
    /**
     * Holds the last key issued, not the next one. A configured value of 100 makes the first
     * record get 101.
     */
    protected int maxSequenceValue= 0;

    protected String naturalKeyField =null;
    protected String surrogateKeyField = null;
    
    public int getMaxSequenceValue() {
        return maxSequenceValue;
    }
        
    public String getNaturalKeyField() {
        return naturalKeyField;
    }

    public void setNaturalKeyField(String naturalKeyField) {
        this.naturalKeyField = naturalKeyField;
    }
    
    public String getSurrogateKeyField() {
        return surrogateKeyField;
    }

    public void setSurrogateKeyField(String surrogateKeyField) {
        this.surrogateKeyField = surrogateKeyField;
    }

    /**
     * @param maxSequenceValue The maxSequenceValue to set.
     */
    public void setMaxSequenceValue(int maxSequenceValue) {
        // Sets the starting point. The next key issued is this value plus one.
        this.maxSequenceValue = maxSequenceValue;
    }

    public void afterPropertiesSet() throws Exception {
        Assert.notNull(this.naturalKeyField, "The natural key field name must  be set.");
        Assert.notNull(this.surrogateKeyField, "The surrogate key field name must  be set.");
    }

    public Object transform(Object fields) throws Exception {
        
        if (fields == null) {
            return null;
        }

        Assert.isInstanceOf(Record.class, fields,
                "Simple key generation is applicable only to the data of Record type: the type used is "
                        + fields.getClass());
        Record record = (Record) fields;

        // Only the presence of the value matters. It is neither stored nor compared with earlier
        // records.
        Serializable keyValue = record.getFieldValue(this.naturalKeyField);
        if (keyValue == null) {
            // The exception carries the record itself, so the failing item can be reported.
            throw new DataLoadingException("Record does not have a natural key", record);
        }
        Object key = keyValue;

        if (key == null) {
            throw new DataLoadingException("Record does not have a natural key", record);
        }
        
        // Pre-increment: if the counter is 5, this record gets 6 and the counter stays at 6. The
        // int is autoboxed to an Integer field value.
        record.setFieldValue(surrogateKeyField, ++maxSequenceValue);
        
        return record;
    }

}
