/*
 * Decides whether a record has a matching database row. It binds one field's value to the
 * configured single-parameter query and reports whether any row comes back. Only configuration is
 * kept between calls. The field name, SQL and JDBC template must all be set before exists is
 * called, since nothing checks them.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.PreparedStatementCallback;

public class RecordExistsStatelessQuery
        implements ItemExistsQuery {

    private String fieldName;

    private String sql;

    private JdbcOperations jdbcTemplate = null;

    /**
     * The item must be a Record; any other type fails at the cast.
     */
    public boolean exists(final Object item) {
        final Serializable paramValue = ((Record)item).getFieldValue(this.fieldName);
        Boolean notEmpty = (Boolean)jdbcTemplate.execute(sql,
                                                         new PreparedStatementCallback() {
                                                                 public Object doInPreparedStatement(PreparedStatement ps)
                                                                         throws SQLException, DataAccessException {
                                                                         // The field value is bound as parameter 1, even when
                                                                         // it is null.
                                                                         ps.setObject(1, paramValue);
                                                                         ResultSet rs = ps.executeQuery();
                                                                         // Only the first row is fetched. The result is true
                                                                         // for one or more rows and false for none, and the
                                                                         // row contents are ignored.
                                                                         boolean notEmpty = rs.next();
                                                                         return notEmpty;
                                                                 }
                                                         });
        // The callback always returns a boxed boolean, so unboxing here gets a value from the
        // callback.
        return notEmpty.booleanValue();
    }

    public void setJdbcTemplate(final JdbcOperations jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * The name of the record field used as the input to the query
     *
     * @param fieldName
     */
    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * The query to execute. Its single parameter is bound to the value of the record field
     *
     * @param sql
     */
    public void setSql(final String sql) {
        this.sql = sql;
    }


}
