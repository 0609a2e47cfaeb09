/*
 * Reads a date from one Record field, reduces it to year and month, and writes the month id
 * produced by TimeDimensionIdGenerator into another field. Ids are remembered in idCache keyed by
 * year and month, so the generator runs once per distinct month for each instance. The Calendar
 * and the cache are instance state reused across calls, so one instance carries state between
 * transform calls and is not built for concurrent use.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.dataloading.spi.utils.TimeDimensionIdGenerator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Sets the time dimension month id, derived from the transaction date, on each Record item.
 */
public class DimTimeLookupTransformation implements ItemTransformer, InitializingBean {
    private static final Logger log = Logger.getLogger(DimTimeLookupTransformation.class);
    /**
     * Maps year-plus-month text to the month id as text; it grows with each distinct month seen
     * and nothing here clears it.
     */
    protected Map<String, String> idCache = new HashMap<String, String>();                        
    private String dimTimeSysIdField;
    private String transactionDateColumn;
    private String transactionDatePattern;
    private TimeDimensionIdGenerator idGenerator = new TimeDimensionIdGenerator();
    /**
     * One Calendar reused for every item to split the date into fields, using the default time
     * zone and locale.
     */
    private Calendar cal = Calendar.getInstance();

    /** {@inheritDoc} */
    @Override
    public Object transform(Object fields) throws Exception {
        if (fields == null)
            return null;

        Assert.isInstanceOf(Record.class, fields, this.getClass().getSimpleName() +
                " is applicable only to the data of Record type: the type used is " + fields.getClass());
        Record record = (Record) fields;
        Serializable transactionDateColumnValue = record.getFieldValue(transactionDateColumn);

        if(transactionDateColumnValue != null){
            // The field must hold a java.util.Date, or the cast throws ClassCastException; a null
            // date leaves the record unchanged.
            Date fieldValue =(Date)transactionDateColumnValue;
            cal.setTime(fieldValue);
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so January gives 0 and becomes 1.
            int month = cal.get(Calendar.MONTH) + 1;
            // Plain concatenation with no padding, e.g. year 2000 with month 3 gives "20003".
            String key = String.valueOf(year)+String.valueOf(month);
            String dimTimeId = idCache.get(key);
            if(dimTimeId == null){
                // The generator is consulted only on a cache miss, and its number is stored as
                // text.
                dimTimeId = String.valueOf(idGenerator.generateMonthId(year, month));
                idCache.put(key, dimTimeId);
            }
            record.setFieldValue(this.dimTimeSysIdField, dimTimeId);
        }
        return record;
    }

    /** {@inheritDoc} */
    public void afterPropertiesSet() throws IllegalArgumentException {
        Assert.notNull(this.dimTimeSysIdField, "dimTimeSysIdField must be set");
        Assert.notNull(this.transactionDateColumn, "transactionDateColumn must be set");
        Assert.notNull(this.transactionDatePattern, "transactionDatePattern must be set");
    }

    public void setDimTimeSysIdField(String dimTimeSysIdField) {
        this.dimTimeSysIdField = dimTimeSysIdField;
    }

    public void setTransactionDateColumn(String transactionDateColumn) {
        this.transactionDateColumn = transactionDateColumn;
    }

    public void setTransactionDatePattern(String transactionDatePattern) {
        this.transactionDatePattern = transactionDatePattern;
    }
}
