/*
 * Fills each dimension row's parent system id from the row whose legacy id equals its parent id,
 * using one self-joined UPDATE on the configured table. Before the update it runs a query looked
 * up for the cube to ask whether an index exists on the legacy id column, and creates the index
 * when the count is 0. A finally block checks again and drops the index only if this run created
 * it. Each statement runs through the inherited SqlUpdateTasklet, with sql and parameters reset
 * before every super.execute().
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

/**
 * Updates the parent_sys_id in dimension table
 *
 */
public class ParentSysIdUpdateTasklet extends SqlUpdateTasklet{

	private static final Logger logger = Logger.getLogger(ParentSysIdUpdateTasklet.class);

	private String cubeId;

	private String tableName;

	private String idColumnName;

	private String parentIdColumnName;

	private String parentSysIdColumnName;

	private String sysIdColumnName;

	/**
	 * @see org.springframework.batch.core.step.tasklet.Tasklet#execute()
	 */
	public ExitStatus execute() throws Exception {

		Integer count = 0;
		// The exists, create and drop queries all get this same map, so all three name the same
		// table and column.
		Map parameterMap = new HashMap();
		parameterMap.put("dimension-table", tableName);
		parameterMap.put("legacy_id", idColumnName);

		long start = System.currentTimeMillis();
		boolean indexCreated = false;

		try {
			// queryForInt expects a single numeric result, and a count of 0 means the index is
			// absent.
			count = getJdbcTemplate().queryForInt(getDimensionIndexExistOnLegacyIdColumnQuery(parameterMap));
			logger.info("Dimension Index on Legacy IdColumn " + tableName + " " + idColumnName + (count == 0 ? " not exist" : " exist"));
			if (count == 0) {
				setSql(getCreateDimensionIndexOnLegacyIdColumnQuery(parameterMap));
				// The flag is set before the create statement runs, so if creation throws, the
				// finally block still checks whether the index is present before dropping
				// anything.
				indexCreated = true;
				// The inherited tasklet keeps whatever sql and parameters were set last, so each
				// statement resets them here.
				setParameters(new Object[0]);
				start = System.currentTimeMillis();
				super.execute();
				logger.info("Time required to create index on " + tableName + " Dimension " + (System.currentTimeMillis() - start) + " ms.");

			}
			// The update runs whether the index already existed or was just created.
			setSql(updateParentSysId());
			setParameters(new Object[0]);
			start = System.currentTimeMillis();
			super.execute();
			logger.info("Time required to update parent sys id on " + tableName + " Dimension " + (System.currentTimeMillis() - start) + " ms.");
		}
		finally {
			// This check also runs after the create or update throws, so cleanup depends on the
			// index actually being there.
			count = getJdbcTemplate().queryForInt(getDimensionIndexExistOnLegacyIdColumnQuery(parameterMap));
			// Only an index this step created is dropped, and only when it is present.
			if (indexCreated && 1 == count) {
				setSql(getDropDimensionIndexOnLegacyIdColumnQuery(parameterMap));
				setParameters(new Object[0]);
				start = System.currentTimeMillis();
				super.execute();
				logger.info("Time required to drop index on " + tableName + " Dimension " + (System.currentTimeMillis() - start) + " ms.");
			}
		}

		return ExitStatus.FINISHED;
	}

	private String getDropDimensionIndexOnLegacyIdColumnQuery(Map parameterMap) throws DaoFailedException{
		String query = SqlMapConfigurer.getMappingQuery(cubeId, "dropDimensionIndexOnLegacyIdColumn", parameterMap);
		return query;
	}

	private String getCreateDimensionIndexOnLegacyIdColumnQuery(Map parameterMap) throws DaoFailedException{
		String query = SqlMapConfigurer.getMappingQuery(cubeId, "createDimensionIndexOnLegacyIdColumn", parameterMap);
		return query;
	}

	private String getDimensionIndexExistOnLegacyIdColumnQuery(Map parameterMap) throws DaoFailedException{
		String query = SqlMapConfigurer.getMappingQuery(cubeId, "isDimensionIndexExistOnLegacyIdColumn", parameterMap);
		return query;
	}

	private String updateParentSysId() {
		// Alias a is the parent row and b the child: a child whose parent id is 7 takes the sys id
		// of the row whose legacy id is 7. Rows whose parent sys id is already set are skipped, so
		// a rerun changes only rows still null. The comma-joined multi-table UPDATE is MySQL
		// syntax.
		return "update " + tableName + " a, " + tableName + " b set b." + parentSysIdColumnName + " = a." + sysIdColumnName + " where a." + idColumnName + " = b." + parentIdColumnName + " and b." + parentSysIdColumnName + " is null ";
	}

	/**
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// These five names are concatenated straight into the UPDATE text, so each must be set.
		Assert.notNull(tableName, "table name must be set");
		Assert.notNull(idColumnName, "id column name must be set");
		Assert.notNull(parentIdColumnName, "parentId column name must be set");
		Assert.notNull(sysIdColumnName, "sysId column name must be set");
		Assert.notNull(parentSysIdColumnName, "parentSysId column name must be set");
		// The superclass check ensures a jdbcTemplate is present.
		super.afterPropertiesSet();

	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setParentSysIdColumnName(String parentSysIdColumnName) {
		this.parentSysIdColumnName = parentSysIdColumnName;
	}

	public void setSysIdColumnName(String sysIdColumnName) {
		this.sysIdColumnName = sysIdColumnName;
	}

	public void setIdColumnName(String idColumnName) {
		this.idColumnName = idColumnName;
	}

	public void setParentIdColumnName(String parentIdColumnName) {
		this.parentIdColumnName = parentIdColumnName;
	}
}
