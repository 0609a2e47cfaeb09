package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.ItemLookupFaultPolicy;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.Lookup;

import java.io.Serializable;
import java.util.List;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * The class performs a transformation which in its essence is a "foreign keys" resolution for the tables used in the OLAP schema.
 */
public class LookupTransformation implements StatefulTransformer, ItemTransformer, InitializingBean {

    /**
     * The list specifies the way to associate key: value pairs with Record items.
     */
    protected List<Lookup> lookups;

    /**
     * Policy applied to an item (transaction) that does not have a key in the dimension
     */
    protected ItemLookupFaultPolicy missingItemFaultPolicy = ItemLookupFaultPolicy.IGNORE;

    public List<Lookup> getLookups() {
        return lookups;
    }

    public void setLookups(List<Lookup> lookups) {
        this.lookups = lookups;
    }

    public ItemLookupFaultPolicy getMissingItemFaultPolicy() {
        return missingItemFaultPolicy;
    }

    public void setMissingItemFaultPolicy(ItemLookupFaultPolicy missingItemFaultPolicy) {
        this.missingItemFaultPolicy = missingItemFaultPolicy;
    }

    /** {@inheritDoc} */
    public void afterPropertiesSet() throws Exception {
        Assert.notEmpty(this.lookups, "Lookups must be set.");
    }

    /** {@inheritDoc} */
    @Override
    public Object transform(Object fields) throws Exception {
        if (fields == null)
            return null;

        Assert.isInstanceOf(Record.class, fields,
                "Lookup transformation is applicable only to the data of Record type: the type used is " + fields.getClass());

        Record record = (Record) fields;
        // Collects ", column:key" for every lookup that found no reference so they can be reported
        // together.
        String accumulatedErrorMessage = ""; // we assemble a list of all columns for which no foreign keys (to dimensions) are found
        for (Lookup lookup : lookups) {
            Serializable keyValue = record.getFieldValue(lookup.getKeyFieldName());
            // Records with an empty key field are skipped and never count as missing.
            if (keyValue == null)
                continue;
            Object key =  keyValue;
            if (key == null)
                continue;
            Serializable reference = lookup.getKeyValue(key);
            if (reference != null) {
                // set the value in the Record object
                record.setFieldValue(lookup.getValueFieldName(), reference);
            }else{
            	// A miss leaves the value field untouched, so it keeps whatever it held before.
            	accumulatedErrorMessage += ", " + lookup.getKeyFieldName() + ":" + key;
            }
        }
        // Under any policy other than THROW_EXCEPTION misses are silently ignored; substring(1)
        // drops the leading comma, e.g. ", vendor:42" becomes " vendor:42".
        if(missingItemFaultPolicy == ItemLookupFaultPolicy.THROW_EXCEPTION && accumulatedErrorMessage.length()>0){
        	throw new DataLoadingException("Cannot find keys in the corresponding dimensions:" + accumulatedErrorMessage.substring(1), record);
        }
        return record;
    }

    /** {@inheritDoc} */
    @Override
    public void commit() {
        // Every lookup is committed, in list order.
        for (Lookup lookup : lookups)
            lookup.commit();
    }

    /** {@inheritDoc} */
    @Override
    public void rollback() {
        // Every lookup is rolled back, in list order.
        for (Lookup lookup : lookups)
            lookup.rollback();
    }
}
