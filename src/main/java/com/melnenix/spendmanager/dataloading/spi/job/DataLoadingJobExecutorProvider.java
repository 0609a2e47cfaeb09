/*
 * Supplies the data loading job executor by loading one fixed implementation class by name and
 * creating it through its public no-argument constructor. If the class is missing, cannot be
 * instantiated or is not accessible, the error is logged and null is returned, so callers must
 * check for null before use.
 */
package com.melnenix.spendmanager.dataloading.spi.job;

import org.apache.log4j.Logger;

/**
 * DataLoadingJobExecutor provider
 */
public class DataLoadingJobExecutorProvider {
	private static final Logger log = Logger.getLogger(DataLoadingJobExecutorProvider.class);
	
	/**
	 * Get a DataLoadingJobExecutor implementation 
	 * @return DataLoadingJobExecutor, or null if it cannot be instantiated
	 */
	public static DataLoadingJobExecutor getDataLoadingJobExecutorImpl() {
		String providerPath = "com.melnenix.spendmanager.dataloading.job.DataLoadingJobExecutorImpl";
		// The cast fails with a ClassCastException if the loaded class does not implement
		// DataLoadingJobExecutor.
		return (DataLoadingJobExecutor) getProvider(providerPath);
	}
	private static Object getProvider(String providerPath) {
		Object provider = null;
		try {
			provider = Class.forName(providerPath).newInstance();
		} catch (ClassNotFoundException e) {
			log.error("Dao Provider can not instantiate the implementation Object.", e);
		} catch (InstantiationException e) {
			log.error("Dao Provider can not instantiate the implementation Object.", e);
		} catch (IllegalAccessException e) {
			log.error("Dao Provider can not instantiate the implementation Object.", e);
		}
		return provider;
	}
}
