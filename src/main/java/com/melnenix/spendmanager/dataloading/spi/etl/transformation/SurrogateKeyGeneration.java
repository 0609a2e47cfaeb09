/*
 * Issues sequential integer surrogate keys, one per distinct natural key. A Lookup supplies both
 * field names and remembers which natural keys already have a surrogate. For a new key, transform
 * writes ++maxSequenceValue into the record and stores the pair in the Lookup. For a known key, it
 * throws or passes the record on, depending on existingItemFaultPolicy. The counter and the Lookup
 * commit and roll back together, and TransformingItemReader drives this from mark and reset. After
 * a rollback, keys handed out since the last commit are issued again.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.ItemLookupFaultPolicy;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.Lookup;

import java.io.Serializable;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.batch.item.validator.ValidationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Creates unique surrogate key for each item passing through this class.
 * 
 */
public class SurrogateKeyGeneration
    implements StatefulTransformer, ItemTransformer, InitializingBean {
    
    protected Lookup surrogateKeyLookup;

    /**
     * transform tests only for THROW_EXCEPTION. Under any other policy a duplicate record passes
     * through with no surrogate set by this class.
     */
    protected ItemLookupFaultPolicy existingItemFaultPolicy =
        ItemLookupFaultPolicy.THROW_EXCEPTION;

    protected int maxSequenceValue = 0;

    /**
     * The snapshot that rollback restores. It starts equal to the counter, so a rollback before
     * any commit returns to the starting value.
     */
    private int lastCommittedMaxSequenceValue = maxSequenceValue;

    public Lookup getSurrogateKeyLookup() {
        return surrogateKeyLookup;
    }

    public void setSurrogateKeyLookup(Lookup surrogateKeyLookup) {
        this.surrogateKeyLookup = surrogateKeyLookup;
    }

    public ItemLookupFaultPolicy getExistingItemFaultPolicy() {
        return existingItemFaultPolicy;
    }

    public void setExistingItemFaultPolicy(ItemLookupFaultPolicy existingItemFaultPolicy) {
        this.existingItemFaultPolicy = existingItemFaultPolicy;
    }

    public int getMaxSequenceValue() {
        return maxSequenceValue;
    }

    /**
     * @param maxSequenceValue The maxSequenceValue to set.
     */
    public void setMaxSequenceValue(int maxSequenceValue) {
        this.maxSequenceValue = maxSequenceValue;
        // Updating the snapshot too keeps an early rollback from dropping below the configured
        // start.
        this.lastCommittedMaxSequenceValue = maxSequenceValue;
    }

    public void afterPropertiesSet() throws Exception {
        // transform reads both the natural and surrogate field names from the lookup, so it cannot
        // run without one.
        Assert.notNull(this.surrogateKeyLookup, "Key lookup object must not be null.");
    }

    public Object transform(Object fields) {

        if (fields == null) {
            return null;
        }

        Assert.isInstanceOf(Record.class, fields,
                "Lookup transformation is applicable only to the data of Record type: the type used is "
                        + fields.getClass());
        Record record = (Record) fields;

        Serializable key =
            record.getFieldValue(surrogateKeyLookup.getKeyFieldName());
        if (key == null) {
            throw new ValidationException("Record does not have a natural key");
        }

        Serializable reference =
            surrogateKeyLookup.getKeyValue(key);

        // A null reference means the natural key is new. For example, with the counter at 10, an
        // unseen key "A" gets 11 and the lookup maps "A" to 11, so a later "A" takes the duplicate
        // branch.
        if (reference == null) {
            record.setFieldValue(surrogateKeyLookup.getValueFieldName(),
                    ++maxSequenceValue);
            surrogateKeyLookup.put(key, (Serializable) new Integer(
                    maxSequenceValue));
        } else if (existingItemFaultPolicy == ItemLookupFaultPolicy.THROW_EXCEPTION) {
            throw new ValidationException("Duplicated key:" + key
                    + " (it was previously mapped into " + reference + ")");
        }

        return record;
    }

    public void commit() {
        surrogateKeyLookup.commit();
        // The lookup's pending entries and the counter are fixed at the same point, keeping them
        // consistent for the next rollback.
        lastCommittedMaxSequenceValue = maxSequenceValue;
    }

    public void rollback() {
        surrogateKeyLookup.rollback();
        // For example, if the last commit left 20 and this chunk issued 21 to 23, the counter goes
        // back to 20 and the next new key gets 21 again.
        maxSequenceValue = lastCommittedMaxSequenceValue;
    }

}
