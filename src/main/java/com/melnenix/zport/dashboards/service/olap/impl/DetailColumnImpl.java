package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;

/**
 * A dimension attribute known by its name only, e.g. a sort column a rollup must read.
 */
public class DetailColumnImpl implements DetailColumn {

	/**
	 * Stays null until setName is called, and until then getName and getDisplayName both return
	 * null.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name, as no display name is known
	 */
	public String getDisplayName() {
		return name;
	}

	/**
	 * @return null, as no type is known
	 */
	public String getColumnType() {
		return null;
	}
}
