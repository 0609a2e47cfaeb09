/*
 * Serializable value object that names a report column, its table and its type, with flags for
 * hierarchical rendering and hiding. Its two derived methods classify the column by table name. A
 * column is a dimension unless its table name starts with FACT_SPEND_TRANSACTION, and its
 * dimension token is the table name with detail_ and hier_node_ removed.
 */
package com.melnenix.zport.dashboards.analytics.render;

import java.io.Serializable;

/**
 * Describes a report column and the database table it belongs to.
 */
public class ColumnVO implements Serializable {
    private static final long serialVersionUID = 1L; // don't touch

    private String name; // physical column database name
    private String displayName; // displayName
    private String dbColumnNameForTrend; // physical column database name for
                                         // trending
    private String tableName; // physical table database name
    private ColumnType columnType; // String, Numeric, Date, ...
    private boolean hierarchicalRender;
    private boolean hidden; // invisible non facet

    public ColumnType getColumnType() {
        return columnType;
    }

    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbColumnNameForTrend() {
        return dbColumnNameForTrend;
    }

    public void setDbColumnNameForTrend(String dbColumnNameForTrend) {
        this.dbColumnNameForTrend = dbColumnNameForTrend;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The prefix test ignores case, so FACT_SPEND_TRANSACTION and FACT_SPEND_TRANSACTION_DETAIL
     * both count as fact tables. tableName must be set, because a null value throws.
     */
    public boolean isDimensionColumn() {
        if (tableName.toUpperCase().startsWith("FACT_SPEND_TRANSACTION")) {
            return false;
        } else {
            return true;
        }
    }

    public String getDimensionToken() {
        if (isDimensionColumn()) {
            // For example, DETAIL_SUPPLIER gives supplier and hier_node_category gives category.
            // Both replacements apply anywhere in the lowercased name, not only at the start.
            return tableName.toLowerCase().replace("detail_", "").replace("hier_node_", "");
        }
        return null;
    }

    public String toString() {
        return "Column [" + tableName + "." + name + ", display_name = '" + this.displayName + "', type = '" + this.getColumnType() + "']";
    }

    public boolean isHierarchicalRender() {
        return hierarchicalRender;
    }

    public void setHierarchicalRender(boolean hierarchicalRender) {
        this.hierarchicalRender = hierarchicalRender;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

}
