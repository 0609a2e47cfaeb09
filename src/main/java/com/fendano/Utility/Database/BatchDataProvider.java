/*
 * Supplies rows to a Spring JDBC batch update, one Object array per row, with the batch size equal
 * to the row count; an empty list gives zero rows and zero fields.
 */
package com.fendano.Utility.Database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class BatchDataProvider implements BatchPreparedStatementSetter {

	private List<Object[]> allRecords = new ArrayList<Object[]>();

	public int getNumberOfFields() {
		int numberOfFields = 0;
		
		if (allRecords.size() > 0) {
			numberOfFields = this.allRecords.get(0).length;
		}
		return numberOfFields;
	}
	
	public int getBatchSize() {
		return this.allRecords.size();
	}
	
	public void setRecords(List records) {
		this.allRecords = records;
	}
	
	public void setValues(PreparedStatement ps, int i) throws SQLException {
		
		int numberOfFields = getNumberOfFields();

		for (int f = 0; f < numberOfFields; f++) {
			// JDBC parameters are 1-based, so field 0 binds to parameter 1; every row is read at
			// the first row's width.
			ps.setObject(f + 1, allRecords.get(i)[f]);
		}
		
	}
	
}
