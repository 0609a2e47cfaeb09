/*
 * An immutable pair of a table name and a column name, set once by the constructor and then only
 * read through the getters.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

public class DimentionTableInfo {
    private String tableName;
    private String sysCol;

    public String getTableName() {
        return tableName;
    }



    public String getSysCol() {
        return sysCol;
    }

    public DimentionTableInfo (String tableName_in, String sysCol_in) {
        this.tableName = tableName_in;
        this.sysCol = sysCol_in;
    }
}
