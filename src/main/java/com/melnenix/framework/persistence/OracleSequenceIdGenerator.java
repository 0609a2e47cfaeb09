/*
 * Supplies ids by reading the next value of the HIBERNATE_SEQUENCE database sequence through the
 * JdbcTemplate given at construction.
 */
package com.melnenix.framework.persistence;

import org.springframework.jdbc.core.JdbcTemplate;

public class OracleSequenceIdGenerator implements IdGenerator{
	
    private JdbcTemplate jdbcTemplate;

    public OracleSequenceIdGenerator(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
    
	public Object generateId() {
		//for oracle with hibernate sequence, it is:
		int fakeDetailId = jdbcTemplate.queryForInt("SELECT HIBERNATE_SEQUENCE.NEXTVAL FROM DUAL");
		// The int is autoboxed to an Integer, so callers of generateId receive a numeric object.
		return fakeDetailId;
	}
}
