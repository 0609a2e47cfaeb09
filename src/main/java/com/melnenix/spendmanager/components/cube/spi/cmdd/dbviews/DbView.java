/*
 * Common contract for a database view: its name, its underlying table, and its columns, which can
 * be found by name or by attribute role, plus system id, id and created date columns.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

import java.util.List;

public interface DbView {

  public String getDbViewName();
  public String getTableName();
  public DbColumn getColumn(String columnName);
  /**
   * Attribute roles give a second way to look up a column besides its name.
   */
  public DbColumn getColumnByAttributeRole(String attributeRole);
  public List<DbColumn> getColumns();
  /**
   * Returns a column's name as a String instead of a DbColumn.
   */
  public String getColumnName(String columnName);
  public String getColumnNameByAttributeRole(String attributeRole);
  public DbColumn getSysIdColumn();
  public String getSysIdColumnName();
  public DbColumn getCreatedDateColumn();
  public String getCreatedDateColumnName();
  public DbColumn getIdColumn();
  public String getIdColumnName();
  public boolean isTable();

}
