/*
 * Detail dimension view that adds fixed uppercase column names: the '_ID' suffix, the parent node
 * id and the full name.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

public interface DetailDimensionDbView extends BasicDimensionDbView {

  public static class ColumnNames {
    public final static String SYS_ID_SUFFIX = "_ID";
    public final static String PARENT_SYS_ID = "PARENT_NODE_ID";
    public final static String NAME          = "FULL_NM";
  }

}
