package com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Dao class to sync up the legacy Ids of specific dimension in fact detail
 * table.
 * 
 * For Example: For Location Dimension, query will upate fact detail table field
 * "location_id" with value from location dimension table "location_id".
 * 
 */
public class FactLegacyDimIdSynchronizationDao {

	private JdbcTemplate jdbcTemplate;
	/**
	 * Column present in both the fact detail table and the fact table; the two are joined on it.
	 */
	private String factDetailSysIdColumn;
	/**
	 * Comes from the dimension link in the assembler and can be null when no link or field is
	 * found; the SQL is built from it unchanged.
	 */
	private String dimensionFKColumnName; // Fact to Dimension mapping
	private BasicDimensionDbView  dbView;
	private static final Logger logger = Logger.getLogger(FactLegacyDimIdSynchronizationDao.class);

	public FactLegacyDimIdSynchronizationDao(BasicDimensionDbView dbView, String factDetailSysIdColumn, String dimensionFKColumnName) {
		this.dbView = dbView;
		this.factDetailSysIdColumn = factDetailSysIdColumn;
		this.dimensionFKColumnName = dimensionFKColumnName;
	}

	public int synchronizeLegacyIds() {
		String updateSql = buildUpdateSql();
		logger.info("tableName: " + dbView.getTableName() + ", update query: " + updateSql);
		int affectedRecordCount = jdbcTemplate.update(updateSql);
		logger.info("tableName: " + dbView.getTableName() + ", affectedRecordCount: " + affectedRecordCount);
		return affectedRecordCount;
	}

	private String buildUpdateSql() {
		
		// Joins fact detail -> fact -> dimension on the sys id columns and copies the dimension id
		// into the fact detail FK column wherever the two differ.

		StringBuilder  builder = new StringBuilder();
		// Uses MySQL multi-table UPDATE syntax, with the joins before SET, and IFNULL; the table
		// names of both fact tables are fixed here and are not taken from the view.
		builder.append(" UPDATE ").append("fact_spend_transaction_detail").append(" as fstd ")
			   .append(" INNER JOIN ").append("fact_spend_transaction").append(" as fst ")
			   .append(" ON fst.").append(this.factDetailSysIdColumn).append("= fstd.").append(this.factDetailSysIdColumn)
			   .append(" INNER JOIN ").append(this.dbView.getTableName()).append(" as dim ")
			   .append(" ON fst.").append(dbView.getSysIdColumnName()).append(" = ").append("dim.").append(dbView.getSysIdColumnName())
			   .append(" and IFNULL(fstd.").append(this.dimensionFKColumnName).append(", '') != IFNULL(dim.").append(dbView.getIdColumnName()).append(", '') ")
			   .append(" SET ").append("fstd.").append(this.dimensionFKColumnName).append("= dim.").append(dbView.getIdColumnName());
		return builder.toString();
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
}
