/*
 * Deletes, in one multi-table statement, pairs of rows from two tables that match on a shared key
 * column when the first table's condition column differs from a configured value. execute rebuilds
 * the statement, hands it and the bound value to the parent class and runs the parent's execute.
 * afterPropertiesSet requires all five properties before the parent's own checks.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

public class FactDataDeleteTasklet extends SqlUpdateTasklet {
	private static final Logger logger = Logger.getLogger(DataDeleteTasklet.class);
	private String tableName1;
	private String tableName2;
	private String keyColumnName;
	private String conditionColumnName;
	private String conditionColumnValue;

	public ExitStatus execute() throws Exception {		
		// Both joined rows are removed together; a row in either table with no partner on the key
		// is untouched, and a NULL condition column never matches <>. Example: key ID and column
		// LOAD_ID give WHERE t1.ID= t2.ID AND t1.LOAD_ID <> ?.
		String sql = "DELETE t1, t2 FROM " + this.tableName1 + " t1," 
					+ this.tableName2 + " t2 "
					+ " WHERE t1." + this.keyColumnName + "= t2." + this.keyColumnName + " AND "
					+ "t1." + this.conditionColumnName + " <> "
					+ "? ";
		setSql(sql);
		setParameters(new Object[]{this.conditionColumnValue});
		logger.info("Deleting records from " + this.tableName1 + " and " + this.tableName2 +
				" Executing sql: " + sql);
		return super.execute();
	}

	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.tableName1, "table name1 must be set");
		Assert.notNull(this.tableName2, "table name2 must be set");
		Assert.notNull(this.keyColumnName, "Key Column Name must be set");
		Assert.notNull(this.conditionColumnName, "condition column name must be set");		
		Assert.notNull(this.conditionColumnValue, "condition column value must be set");
		super.afterPropertiesSet();
	}

	public void setConditionColumnName(String conditionColumnName) {
		this.conditionColumnName = conditionColumnName;
	}

	public void setConditionColumnValue(String conditionColumnValue) {
		this.conditionColumnValue = conditionColumnValue;
	}

	public void setTableName1(String tableName1) {
		this.tableName1 = tableName1;
	}
	
	public void setTableName2(String tableName2) {
		this.tableName2 = tableName2;
	}
    
	public void setKeyColumnName(String keyColumnName) {
        this.keyColumnName = keyColumnName;
    }
}
