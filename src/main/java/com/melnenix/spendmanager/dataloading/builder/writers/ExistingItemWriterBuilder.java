/*
 * Turns a dimension's or fact's field list into a batch UPDATE for its table, keyed on the sys id
 * column. The constructor does all the work once: it builds the SQL, a values setter holding field
 * names in placeholder order, and a resource key of the table name plus Update. createItemWriter
 * then wraps these in a new DefaultNonTxnBatchItemWriter bound to the given JdbcTemplate. Every
 * writer it returns shares the same SQL string and setter object.
 */
package com.melnenix.spendmanager.dataloading.builder.writers;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.dataloading.builder.utils.QueryUtils;
import com.melnenix.spendmanager.dataloading.etl.writers.DefaultNonTxnBatchItemWriter;
import com.melnenix.spendmanager.dataloading.spi.etl.RecordValuesSetter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.jdbc.core.JdbcTemplate;

public class ExistingItemWriterBuilder {
    
    private String sql;
    private RecordValuesSetter valuesSetter;
    private String resourceKey;
    
    
    public ExistingItemWriterBuilder(final Dimension dimension) {
        init(dimension);
    }
    
    public ExistingItemWriterBuilder(final Fact fact) {
        init(fact);
    }
    
    /**
     * Both constructors funnel here, so dimensions and facts get the same kind of update
     * statement.
     */
    private void init(final CubeDataset cubeDataset) {
        List<String> updateSqlColumns = new ArrayList<String>();
        List<String> updateSqlFieldNames = new ArrayList<String>();
        
        Field sysIdField = cubeDataset.getSysIdField();
        String sysIdFieldName = sysIdField.getName();
        DbView dbView = cubeDataset.getDbView();
        String sysIdColumnName = dbView.getSysIdColumnName();
        
        for (Field field : cubeDataset.getFields()) {
            if (sysIdFieldName.equals(field.getName())) {
                //only add non sys id fields
                continue;
            }
            
            //add in order of fields parameters
            String dbColumnName = dbView.getColumnName(field.getName());
            // The column and field name lists grow together, so position i of one matches position
            // i of the other.
            updateSqlColumns.add(dbColumnName);
            updateSqlFieldNames.add(field.getName());
        }
        
        //add sys id column to end of update sql column/field list for where criteria

        updateSqlColumns.add(sysIdColumnName);
        // Putting the sys id last matches getUpdateSql, which takes the key column out of SET and
        // puts its placeholder at the end in WHERE.
        updateSqlFieldNames.add(sysIdFieldName);
        
        String tableName = dbView.getTableName();
        // Example: fields [ID, NAME, CODE] with ID as sys id give UPDATE T SET
        // NAME_COL=?,CODE_COL=? WHERE ID_COL=? and field mapping [NAME, CODE, ID].
        this.sql = QueryUtils.getUpdateSql(tableName, updateSqlColumns, sysIdColumnName);
        this.valuesSetter = new RecordValuesSetter();
        this.valuesSetter.setFieldMapping(updateSqlFieldNames);
        
        this.resourceKey = tableName + "Update";
        
    }
    
    public ItemWriter createItemWriter(final JdbcTemplate jdbcTemplate) {
        DefaultNonTxnBatchItemWriter batchUpdateItemWriter = new DefaultNonTxnBatchItemWriter();
        batchUpdateItemWriter.setJdbcTemplate(jdbcTemplate);

        batchUpdateItemWriter.setResourceKey(this.resourceKey);
        batchUpdateItemWriter.setSql(this.sql);
        batchUpdateItemWriter.setItemPreparedStatementSetter(this.valuesSetter);
        
        return batchUpdateItemWriter;
        
    }
}
