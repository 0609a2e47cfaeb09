/*
 * Binds a record's field values to a prepared statement's parameters, in the order of a configured
 * list of field names, as a Spring Batch statement setter. The list must be given through
 * setFieldMapping. afterPropertiesSet rejects a null or empty list, and setValues rejects a
 * missing list or an item that is not a Record.
 */
package com.melnenix.spendmanager.dataloading.spi.etl;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.batch.item.database.ItemPreparedStatementSetter;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class RecordValuesSetter
implements ItemPreparedStatementSetter, InitializingBean {

    /**
     * List of {@link Record} field names to get data from.
     * Element numbers coincide with the position of the records fields value
     * binding parameter index
     */
    private List<String> fieldNames;

    public void setValues(Object item, PreparedStatement ps) throws SQLException {
        Assert.notNull(fieldNames, "The mapping: parameter index-> a record field should be specified.");
        Assert.isInstanceOf(Record.class, item,
                "Input to map PreparedStatement parameters must be of type Record.");
        Record record = (Record) item;
        // JDBC parameter indexes start at 1, so the first name fills parameter 1. For example,
        // ["code","name"] binds code to 1 and name to 2.
        int counter = 1;
        for (String fieldName : fieldNames) {
            Serializable fieldValue = record.getFieldValue(fieldName);

            ps.setObject(counter, fieldValue);
            counter++;
        }
    }

    public void setFieldMapping(final List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public void afterPropertiesSet() throws Exception {
        Assert.notEmpty(fieldNames, "RecordValuesSetter should have the field mapping set");
    }
}
