/*
 * Closes a classification review against dimension data as a CloseReviewJobProcessor subclass,
 * using the ctx field it inherits. closeReview reads the cube id, the source and target dimension
 * names, the knowledge-base type and a classify flag from the job. It packs them into a
 * CloseReviewInfoVO and passes it to the review service chosen by the numeric job type.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Job controller (for SA during review close) - classifies ED data wrt valid ED nodes in dimension. 
 *
 */
public class ReviewClassificationWrtEdJobProcessor extends CloseReviewJobProcessor
{	
	private static final Logger log = Logger.getLogger(ReviewClassificationWrtEdJobProcessor.class);
	
	@Override
	void closeReview () throws Exception
	{
		JobData info							 = ctx.getJobDetails();
		
		String  dimensionName 					 = null; 
		String  cubeId							 = null;
		Map parameters 							 = null;
		boolean classifyUnclassifiedNodesWrtKB   = false;
		String  kbType							 = null;
		String  targetDimension					 = null; // as target dimension name can be any dimension
		parameters  = info.getPropertiesMap();
		String jobType                          = info.getJobType();
		// Only the exact string "true" turns the flag on. A missing key or "TRUE" leaves it false.
		classifyUnclassifiedNodesWrtKB   	    = "true".equals(parameters.get("classifyUnclassifiedNodesWRTKB"));
		cubeId									= info.getAppLevelId();
		// The source dimension name is formatted for SQL, but the target dimension is passed on as
		// given.
		dimensionName							= SqlUtils.formatEntityForSQL((String)parameters.get("dimensionName"));
		kbType									= (String)parameters.get("knowledgeBaseType");
		log.debug("kbType = " + kbType);	
		targetDimension							= (String)parameters.get("targetDimensionName");
		log.debug("targetDimension = " + targetDimension);	
		ClassificationReviewServiceInterface reviewService ;
		// jobType must be an integer string, and cubeId must be too further down. Integer.parseInt
		// throws NumberFormatException on null or non-numeric text, which ends closeReview.
		reviewService = ClassificationReviewProvider.getClassificationReviewServiceImpl(Integer.parseInt(jobType));
		
		CloseReviewInfoVO closeReviewInfoVO = new CloseReviewInfoVO();
		// No session service is supplied.
		closeReviewInfoVO.setSessionService(null);
		closeReviewInfoVO.setInputSetId(Integer.parseInt(cubeId));
		closeReviewInfoVO.setDimensionName(dimensionName);
		closeReviewInfoVO.setTargetDimension(targetDimension);
		closeReviewInfoVO.setKbType(kbType);
		closeReviewInfoVO.setJobType(Integer.parseInt(jobType));
		closeReviewInfoVO.setClassifyUnclassifiedNodesWrtKb(classifyUnclassifiedNodesWrtKB);
		
		reviewService.closeReview(closeReviewInfoVO);
	}
}
