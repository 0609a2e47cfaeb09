/*
 * Builds and runs one MySQL "ALTER TABLE <table> ENABLE KEYS" or "DISABLE KEYS" statement through
 * the injected JdbcTemplate, with the enableKeys flag choosing which, and logs how long it took.
 * Startup checks only the template, so configuration must also set tableName before execute runs.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

/**
 * Enables/Disables indexes for MySql
 *
 */
public class MySqlEnableDisableIndexesTasklet implements Tasklet, InitializingBean {


	private static final Logger logger = Logger.getLogger(MySqlEnableDisableIndexesTasklet.class);

	private boolean enableKeys;

	private String tableName;

	private JdbcTemplate jdbcTemplate;

	/**
	 * @see org.springframework.batch.core.step.tasklet.Tasklet#execute()
	 */
	public ExitStatus execute() throws Exception {

		String command = "ALTER TABLE " + tableName;
		// enableKeys defaults to false, so a bean that never sets it disables keys; for table
		// "fact" with enableKeys true the command is "ALTER TABLE fact ENABLE KEYS".
		if (enableKeys) {
			command += " ENABLE KEYS";
		}
		else {
			command += " DISABLE KEYS";
		}

		// The timing wraps only the update call, and the log line reports the elapsed
		// milliseconds.
		long start = System.currentTimeMillis();
		jdbcTemplate.update(command);
		logger.info("Time required to " + (enableKeys ? "ENABLE" : "DISABLE") + " on " + tableName + " " + (System.currentTimeMillis() - start) + " ms.");

		return ExitStatus.FINISHED;
	}

	/**
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(jdbcTemplate, "jdbcTemplate must be set");
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isEnableKeys() {
		return enableKeys;
	}

	public void setEnableKeys(boolean enableKeys) {
		this.enableKeys = enableKeys;
	}

}
