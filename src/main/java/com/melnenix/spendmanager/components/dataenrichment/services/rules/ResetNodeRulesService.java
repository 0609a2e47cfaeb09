/*
 * Applies reset-node rules to fact data. The batch's dimension info is saved first. Each rule
 * whose consequence splits on '=' into exactly two tokens then has its rule-dimension id looked up
 * by feedback id and name, its fact rows updated, and its execution flag set. After the loop,
 * every rule id in the batch gets status "0" through the caller's rule DAO. Any exception inside
 * the loop ends the method before that status update.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.fendano.Utility.Spend.RuleDimension.db.RuleDimDBHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.FactDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Used to process/apply Reset Node Rules.
 */
public class ResetNodeRulesService {

    private static final Logger log = Logger.getLogger(ResetNodeRulesService.class);

    Map nodeNameAndId;
    /**
     * Supplies the execution-flag update and the conversion of the rule array to an id array.
     */
    NodeRulesServiceHelper helper;

    public ResetNodeRulesService (){
       nodeNameAndId = new HashMap();
       helper = new NodeRulesServiceHelper();
    }
    

    /**
     * Used to apply Reset Node rules.
     */
   public void applyResetNodeRules(RuleInfoValue[] rulesInfo, RuleDao rulesDao, String cubeId, DataSource dataSource) 
    						throws RulesProcessingFailedException
    {      
        try{
            // Runs before any fact update, so a failure here throws before the loop touches the
            // fact table.
            rulesDao.saveRulesDimentionInfo(rulesInfo);
        } catch (DaoFailedException e) {
            throw new RulesProcessingFailedException("Unable to save dimention info",e); 
        }
        log.debug("In applyResetNodeRules method of ResetNodeRulesService ... start");

        RuleInfoValue ruleInfoValue = null;

        String destinationName = null;
        String destinationValue = null;

        StringTokenizer destinationValues = null;

        String destinationInfo = null;

        try{
	        for (int iTemp = 0; iTemp < rulesInfo.length; iTemp++) {
	            // take an element from the input
	            ruleInfoValue = rulesInfo[iTemp];
	
	            // process the each element
	            destinationInfo = ruleInfoValue.getRuleConsequence();
	
		             // destination
		                destinationValues = new StringTokenizer(destinationInfo,
		                               "=");
		
		             // Go ahead only if destination contains 2 fields (name=value).
		                if ( destinationValues.countTokens() == 2 )
		                {
		                    // Empty tokens are skipped, so "Region=East" gives name "Region" and
		                    // value "East". "a=b=c" gives three tokens and "=x" gives one, so such
		                    // rules are passed over without being flagged, though they still get
		                    // status "0" below.
		                    destinationName = destinationValues.nextToken();
		                    destinationValue = destinationValues.nextToken();
		                    
		                    //Get the resetRuleDimId
		                    String ruleDimId=null;
		                    String feedbackId = ruleInfoValue.getFeedbackId();
		                    RuleDimDBHelper rulesDimHelper=new RuleDimDBHelper();
		                    // The id found here scopes the fact update on the next lines.
		                    ruleDimId = rulesDimHelper.getExistId(feedbackId, destinationName, cubeId);
		                    
		                    FactDao factDao = DataEnrichmentDaoProvider.getFactDaoImpl();
		        			factDao.init(cubeId);
		        			factDao.updateFactForResetNode(destinationName,destinationValue,ruleDimId);
		
		                    // The flag is set only after the fact update for this rule has
		                    // returned.
		                    helper.updateRuleInfoFlags(ruleInfoValue, dataSource, cubeId);
		                }
	            
	        }
        }catch(Exception processFeedbackException){
	    	log.error("err.dataenrich.failed.to.process.feedback",processFeedbackException);
	    	// Catching Exception also wraps runtime failures, and the rethrow skips the status
	    	// update for the whole batch.
	    	throw new RulesProcessingFailedException("err.dataenrich.failed.to.process.feedback",processFeedbackException);
    	}
        int[] ruleIds = helper.getRuleIdArray(rulesInfo);
        
        try{
        	// Covers all ids from the input array, including rules skipped for a malformed
        	// consequence.
        	rulesDao.updateRuleStatus(ruleIds, "0");            
        } catch (DaoFailedException e)
        {
            throw new RulesProcessingFailedException("Unable to inactivate rule.", e); 
        }

        log.debug("In processRenameElements method ... end");
}

}
