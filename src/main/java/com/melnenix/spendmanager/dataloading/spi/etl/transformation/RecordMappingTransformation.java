/*
 * Adapts RecordMapping to the ItemTransformer contract. transform hands any non-null input, which
 * must be a FieldSetHolder, to mapLine and returns whatever mapLine builds. afterPropertiesSet
 * checks that a RecordMapping has been injected before use.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * ItemTransformer wrapper for RecordMapping class.
 * 
 * @see RecordMapping
 * 
 */
public class RecordMappingTransformation implements ItemTransformer, InitializingBean {

    protected RecordMapping recordMapping;
    
    public void setRecordMapping (RecordMapping recordMapping) {
        this.recordMapping = recordMapping;
    }

    public Object transform(Object fields) {

        if (fields == null) {
            return null;
        }

        // Any other input type fails here with IllegalArgumentException naming its class, before
        // any mapping work starts.
        Assert.isInstanceOf(FieldSetHolder.class, fields,
                "Record mapping transformation is applicable only to the data of FieldSetHolder type: the type used is "
                        + fields.getClass().getName());

        // mapLine returns null when the holder carries no FieldSet, and throws ValidationException
        // for values it cannot convert.
        Object mappedLine = recordMapping.mapLine((FieldSetHolder) fields);

        return mappedLine;
    }
       
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(recordMapping, "Record mapping must be set.");
    }


}
