/*
 * Describes a fact view with its system id, per-dimension id and system id, default measure,
 * transaction date and created date columns, each available as a DbColumn or by name.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

public interface BasicFactDbView extends DbView {

  /**
   * Suffix that BasicFactDbViewHelper adds to a fact name to form its system id column name.
   */
  public static class ColumnNames {
    public final static String SYS_ID_SUFFIX = "_sys_id";
  }


  public DbColumn getFactSysIdColumn();
  /**
   * Dimension columns are looked up by dimension name, one id and one system id column per
   * dimension.
   */
  public DbColumn getDimensionIdColumn(String dimensionName);
  public DbColumn getDimensionSysIdColumn(String dimensionName);
  public DbColumn getDefaultMeasureColumn();
  public DbColumn getTransactionDateColumn();
  public DbColumn getCreatedDateColumn();

  public String getFactSysIdColumnName();
  public String getDimensionIdColumnName(String dimensionName);
  public String getDimensionSysIdColumnName(String dimensionName);
  public String getDefaultMeasureColumnName();
  public String getTransactionDateColumnName();
  public String getCreatedDateColumnName();

}
