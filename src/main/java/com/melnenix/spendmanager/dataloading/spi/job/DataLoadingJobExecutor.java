package com.melnenix.spendmanager.dataloading.spi.job;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.dataloading.spi.exceptions.DataLoadingJobFailedException;
import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;

/**
 * DataLoadingJobExecutor interface
 */
public interface DataLoadingJobExecutor {

	/**
	 * Execute the data loading job on specified cube with specified job configuration 
	 * @param cubeConfig cube configuration
	 * @param jobConfig data loading job configuration
	 * @throws DataLoadingJobFailedException 
	 */
	void execute(CubeConfiguration cubeConfig, DataLoadingJobConfiguration jobConfig) throws DataLoadingJobFailedException;
}
