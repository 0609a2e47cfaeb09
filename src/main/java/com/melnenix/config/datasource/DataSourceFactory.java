package com.melnenix.config.datasource;

/**
 * Creates and removes the datasource that a DataSourceInfo describes.
 */
public abstract class DataSourceFactory {

	/**
	 * Returns the factory for the datasource described by dataSourceInfo. The server type names the
	 * application server the viewer runs in ("WAS"); on every server the datasource is a DBCP pool
	 * registered in the Spring context under its JNDI name.
	 */
	public static DataSourceFactory getDataSourceFactory(String serverType, DataSourceInfo dataSourceInfo) {
		// A new factory is built on each call, so two calls give two factories for the same info.
		return new DBCPDataSourceFactory(dataSourceInfo);
	}

	/**
	 * Creates the datasource and makes it available under its JNDI name.
	 */
	public abstract void createDataSource();

	/**
	 * Removes the datasource bound to the JNDI name, if there is one.
	 */
	public abstract void removeDataSource();

}
