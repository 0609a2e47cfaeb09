/*
 * Writes one configured constant into a named field of each Record item and returns that same
 * Record, so it can sit in a transformer chain.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * The transformation inserts the specified value in the specified cell of the Record item.
 */
public class DefaultValueTransformation implements ItemTransformer, InitializingBean {

    private String fieldName;

    private String fieldValue;

    /** {@inheritDoc} */
    public void afterPropertiesSet() throws Exception {
        // Only fieldName is required; fieldValue may stay null.
        Assert.notNull(fieldName, "fieldName must be set.");
    }

    /** {@inheritDoc} */
    @Override
    public Object transform(Object fields) {
        // Null items are returned as null before the type check.
        if (fields == null)
            return null;

        Assert.isInstanceOf(Record.class, fields, this.getClass().getSimpleName() +
                " is applicable only to the data of Record type: the type used is " + fields.getClass());

        Record record = (Record)fields;
        // Called for every non-null item, whether or not an earlier step already filled this
        // field.
        record.setFieldValue(fieldName, fieldValue);
        return record;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }


}
