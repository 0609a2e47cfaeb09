/*
 * Classifies the items of an inclusive index range for a grid job, in batches. init must run
 * first, because it stores the task context that execute and every helper read. execute reads the
 * range, job type and batch size, opens a private cube data source and an optional knowledge base
 * data source, builds one parameter object, and picks the classification service for the job type.
 * It then checks for cancellation before each batch and hands that batch's bounds to the service.
 * A classification or parameter failure is logged, recorded as an output property and rethrown as
 * a TaskException, and both data sources are released in every case.
 */
package com.melnenix.spendmanager.components.dataenrichment.tasks;

import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.constants.DEAttributeNameConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationParamVo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.Task;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskException;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Grid task of the classification jobs (against the knowledge base, against an existing dimension
 * and of transactions): classifies the items of its index range with the classification service
 * of the job's type, in batches of the job's batch size.
 */
public class ClassificationTask implements Task {

   private static final long serialVersionUID = -2318204756418302415L;

   /**
    * A reference to the logger object
    */
   Logger logger = Logger.getLogger(ClassificationTask.class);

   /**
    * Input property keys holding the range of items this task classifies, the job type and the
    * batch size (0: the whole range at once).
    */
   public static final String END_INDEX = "requestEndIndex";
   public static final String START_INDEX = "requestStartIndex";
   public static final String JOB_TYPE = "jobType";
   public static final String BATCH_SIZE = "BatchSize";

   /**
    * Input property keys of the knowledge base connection.
    */
   public static final String KB_JDBC_DRIVER = "knowledgebase_jdbc_driver";
   public static final String KB_JDBC_URL_TEMPLATE = "knowledgebase_jdbc_url";
   public static final String KB_SERVER = "knowledgebase_server";
   public static final String KB_PORT = "knowledgebase_jdbc_port";
   public static final String KB_DATABASE = "knowledgebase_databse";
   public static final String KB_USER = "knowledgebase_user";
   public static final String KB_PASSWORD = "knowledgebase_password";

   /**
    * Set by cancel() or by execute when the context reports a cancel request; it is only checked
    * between batches, so it stops the loop but never interrupts a batch.
    */
   private boolean isTaskCancelled = false;

   private String taskId;
   /**
    * Stays null until init is called; execute, getIntParam and the parameter builders all
    * dereference it.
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
   public void execute() throws TaskException {

      logger.info("Executing Grid Task with taskId=" + getTaskId());

      // Each of these falls back to 0 when missing or non-numeric, so a missing batch size means
      // the whole range in one batch, and a missing job type asks the provider for type 0.
      int startIndex = getIntParam(START_INDEX);
      int endIndex = getIntParam(END_INDEX);
      int jobType = getIntParam(JOB_TYPE);
      int batchSize = getIntParam(BATCH_SIZE);

      DataSource cubeDataSource = null;
      DataSource kbDataSource = null;

      try {
         // Both sources are obtained inside the try so the finally releases whichever was opened.
         // If opening the knowledge base source fails, the cube source is still released.
         cubeDataSource = TaskUtils.getPrivateCubeDataSource(ctx);
         // This is null when the job carries no knowledge base driver, and the null is passed on
         // to the service unchanged.
         kbDataSource = getKnowledgeBaseDataSource();

         // Built once and reused for every batch. A bad minimum match score throws here, before
         // any item is classified.
         ClassificationParamVo classificationVo = createClassificationParameters();

         ClassificationServiceInterface classificationService = ClassificationProvider.getClassificationService(jobType);
         if (classificationService == null) {
            // TaskException is not caught by the handlers below, so this failure sets no ERROR
            // output property; the finally still releases both sources.
            throw new TaskException("No classification service for jobType=" + jobType + ". taskId=" + taskId + ".");
         }

         // A batch size of 0 means one batch covering the whole range: with a range of 0 to 1199
         // that is a size of 1200 and one batch, 0-1199. Math.max keeps the size at least 1 when
         // the end is before the start, which the helper would otherwise reject; that range then
         // yields zero batches.
         BatchProcessingHelper batchHelper =
            new BatchProcessingHelper(startIndex, endIndex, batchSize > 0 ? batchSize : Math.max(1, endIndex - startIndex + 1));
         int noOfBatches = batchHelper.getNoOfBatches();
         for (int i = 0; i < noOfBatches; i++) {
            // Both the local flag and the context's request are honoured, and the flag is set so
            // isTaskCancelled reports true either way. A cancelled task returns normally rather
            // than throwing.
            if (isTaskCancelled || ctx.isCancelRequested()) {
               isTaskCancelled = true;
               logger.info("Classification task cancelled before batch " + (i + 1) + " of " + noOfBatches + ". taskId=" + taskId);
               break;
            }
            int[] batch = batchHelper.getNextStartEndIndex(i);
            ctx.setProgressMessage("Classifying items " + batch[0] + " to " + batch[1]
                  + " (batch " + (i + 1) + " of " + noOfBatches + ")");
            // Both bounds are inclusive; for a batch size of 500 over 0 to 1199, the third call
            // receives 1000 and 1199.
            classificationService.doClassification(cubeDataSource, kbDataSource, classificationVo, batch[0], batch[1]);
         }
      } catch (ClassificationFailedException e) {
         logger.error("Failed to execute Classification task.", e);

         ctx.setOutputProperty("ERROR:ClassificationTask", "Failed to execute Classification task.");

         throw new TaskException("Grid task failed. taskId=" + taskId + ".", e);
      } catch (NumberFormatException e) {
         logger.error("Invalid classification parameter.", e);

         ctx.setOutputProperty("ERROR:ClassificationTask", "Invalid classification parameter: " + e.getMessage());

         throw new TaskException("Grid task failed. taskId=" + taskId + ".", e);
      } finally {
         // Released in the reverse of the order they were opened.
         TaskUtils.releaseDataSource(kbDataSource);
         TaskUtils.releaseDataSource(cubeDataSource);
      }
   }

   /**
    * Builds the classification parameters from the job properties the task was sent.
    */
   private ClassificationParamVo createClassificationParameters() {
      ClassificationParamVo classificationVo = new ClassificationParamVo();
      classificationVo.setDimensionName(ctx.getInputProperty(DEAttributeNameConstants.DIMENSION_NAME));
      classificationVo.setDimensionNameColumnName(ctx.getInputProperty(DEAttributeNameConstants.DIMENSION_NAME_COLUMN_NAME));
      classificationVo.setKnownAttributes(ctx.getInputProperty(DEAttributeNameConstants.KNOWN_ATTRIBUTES));
      classificationVo.setSourceKnownAttributes(ctx.getInputProperty(DEAttributeNameConstants.SOURCE_ATTRIBUTES));
      classificationVo.setTargetKnownAttributes(ctx.getInputProperty(DEAttributeNameConstants.TARGET_ATTRIBUTES));
      // Boolean.parseBoolean yields true only for "true" in any letter case; a missing or other
      // value is false.
      classificationVo.setRememberStructure(Boolean.parseBoolean(ctx.getInputProperty(DEAttributeNameConstants.REMEMBER_STRUCTURE)));
      classificationVo.setNodeCreationDate(ctx.getInputProperty(DEAttributeNameConstants.NODE_CREATION_DATE));
      classificationVo.setCreateDateColumn(ctx.getInputProperty(DEAttributeNameConstants.CREATE_DATE_COLUMN));
      classificationVo.setShareTrainingSetResults(ctx.getInputProperty(DEAttributeNameConstants.SHARE_TRAINING_SET_RESULTS));
      classificationVo.setTrainingSetName(ctx.getInputProperty(DEAttributeNameConstants.TRAINING_SET_NAME));
      classificationVo.setKbType(ctx.getInputProperty(DEAttributeNameConstants.KNOWLEDGEBASE_TYPE));
      classificationVo.setKbVersion(ctx.getInputProperty(DEAttributeNameConstants.KNOWLEDGEBASE_VERSION));
      classificationVo.setDoVenodrSemantics(Boolean.parseBoolean(ctx.getInputProperty(DEAttributeNameConstants.VENDOR_SEMANTICS)));
      // A missing or non-numeric score throws NumberFormatException, which fails the task.
      classificationVo.setMinMatchScore(Double.parseDouble(ctx.getInputProperty(DEAttributeNameConstants.MIN_MATCH_SCORE)));
      classificationVo.setClassifyNodesWrtKB(Boolean.parseBoolean(ctx.getInputProperty(DEAttributeNameConstants.CLASSIFY_UNCLASSIFIED_NODES_WRT_KB)));
      classificationVo.setDefaultUNSPSCDimension(Boolean.parseBoolean(ctx.getInputProperty(DEAttributeNameConstants.IS_DEFAULT_UNSPSC_DIMENSION)));
      classificationVo.setTargetDimensionName(ctx.getInputProperty(DEAttributeNameConstants.TARGET_DIMENSION_NAME));
      classificationVo.setTargetDimensionNameColumnName(ctx.getInputProperty(DEAttributeNameConstants.TARGET_DIMENSION_NAME_COLUMN_NAME));
      classificationVo.setUncategorizedDimensionNodeId(ctx.getInputProperty(DEAttributeNameConstants.UNCATEGORIZED_DIMENSION_NODE_ID));
      classificationVo.setFactTableName(ctx.getInputProperty(DEAttributeNameConstants.FACT_TABLE_NAME));
      classificationVo.setFactFieldToEnrich(ctx.getInputProperty(DEAttributeNameConstants.TRANSACTION_FIELD_TO_ENRICH));
      classificationVo.setCubeId(ctx.getInputProperty(DEAttributeNameConstants.CUBE_ID));
      return classificationVo;
   }

   /**
    * Returns a private data source for the knowledge base database, or null when the job carries
    * no knowledge base connection.
    */
   private DataSource getKnowledgeBaseDataSource() {
      String driver = ctx.getInputProperty(KB_JDBC_DRIVER);
      // A missing or blank driver is read as a job with no knowledge base, and the remaining
      // connection properties are not read.
      if (driver == null || driver.trim().length() == 0) {
         return null;
      }

      // The JDBC URL is built from this template filled in with the server, port and database
      // properties.
      JdbcDriverUrlTemplate urlTemplate = new JdbcDriverUrlTemplate(ctx.getInputProperty(KB_JDBC_URL_TEMPLATE));

      JdbcInfo jdbcInfo = new JdbcInfo();
      jdbcInfo.setDriver(driver);
      jdbcInfo.setUrl(urlTemplate.parse(ctx.getInputProperty(KB_SERVER), ctx.getInputProperty(KB_PORT),
            ctx.getInputProperty(KB_DATABASE)));
      jdbcInfo.setUser(ctx.getInputProperty(KB_USER));
      jdbcInfo.setPassword(ctx.getInputProperty(KB_PASSWORD));

      // The caller owns this source; execute releases it in its finally block.
      return CubeDataSourceServiceProvider.getCubeDataSourceService().getPrivateDataSource(jdbcInfo);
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

      // The context's task id replaces any id given earlier through setTaskId; a later setTaskId
      // call can still change it.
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
         // Integer.parseInt rejects null, surrounding spaces and decimals, so values such as " 7"
         // or "12.5" also give 0.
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
