/*
 * Mutable description of one view column: its names, its type information, its default value and
 * nullability, where it comes from, and flags for primary key, index, unique, foreign key, measure
 * and table membership. Each property has a matching getter and setter.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

public interface DbColumn {

  public String  getColumnName();
  public void    setColumnName(String columnName);
  /**
   * Type as an int code, kept apart from the textual type name held by getDataType.
   */
  public int     getJdbcDataType();
  public void    setJdbcDataType(int jdbcDataType);
  public String  getDefaultValue();
  public void    setDefaultValue(String defaultValue);
  public boolean isNullable();
  public void    setNullable(boolean nullable);
  public String  getDataType();
  public void    setDataType(String dataType);
  /**
   * Size and scale are plain ints stored alongside the type.
   */
  public int     getSize();
  public void    setSize(int size);
  public int     getScale();
  public void    setScale(int scale);
  /**
   * The field name is a separate property from the column name.
   */
  public String  getFieldName();
  public void    setFieldName(String fieldName);
  /**
   * The table the column is read from, stored separately from the name of the view that exposes
   * it.
   */
  public String  getOriginalTableName();
  public void    setOriginalTableName(String originalTableName);
  public String  getViewName();
  public void    setViewName(String viewName);
  public boolean isPrimaryKeyColumn();
  public void    setPrimaryKeyColumn(boolean primaryKeyColumn);
  public boolean isIndexColumn();
  public void    setIndexColumn(boolean indexColumn);
  public boolean isUniqueColumn();
  public void    setUniqueColumn(boolean uniqueColumn);
  /**
   * Each of these flags can be set on its own; nothing here enforces combinations such as a
   * primary key column also being unique.
   */
  public boolean isFkColumn();
  public void    setFkColumn(boolean fkColumn);
  public boolean isMeasureColumn();
  public void    setMeasureColumn(boolean measureColumn);
  public boolean isTableColumn();
  public void    setTableColumn(boolean tableColumn);

}
