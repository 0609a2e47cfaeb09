/*
 * Wraps rule DAO calls, each taking a DAO from DataEnrichmentDaoProvider and calling init with the
 * cube id before use. DimensionRules calls insertRuleType then getExistId, in that order, to
 * create a rule type and learn its id; RuleDimDataHelper calls saveRuleIntoRuleDim to store the
 * built rules in one batch.
 */
package com.fendano.Utility.Spend.RuleDimension.db;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleDimDataInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RuleDimDBHelper {
	public static final Logger log = Logger.getLogger(RuleDimDBHelper.class);

	public void insertRuleType(String ruleType, String ruleDestination, String cubeId) throws DaoFailedException  {
		
		// A rule type is stored as a row of type "Mapping" with type id "1", the same "1"
		// DimensionRules uses to load existing rule types.
		String pid = "1";
		String mappingName = "Mapping";
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		RuleInfoValue ruleInfoValue = new RuleInfoValue();
		// The rule type name becomes the feedback id so that getExistId can find the row by that
		// name.
		ruleInfoValue.setFeedbackId(ruleType);
		ruleInfoValue.setDescription(ruleType);
		RuleDimDataInfo dataInfo = new RuleDimDataInfo(ruleDestination, ruleInfoValue, mappingName, pid, null);
		// Rule type rows are named by the bare type, unlike rule rows named "destination:node".
		dataInfo.setRuleDimName(ruleType);
		List<RuleDimDataInfo> dataInfoList = new ArrayList<RuleDimDataInfo>() ;
		dataInfoList.add(dataInfo);
		ruleDao.associateRulesWithDimension(dataInfoList);			
		
	}   
	
	public String getExistId(String nameVal, String ruleDestination, String cubeId) throws DaoFailedException {
		
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		String value = ruleDao.getRuleDimensionIdForGivenFeedbackId(nameVal,ruleDestination);
		
		return value;
	}
	
	public void saveRuleIntoRuleDim(List<RuleDimDataInfo>  ruleInfoList, String cubeId) throws DaoFailedException {
		
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		// A duplicate row's DataIntegrityViolationException passes out of here; RuleDimDataHelper
		// catches and only logs it.
		ruleDao.associateRulesWithDimension(ruleInfoList);			
		log.debug("In saveRuleIntoRuleDim method ... end");
	}	
}
