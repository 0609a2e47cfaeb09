package com.melnenix.cubem.service.support;

/**
 * 
 * Constants for the Dataset status DATASET_STATUS_NOT_LOADED Represents that dataset
 * is not yet loaded DATASET_STATUS_PROCESSING Represents that dataset is in
 * processing state DATASET_STATUS_LOADED Represents that dataset has been
 * loaded
 * 
 */
public class DatasetConstants {

	/**
	 * IN_PROGRESS, COMPLETED and FAILED are a separate set from the DATASET_STATUS_ values; FAILED
	 * and DATASET_STATUS_FAILED hold the same string.
	 */
	public static final String IN_PROGRESS = "IN-PROGRESS";

	public static final String COMPLETED = "COMPLETED";

	public static final String FAILED = "FAILED";

	/**
	 * Equal to FAILED, so a stored "FAILED" matches either constant.
	 */
	public static final String DATASET_STATUS_FAILED = "FAILED";

	public static final String DATASET_STATUS_LOADED = "LOADED";

	public static final String DATASET_STATUS_PROCESSING = "PROCESSING";

	public static final String DATASET_STATUS_NOT_LOADED = "NOT_LOADED";

}
