/*
 * Builds the name of a fact's system id column from the SQL-formatted fact name followed by the
 * '_sys_id' suffix.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

import com.melnenix.spendmanager.utility.SqlUtils;

public class BasicFactDbViewHelper {

  public final static String getSysIdColumnName(String factName) {
    return SqlUtils.formatEntityForSQL(factName) + BasicFactDbView.ColumnNames.SYS_ID_SUFFIX;
  }

}
