/*
 * Deletes every row of one configured table whose condition column differs from a configured
 * value, and can spare rows whose surrogate id lies below a minimum. Each execute call rebuilds
 * the statement from the fields, hands it and its single bound value to the parent class, then
 * runs the parent's execute. afterPropertiesSet requires the table, column and value, while the
 * surrogate-id pair stays optional.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

public class DataDeleteTasklet extends SqlUpdateTasklet {
	private static final Logger logger = Logger.getLogger(DataDeleteTasklet.class);
	private String tableName;
	private String conditionColumnName;
	private String conditionColumnValue;
	private String sysIdColumnName;
	private Integer minNonSystemNodeSysIdValue;

	public ExitStatus execute() throws Exception {
		// Rows whose condition column is NULL are not matched by <>, so they stay.
		String sql = "DELETE FROM " + this.tableName + " WHERE " + this.conditionColumnName + " <> ? ";
		// Example: column SYS_ID with minimum 100 appends AND SYS_ID >= 100, so rows with ids
		// below 100 survive; if either field is null no such guard is added and every mismatching
		// row is deleted.
		if (sysIdColumnName != null && minNonSystemNodeSysIdValue != null) {
			sql += " AND " + sysIdColumnName + " >= " + String.valueOf(minNonSystemNodeSysIdValue);
		}
		setSql(sql);
		setParameters(new Object[]{this.conditionColumnValue});
		logger.info("Deleting records from " + this.tableName +
			" Executing sql: " + sql);
		return super.execute();
	}

	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.tableName, "table name must be set");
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

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSysIdColumnName() {
		return sysIdColumnName;
	}

    /**
     * @param sysIdColumnName Name of Surrogate Id Column.
     */
    public void setSysIdColumnName(String sysIdColumnName) {
		this.sysIdColumnName = sysIdColumnName;
	}

	public Integer getMinNonSystemNodeSysIdValue() {
		return minNonSystemNodeSysIdValue;
	}


	public void setMinNonSystemNodeSysIdValue(Integer minNonSystemNodeSysIdValue) {
		this.minNonSystemNodeSysIdValue = minNonSystemNodeSysIdValue;
	}


}
