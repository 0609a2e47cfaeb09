package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.RollupInformationDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Class for selecting Move Node Rules and its aplying to the Cube data. 
 * 
 */
public class MoveNodeRulesService {
    
    
    private static final Logger log=Logger.getLogger (MoveNodeRulesService.class);
    
    Map<String,String> feedbackIdAndNodeId = new HashMap ();
    NodeRulesServiceHelper helper = new NodeRulesServiceHelper();    
    
    /**
     * Applies selected rules to the Cube data.
     * @param rulesInfo Array of Move Node RuleInfoValue. 
     * @param cubeId Cube ID
     * @param dataSource Cube Data Source.
     * @throws RulesProcessingFailedException
     */
    public  void applyMoveNodeRules (RuleInfoValue [] rulesInfo,
            String cubeId, DataSource dataSource) throws RulesProcessingFailedException
    {
        
        log.debug ("In processMoveElements method of ApplyRulesDBHelper ... start");
        
        try
        {    
            
            Map<String,String> caseSensitiveTableMap = DataEnrichmentDaoHelper
                .getCaseSensitiveTableNameMap (cubeId);
                       
            //Check only for enrichable dimensions
            List <String> enrichDimensions = DataEnrichmentDaoHelper.getDimensionNameList (cubeId);
                      
            boolean isDimensionEnrichable = Boolean.FALSE;
            
            RuleInfoValue ruleInfoValue = null;
            int noOfRowsUpdated = 0;
            String sourceDimName = null;
            int sourceDimSysId = -1; 
            StringTokenizer sourceValues = null;
            StringTokenizer sources = null;
            String sourceInfo = null;            
            Map<String, String> tempCache = new HashMap (10);
            boolean updateRollupInfo = Boolean.FALSE;
            
            for (int i = 0; i < rulesInfo.length; i++) {
                
                ruleInfoValue = rulesInfo[i];
                sourceInfo = ruleInfoValue.getRuleConditions ();
                sources = new StringTokenizer (sourceInfo, "\u0004");
                NodeInfo destInfo = new NodeRulesServiceHelper().getDestNodeInfo (
                        ruleInfoValue, caseSensitiveTableMap, dataSource, feedbackIdAndNodeId,cubeId);
                
                while(sources.hasMoreElements ()) {
                    
                    sourceValues = new StringTokenizer (sources.nextToken (), "\u0005");
                    
                    if(sourceValues.countTokens () == 3) {
                        sourceDimName = new NodeRulesServiceHelper().formatEntityForSQL (sourceValues.nextToken ());
                        //Gives table name for the input dimension name.              
                        sourceDimName = caseSensitiveTableMap
                                .get (DetailDimensionDbViewHelper
                                        .getTableNameFromDimensionName (sourceDimName
                                                .toLowerCase ()));
                        //Gives the input dimension name for the given table name.                   
                        sourceDimName = DetailDimensionDbViewHelper
                                .getDimensionNameFromTableName (sourceDimName);
                        sourceValues.nextToken ();
                        sourceDimSysId = Integer.parseInt (sourceValues.nextToken ());
                        
                        updateRollupInfo = !tempCache.containsKey (sourceDimName);
                                               
                        isDimensionEnrichable = (enrichDimensions.contains (sourceDimName));
                        
                        //Move Node
                        int destDimSysId = destInfo.getNodeId ();
                        DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl ();
                        dimensionDao.init (cubeId, sourceDimName);
                        noOfRowsUpdated = dimensionDao.moveNode (
                                        destDimSysId+"", sourceDimSysId+"", isDimensionEnrichable);
                        
                        //Mark rollup information as dirty 
                        
                        if(noOfRowsUpdated > 0 && updateRollupInfo) {
                            helper.getSpendRollupTableName (sourceDimName);
                            RollupInformationDao rollUpInformationDao = 
                                DataEnrichmentDaoProvider.getRollupInformationDaoImpl ();
                            rollUpInformationDao.init (cubeId,sourceDimName);
                            rollUpInformationDao.updateRollupDirty (true);
                            tempCache.put (sourceDimName,sourceDimName);
                            updateRollupInfo = Boolean.FALSE;
                        }
                        
                    }
                }                
                
                new NodeRulesServiceHelper ().updateRuleInfoFlags (ruleInfoValue, dataSource, cubeId);
                
            }
            
        } catch(Exception processFeedbackException) {
            
            log.error ("err.dataenrich.failed.to.process.feedback", processFeedbackException);
            throw new RulesProcessingFailedException ("err.dataenrich.failed.to.process.feedback",
                    processFeedbackException);
            
        } 
        
        int [] ruleIds = helper.getRuleIdArray (rulesInfo);
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl ();
        ruleDao.init (cubeId);
        
        try {
            ruleDao.updateRuleStatus (ruleIds, "0");
        } catch(DaoFailedException e) {
            throw new RulesProcessingFailedException (e);
        }
        
        log.debug ("In processMoveElements method ... end");
    }
      
}
