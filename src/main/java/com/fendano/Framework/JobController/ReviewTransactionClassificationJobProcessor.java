/*
 * Closes the review step of a transaction classification job. It reads the job type, the
 * application-level id and the property map from the job context and copies them into a
 * CloseReviewInfoVO. That object goes to the review service that the provider returns for the
 * job's numeric type.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is the job processor for Review of Transaction classification. It
 * invokes the Service to close Review.
 * 
 */

public class ReviewTransactionClassificationJobProcessor extends CloseReviewJobProcessor {

	private static final Logger log = Logger
			.getLogger(ReviewTransactionClassificationJobProcessor.class);
	
	@Override
    public void closeReview() throws Exception {
    	JobData info = ctx.getJobDetails();
    	// Both ids are stored as strings. parseInt throws NumberFormatException if either one is
    	// not a decimal integer, and that exception propagates out of closeReview.
    	int jobType = Integer.parseInt(info.getJobType());
        int cubeId = Integer.parseInt(info.getAppLevelId());
        Map parameters = info.getPropertiesMap();
        // Only the exact lowercase string "true" turns association rules on. A missing key, "TRUE"
        // or any other value gives false.
        boolean applyAssociations = "true".equals(parameters.get("applyKBAssociationRules"));
        
    	ClassificationReviewServiceInterface deClassificationService = ClassificationReviewProvider
		.getClassificationReviewServiceImpl(jobType);
    	CloseReviewInfoVO closeReviewInfoVO = new CloseReviewInfoVO();
    	closeReviewInfoVO.setSessionService(null);
    	closeReviewInfoVO.setInputSetId(cubeId);
    	// The "factTableNAme" key must match exactly the key
    	// TransactionClassificationJobProcessor.doProcess writes the fact table name under. Any
    	// key missing from the map leaves its field null.
    	closeReviewInfoVO.setFactTableName((String) parameters.get("factTableNAme"));
    	closeReviewInfoVO.setTargetDimensionName((String) parameters.get("targetDimensionName"));
    	closeReviewInfoVO.setAssociationId((String) parameters.get("associationId"));
    	closeReviewInfoVO.setFkDimensionName((String) parameters.get("foreignKey"));
    	closeReviewInfoVO.setJobType(jobType);
    	closeReviewInfoVO.setApplyAssociations(applyAssociations);
    	closeReviewInfoVO.setFactDateColumnName((String) parameters.get("createDateColumn"));
    	closeReviewInfoVO.setDateFilter((String) parameters.get("nodeCreationDate"));
    	closeReviewInfoVO.setFieldEntryColumnName((String) parameters.get("transactionFieldToEnrich"));
    	deClassificationService.closeReview(closeReviewInfoVO);
	}	

}
