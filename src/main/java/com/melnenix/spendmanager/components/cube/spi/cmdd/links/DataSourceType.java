/*
 * Lists the data source type names returned by DataSourceLink.getDataSourceType; the private
 * constructor keeps this constant holder from being instantiated.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * All possible datasource types.
 * 
 *
 */
public class DataSourceType {
	
	public static final String DATASET = "DATASET";
	public static final String FILE = "FILE";
	public static final String KB = "KB";
	public static final String RULES = "RULES";
	public static final String TIME = "TIME";

	private DataSourceType() {
		// Prevent instantiation
	}
}
