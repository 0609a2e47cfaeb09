/*
 * Wraps each FieldSet from the JDBC cursor reader in a FieldSetHolder, using the SQL query text as
 * its resource name and the item count as its line number.
 */
package com.melnenix.spendmanager.dataloading.etl.readers;

import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;

import org.springframework.batch.item.NoWorkFoundException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.batch.item.file.mapping.FieldSet;

public class JdbcItemReader extends JdbcCursorItemReader {

    private String resourceName = null;

    public void setSql(String sql) {

        super.setSql(sql);

        // Until setSql runs, resourceName stays null and holders carry a null name.
        this.resourceName = sql;
    }

    public Object read() throws Exception, UnexpectedInputException, NoWorkFoundException, ParseException {

        // The cast assumes the configured row mapper produces FieldSet objects.
        FieldSet fs = (FieldSet)super.read();
        FieldSetHolder fsh = null;

        if (fs != null) {
            fsh = new FieldSetHolder(fs);
            fsh.setResourceLine(getCurrentItemCount());
            fsh.setResourceName(this.resourceName);
        }

        return fsh;
    }


}
