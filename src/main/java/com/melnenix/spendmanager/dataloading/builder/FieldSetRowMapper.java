/*
 * Turns each JDBC result row into a Spring Batch field set, so that database rows can be handled
 * like parsed file lines.
 */
package com.melnenix.spendmanager.dataloading.builder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.batch.item.file.mapping.DefaultFieldSet;
import org.springframework.jdbc.core.RowMapper;

public class FieldSetRowMapper implements RowMapper
{
	private String[] names;

	public FieldSetRowMapper(String[] names) {
		this.names = names;
	}

	@Override
	public Object mapRow(ResultSet rs, int rowIndex) throws SQLException {
		// Tokens are read by column name in the order of names, so token i always pairs with name
		// i; a SQL NULL column gives a null token.
		String[] tokens = new String[names.length];
		for (int i = 0, n = names.length; i < n; i++) {
			tokens[i] = rs.getString(names[i]);
		}
		DefaultFieldSet fieldSet = new DefaultFieldSet(tokens, names) {
			// Spring Batch 1.1 casts List.toArray() to String[] here, which fails on Java 9 and later
			public String[] getNames() {
				// The clone keeps callers from changing the mapper's shared names array.
				return names.clone();
			}
		};
		return fieldSet;
	}

}
