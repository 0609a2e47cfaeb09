package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.FactsUpdateFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.InvalidBaseRuleFileException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NonExistingDimensionException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesBuildingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesLoadingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.drools.RuleBase;

/**
 * This interface is a facade for the different utilities of rule engine. Library
 * clients can augment the basic functionality provided by the library using
 * specific implementations of this interface.
 */
public interface RulesServiceInterface {

    /**
     * This method loads rules given a configuration setup, and ensures that
     * rules from various sources are prioritized as per the order of such
     * sources listed in the configuration.
     * 
     * @param applicationId
     * @param dimensionNameKey
     * @param feedbackId
     * @param ruleDao
     * @throws RulesLoadingFailedException
     */
    void loadRules(String applicationId, String dimensionNameKey, String feedbackId, RuleDao ruleDao)
            throws RulesLoadingFailedException;

    /**
     * This method is specific to dimension management.
     * 
     * @param file
     * @param moduleName
     * @param feedbackId
     * @param ruleDao
     * @param username
     * @param isNew
     * @param statusFileName
     * @param level
     * @throws RulesLoadingFailedException
     * @throws IOException
     * @throws NonExistingDimensionException
     * @throws InvalidBaseRuleFileException
     */
    void loadRules(InputStream file, String moduleName, String feedbackId, RuleDao ruleDao, String username,
            boolean isNew, String statusFileName, int level) throws RulesLoadingFailedException, IOException,
            NonExistingDimensionException, InvalidBaseRuleFileException;

    /**
     * Builds an engine rule base from the rule list, using the strategy to rank rules that
     * conflict; rootNodeMap supplies root nodes by key.
     */
    RuleBase buildRuleBase(ConflictResolutionInfo strategy, Map rootNodeMap, List listOfRules, DataSource dataSource)
            throws RulesBuildingFailedException;

    /**
     * This is the central method that is used to apply a rule base to actual
     * facts. Thus, it represents a run of the rule engine. If the configuration
     * specifies multiple iterations, the same rulebase will be exercised on the
     * facts repeatedly until the number of iterations fired are exhausted or
     * all facts are processed by rules with normalized consequences.
     * 
     * @param facts
     * @param ruleBase
     * @param configuration
     * @return
     */
    List applyRules(List facts, RuleBase ruleBase, RuleAlgorithmConfiguration configuration);

    /**
     * This method can be used to save updated facts using user defined save
     * rules to ensure customization of the save process may be accomplished.
     * 
     * @param dataSource
     * @param factObjects
     * @param factTableName
     * @param pkColName
     * @throws FactsUpdateFailedException
     */
    void saveUpdatedFacts(DataSource dataSource, List factObjects, String factTableName, String pkColName)
            throws FactsUpdateFailedException;

    /**
     * This method is expected to work as follows
     * 
     * Add node rules are expected to come from a particular module that has
     * been used. A first cut at applying any such rules should be restricted to
     * candidates for those node types. After restricting the type applicable
     * rules, we need to check the applicability of a rule to a specific node
     * classification. For applicable rules, if we find/discover a suitable node
     * to attach classifications to, we update this and make this an aid in new
     * node creation processing.
     * 
     * @param ruleVals
     * @param dimensionName
     * @param dataSource
     * @throws RulesProcessingFailedException
     */
    void applyAddNodeRules(RuleInfoValue[] ruleVals, String dimensionName, DataSource dataSource)
            throws RulesProcessingFailedException;

    /**
     * Move, rename and reset follow the add form, taking an array of rule values for one dimension
     * and wrapping failures in RulesProcessingFailedException.
     */
    void applyMoveNodeRules(RuleInfoValue[] ruleVals, String dimensionName, DataSource dataSource)
            throws RulesProcessingFailedException;

    void applyRenameNodeRules(RuleInfoValue[] ruleVals, String dimensionName, DataSource dataSource)
            throws RulesProcessingFailedException;

    /**
     * Reset is the only node operation that takes a RuleDao, so it can reach persisted rule data
     * that the others do not use.
     */
    void applyResetNodeRules(RuleInfoValue[] ruleVals, RuleDao ruleDao, String dimensionName, DataSource dataSource)
            throws RulesProcessingFailedException;
}
