/*
 * Runs a configured query that returns one integer. When the result is null, it falls back to a
 * default value, which is 0 unless set.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

public class MaxKeyLoader implements InitializingBean {
    private String sql;

    private Integer maxKeyValue;

    private JdbcTemplate jdbcTemplate;

    private Integer defaultKeyValue = 0;
     
     
    /**
     * The query runs on every call and nothing is cached between calls. Spring's queryForObject
     * throws if the query returns no rows or more than one row. An SQL NULL gives the default
     * instead; for example, with the default at 0, a NULL result returns 0.
     */
    public Integer getMaxKeyValue() {
        maxKeyValue = jdbcTemplate.queryForObject(sql, Integer.class);
        if (null == maxKeyValue) {
            maxKeyValue = defaultKeyValue;
        }
        return maxKeyValue;
    }

    public void setJdbcTemplate(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void setSql(final String sql) {
        this.sql = sql;
    }

    /**
     * defaultKeyValue is not checked. If it is set to null, a null result is returned as null.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(sql, "The sql property must  be set.");
        Assert.notNull(jdbcTemplate,
                "The jdbcTemplate property must  be set.");
    }

    public Integer getDefaultKeyValue() {
        return defaultKeyValue;
    }

    public void setDefaultKeyValue(final Integer defaultKeyValue) {
        this.defaultKeyValue = defaultKeyValue;
    }
}
