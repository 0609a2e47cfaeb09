/*
 * Closes a clustering review as a CloseReviewJobProcessor subclass. It reads the input set id and
 * dimension name from the job through the inherited context, then calls the clustering service's
 * closeReview with a null first argument.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceIntf;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.Map;

import org.apache.log4j.Logger;

public class ReviewClusteringJobProcessor extends CloseReviewJobProcessor {
	
	private static final Logger log = Logger.getLogger(ReviewClusteringJobProcessor.class);
	
	@Override
	public void closeReview() throws Exception {
		
		JobData info							= ctx.getJobDetails();
		String  dimensionName 					= null; 
		Integer inputSetId						= null;
		Map parameters 							= null;
		parameters   = info.getPropertiesMap();
		// The app-level id must be an integer string, or Integer.parseInt throws
		// NumberFormatException.
		inputSetId								= Integer.parseInt(info.getAppLevelId());
		dimensionName							= (String)parameters.get("dimensionName");
		
		DEClusteringServiceIntf deClusteringService = DEClusteringServiceProvider.getDEClusteringService();
		deClusteringService.closeReview(null, inputSetId, dimensionName);

	}

}
