package com.melnenix.migration62.model;

/**
 * A detail column of a 6.2 cube dimension or transaction table.
 */
public interface DetailColumn {

	/**
	 * Name of this detail column; the only member the interface declares.
	 */
	public String getName();
}
