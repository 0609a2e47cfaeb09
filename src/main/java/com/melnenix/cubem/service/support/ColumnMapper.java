/*
 * Single-method contract taking a ResultSet, a PreparedStatement and a string-to-string column
 * type map, declared to throw SQLException.
 */
package com.melnenix.cubem.service.support;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public interface ColumnMapper {

	void mapColumns(ResultSet rs, PreparedStatement ps, Map<String, String> columnTypeMap) 
		throws SQLException ;
}
