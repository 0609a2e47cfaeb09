package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

import com.fendano.Utility.EPASSConfig;

/**
 * Settings of the tasks that run on a grid node (DATABASE_VENDOR, KB_TRAINING_DATA_FILES_LOCATION,
 * NO_OF_ED_BATCHES ...). They are read from the settings of the process the node runs in
 * ({@link EPASSConfig}).
 */
public class GridTasksPropertyHandler {

	/**
	 * Built when the class loads, so the config object below is fetched once then and shared by
	 * every caller.
	 */
	private static final GridTasksPropertyHandler instance = new GridTasksPropertyHandler();

	private EPASSConfig config = EPASSConfig.getInstance();

	/**
	 * Private so the instance above is the only one.
	 */
	private GridTasksPropertyHandler() {
	}

	public static GridTasksPropertyHandler getInstance() {
		return instance;
	}

	/**
	 * @return the setting's value, or null if it is not set.
	 */
	public String getProperty(String name) {
		return config.getStringParameter(name);
	}

	/**
	 * @return the setting's value, or defaultValue if it is not set.
	 */
	public String getProperty(String name, String defaultValue) {
		return config.getStringParameter(name, defaultValue);
	}
}
