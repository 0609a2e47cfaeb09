package com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This DAO class helps to synchronize parent id field in BasicDimension
 * For e.g.
 * dim_location
 * --------------------------------------------------
 * sys_id   	id      parent_sys_id       parent_id
 * --------------------------------------------------
 * 1000			Site	NULL					NULL
 * 2000			CORP	1000					Site
 * --------------------------------------------------
 * -> parent_id of a record is set to the id of the record whose sys_id equals its parent_sys_id,
 *    whenever the two differ.
 */
public class DimensionParentIdSynchronizationDao {

	private static final Logger logger = Logger.getLogger(DimensionParentIdSynchronizationDao.class);
	
	/**
	 * Must be set through setJdbcTemplate before synchronizeParentIds runs; the constructor leaves
	 * it null.
	 */
	private JdbcTemplate jdbcTemplate;
	private BasicDimensionDbView dbView;

	public DimensionParentIdSynchronizationDao(BasicDimensionDbView dbView) {
		this.dbView = dbView;
	}
	
	public int synchronizeParentIds() {
		String updateSql = buildUpdateSql();
		logger.info("tableName: " + dbView.getTableName() + ", update query: " + updateSql);
		// Returns the number of rows the single UPDATE changed; rows already in sync are excluded
		// by the where clause, so a repeat run returns zero.
		int affectedRecordCount = jdbcTemplate.update(updateSql);
		logger.info("tableName: " + dbView.getTableName() + ", affectedRecordCount: " + affectedRecordCount);
		return affectedRecordCount;
	}
	
	private String buildUpdateSql() {
		StringBuilder builder = new StringBuilder();
		// Self-join of the dimension table: alias a is the parent row, alias b is the child row
		// whose parent_id gets rewritten.
		builder.append("UPDATE ").append(dbView.getTableName()).append(" a, ").append(dbView.getTableName()).append(" b ");
		builder.append("set b.").append(dbView.getParentIdColumnName()).append(" = a.").append(dbView.getIdColumnName());
		// Rows with a NULL parent sys id never match this equality, so root records keep their
		// parent id unchanged.
		builder.append(" where ").append("a.").append(dbView.getSysIdColumnName()).append(" = b.").append(dbView.getParentSysIdColumnName());
		// IFNULL maps NULL to an empty string on both sides, so a NULL parent id next to a
		// non-NULL parent id still counts as different, while two NULLs count as equal and are
		// skipped.
		builder.append(" and IFNULL(b.").append(dbView.getParentIdColumnName()).append(", '') != IFNULL(a.").append(dbView.getIdColumnName()).append(", '')");
		return builder.toString();
	}
	
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
}
