/*
 * Spring Batch tasklet that, for one dimension, runs the parent id self-join update of
 * DimensionParentIdSynchronizationDao on the cube database, or only logs a skip when the
 * dimension's view names no parent id column. The dimension and the JDBC template must be set
 * before execute runs.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.StringUtils;

/**
 * 
 * This tasklet will syn the parent id of the dimension by using DimensionParentIdSynchronizationDao.
 * 
 */

public class DimensionParentIdSynchronizationTask extends SqlUpdateTasklet {

	private static final Logger logger = Logger.getLogger(DimensionParentIdSynchronizationTask.class);
	
	private Dimension dimension;

	public ExitStatus execute() throws Exception {
		// FINISHED is returned whenever run completes normally; an exception from the update
		// propagates out of execute instead.
		run();
		return ExitStatus.FINISHED;
	}

	public void run() {
		BasicDimensionDbView dbView = dimension.getBasicDimensionDbView();
		// hasText is false for null, empty or whitespace names, so any dimension without a usable
		// parent id column gets no update SQL at all.
		if(StringUtils.hasText(dbView.getParentIdColumnName())) {
			DimensionParentIdSynchronizationDao dao = new DimensionParentIdSynchronizationDao(dbView);
			// A new DAO is made on each run and uses this tasklet's template, which the assembler
			// points at the cube database.
			dao.setJdbcTemplate(getJdbcTemplate());
			int updatedRecords = dao.synchronizeParentIds();
			logger.info("Synchronized parent ids for dimension: " + dimension.getDimensionName() 
					+ ", tableName: " + dbView.getTableName() 
					+ ", sysId: " + dbView.getSysIdColumnName()
					+ ", parentSysId: " + dbView.getParentSysIdColumnName() 
					+ ", id: " + dbView.getIdColumnName()
					+ ", parentId: " + dbView.getParentIdColumnName()
					+ ", updated records: " + updatedRecords);
		}
		else {
			logger.info("Skipped synchronization of parent ids for dimension: " + dimension.getDimensionName() 
					+ " dimension doesn't have parentId column defined");
		}
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}
}
