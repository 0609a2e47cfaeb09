/*
 * Builds the data integrity job executor by loading a fixed implementation class name through
 * reflection and calling its no-argument constructor. Any loading, instantiation or access failure
 * is logged and swallowed, so getDataIntegrityJobExecutorImpl returns null in that case and
 * callers must check for it.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobExecutor;

import org.apache.log4j.Logger;

public class DataIntegrityJobExecutorProvider {

	private static final Logger log = Logger.getLogger(DataIntegrityJobExecutorProvider.class);
	
	public static DataIntegrityJobExecutor getDataIntegrityJobExecutorImpl(){
		String providerPath = "com.fendano.Framework.JobController.DataIntegrityJobExecutorImpl";		
		return (DataIntegrityJobExecutor)getProvider(providerPath);
	}
	
	private static Object getProvider(String providerPath){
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
