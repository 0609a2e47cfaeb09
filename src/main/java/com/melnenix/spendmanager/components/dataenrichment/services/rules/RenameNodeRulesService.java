package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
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
 * Used to process/apply Rename Node Rules.
 */
public class RenameNodeRulesService {

    private static final Logger log = Logger.getLogger(RenameNodeRulesService.class);

    Map nodeNameAndId;
    NodeRulesServiceHelper helper;

    public RenameNodeRulesService (){
       nodeNameAndId = new HashMap();
       helper = new NodeRulesServiceHelper();
    }
    
    /**
     * Used to apply the Rename Node rules.
     */
    public void applyRenameNodeRules(RuleInfoValue[] rulesInfo,String cubeId, DataSource dataSource) 	
    					throws RulesProcessingFailedException {

        log.debug("In processRenameElements method of ApplyRulesDBHelper ... start");

        try {

            RuleInfoValue ruleInfoValue = null;
            String sourceDimName = null;
            String destinationDimNodeName = null;
            String sourceDimSysId = null;         

            StringTokenizer sourceValues = null;
            StringTokenizer sources = null;
            StringTokenizer destinationValues = null;

            String sourceInfo = null;
            String destinationInfo = null;
            String dimensionNameColName = null;           
            
            Map<String,Map<String, String>> tempCache = new HashMap<String, Map<String, String>> (10);
            Map<String, String> caseSensitiveTableMap = DataEnrichmentDaoHelper.getCaseSensitiveTableNameMap(cubeId);
            Map<String, String> dimensionColumnsMap = null;
            
            for (int iTemp = 0; iTemp < rulesInfo.length; iTemp++)
            {
                ruleInfoValue = rulesInfo[iTemp]; // take an element from the input
                // process the each element
                sourceInfo = ruleInfoValue.getRuleConditions();
                destinationInfo = ruleInfoValue.getRuleConsequence();

                // get each of the sources Tokenized to DimName and Node SysId.
                sources = new StringTokenizer(sourceInfo,
                               "\u0004");
                
               while (sources.hasMoreElements())
               {
                // correct source tokenizer info
                sourceValues = new StringTokenizer(sources.nextToken(),
                               "\u0005");

                // destination
                destinationValues = new StringTokenizer(destinationInfo,
                               "\u0005");

                // Go ahead only if source and destination contains 3 fields.(dimension name, node name, node id).
                if ( sourceValues.countTokens() == 3 && destinationValues.countTokens() == 3 )                 
                {            	
                	
                    sourceDimName =  helper.formatEntityForSQL(sourceValues.nextToken());                    
                	sourceDimName = caseSensitiveTableMap.get(DetailDimensionDbViewHelper.getTableNameFromDimensionName(sourceDimName.toLowerCase()));                    
                    sourceDimName = DetailDimensionDbViewHelper.getDimensionNameFromTableName(sourceDimName);
                    
                    sourceValues.nextToken(); // not using this
                    sourceDimSysId = sourceValues.nextToken();

                    destinationValues.nextToken(); // not using this

                    destinationDimNodeName = destinationValues.nextToken();

                    
                    // Get all the destination dimension table columns.
                    if(tempCache.containsKey(sourceDimName)){
                    	dimensionColumnsMap = tempCache.get(sourceDimName);
                    }else{
                    	dimensionColumnsMap = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,sourceDimName);
                    	tempCache.put(sourceDimName,dimensionColumnsMap);
                    }
                    
                    dimensionNameColName = dimensionColumnsMap.get("dimensionNameColumnName");
                    String dimensionDescriptionColName = dimensionColumnsMap.get("dimensionDescColumnName");
                    String description = ruleInfoValue.getDescription();

                    String sysIdColName = helper.getSYSIDColName(sourceDimName);

                    log.debug("::: sourceDimName " + sourceDimName);
                    log.debug("::: dimensionNameColName " + dimensionNameColName);
                    log.debug("::: sysIdColName " + sysIdColName);
                    log.debug("::: sourceDimSysId " + sourceDimSysId);
                    log.debug("::: destinationDimNodeName " + destinationDimNodeName);
                    log.debug("::: description " + description);
                    log.debug("::: dimensionDescriptionColName " + dimensionDescriptionColName);

					DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
					dimensionDao.init(cubeId,sourceDimName);
					dimensionDao.updateNodeNameAndDescription(destinationDimNodeName,description,sourceDimSysId);

                }

               }
                // mark the rule as executed
                helper.updateRuleInfoFlags(ruleInfoValue, dataSource, cubeId);

            }
        } catch (Exception processFeedbackException) {
            log.error("err.dataenrich.failed.to.process.feedback", processFeedbackException);
            throw new RulesProcessingFailedException("err.dataenrich.failed.to.process.feedback",
              processFeedbackException);
        }
        int[] ruleIds = helper.getRuleIdArray(rulesInfo);

  		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl(); 
		ruleDao.init(cubeId);
  		try{
  			ruleDao.updateRuleStatus(ruleIds, "0");
  		}catch(DaoFailedException e){
  			throw new RulesProcessingFailedException(e);
  		}

        log.debug("In processRenameElements method ... end");
    }

    
}
