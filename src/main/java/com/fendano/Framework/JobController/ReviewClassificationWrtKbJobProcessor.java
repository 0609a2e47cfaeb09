/*
 * Closes a classification review against a knowledge base as a CloseReviewJobProcessor subclass.
 * closeReview reads the input set id, the dimension name, the knowledge-base type and version, and
 * a full-tree-path flag from the job. It fills a CloseReviewInfoVO and hands it to the review
 * service chosen by the numeric job type. No target dimension or classify flag is set.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.Map;

import org.apache.log4j.Logger;

public class ReviewClassificationWrtKbJobProcessor extends
        CloseReviewJobProcessor
{
    private static final Logger log = Logger.getLogger(ReviewClassificationWrtKbJobProcessor.class);    
    
    
    @Override
    public void closeReview() throws Exception
    {    	
			JobData info = ctx.getJobDetails();		
			String  dimensionName                     = null;  
			Integer inputSetId                       = null;		
			Map parameters                           = null;		
			boolean fullTreePathEnabled       		 = false;
        	String  kbType                           = null;
        	String 	kbVersionInfo                    = null;			
			parameters                               = info.getPropertiesMap();			
			// The job type must be an integer string, or Integer.parseInt throws
			// NumberFormatException before any service is chosen.
			int jobType								=Integer.parseInt(info.getJobType());
        	// The flag is read under the key "fullTreePathhEnabled" exactly as spelled. Only the
        	// string "true" enables it.
        	fullTreePathEnabled           		 	= "true".equals(parameters.get("fullTreePathhEnabled"));
        	kbType                                   = (String)parameters.get("knowledgeBaseType");
			log.debug("kbType = " + kbType);		
			kbVersionInfo							=(String )parameters.get("knowledgeBaseVersion");
			// A null or non-numeric app-level id throws NumberFormatException here.
			inputSetId                	 		    = Integer.parseInt(info.getAppLevelId());
			// The dimension name is passed without SQL formatting.
			dimensionName                        = (String)parameters.get("dimensionName");	
			ClassificationReviewServiceInterface reviewService;
			reviewService = ClassificationReviewProvider.getClassificationReviewServiceImpl(jobType);
			
			CloseReviewInfoVO closeReviewInfoVO = new CloseReviewInfoVO();
			closeReviewInfoVO.setSessionService(null);
			closeReviewInfoVO.setInputSetId(inputSetId);
			closeReviewInfoVO.setDimensionName(dimensionName);
			closeReviewInfoVO.setKbType(kbType);
			closeReviewInfoVO.setJobType(jobType);
			closeReviewInfoVO.setFullTreePathEnabled(fullTreePathEnabled);
			closeReviewInfoVO.setKbVersion(kbVersionInfo);
			reviewService.closeReview(closeReviewInfoVO);
		}
    	    
    
}
