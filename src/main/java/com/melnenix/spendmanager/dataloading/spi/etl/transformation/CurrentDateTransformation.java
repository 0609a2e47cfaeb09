/*
 * Writes a timestamp string into one named field of each Record item passed through transform and
 * returns that same Record. The field name must be configured before use, as afterPropertiesSet
 * asserts; when fieldValue is set, that fixed string is written instead of the current time.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * The transformation inserts the current date in the specified cell of the Record item,
 * formatted as "yyyy-MM-dd HH:mm:ss".
 */
public class CurrentDateTransformation implements ItemTransformer, InitializingBean {

    /**
     * Key of the Record field that receives the value; the only required property.
     */
    private String fieldName;

    /**
     * If not set, then the current date value is used for each Record item.
     */
    private String fieldValue;

    /** {@inheritDoc} */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(fieldName, "fieldName must be set.");
    }

    /** {@inheritDoc} */
    @Override
    public Object transform(Object fields) {
        // A null item is returned as null before the type check, so it passes through without
        // error.
        if (fields == null)
            return null;

        Assert.isInstanceOf(Record.class, fields, this.getClass().getSimpleName() +
                " is applicable only to the data of Record type: the type used is " + fields.getClass());

        Record record = (Record)fields;
        if (fieldValue == null) {
            Calendar calendar = Calendar.getInstance();
            Date batchIdAsDate = calendar.getTime();
            // A new formatter is built on every call and the time is read per item, so items in
            // one run can get different values, such as 10:00:59 for one and 10:01:00 for the
            // next.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String batchIdAsText = df.format(batchIdAsDate);
            record.setFieldValue(fieldName, batchIdAsText);
        }else{
	        // Any non-null fieldValue, including an empty string, is written to every item in
	        // place of the timestamp.
	        record.setFieldValue(fieldName, fieldValue);
        }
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
