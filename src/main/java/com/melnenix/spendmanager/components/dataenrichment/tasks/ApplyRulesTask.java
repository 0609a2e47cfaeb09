package com.melnenix.spendmanager.components.dataenrichment.tasks;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.FactDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactsDaoInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleAlgorithmConfiguration;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.FactsUpdateFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesBuildingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.constants.DEAttributeNameConstants;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.Task;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.drools.RuleBase;

/**
 * Grid task of the rule application job: builds the rule base of the cube's map rules, ordered by
 * the job's conflict resolution strategy, and applies it to the facts of its index range, in
 * batches of the job's batch size, saving the facts the rules changed.
 */
public class ApplyRulesTask implements Task {

   private static final long serialVersionUID = 4107318266254791630L;

   /**
    * A reference to the logger object
    */
   Logger logger = Logger.getLogger(ApplyRulesTask.class);

   /**
    * Input property keys holding the range of facts this task processes and the batch size (0:
    * the whole range at once).
    */
   public static final String END_INDEX = "requestEndIndex";
   public static final String START_INDEX = "requestStartIndex";
   public static final String BATCH_SIZE = "BatchSize";

   /**
    * Set by cancel or when the context reports a cancel request; checked only between batches.
    */
   private boolean isTaskCancelled = false;

   private String taskId;
   /**
    * Null until init runs; execute reads it at once, so init must come first.
    */
   private TaskContext ctx = null;

   /**
    * {@inheritDoc}
    * 
    * @see Task#cancel()
    */
   public void cancel() {
      // A batch under way runs to its end; no further batch starts.
      logger.info("Cancel request received for taskId=" + getTaskId());
      isTaskCancelled = true;
   }

   /**
    * {@inheritDoc}
    * 
    * @see Task#execute()
    */
   @SuppressWarnings("unchecked")
   public void execute() throws TaskException {

      logger.info("Executing Grid Task with taskId=" + getTaskId());

      // Missing or unparseable values read as 0: with no start and end the range is 0 to 0, one
      // batch of one fact.
      int startIndex = getIntParam(START_INDEX);
      int endIndex = getIntParam(END_INDEX);
      int batchSize = getIntParam(BATCH_SIZE);
      String cubeId = ctx.getInputProperty(DEAttributeNameConstants.CUBE_ID);

      DataSource cubeDataSource = null;

      try {
         cubeDataSource = TaskUtils.getPrivateCubeDataSource(ctx);

         RulesServiceInterface rulesService = RulesServiceProvider.getRulesServiceProvider();

         // The rule base is built once; its fields used in rules are the fact columns read.
         Map dimensionTableInfo = DataEnrichmentDaoHelper.getDimensionNameAndSysIdMap(cubeId);
         // Passed in empty and read by the loop below after buildRuleBase returns, so the build
         // must come first.
         List dimensionsUsedInRules = new ArrayList();
         RuleBase ruleBase = rulesService.buildRuleBase(createConflictResolutionInfo(), dimensionTableInfo,
               dimensionsUsedInRules, cubeDataSource);

         RuleAlgorithmConfiguration configuration = new RuleAlgorithmConfiguration();
         // A missing or unparseable iteration count is passed on as 0.
         configuration.setMaximumNumberOfIterations(getIntParam(DEAttributeNameConstants.RULES_APPLICATION_ITERATIONS));

         // the rules name the dimensions' system id columns (<dimension>_ID); the facts are read from the
         // fact's view, where they are <dimension>_sys_id
         List factColumnsUsedInRules = new ArrayList();
         for (Object column : dimensionsUsedInRules) {
            // Each entry must be a String; a ClassCastException is not one of the caught types, so
            // it escapes without the ERROR output property being set.
            factColumnsUsedInRules.add(BasicDimensionDbViewHelper.getSysIdColumnNameFromDetailSysIdColumnName((String) column));
         }
         BasicFactDbView factDbView = DataEnrichmentDaoHelper.getCube(cubeId).getFact().getBasicFactDbView();
         String factTableName = factDbView.getTableName();
         String pkColName = factDbView.getFactSysIdColumn().getColumnName();

         FactDao factDao = DataEnrichmentDaoProvider.getFactDaoImpl();
         factDao.init(cubeDataSource);
         factDao.init(cubeId);

         // A batch size of 0 or less means one batch for the whole range, e.g. 100 to 349 gives
         // one batch of 250. Math.max keeps the size at least 1 for an empty range, which then
         // yields no batches and the task ends without work.
         BatchProcessingHelper batchHelper =
            new BatchProcessingHelper(startIndex, endIndex, batchSize > 0 ? batchSize : Math.max(1, endIndex - startIndex + 1));
         int noOfBatches = batchHelper.getNoOfBatches();
         for (int i = 0; i < noOfBatches; i++) {
            // A cancelled task returns normally, so callers tell a cut-short run from a full one
            // only through isTaskCancelled.
            if (isTaskCancelled || ctx.isCancelRequested()) {
               isTaskCancelled = true;
               logger.info("Rule application task cancelled before batch " + (i + 1) + " of " + noOfBatches + ". taskId=" + taskId);
               break;
            }
            int[] batch = batchHelper.getNextStartEndIndex(i);
            ctx.setProgressMessage("Applying rules to facts " + batch[0] + " to " + batch[1]
                  + " (batch " + (i + 1) + " of " + noOfBatches + ")");

            FactsDaoInfo factsDaoInfo = new FactsDaoInfo();
            factsDaoInfo.setDataSource(cubeDataSource);
            factsDaoInfo.setFactTableName(factTableName);
            factsDaoInfo.setPkColName(pkColName);
            factsDaoInfo.setStartIndex(batch[0]);
            factsDaoInfo.setEndIndex(batch[1]);
            factsDaoInfo.setAttributeListUsedByRules(factColumnsUsedInRules);

            // Each batch is saved before the next is read, so when a later batch fails the earlier
            // batches' changes stay saved.
            List facts = factDao.getFacts(factsDaoInfo, factTableName);
            List updatedFacts = rulesService.applyRules(facts, ruleBase, configuration);
            rulesService.saveUpdatedFacts(cubeDataSource, updatedFacts, factTableName, cubeId);
         }
      } catch (RulesBuildingFailedException e) {
         // Only these three failures are logged and reported through the output property; other
         // exceptions pass through untouched.
         throw taskFailed(e);
      } catch (DaoFailedException e) {
         throw taskFailed(e);
      } catch (FactsUpdateFailedException e) {
         throw taskFailed(e);
      } finally {
         // Runs on success, failure and cancel alike; it gets null when obtaining the data source
         // threw.
         TaskUtils.releaseDataSource(cubeDataSource);
      }
   }

   /**
    * Returns the exception instead of throwing it so each catch can end with throw taskFailed(e).
    */
   private TaskException taskFailed(Exception e) {
      logger.error("Failed to execute Apply Rules task.", e);

      ctx.setOutputProperty("ERROR:ApplyRulesTask", "Failed to execute Apply Rules task.");

      return new TaskException("Grid task failed. taskId=" + taskId + ".", e);
   }

   /**
    * The conflict resolution strategy the job was submitted with: the priority of each criterion
    * and its condition.
    */
   private ConflictResolutionInfo createConflictResolutionInfo() {
      // The strategy values are passed on as the raw property text; none is parsed or checked
      // here.
      ConflictResolutionInfo conflictResolutionInfo = new ConflictResolutionInfo();
      conflictResolutionInfo.setName(ctx.getInputProperty(DEAttributeNameConstants.STRATEGYNAME));
      conflictResolutionInfo.setWeight(ctx.getInputProperty(DEAttributeNameConstants.WEIGHT));
      conflictResolutionInfo.setSpecificity(ctx.getInputProperty(DEAttributeNameConstants.SPECIFICITY));
      conflictResolutionInfo.setSpecificityCondition(ctx.getInputProperty(DEAttributeNameConstants.SPECIFICITYCOND));
      conflictResolutionInfo.setTime(ctx.getInputProperty(DEAttributeNameConstants.TIME));
      conflictResolutionInfo.setTimeCondition(ctx.getInputProperty(DEAttributeNameConstants.TIMECOND));
      conflictResolutionInfo.setUserAuthorization(ctx.getInputProperty(DEAttributeNameConstants.USERAUTHORISATION));
      conflictResolutionInfo.setUserAuthorizationCondition(ctx.getInputProperty(DEAttributeNameConstants.USERAUTHORISATIONCOND));
      conflictResolutionInfo.setAddNodeDepth(ctx.getInputProperty(DEAttributeNameConstants.ADDNODEDEPTH));
      conflictResolutionInfo.setAddNodeDepthCondition(ctx.getInputProperty(DEAttributeNameConstants.ADDNODEDEPTHCOND));
      return conflictResolutionInfo;
   }

   /**
    * {@inheritDoc}
    * 
    * @see Task#setTaskId(String)
    */
   public void setTaskId(String taskId) {
      this.taskId = taskId;
   }

   /**
    * {@inheritDoc}
    * 
    * @see Task#getTaskId()
    */
   public String getTaskId() {
      return taskId;
   }

   /**
    * {@inheritDoc}
    * 
    * @see Task#init(TaskContext)
    */
   public void init(TaskContext ctx) {
      this.ctx = ctx;

      // Overwrites any id set earlier through setTaskId; a later setTaskId overwrites it in turn.
      taskId = ctx.getTaskId();
   }

   /**
    * gets the int param from input context
    * 
    * @param name
    * @return the value, or 0 if it is missing or cannot be parsed
    */
   private int getIntParam(String name) {
      int result = 0;
      try {
         result = Integer.parseInt(ctx.getInputProperty(name));
      } catch (NumberFormatException e) {
         logger.error("Unable to parse the value of " + name + " to an integer");
      }

      return result;
   }

   /**
    * Indicates whether the task was cancelled
    */
   public boolean isTaskCancelled() {
      return isTaskCancelled;
   }

}
