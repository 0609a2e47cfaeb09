/*
 * Derives basic dimension column names by adding fixed suffixes to the SQL-formatted dimension
 * name, and recovers names by cutting those suffixes off.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

import com.melnenix.spendmanager.utility.SqlUtils;

public class BasicDimensionDbViewHelper {

  private final static String SYS_ID_SUFFIX        = "_sys_id";
  private final static String PARENT_SYS_ID_SUFFIX = "_parent_sys_id";


  public final static String getSysIdColumnName(String dimensionName) {
    return SqlUtils.formatEntityForSQL(dimensionName) + SYS_ID_SUFFIX;
  }

  public final static String getParentSysIdColumnName(String dimensionName) {
    return SqlUtils.formatEntityForSQL(dimensionName) + PARENT_SYS_ID_SUFFIX;
  }

  /**
   * Keeps the text before the last '_sys_id', so 'region_sys_id' gives 'region'. A name without
   * the suffix makes lastIndexOf return -1, and substring then throws.
   */
  public final static String getDimesnionNameFromSysIdColumnName(String sysIdColumnName) {
    return sysIdColumnName.substring(0, sysIdColumnName.lastIndexOf(SYS_ID_SUFFIX));
  }

  /**
   * Replaces everything from the last '_ID' with '_sys_id', so 'REGION_ID' gives 'REGION_sys_id'.
   * The match is case-sensitive, and input without '_ID' throws.
   */
  public final static String getSysIdColumnNameFromDetailSysIdColumnName(String basicSysIdColumnName) {
    return basicSysIdColumnName.substring(0, basicSysIdColumnName.lastIndexOf("_ID")) + SYS_ID_SUFFIX;
  }

}
