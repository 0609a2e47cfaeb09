/*
 * Maps detail dimensions between dimension names, 'detail_' table names and uppercase '_ID' column
 * names, and converts basic '_sys_id' names into detail form.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

import com.melnenix.spendmanager.utility.SqlUtils;

public class DetailDimensionDbViewHelper {

  private final static String SYS_ID_SUFFIX = "_ID";
  private final static String PARENT_SYS_ID = "PARENT_NODE_ID";
  private final static String NAME          = "FULL_NM";

  public final static String getSysIdColumnName(String dimensionName) {
    return SqlUtils.formatEntityForSQL(dimensionName) + SYS_ID_SUFFIX;
  }

  public final static String getParentSysIdColumnName() {
    return PARENT_SYS_ID;
  }

  public final static String getNameColumnName() {
    return NAME;
  }

  /**
   * Keeps the text before the last '_sys_id' and appends '_ID', so 'region_sys_id' becomes
   * 'region_ID'. Input without '_sys_id' makes substring throw.
   */
  public final static String getSysIdColumnNameFromBasicSysIdColumnName(String basicSysIdColumnName) {
    return basicSysIdColumnName.substring(0, basicSysIdColumnName.lastIndexOf("_sys_id")) + SYS_ID_SUFFIX;
  }

  /**
   * Removes only the first 'detail_', wherever it appears, so 'detail_region' gives 'region_ID'.
   * replaceFirst reads the pattern as a regex, which matches literally here because it has no
   * special characters.
   */
  public final static String getSysIdColumnNameFromTableName(String tableName) {
    return tableName.replaceFirst("detail_", "") + "_ID";
  }

  /**
   * Reversed by getDimensionNameFromTableName only when formatEntityForSQL leaves the name
   * unchanged.
   */
  public final static String getTableNameFromDimensionName(String dimensionName) {
    return "detail_" + SqlUtils.formatEntityForSQL(dimensionName);
  }

  public final static String getDimensionNameFromTableName(String tableName) {
    return tableName.replaceFirst("detail_", "");
  }

  /**
   * Cuts at the last '_ID', so 'REGION_ID' gives 'REGION'. The match is case-sensitive, and input
   * without '_ID' throws.
   */
  public final static String getDimesnionNameFromSysIdColumnName(String sysIdColumnName) {
    return sysIdColumnName.substring(0, sysIdColumnName.lastIndexOf(SYS_ID_SUFFIX));
  }

}
