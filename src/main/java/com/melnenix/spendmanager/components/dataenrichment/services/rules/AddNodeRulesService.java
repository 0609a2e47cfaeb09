package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Add node rules service which performs the add node actions specified in rules.
 *
 */
public class AddNodeRulesService {
	
	/** Logger reference of this class */
	private static final Logger log = Logger.getLogger(AddNodeRulesService.class);

	/** Feedback and node mapping for recursive add feedback. */
	Map<String, String> feedbackIdAndNodeId = new HashMap<String, String>();

	NodeRulesServiceHelper helper = new NodeRulesServiceHelper();
	
	/**
	 * Applies add node rules
	 * @param rulesInfo ruleInfo objects
	 * @param cubeId cube Id
	 * @param dataSource database data source
	 * @throws RulesProcessingFailedException if rule processing fails
	 */
	public void applyAddNodeRules(RuleInfoValue[] rulesInfo, String cubeId, DataSource dataSource) throws RulesProcessingFailedException {
		
		if (rulesInfo != null && rulesInfo.length > 0) {
			
			log.debug("In processAddElements method of ApplyRulesDBHelper ... start");

			try {
				String sourceDimName = null;
				String newDimNodeName = null;

				int parentSysId = -1;

				StringTokenizer parentValues = null;
				StringTokenizer parents = null;
				String parentInfo = null;
				
				String description = "";
				
				Map<String, String> caseSensitiveTableMap = DataEnrichmentDaoHelper.getCaseSensitiveTableNameMap(cubeId);
				
				String dimensionNameColName = null;
				Map<String, String> dimensionColumnsMap = null; 
				
				Map<String, Map<String, String>> tempCache = new HashMap<String, Map<String, String>>(10);
				Boolean processRule = Boolean.FALSE.booleanValue();
				
				// RuleInfoValue array contains all the rules items 				
				for (RuleInfoValue ruleInfoValue : rulesInfo) {
					
					// Rule condition is a list of dimName, value, sysId triples
					parentInfo = ruleInfoValue.getRuleConditions();
					parents = new StringTokenizer(parentInfo, "\u0004");
					
					NodeInfo destInfo = helper.getDestNodeInfo(ruleInfoValue, caseSensitiveTableMap, dataSource, feedbackIdAndNodeId, cubeId);
					
					while (parents.hasMoreElements()) {
						parentValues = new StringTokenizer(parents.nextToken(), "\u0005");
						
						// here the token count should be 3 
						if (parentValues.countTokens() == 3) {
							sourceDimName = helper.formatEntityForSQL(parentValues.nextToken());
							sourceDimName = caseSensitiveTableMap.get(DetailDimensionDbViewHelper.getTableNameFromDimensionName(sourceDimName.toLowerCase()));
							sourceDimName = DetailDimensionDbViewHelper.getDimensionNameFromTableName(sourceDimName);							
														
							parentValues.nextToken();
							parentSysId = Integer.parseInt(parentValues.nextToken());        
							
							if (destInfo.getIsVirtual()) {
								parentSysId = destInfo.getNodeId();
							}
							
							newDimNodeName = destInfo.getNodeName();
							
							
							
							if (tempCache.containsKey(sourceDimName)) {
								dimensionColumnsMap = tempCache.get(sourceDimName);
								dimensionNameColName = dimensionColumnsMap.get("dimensionNameColumnName");
							} else {
								dimensionColumnsMap = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId, sourceDimName);
								tempCache.put(sourceDimName, dimensionColumnsMap);
								dimensionNameColName = dimensionColumnsMap.get("dimensionNameColumnName");
								
							}
														
							description = ruleInfoValue.getDescription();
														
							DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
							dimensionDao.init(cubeId, sourceDimName);
							
							dimensionDao.addNode (
									trimLongStringForDim(newDimNodeName), 
									trimLongStringForDim(description), 
									parentSysId + "");
							
							log.debug("::: sourceDimName "+ sourceDimName);
							log.debug("::: dimensionNameColName "+dimensionNameColName);
							log.debug("::: sourceDimNodeName "+newDimNodeName);
							log.debug("::: description "+description);
							log.debug(":::  destDimSysId "+parentSysId);
							
							String dimensionIdColumnName = dimensionColumnsMap.get("dimensionIdColumnName");
							String dimensionParentIdColumnName = dimensionColumnsMap.get("dimensionPidColumnName");
							String sysid = "-1";
							sysid = dimensionDao.getNewlyInsertedNodeId();
																					
							feedbackIdAndNodeId.put(ruleInfoValue.getFeedbackId(),sysid);
							
							log.debug("***ADDRULE    sysid "+sysid);
							log.debug("***ADDRULE:::  sourceDimName "+ sourceDimName);
							log.debug("***ADDRULE:::  dimensionIdColumnName "+dimensionIdColumnName);
							log.debug("***ADDRULE:::  dimensionParentIdColumnName "+dimensionParentIdColumnName);
							log.debug("***ADDRULE:::  destDimSysId "+parentSysId);
							
							//update all the rules which are dependent on newly added entity
							
							String updateRuleInfoString = null;
							String rule_id = ""+ruleInfoValue.getRuleId();
							RuleDao rulesDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
							rulesDao.init(cubeId);
							
							rulesDao.updateNewAddedNodeRefInRules(sysid, rule_id);
							
							//update id and parent id of the newly added node from its parent's legacy id
							
							if (null != dimensionParentIdColumnName && null != dimensionIdColumnName) {
								
								String id = "-1";
								String pid = "-1";
								
								DimensionNode node= dimensionDao.getDimensionNode(parentSysId+"");
								id = node.getLegacyId() + ":"+Calendar.getInstance().getTimeInMillis();
								pid = node.getLegacyId();
								dimensionDao.updateNodeIdAndParentId(id,pid,sysid);
							}
							
						}// end of if count equal 3
					}// end of while loop
					helper.updateRuleInfoFlags(ruleInfoValue, dataSource, cubeId);

				} // end of for loop

			}//End of try 
			catch (Exception processFeedbackException) {
				log.error("err.dataenrich.failed.to.process.feedback", processFeedbackException);
				throw new RulesProcessingFailedException("Add node rules processing failed.", processFeedbackException);
			}
			
			int[] ruleIds = helper.getRuleIdArray(rulesInfo);									
			RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
			ruleDao.init(cubeId);
				
			try {
				ruleDao.updateRuleStatus(ruleIds, "0");
			}
			catch (DaoFailedException e) {
				throw new RulesProcessingFailedException(e);
			}
			
			log.debug("In processAddElements method ... end");
		}
	}

    private String trimLongStringForDim (String in) {
        int len = 50;
        String ret = helper.trimLongData(in, len);
        return ret;
    }
	
	
}
