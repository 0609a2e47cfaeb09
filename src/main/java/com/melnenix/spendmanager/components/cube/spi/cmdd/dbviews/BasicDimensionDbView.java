/*
 * Describes a dimension view whose name, description, parent id and parent system id columns are
 * each available as a DbColumn or by column name.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

public interface BasicDimensionDbView extends DbView {

  /**
   * Suffixes added to a dimension name to form its system id and parent system id column names.
   * BasicDimensionDbViewHelper keeps its own copies of these same values.
   */
  public static class ColumnNames {
    public final static String SYS_ID_SUFFIX        = "_sys_id";
    public final static String PARENT_SYS_ID_SUFFIX = "_parent_sys_id";
  }


  public DbColumn getNameColumn();
  public DbColumn getDescriptionColumn();
  public DbColumn getParentIdColumn();
  public DbColumn getParentSysIdColumn();
  public String   getNameColumnName();
  public String   getDescriptionColumnName();
  public String   getParentIdColumnName();
  public String   getParentSysIdColumnName();

}
