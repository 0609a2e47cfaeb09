/*
 * Fills missing dimension surrogate keys in a relation fact table by matching the detail fact
 * table's natural key column against a dimension table. Around that update it makes sure an index
 * exists on the dimension's natural key column. The existence check, index creation and index drop
 * statements come from SqlMapConfigurer by cubeId and statement name, with the dimension table and
 * natural key column passed in a parameter map. Each statement is run in turn through the
 * inherited setSql, setParameters and execute, so every step overwrites the previous SQL. In a
 * finally block the index is dropped again only when this run created it.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

public class UpdateSimpleDimensionSysIdInFactTasklet extends SqlUpdateTasklet {
	
	private static Logger logger = Logger
			.getLogger(UpdateSimpleDimensionSysIdInFactTasklet.class);
	private String cubeId;
	private String relFactTableName;
	private String detailFactTableName;
	private String factSurrogateKey;
	private String factDimNaturalKey;
	private String dimTableName;
	private String dimNaturalKey;
	private String dimSurrogateKey;
	
	
	public ExitStatus execute() throws Exception {
		// Holds the result of the index existence query, read both before the update and again in
		// the finally block.
		Integer count = 0;
		Map parameterMap = new HashMap();
		// These two keys are the names the mapped statements receive. legacy_id carries the
		// dimension's natural key column name.
		parameterMap.put("dimension-table", dimTableName);
		parameterMap.put("legacy_id", dimNaturalKey);
		long start = System.currentTimeMillis();
		boolean indexCreated = false;
		try {
			// A result of zero is treated as no index; any other value counts as existing.
			count = getJdbcTemplate().queryForInt(
					getDimensionIndexExistOnLegacyIdColumnQuery(parameterMap));
			logger.info("Dimension Index on Legacy IdColumn " + dimTableName
					+ " " + dimNaturalKey + (count == 0 ? " not exist" : " exist"));
			if (count == 0) {
				setSql(getCreateDimensionIndexOnLegacyIdColumnQuery(parameterMap));
				// The flag is set before the create statement runs, so the finally block still
				// tries the drop if the update fails after creation.
				indexCreated = true;
				setParameters(new Object[0]);
				// The timer is reset before each statement so each log line measures only that
				// statement.
				start = System.currentTimeMillis();
				super.execute();
				logger.info("Time required to create index on "+dimTableName+" Dimension " + 
						(System.currentTimeMillis()-start)+" ms.");
			}
			// Statuses returned by the inherited execute calls are not inspected; failure shows up
			// only as an exception.
			String sql = buildSqlForDimensionDerivedFromFile();
			logger.info("UpdateDimensionSysIdInFactTasklet query " + sql);
			setSql(sql);
			setParameters(new Object[0]);
			start = System.currentTimeMillis();
			super.execute();
			logger.info("Time taken to complete UpdateDimensionSysIdInFactTasklet for dimension "
					+ dimTableName + " " + (System.currentTimeMillis() - start)
					+ "ms.");
		} finally {
			//drop the index on the legacy id column again if this step created it and it is present
			count = getJdbcTemplate().queryForInt(
					getDimensionIndexExistOnLegacyIdColumnQuery(parameterMap));
			// The drop needs the existence count to be exactly 1. An index this run did not create
			// is left in place.
			if (indexCreated && 1 == count) {
				setSql(getDropDimensionIndexOnLegacyIdColumnQuery(parameterMap));
				setParameters(new Object[0]);
				start = System.currentTimeMillis();
				super.execute();
				logger.info("Time required to drop index on "+dimTableName+" Dimension " + 
						(System.currentTimeMillis()-start)+" ms.");
			}
		}
		// FINISHED is returned whenever no exception escapes the try and finally blocks.
		return ExitStatus.FINISHED;
	}
	
	/**
	 * The same dimSurrogateKey column name is used on both the fact and dimension tables. Only
	 * fact rows whose key is still null are written, so keys already assigned are kept on a rerun.
	 */
	private String buildSqlForDimensionDerivedFromFile() {
	
		String sql = "update " + relFactTableName + " a, "
						 + detailFactTableName + " b, "
						 + dimTableName + " c " 
				+ " set a."	+ dimSurrogateKey + " = c."+ dimSurrogateKey
				+ " where a." + factSurrogateKey + " = b." + factSurrogateKey
				+ " and a." + dimSurrogateKey + " is null "
				+ " and b." + factDimNaturalKey  + " = c." + dimNaturalKey;
		return sql;
	}
	
	/**
	 * The statement names passed to getMappingQuery, together with cubeId, select which mapped SQL
	 * is returned. A failed lookup raises DaoFailedException.
	 */
	private String getDropDimensionIndexOnLegacyIdColumnQuery(
			Map parameterMap) throws DaoFailedException {
		String query = SqlMapConfigurer.getMappingQuery(cubeId,
				"dropDimensionIndexOnLegacyIdColumn", parameterMap);
		return query;
	}

	private String getCreateDimensionIndexOnLegacyIdColumnQuery(
			Map parameterMap) throws DaoFailedException {
		String query = SqlMapConfigurer.getMappingQuery(cubeId,
				"createDimensionIndexOnLegacyIdColumn", parameterMap);
		return query;
	}

	private String getDimensionIndexExistOnLegacyIdColumnQuery(
			Map parameterMap) throws DaoFailedException {
		String query = SqlMapConfigurer.getMappingQuery(cubeId,
				"isDimensionIndexExistOnLegacyIdColumn", parameterMap);
		return query;
	}


	/**
	 * cubeId is not asserted here, although every index statement lookup depends on it.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.relFactTableName, "relFactTableName name must be set");
		Assert.notNull(this.detailFactTableName, "detailFactTableName name must be set");
		Assert.notNull(this.dimTableName, "dimTableName name must be set");
		Assert.notNull(this.dimSurrogateKey, "dimSurrogateKey column name must be set");
		Assert.notNull(this.factSurrogateKey, "factSurrogateKey column name must be set");
		Assert.notNull(this.factDimNaturalKey, "factDimNaturalKey column name must be set");
		Assert.notNull(this.dimNaturalKey, "dimNaturalKey column name must be set");
		super.afterPropertiesSet();
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public void setRelFactTableName(String relFactTableName) {
		this.relFactTableName = relFactTableName;
	}

	public void setDetailFactTableName(String detailFactTableName) {
		this.detailFactTableName = detailFactTableName;
	}

	public void setFactSurrogateKey(String factSurrogateKey) {
		this.factSurrogateKey = factSurrogateKey;
	}

	public void setFactDimNaturalKey(String factDimNaturalKey) {
		this.factDimNaturalKey = factDimNaturalKey;
	}

	public void setDimTableName(String dimTableName) {
		this.dimTableName = dimTableName;
	}

	public void setDimNaturalKey(String dimNaturalKey) {
		this.dimNaturalKey = dimNaturalKey;
	}

	public void setDimSurrogateKey(String dimSurrogateKey) {
		this.dimSurrogateKey = dimSurrogateKey;
	}

}
