/*
 * Applies map-node rules directly to the fact_spend_transaction table, running one SQL UPDATE for
 * each rule that has conditions. applyMapRule loads the rules and the cube's dimension-to-table
 * info, then hands them to buildAndApplyRule. For each rule, buildAndApplyRule parses the
 * conditions and expands each condition node into that node plus its child ids (buildWhereClause
 * with getChildIds). It then builds the consequence (getRuleConsequence) and turns both into an
 * UPDATE (buildUpdateQuery). The dimension-info map is shared by every step and is always looked
 * up with lowercased dimension names. Each UPDATE runs as soon as it is built, so when two rules
 * target the same column, the later rule wins on rows both select.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesBuildingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 *  Class for searching and selecting Map Node Rule and its aplying to the Cube data.
 *
 */
public class MapNodeRulesService   {
    
    private static final Logger log=Logger.getLogger (MapNodeRulesService.class);
    
    /**
     * Applies MapNode Rule to the Fact table.
     * @param cubeDataSource the Cube data source
     * @param cubeId the Cube ID 
     * @throws RulesBuildingFailedException 
     */
    public void applyMapRule (DataSource cubeDataSource, String cubeId) 
        throws DaoFailedException , RulesBuildingFailedException 
    {
        RuleInfoValue []  ruleInfoValueArray ;
    
        // Statements run through this template on the same data source the rule DAO is initialised
        // with, so rules are read from and applied to the same cube database.
        JdbcTemplate cubeJdbcTemplate = new JdbcTemplate (cubeDataSource);
    
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl ();
        // The DAO must be initialised before getMapRules is called. buildAndApplyRule also reuses
        // it for destination-node and description-id lookups.
        ruleDao.init (cubeDataSource);        
       
        
        // Every later lookup lowercases the dimension name first. A name with no lowercase key
        // gives a null entry, and the following getSysCol call then throws NullPointerException.
        Map<String, DimentionTableInfo> dimensionNameSysIdMap = 
            DataEnrichmentDaoHelper.getDimensionNameAndSysIdMap (cubeId);
        
        
         //  Get map node rules
         //
         ruleInfoValueArray = ruleDao.getMapRules (4);        
        
         // Failures from DAO lookups or the JDBC update propagate out of here, and this method
         // does not roll back updates already executed for earlier rules.
         buildAndApplyRule (ruleInfoValueArray,ruleDao,
                 dimensionNameSysIdMap,
                 cubeDataSource,cubeJdbcTemplate,cubeId);
    }
    
 
    /**
     * Parses the MapNode rule conditions: building the where clause to select proper set of records.
     * 
     * @param ruleInfoValueArray  Array of MapNode rules
     * @param ruleDao the Rule Dao 
     * @param dimentionTableInfo the Dimension Table info
     * @param cubeDataSource the Cube data source
     * @param cubeJdbcTemplate the Cube JDBC Template
     * @param cubeId the Cube ID 
     * 
     * @throws DaoFailedException 
     */
    private void buildAndApplyRule (RuleInfoValue [] ruleInfoValueArray, RuleDao ruleDao , 
            Map<String, DimentionTableInfo> dimentionTableInfo, DataSource cubeDataSource, 
            JdbcTemplate cubeJdbcTemplate, String cubeId) throws DaoFailedException ,
                RulesBuildingFailedException
    {
           
        log.info ("Apply rule process started");
        // A null rule array runs nothing and skips the timing log. An empty array just logs a
        // duration near zero.
        if (ruleInfoValueArray != null){                
        long time = System.currentTimeMillis ();
       
        for (int i=0; i < ruleInfoValueArray.length; i++ ) {            
            RuleInfoValue ruleInfoValue = ruleInfoValueArray[i];
           
            // Each list in the returned array is one group of condition strings, and
            // buildWhereClause splits every entry on the \005 character into dimension, node id
            // and level.
            List[] parsedRuleConditions = RuleBreakDownInfoHandler.getInstance ().
                                                parseAndConditions (ruleInfoValue);
            
            // A rule without conditions is logged by feedback id and skipped, so no UPDATE is run
            // for it and the remaining rules still run.
            if(null == parsedRuleConditions || parsedRuleConditions.length < 1) {
                log.error("A rule "+ruleInfoValue.getFeedbackId ()+" has no conditions - skipping");
                continue;
                }
            
            // The result maps each condition's dimension name to a comma-separated id list, e.g.
            // Category -> "10,11,12".
            Map<String, StringBuilder> andConidtions = buildWhereClause (
                    parsedRuleConditions,dimentionTableInfo,cubeDataSource);
            // A rule with a parent rule targets a virtual node, and its destination node id,
            // fetched from the DAO, replaces the value written in the consequence text.
            boolean isVirtualNode = (null == ruleInfoValue.getParentRule ()) ? false : true;
            String destinationNode = null;
            
            if(isVirtualNode) {
                destinationNode = ruleDao.getVirtualDestinationNodeId(ruleInfoValue.getParentRule ());
            }            
           
            // The cast requires the provider to return a RulesConsequence; any other
            // implementation fails here with ClassCastException.
            RulesConsequence consequenceTemplate = (RulesConsequence) getRuleConsequence (ruleInfoValue.getRuleConsequence (), destinationNode, 
                    String.valueOf (ruleInfoValue.getRuleId ()), ruleInfoValue.getFeedbackId (), dimentionTableInfo);

          // The description id must be set before buildUpdateQuery, which writes it into the
          // rule-description column next to the target value.
          consequenceTemplate.setRuleDescriptionId(ruleDao.getRuleDescriptionId (consequenceTemplate.getRuleDescriptionIdColumn ()
                  ,consequenceTemplate.getRuleDescriptionDimension () ,consequenceTemplate.getRuleFeedbackId ()));
            
            Map<String, Object> parameterMap = new HashMap ();
            
            
            parameterMap.put ("fact-table","fact_spend_transaction");
            parameterMap.put ("fact-consequence-dimension-fk-column", consequenceTemplate.getTargetedFactColumn ());            
            parameterMap.put ("factConsequenceDimensionFkColumn", consequenceTemplate.getRuleValue ());            
            parameterMap.put ("fact-rule-desc-column", consequenceTemplate.getRuleDescriptionIdColumn ());            
            parameterMap.put ("factRuleDescColumn", consequenceTemplate.getRuleDescriptionId ());                        
            parameterMap.put ("andCondtions", andConidtions);
           
            
            String updateSql = buildUpdateQuery (andConidtions, consequenceTemplate, dimentionTableInfo);
            
            // The returned count is the number of fact rows affected by this UPDATE and is only
            // used in the log line.
            int factRowUpdateCount = cubeJdbcTemplate.update (updateSql);
            
            log.info ("Rule "+consequenceTemplate.toString ()+" has been applied to ("+
                    factRowUpdateCount + ") transactions");                
        }
      
        // Logged once after the loop, covering all rules together.
        log.info ("Apply rule process ended in "+
                    (System.currentTimeMillis () - time) +
                    " ms");
        }
    }
    
    /**
     * Builds UPDATE query to apply this rule to fact table.
     * @param andConidtions
     * @param consequenceTemplate
     * @param dimentionTableInfo
     * @return the UPDATE statement
     */
    private String buildUpdateQuery (Map<String, StringBuilder> andConidtions, 
            RulesConsequence consequenceTemplate,
            Map<String, DimentionTableInfo> dimentionTableInfo) 
    {        
        // Target value and description id are concatenated as text. For example, target column
        // cat_sys_id with value 12 and description column desc_id with id 7 give " Update
        // fact_spend_transaction SET cat_sys_id=12, desc_id=7 WHERE ".
        StringBuilder updateFactSql = new StringBuilder (" Update ");
        updateFactSql.append (
                "fact_spend_transaction")
                    .append (" SET ")
                    .append (consequenceTemplate.getTargetedFactColumn ())
                    .append ("=")
                    .append (consequenceTemplate.getRuleValue ())
                    .append (", ")
                    .append (consequenceTemplate.getRuleDescriptionIdColumn ())
                    .append ("=")
                    .append (consequenceTemplate.getRuleDescriptionId ())
                    .append (" WHERE ");
            
        // Each dimension adds one IN list on its system-id column, and the lists are joined with
        // AND, so a row must match every dimension. For example, category -> "10,11" and supplier
        // -> "5" add "cat_sys_id IN ( 10,11 ) AND sup_sys_id IN ( 5 ) AND ", in HashMap iteration
        // order.
        Iterator<Map.Entry<String, StringBuilder>> entries = andConidtions.entrySet ().iterator ();
        
        while (entries.hasNext ()) {
                Map.Entry<String, StringBuilder> entry = entries.next ();                   
                DimentionTableInfo dimInfo = dimentionTableInfo.get (entry.getKey ().toLowerCase ());
                updateFactSql.append (dimInfo.getSysCol ()).append (" IN ( ")                
                        .append (entry.getValue ().toString ())
                        .append (" )").append (" AND ");
        }  
        
        // Strips the AND left after the last IN list. StringUtils.removeEnd returns the string
        // unchanged when it does not end with that suffix.
        String updateSql = StringUtils.removeEnd (updateFactSql.toString (), " AND ");       
        return updateSql;
    }

    /**
     * Builds the Rule Consequence Object
     * @param ruleConsequence the consequence 
     * @param destinationNode the Destination node ID
     * @param ruleId the rule ID
     * @param feedbackId the Feedback ID
     * @param dimentionTableInfo   the Dimension Table info 
     * 
     * @return the Rule Consequence object
     */
    private RulesConsequenceInterface getRuleConsequence (String ruleConsequence, String destinationNode,
            String ruleId, String feedbackId, 
            Map<String, DimentionTableInfo> dimentionTableInfo) {
        
         log.debug("getRuleConsequence method Started ");
        // The consequence text is read as dimension=value split on '=', so "Category=42" gives
        // dimension Category and value 42.
        StringTokenizer conditionTokenizer = new StringTokenizer (ruleConsequence,"=");
        String dimName = null;
        String value = null;
        
        if (conditionTokenizer.hasMoreElements ()) {
            dimName = conditionTokenizer.nextToken ();
        }
        // The virtual destination node id replaces the written value only when the text has a
        // second token after '='.
        if (conditionTokenizer.hasMoreElements ()) {
            if(null != destinationNode)
                value = destinationNode;
            else
                value = conditionTokenizer.nextToken ();
        }  
            
        DimentionTableInfo dimTableInfo = dimentionTableInfo.get (dimName.toLowerCase ());
            
        RulesConsequenceInterface consequence = RulesConsequenceProvider
            .getRulesConsequenceProvider ();
            
        // The target column is the dimension's system-id column in the fact table, and the
        // targeted dimension is set to its table name.
        consequence.setTargetedFactColumn (dimTableInfo.getSysCol ());        
        // The value must parse as an integer. A missing value (null) or a non-numeric value makes
        // the Integer constructor throw NumberFormatException.
        consequence.setRuleValue (new Integer (value));            
        consequence.setRuleID (ruleId);            
        consequence.setTargetedDimension (dimTableInfo.getTableName ());            
        consequence.setRuleFeedbackId (feedbackId);
        log.debug("getRuleConsequence method Ended ");
        return consequence;
    }
    
    /**
     * Build where clause in order to put it into update query
     * @param parsedRuleConditions 
     * @param dimentionTableInfo Dimension 
     * @param cubeDataSource Cube Data Source
     * @return map of dimension name to comma separated node ids
     * @throws DaoFailedException 
     */
    private Map<String, StringBuilder> buildWhereClause (List[] parsedRuleConditions,
            Map<String, DimentionTableInfo> dimentionTableInfo, DataSource cubeDataSource)
    throws DaoFailedException 
    {
        // These locals are declared outside the loops, so a condition with fewer than three tokens
        // reuses the previous condition's dimension, node id or level.
        String dimName = null;
        String dimFkValue = null;       
        String level = null;
        StringTokenizer conditionTokenizer = null;
        
        if(parsedRuleConditions ==  null)
        {
            return null;
        }
        Map<String, StringBuilder> queryMap = new HashMap ();
        
        // Conditions from all groups are merged into one map, so several conditions on one
        // dimension share a single id list. For example, Category node 10 with children 11 and 12,
        // plus Category node 20, gives "10,11,12,20", and duplicate ids are kept.
        for (int i=0; i < parsedRuleConditions.length; i++) {
            StringBuilder query = new StringBuilder ();
            
            Iterator<String> it = parsedRuleConditions[i].iterator ();
            while (it.hasNext ()) {
                String condition = it.next ();
                conditionTokenizer = new StringTokenizer (condition, "\005");
                if (conditionTokenizer.hasMoreElements ()) {
                    dimName = conditionTokenizer.nextToken ();
                    
                }
                if (conditionTokenizer.hasMoreElements ()) {
                    dimFkValue = conditionTokenizer.nextToken ();
                }
                
                if (conditionTokenizer.hasMoreElements ()) {
                    level = conditionTokenizer.nextToken ();
                }  
                
                // This lookup lowercases the name, while queryMap keys keep the original case;
                // buildUpdateQuery lowercases them again to reach the same entry.
                DimentionTableInfo dimTableInfo = dimentionTableInfo.get (dimName.toLowerCase ());
                query.append (dimTableInfo.getSysCol ()+"="+dimFkValue).append (" OR ");
                
                List<Integer> childNodes = getChildIds (dimName, dimTableInfo.getSysCol (),
                        DetailDimensionDbViewHelper.getParentSysIdColumnName (), dimFkValue, level, cubeDataSource);
                
                for (Integer nodeId : childNodes) {
                    
                    // The first id starts the list, and later ids are appended after a comma to
                    // the same StringBuilder, so the put stores the same object back.
                    if (!queryMap.containsKey (dimName)) {
                        queryMap.put (dimName, new StringBuilder ("" + nodeId));
                    } else {
                        queryMap
                        .put (dimName, queryMap.get (dimName).append (",")
                                .append (nodeId));
                    }
                    
                }                    
            }
        }       
        return queryMap;
    }
     /**
      *  Returns Id List of the Parent Node and all its child nodes in the Dimension Table. 
      * @param dimension Dimension Name
      * @param dimIdName Primary Key Dimension Name
      * @param dimParentIdName Parent Id DIment Name
      * @param parentId Parent Id
      * @param levelId Level Id 
      * @param cubeDataSource DataSource 
      * @return Id  correspond to Dimension Table in the Database.
      * @throws DaoFailedException 
      */
     private List getChildIds (String dimension,
             String dimIdName, String dimParentIdName, String parentId,
             String levelId, DataSource cubeDataSource)
     throws DaoFailedException 
     {
         log.debug("getChildIds method Started ");
         // A fresh dimension DAO is created for each call and initialised with the data source,
         // then its SQL map template, before any query runs.
         DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl ();              
         dimensionDao.init (cubeDataSource,null);          
         dimensionDao.intiSqlMapClientTemplate ();        
         List idList = new ArrayList ();
         //parentId is also included
         idList.add (new Integer (parentId));
        
         // The dimension name must be set before the child query so the query runs for that
         // dimension.
         dimensionDao.setDimensionName (dimension);
         List sysIds = dimensionDao.getChildIdsForGivenSysId (parentId);
         
         // A null or empty child result leaves only the parent id in the list.
         if (sysIds != null && sysIds.size () > 0) {
             idList.addAll (sysIds);
         }
         log.debug("getChildIds method end ");
        return idList;
     }
}
