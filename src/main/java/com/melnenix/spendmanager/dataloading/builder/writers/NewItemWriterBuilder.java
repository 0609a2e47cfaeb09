/*
 * Turns a dimension's or fact's field list into a batch INSERT for its table and packages it as a
 * DefaultNonTxnBatchItemWriter. The constructor builds the SQL, a values setter with field names
 * in placeholder order, and a resource key of the table name plus Insert. For dimensions it also
 * prepares a query that selects 1 by sys id, which is handed to the writer as its item-exists
 * query; facts get null there. createItemWriter binds the given JdbcTemplate into both the writer
 * and that query.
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
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.RecordExistsStatelessQuery;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.batch.item.ItemWriter;
import org.springframework.jdbc.core.JdbcTemplate;

public class NewItemWriterBuilder {
    
    private String sql;
    private RecordValuesSetter valuesSetter;
    private String resourceKey;
    private String tableName;
    /**
     * Set only for dimensions; it is null for facts.
     */
    private RecordExistsStatelessQuery itemExistsQuery;
    
    
    public NewItemWriterBuilder(final Dimension dimension) {
        init(dimension);
    }
    
    public NewItemWriterBuilder(final Fact fact) {
        init(fact);
    }
    
    private void init(final CubeDataset cubeDataset) {
        List<String> insertSqlColumns = new ArrayList<String>();
        List<String> insertSqlFieldNames = new ArrayList<String>();
        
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
            // The column and field lists are appended in step, so the i-th field feeds the i-th ?
            // of the insert.
            insertSqlColumns.add(dbColumnName);
            insertSqlFieldNames.add(field.getName());
        }
        
        //add sys id column to end
        insertSqlColumns.add(sysIdColumnName);
        // The sys id goes last, so it is also the last column and placeholder; for example, fields
        // [ID, NAME] with ID as sys id give INSERT INTO T(NAME_COL,ID_COL) VALUES (?,?) and
        // mapping [NAME, ID].
        insertSqlFieldNames.add(sysIdFieldName);
        
        String tableName = dbView.getTableName();
        this.sql = QueryUtils.getInsertSql(tableName, insertSqlColumns);
        this.valuesSetter = new RecordValuesSetter();
        this.valuesSetter.setFieldMapping(insertSqlFieldNames);
        
        this.resourceKey = tableName + "Insert";
        
        if (cubeDataset.isDimension()) {
            this.itemExistsQuery = new RecordExistsStatelessQuery();
            // The single placeholder is compared against the sys id column, and the sys id field
            // name is stored with the query.
            String sql = "select 1 from " + tableName + " where " + sysIdColumnName + " = ? ";
            this.itemExistsQuery.setSql(sql);
            this.itemExistsQuery.setFieldName(sysIdFieldName);

        }
        else {
            this.itemExistsQuery = null;
        }

    }
    
    public ItemWriter createItemWriter(final JdbcTemplate jdbcTemplate, final DataSource ds) {
        DefaultNonTxnBatchItemWriter batchUpdateItemWriter = new DefaultNonTxnBatchItemWriter();
        batchUpdateItemWriter.setJdbcTemplate(jdbcTemplate);

        batchUpdateItemWriter.setResourceKey(this.resourceKey);
        batchUpdateItemWriter.setSql(this.sql);
        batchUpdateItemWriter.setItemPreparedStatementSetter(this.valuesSetter);
        
        // The query object is created once in the constructor, so each call rebinds it to the
        // latest template; the null check covers facts.
        if (this.itemExistsQuery != null) { 
            this.itemExistsQuery.setJdbcTemplate(jdbcTemplate);
        }
        batchUpdateItemWriter.setItemExistsQuery(this.itemExistsQuery);
        
        return batchUpdateItemWriter;
        
    }
}
