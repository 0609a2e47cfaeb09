/*
 * Reads a measure directly from one field of a Record instead of computing it. evaluate looks up
 * the configured field and returns it as a double. afterPropertiesSet requires both the field name
 * and the user-readable measure name to be set.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.io.Serializable;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Measure Evaluator implementation useful when measure is already 
 * pre-calculated and stored in a record field. 
 *
 */
public class SimpleMeasureEvaluator implements MeasureEvaluator, InitializingBean {

    private String measureName =null;
    private String fieldName = null;

    public double evaluate(Record record) {
        Serializable fieldValue = record.getFieldValue(this.fieldName);
        // A missing or null field value counts as 0.0, so a record without the value contributes
        // zero rather than failing.
        if (fieldValue==null) {
            return 0.0;            
        }
        // The stored value must be a Number, such as a BigDecimal or Integer; any other type
        // throws ClassCastException here.
        return ((Number)fieldValue).doubleValue();
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    
    /**
     * Returns user-readable name of the measure.
     */
    public String getMeasureName() {
        return measureName;
    }
    
    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public void afterPropertiesSet() throws Exception {
        Assert.notNull(this.measureName, "The measure name must  be set.");
        Assert.notNull(this.fieldName, "The value field name must  be set.");
    }


}
