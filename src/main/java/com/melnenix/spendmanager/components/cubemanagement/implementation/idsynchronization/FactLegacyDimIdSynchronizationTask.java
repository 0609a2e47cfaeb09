/*
 * Spring Batch tasklet that copies one dimension's id values into the matching foreign key column
 * of the fact detail table through FactLegacyDimIdSynchronizationDao. The assembler sets the
 * dimension, the fact detail sys id column, the fact FK column name and the JDBC template before
 * the step runs. run builds the DAO from them and logs how many rows changed.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;

public class FactLegacyDimIdSynchronizationTask extends SqlUpdateTasklet {

	/**
	 * Column shared by the fact and fact detail tables, used by the DAO to join the two.
	 */
	private String factDetailSysIdColumn;
	/**
	 * Fact detail column that receives the dimension id; the assembler builds this task only once
	 * it has found a non-null name.
	 */
	private String dimensionFKColumnName;

	private Dimension dimension;

	private static final Logger logger = Logger.getLogger(FactLegacyDimIdSynchronizationTask.class);

	public ExitStatus execute() throws Exception {
		// FINISHED is returned whenever run completes; a failing update throws out of execute.
		run();
		return ExitStatus.FINISHED;
	}

	public void run() {

		String dimensionName = dimension.getDimensionName();

		BasicDimensionDbView dbView = dimension.getBasicDimensionDbView();

		// Unlike the parent id task, no column check is made here; the values are passed on as
		// set.
		FactLegacyDimIdSynchronizationDao dao = new FactLegacyDimIdSynchronizationDao(dbView, factDetailSysIdColumn,
				dimensionFKColumnName);

		dao.setJdbcTemplate(getJdbcTemplate());
		int updatedRecords = dao.synchronizeLegacyIds();
		logger.info("Synchronized dimension legacy ids for fact: " + dimensionName + ", tableName: "
				+ dbView.getTableName() + ", sysId: " + dbView.getSysIdColumnName() + ", legacy id: "
				+ dbView.getIdColumnName() + ", updated records: " + updatedRecords);
	}

	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	public String getFactDetailSysIdColumn() {
		return factDetailSysIdColumn;
	}

	public void setFactDetailSysIdColumn(String factDetailSysIdColumn) {
		this.factDetailSysIdColumn = factDetailSysIdColumn;
	}

	public String getDimensionFKColumnName() {
		return dimensionFKColumnName;
	}

	public void setDimensionFKColumnName(String dimensionFKColumnName) {
		this.dimensionFKColumnName = dimensionFKColumnName;
	}
}
