package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;

/**
 * Attribute class to get the JSON data into the bean.
 */
public class Attribute implements DetailColumn {

	private String name;
	/**
	 * Column type and display name default to null until set from the request data.
	 */
	private String columnType = null;
	private String displayName = null;

	/* (non-Javadoc)
	 * @see com.melnenix.zport.dashboards.service.olap.DetailColumn#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.zport.dashboards.service.olap.DetailColumn#getColumnType()
	 */
	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.zport.dashboards.service.olap.DetailColumn#getDisplayName()
	 */
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
