/*
 * Runs one parameterized SQL update through a JdbcTemplate, using whichever sql and parameter
 * array were set last, and reports the step finished. Subclasses reuse it by calling setSql and
 * setParameters and then super.execute() many times, so those two fields are shared state that
 * each call overwrites.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

/**
 * Simple Tasklet implementation to execute an SQL.
 *
 */
public class SqlUpdateTasklet implements Tasklet, InitializingBean {

	private String sql;

	private Object[] parameters;

	private JdbcTemplate jdbcTemplate;

	/**
	 * @see org.springframework.batch.core.step.tasklet.Tasklet#execute()
	 */
	public ExitStatus execute() throws Exception {
		// The affected row count is discarded, and any exception from the template propagates to
		// the caller.
		jdbcTemplate.update(sql, parameters);
		return ExitStatus.FINISHED;
	}

	/**
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// Only the template is checked, so sql must be set before execute runs.
		Assert.notNull(jdbcTemplate, "jdbcTemplate must be set");
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
