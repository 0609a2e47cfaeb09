/*
 * Wraps the rule engine steps used for data enrichment: loading rule definitions through a
 * RulesLoader, building a Drools RuleBase from stored rules, running the rules over a list of
 * facts in a fresh working memory, and writing the changed facts back through a FactDao. A typical
 * run calls buildRuleBase, then applyRules with the returned RuleBase, then saveUpdatedFacts with
 * the list applyRules returns. The node rule methods hand each rule kind to its own service class.
 * No instance state is kept between calls; every collaborator is created inside the method that
 * uses it.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm;

import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.FactDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.AddNodeRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.MoveNodeRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.RenameNodeRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.ResetNodeRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.RuleBaseBuilder;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesLoader;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleAlgorithmConfiguration;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.FactsUpdateFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.InvalidBaseRuleFileException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NonExistingDimensionException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesBuildingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesLoadingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.drools.RuleBase;
import org.drools.WorkingMemory;

/**
 * Stateless facade: every method creates its own loader, builder, DAO or node service, so one
 * instance can be reused across cubes.
 */
public class SdmRulesService implements RulesServiceInterface {
    private static final Logger log = Logger.getLogger(SdmRulesService.class);
    /**
     * Compile-time switch for the timing events in applyRules; each endEvent call sits behind the
     * same check, so the event it ends is never null.
     */
    private static final boolean DEBUG = true;
    /**
     * A new RulesLoader is made per call and given the DAO before loading, because loadRules
     * stores the parsed rules through that DAO.
     */
    public void loadRules(String rulesXml, String fileName, String type, RuleDao rulesDaoImpl) throws RulesLoadingFailedException {
        RulesLoader rulesLoader = new RulesLoader();
        rulesLoader.setRulesDaoImplObject(rulesDaoImpl);
        rulesLoader.loadRules(rulesXml, fileName, type);
    }

    /**
     * Stream variant of loadRules; it passes the cube id, legacy id flag, user and file size on to
     * the loader as well, and can also fail on I/O, an unknown dimension or an invalid base rule
     * file.
     */
    public void loadRules(InputStream inputStream, String fileName, String type, RuleDao rulesDaoImpl, String cubeId, boolean isLegacyId, String user, int fileSize) throws RulesLoadingFailedException, IOException, NonExistingDimensionException, InvalidBaseRuleFileException {
        RulesLoader rulesLoader = new RulesLoader();
        rulesLoader.setRulesDaoImplObject(rulesDaoImpl);
        rulesLoader.loadRules(inputStream, fileName, type, cubeId, isLegacyId, user, fileSize);
    }

    /**
     * Builds a RuleBase for one cube and also fills dimensionsUsedInRules, which acts as an output
     * parameter and so must be a mutable list supplied by the caller.
     */
    public RuleBase buildRuleBase(ConflictResolutionInfo conflictResolutionInfo, Map dimentionTableInfo, List dimensionsUsedInRules, DataSource cubeDataSource) throws RulesBuildingFailedException {
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
        // The rule DAO is bound to the cube data source before the builder gets it, so the rules
        // it reads come from this cube.
        ruleDao.init(cubeDataSource);

        RuleBaseBuilder ruleBaseBuilder = new RuleBaseBuilder();
        ruleBaseBuilder.setDimentionTableInfo(dimentionTableInfo);
        ruleBaseBuilder.setRulesDaoImplObject(ruleDao);
        ruleBaseBuilder.setConflictResolutionInfo(conflictResolutionInfo);
        ruleBaseBuilder.setDataSource(cubeDataSource);

        RuleBase ruleBase = ruleBaseBuilder.buildRuleBase();
        // The fields used in rules are only known after buildRuleBase has run; their map keys are
        // appended, and nothing already in the caller's list is removed.
        dimensionsUsedInRules.addAll(ruleBaseBuilder.getFieldsUsedInRules().keySet());

        return ruleBase;
    }

    /**
     * Every element of facts must be a FactDataInterface or the cast throws ClassCastException;
     * each one gets the algorithm configuration, is asserted, and then all rules fire once.
     */
    public List applyRules(List facts, RuleBase ruleBase, RuleAlgorithmConfiguration config) {
        log.debug("the process  apply rules started");
        PerfStats.EventDuration assertingRulesProcessingEvent = null;
        PerfStats.EventDuration firingRulesEvent = null;
        FactDataInterface data = null;
        if (DEBUG)
            assertingRulesProcessingEvent = new PerfStats.EventDuration("ApplyRulesProcessor::process [assertingRulesProcessingEvent]");
        // A new working memory per call keeps facts from earlier runs out of this one, while the
        // RuleBase can be shared.
        WorkingMemory workingMemory = ruleBase.newWorkingMemory();
        for (Iterator iterator = facts.iterator(); iterator.hasNext();) {
            data = (FactDataInterface) iterator.next();
            // The configuration is set before the assert, so rule conditions already see it when
            // the fact is matched.
            data.setRuleAlgorithmConfiguration(config);
            workingMemory.assertObject(data);
        }
        if (DEBUG)
            assertingRulesProcessingEvent.endEvent();

        if (DEBUG)
            firingRulesEvent = new PerfStats.EventDuration("ApplyRulesProcessor::process [firingRulesEvent]");
        // Firing happens only after every fact is asserted, so a rule can match against the whole
        // set, not just the facts asserted before it.
        workingMemory.fireAllRules();
        if (DEBUG)
            firingRulesEvent.endEvent();
        // The result is everything left in working memory after firing, so it reflects changes the
        // rules made and is the list to pass to saveUpdatedFacts.
        List afterUpdate = workingMemory.getObjects();
        return afterUpdate;
    }

    /**
     * Writes the given facts to the named fact table of one cube and logs how many rows the DAO
     * reports as updated.
     */
    public void saveUpdatedFacts(DataSource cubeDataSource, List facts, String factTableName, String cubeId) throws FactsUpdateFailedException {

        FactDao factsDao = DataEnrichmentDaoProvider.getFactDaoImpl();

        // The DAO is set up with both the data source and the cube id, and both calls come before
        // updateFacts.
        factsDao.init(cubeDataSource);
        factsDao.init(cubeId);
        int updatedRow;
        try {
                updatedRow = factsDao.updateFacts(facts, factTableName);

        } catch (DaoFailedException e) {
            // DAO failures reach callers only as FactsUpdateFailedException, with the original
            // kept as the cause.
            throw new FactsUpdateFailedException(e);
        }
        log.debug("Updated " + updatedRow + " transactions");

    }
    /**
     * The add, move and rename methods each build a fresh node rule service and pass the rule
     * array, cube id and data source to it unchanged.
     */
    public void applyAddNodeRules(RuleInfoValue[] rulesInfo, String cubeId, DataSource dataSource) throws RulesProcessingFailedException {
        AddNodeRulesService addNodeService = new AddNodeRulesService();
        addNodeService.applyAddNodeRules(rulesInfo, cubeId, dataSource);
    }
    public void applyMoveNodeRules(RuleInfoValue[] rulesInfo, String cubeId, DataSource dataSource) throws RulesProcessingFailedException {
        MoveNodeRulesService moveNodeService = new MoveNodeRulesService();
        moveNodeService.applyMoveNodeRules(rulesInfo, cubeId, dataSource);
    }
    public void applyRenameNodeRules(RuleInfoValue[] rulesInfo, String cubeId, DataSource dataSource) throws RulesProcessingFailedException {
        RenameNodeRulesService renameNodeService = new RenameNodeRulesService();
        renameNodeService.applyRenameNodeRules(rulesInfo, cubeId, dataSource);
    }
    /**
     * Unlike the other node rule methods, reset also gets the caller's rule DAO.
     */
    public void applyResetNodeRules(RuleInfoValue[] rulesInfo, RuleDao rulesDao, String cubeId, DataSource dataSource) throws RulesProcessingFailedException {
        ResetNodeRulesService resetNodeService = new ResetNodeRulesService();
        resetNodeService.applyResetNodeRules(rulesInfo, rulesDao, cubeId, dataSource);
    }
}
