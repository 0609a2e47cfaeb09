/*
 * Contract for running a classification job from a source data source and a dimension cube data
 * source.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationParamVo;

import javax.sql.DataSource;

public interface ClassificationServiceInterface 
{
	public void doClassification(
		    DataSource sourceDS,
		    DataSource dimensionCubeDS,
		    ClassificationParamVo classificationParams,
		    int jobType,
		    int jobID)
		    throws ClassificationFailedException;
	
	/**
	 * ClassificationProvider calls this right after creating the instance and before returning it.
	 */
	public void setJobType(int jobType);

}
