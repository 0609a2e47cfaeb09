/*
 * Prepares a MySqlLoadDataItemWriter for one table view. The constructor works out, for each
 * column, the table column name and where its field sits in a record. createItemWriter passes
 * these along with the table name, a DataSource and a resource key of the table name plus Insert.
 * Each call creates a new writer that shares the same arrays.
 */
package com.melnenix.spendmanager.dataloading.builder.writers.mysql;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.dataloading.etl.writers.mysql.MySqlLoadDataItemWriter;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.batch.item.ItemWriter;

public class MySqlLoadDataItemWriterBuilder {
    
    private String resourceKey;
    private String tableName;
    private String[] dbTableColumnNames;
    /**
     * Runs parallel to dbTableColumnNames: entry i is the record position of column i's field.
     */
    private int[] fieldPositionsInRecord;
    
    public MySqlLoadDataItemWriterBuilder(final DbView dbView, final RecordMetadata recordMetadata) {
        init(dbView, recordMetadata);
    }
    
    private void init(final DbView dbView, final RecordMetadata recordMetadata) {
        List<DbColumn> dbColumns = dbView.getColumns();
        final int n = dbColumns.size();
        this.fieldPositionsInRecord = new int[n];
        this.dbTableColumnNames = new String[n];
        
        for (int i = 0; i < n; i++) {
            DbColumn dbColumn = dbColumns.get(i);
            this.dbTableColumnNames[i] = dbColumn.getColumnName();
            String fieldName = dbColumn.getFieldName();
            // Example: columns [AMT from field amount, DT from field date], with amount at
            // position 3 and date at 0, give names [AMT, DT] and positions [3, 0].
            int fieldPosition = recordMetadata.getFieldPosition(fieldName);
            this.fieldPositionsInRecord[i] = fieldPosition;
        }
        
        this.tableName = dbView.getTableName();

        
        this.resourceKey = this.tableName + "Insert";

    }
    
    public ItemWriter createItemWriter(final DataSource ds) {
        MySqlLoadDataItemWriter batchUpdateItemWriter = new MySqlLoadDataItemWriter();

        batchUpdateItemWriter.setTableName(this.tableName);
        batchUpdateItemWriter.setDataSource(ds);
        batchUpdateItemWriter.setResourceKey(this.resourceKey);
        batchUpdateItemWriter.setColumnNames(this.dbTableColumnNames);
        batchUpdateItemWriter.setFieldPositions(this.fieldPositionsInRecord);
        
        return batchUpdateItemWriter;
        
    }

}
