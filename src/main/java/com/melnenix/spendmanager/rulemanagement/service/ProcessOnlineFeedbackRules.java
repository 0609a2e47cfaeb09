/*
 * Turns online feedback into rules for a target cube. It looks up the comma-separated online
 * feedback ids for a feedback rule set and exports those entries as XML inside a Spring
 * transaction. It then deactivates the cube's active rules, loads the XML as "Bulk Import" rules
 * and marks the feedback entries for submission. The steps run strictly in that order, and a
 * failure at any step stops the rest. Every exception is logged and absorbed by
 * prepareOnlineFeedbackRules, so callers get no failure signal.
 */
package com.melnenix.spendmanager.rulemanagement.service;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesLoadingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.PrepareOnlineFeedbackRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.publishingui.dao.OnlineFeedbackDao;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.feedback.FeedbackSessionDelegator;
import com.melnenix.viewer.feedback.util.FeedbackExportUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.util.WebUtil;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class ProcessOnlineFeedbackRules implements PrepareOnlineFeedbackRulesService {

	private final static ClassLogger logger = ClassLogger.getInstance(ProcessOnlineFeedbackRules.class);
	/**
	 * Rule type passed to the rules loader, tagging every rule created from exported feedback.
	 */
	public final static String RULE_TYPE = "Bulk Import";
	
	public void prepareOnlineFeedbackRules(String sourceDatasetId, String sourceFeedbackRuleSetId, String targetCubeId,
												String userId,String hostURL) {
		try {
			String onlineFeedbackIds = getFeedbackIds(sourceFeedbackRuleSetId);
			PlatformTransactionManager transactionManager = ApplicationContextLocator
        	 .getBean("transactionManager",PlatformTransactionManager.class);
			// The export runs in a programmatic transaction; a RuntimeException thrown inside
			// rolls it back and propagates to the outer catch.
			byte[] data = new TransactionTemplate(transactionManager).execute(new TransactionCallback<byte []>(){
	       		 public byte[] doInTransaction(TransactionStatus status) {
        		 	byte [] inputData = null;
        		 	ACUser acUser=ModelUtil.getACManagerSession().getUserById(userId);
        		 	try {
        		 		DataSet dataSet = Model3Util.getDataSetHome().findByPrimaryKey(sourceDatasetId);
        		 		inputData  = FeedbackExportUtil.getXML(onlineFeedbackIds.split(","), acUser,dataSet,hostURL);	        			
					} catch (ObjectNotFoundException nfe) {
						// Wrapping the checked lookup failure lets it leave the callback, whose
						// signature declares no checked exceptions.
						throw new RuntimeException("PrepareOnlineFeedbackRulesService : Failed to pre-processing prepareOnlineFeedbackRulesService.", nfe);    		 
					}
        		 	return inputData;
	       		 }
			});
			// Decodes the exported bytes with the application's configured encoding before the
			// text is handed to the rules loader.
			String xml = new String(data,WebUtil.getEncoding());

			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(targetCubeId);
			
			try{
				// Existing active rules are deactivated before loading so only the newly imported
				// set stays active; a failure here is logged and rethrown, which skips the load.
				ruleDao.inactivateAllActiveRules();
			}catch(DaoFailedException daoFailedException){
				logger.error("loadFeedBackXml", "failed to inactivate rules.", daoFailedException);
				throw daoFailedException; 
			}

			try{
				SdmRulesService rulesService = new SdmRulesService();
				// Appending the current time in milliseconds gives each load its own source name,
				// of the form ExportOnlineFeedbackXml_<millis>.xmlt.
				rulesService.loadRules(xml, "ExportOnlineFeedbackXml_"+System.currentTimeMillis()+".xmlt",RULE_TYPE, ruleDao);    				
			}catch(RulesLoadingFailedException rulesLoadingFailedException){
				logger.error("loadFeedBackXml", "failed to load rules.", rulesLoadingFailedException);
				throw rulesLoadingFailedException; 
			}
			FeedbackSessionDelegator feedbackSessionDelegator = FeedbackSessionDelegator.getInstance();
			// Reached only after the rules loaded successfully, so feedback is marked for
			// submission only once its rules are in place.
			feedbackSessionDelegator.markFeedbackForSubmition(onlineFeedbackIds.split(","));
		}catch (Exception ex) {
        	logger.error("PrepareOnlineFeedbackRulesService", "Failed to pre-processing prepareOnlineFeedbackRulesService.",ex);		
		}
	}

	/**
	 * Fetches the feedback ids for a rule set as one comma-separated string; a DAO failure is
	 * logged and rethrown, ending prepareOnlineFeedbackRules before any transaction starts.
	 */
	private String getFeedbackIds(String feedbackUID)
			throws DaoFailedException {
		OnlineFeedbackDao onlineFeedbackDao = new OnlineFeedbackDao();
		String ids = "";
		try {
			ids = onlineFeedbackDao.getOnlineFeedbackIds(feedbackUID);
		} catch (DaoFailedException e) {
			logger.info("Unable to fetch feedbackids for"+feedbackUID+" UID");
			throw e;
		}
		return ids;
	}
	
}
