package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.expensemap.analytic.ColumnType;

import java.io.Serializable;

public class ColumnVO implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String name;
	private String displayName;
	private String dbColumnNameForTrend;//trend related data sql query uses different column names.
	private String tableName;
	private ColumnType columnType;
	private boolean hierarchicalRender;
	private boolean hidden;
	
	/**
	 * @return the columnType
	 */
	public ColumnType getColumnType() {
		return columnType;
	}
	
	/**
	 * @param columnType the columnType to set
	 */
	public void setColumnType(ColumnType columnType) {
		this.columnType = columnType;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	
	/**
	 * @return the dbColumnNameForTrend
	 */
	public String getDbColumnNameForTrend() {
		return dbColumnNameForTrend;
	}

	/**
	 * @param dbColumnNameForTrend the dbColumnNameForTrend to set
	 */
	public void setDbColumnNameForTrend(String dbColumnNameForTrend) {
		this.dbColumnNameForTrend = dbColumnNameForTrend;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Any table whose upper-cased name starts with FACT_SPEND_TRANSACTION is treated as the fact
	 * table, and every other table as a dimension. A null tableName throws NullPointerException
	 * here.
	 */
	public boolean isDimensionColumn(){
		if(tableName.toUpperCase().startsWith("FACT_SPEND_TRANSACTION")) return false;
		return true;
	}

    /**
     * Derives the dimension token from the lower-cased table name by removing every "detail_" and
     * "hier_node_" anywhere in it. For example, "DETAIL_VENDOR" gives "vendor" and
     * "HIER_NODE_COST" gives "cost". Fact columns give null.
     */
    public String getDimensionToken() {
        if (isDimensionColumn()) {
            return tableName.toLowerCase().replace("detail_", "").replace(
                    "hier_node_", "");
        }
        return null;
    }

    @Override
    public String toString() {
        return "Column [" + tableName + "." + name + ", display_name = '"
                + displayName + "', type = '" +

                getColumnType() + "']";
    }

	/**
	 * @return the hierarchicalRender
	 */
	public boolean isHierarchicalRender() {
		return hierarchicalRender;
	}

	/**
	 * @param hierarchicalRender the hierarchicalRender to set
	 */
	public void setHierarchicalRender(boolean hierarchicalRender) {
		this.hierarchicalRender = hierarchicalRender;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
