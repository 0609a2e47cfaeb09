/*
 * Relation fact view that exposes dataset fields plus fact system id, per-dimension system id,
 * default measure and created date columns, each available as a DbColumn or by name.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

import java.util.List;

public interface RelationFactDbView extends DbView {

  public List<CubeDatasetField> getFields();
  public DbColumn getFactSysIdColumn();
  /**
   * Looked up by dimension name. Unlike BasicFactDbView, there is no plain per-dimension id column
   * here, only the system id.
   */
  public DbColumn getDimensionSysIdColumn(String dimensionName);
  public DbColumn getDefaultMeasureColumn();
  public DbColumn getCreatedDateColumn();

  public String getFactSysIdColumnName();
  public String getDimensionSysIdColumnName(String dimensionName);
  public String getDefaultMeasureColumnName();
  public String getCreatedDateColumnName();

}
