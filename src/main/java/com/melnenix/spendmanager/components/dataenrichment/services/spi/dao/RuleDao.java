/*
 * Declares the data-access contract for rules: setup through either of two init overloads, then
 * reads and writes over rules, rule source files and the links between rules and dimension nodes.
 * Every method after the two init overloads reports failure by throwing DaoFailedException. Bulk
 * reads either return arrays of RuleInfoValue or pass rows one at a time to an iBATIS RowHandler.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleDimDataInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SearchRulesQuery;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The Data Access Object for rules.
 */
public interface RuleDao {	

	/**
     * Initialize DAO with the given DataSource.
     * 
     * @param dataSource DataSource
     */
	public void init(final DataSource dataSource);
    
    /**
	 * Initialize DAO with the given SQL map configuration
	 * resource as source.
	 * 
	 * @param sqlMapResource Resource of the SQL map configuration XML.
	 */
   public void init(final String sqlMapResource);
   
   /**
    * Returns a raw Map, so the signature fixes neither key nor value types and callers must cast
    * what they read.
    */
   public Map getRuleDimensionIdNameMap(String ruleType,final String kbId)throws DaoFailedException;
   
   public String getRuleDimensionIdForGivenFeedbackId(final String feedbackId,
		   final String ruleType)
		   throws DaoFailedException;
   
   public void associateRulesWithDimension(final List<RuleDimDataInfo> ruleDimDataInfoList)throws DaoFailedException;
   
   public void updateStatusOfAllActiveRulesToExecuted()throws DaoFailedException;
   
   public String getRuleIdForGivenFeedbackId(final String feedbackId)throws DaoFailedException;
   
   public int activateAllRulesOfGivenType(String ruleType) throws DaoFailedException;
   
   public int inactivateAllRulesOfGivenType(String ruleType)throws DaoFailedException;
   
   public int inactivateAllActiveRules() throws DaoFailedException;
   
   /**
    * The array forms act on several rule sources in one call; restoreAllRuleSource below takes no
    * ids.
    */
   public void restoreRuleSource(int[] ruleSourceId) throws DaoFailedException;
   
   public int restoreAllRuleSource() throws DaoFailedException;
   
   public int restoreAllRules() throws DaoFailedException;
   
   public void inactivateRulesOfGivenSource(final int[] ruleSourceId) throws DaoFailedException;
   
   /**
    * With iBATIS, a RowHandler receives each result row through handleRow, so these void methods
    * deliver results only through what the handler keeps.
    */
   public void getRulesWithCustomHandler(int ruleSourceId,RowHandler rowHandler) throws DaoFailedException;
   
   public void getRulesToApplyWithCustomHandler(RowHandler rowHandler) throws DaoFailedException;
   
   public void searchRulesWithCustomHandler(SearchRulesQuery searchRuleQueryParams,RowHandler rowHandler) throws DaoFailedException;
   
   public RuleInfoValue[] getRules(final int ruleSourceId) throws DaoFailedException;
   
   public RuleInfoValue[] getMapRules(final int ruleSourceId) throws DaoFailedException;
   
   public boolean checkDuplicateFeedBackFileName(final String ruleType) throws DaoFailedException;
   
   public String getParentFeedbackId(final String feedbackId,final String ruleType) throws DaoFailedException;
   
   /**
    * Looks up one description and returns an int; getRuleDescriptionIds below takes a raw
    * Collection of descriptions and returns a raw List, whose element types callers must cast.
    */
   public int getRuleDescriptionId(final String ruleType,final String description,final String ruleSourceId) throws DaoFailedException;
   
   public List getRuleDescriptionIds(final Collection descriptions, final String ruleSourceId, final String ruleType) throws DaoFailedException;
   
   public String getVirtualDestinationNodeId(final String virtualId) throws DaoFailedException;
   
   /**
    * Status is a String here, while updateRuleExecStatusForGivenRule takes an Integer and
    * saveRulesFile takes an int.
    */
   public void updateRuleStatus(final int[] ruleSourceId,final String status) throws DaoFailedException;
   
   public void insertRules(final RuleInfoValue[] rule) throws DaoFailedException;
   
   public void saveRulesDimentionInfo(final RuleInfoValue[] rule) throws DaoFailedException;
   
   public int saveRulesFile(final String fileName, final String type, final String ruleData,final int status,final boolean isStage,final String rulesDescription) throws DaoFailedException;
   
   public int updateNewAddedNodeRefInRules(final String oldNodeId,final String nodeId)throws DaoFailedException;
   
   /**
    * Because status is an Integer, a caller can pass null; the interface leaves its handling to
    * the implementation.
    */
   public void updateRuleExecStatusForGivenRule(final String feedBackId,final Integer status)throws DaoFailedException;
   
   public void markAllActiveRulesAsExecuted() throws DaoFailedException;
   
   public void markAllActiveRulesAsExecutedForRuleTypes(final String RuleType) throws DaoFailedException;
   
   /**
    * All four parameters are Strings, including type and type1, so swapped arguments still
    * compile.
    */
   public String getNodeId(final String type,final String name,final String dimension,final String type1) throws DaoFailedException;
   
   public String getNodeName(final String type,final String dimension,final String type1) throws DaoFailedException;
   
   public String getNode(final String type,final String name,final String type1) throws DaoFailedException;
   
   public void deleteRuleSource(final int[] ruleSourceId) throws DaoFailedException;
   	   
   /**
    * Returns a typed List<String>, unlike the raw collections elsewhere in this interface.
    */
   public List<String> getDistinctFactCreationDates() throws DaoFailedException;
}
