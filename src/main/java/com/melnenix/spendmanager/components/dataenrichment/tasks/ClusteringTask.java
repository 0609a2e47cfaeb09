package com.melnenix.spendmanager.components.dataenrichment.tasks;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClusteringServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClusteringServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClusteringFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringParamVo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.Task;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Grid task which performs generic clustering of items fetched from the private
 * data source using supplied parameters.
 */

public class ClusteringTask implements Task {

   private static final long serialVersionUID = 8829393642514877825L;

   /**
    * A reference to the logger object
    */
   Logger logger = Logger.getLogger(ClusteringTask.class);

   /**
    * Input property keys holding the range of items this task clusters. Both are read as ints, and
    * a missing or non-numeric value becomes 0.
    */
   public static final String END_INDEX = "requestEndIndex";
   public static final String START_INDEX = "requestStartIndex";
   private boolean isTaskCancelled = false;

   /**
    * A reference to the task context provided by the grid service framework
    */
   private String taskId;
   private TaskContext ctx = null;

   /**
    * {@inheritDoc}
    * 
    * @see Task#cancel()
    */
   public void cancel() {
      // Only logs the request. The cancelled state reported by isTaskCancelled comes from the
      // clustering service after doClustering returns.
      logger.info("Cancel request received for taskId=" + getTaskId());
   }

   /**
    * {@inheritDoc}
    * 
    * @see Task#execute()
    */
   @SuppressWarnings("unused")
   public void execute() throws TaskException {

      logger.info("Executing Grid Task with taskId=" + getTaskId());

      // Indexes are read before the data source is opened, so a bad index value is logged and
      // becomes 0 without holding a connection.
      int startIndex = getStartIndex();
      int endIndex = getEndIndex();

      //Determine the Cube datasource
      DataSource cubeDataSource = null;


      try {
         // Opened inside the try so the finally block releases it however the clustering step
         // ends. If this call throws, cubeDataSource stays null and the release is skipped.
         cubeDataSource = TaskUtils.getPrivateCubeDataSource(ctx);


         ClusteringParamVo clusteringVo = new ClusteringParamVo();

         //Create a param object and pass to Clustering service
         clusteringVo.setClusteringNode(ctx.getInputProperty("clusteringNode")); 
         clusteringVo.setCreateDateColumn(ctx.getInputProperty("createDateColumn")); 
         clusteringVo.setDimensionIdColumnName(ctx.getInputProperty("dimensionIdColumnName")); 
         clusteringVo.setDimensionNameColumnName(ctx.getInputProperty("dimensionNameColumnName")); 
         clusteringVo.setDimensionName(ctx.getInputProperty("dimensionName")); 
         clusteringVo.setDimensionParentIdColumnName(ctx.getInputProperty("dimensionPidColumnName")); 
         // A missing key makes Boolean.parseBoolean return false, so vendor semantics are off by
         // default.
         clusteringVo.setDoVendorSemantics(Boolean.parseBoolean(ctx.getInputProperty("doVenodrSemantics"))); 
         // No default here. A missing or non-numeric minMatchScore throws from Double.parseDouble,
         // and that exception leaves execute without becoming a TaskException.
         clusteringVo.setMinMatchScore(Double.parseDouble(ctx.getInputProperty("minMatchScore")));
         clusteringVo.setNodeCreationDate(ctx.getInputProperty("nodeCreationDate")); 
         clusteringVo.setNoOfChildren(ctx.getInputProperty("noOfChildren")); 
         clusteringVo.setNodeLevel(ctx.getInputProperty("nodeLevel"));
         clusteringVo.setLegacyIdPrefix(ctx.getInputProperty("ClusteringLegacyIdPrefix"));

         try {
            ClusteringServiceInterface clusteringService =
               ClusteringServiceProvider.getClusteringService();
            // The start and end index limit which items this task handles, so several tasks can
            // split one clustering job.
            clusteringService.doClustering(cubeDataSource, clusteringVo, startIndex, endIndex, ctx);
            //Get the indication of task cancellation
            isTaskCancelled = clusteringService.isClusteringTaskCancelled();
         } catch(ClusteringFailedException e) {
            logger.error("Failed to execute Clustering task.", e);

            // The error marker is stored in the context before the exception is thrown, so the
            // grid side can see why the task failed.
            ctx.setOutputProperty("ERROR:ClusteringTask",
                  "Failed to execute Clustering task.");

            throw new TaskException("Grid task failed. taskId=" + taskId + ".", e);
         }
      }
      finally {
         TaskUtils.releaseDataSource(cubeDataSource);
      }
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
      // Must run before execute, which reads all of its input from this context.
      this.ctx = ctx;

      taskId = ctx.getTaskId();
   }

   /**
    * gets the start index for limiting the vendors processed by this task
    * 
    * @return the start index, or 0 if it cannot be parsed
    */
   private int getStartIndex() {
      return getIntParam(START_INDEX);
   }

   /**
    * gets the end index for limiting the vendors processed by this task
    * 
    * @return the end index, or 0 if it cannot be parsed
    */
   private int getEndIndex() {
      return getIntParam(END_INDEX);
   }

   /**
    * gets the int param from input context
    * 
    * @param name
    * @return int
    */
   private int getIntParam(String name) {
      int result = 0;
      try {
         // Integer.parseInt throws NumberFormatException for a null value too, so an absent key
         // also yields 0. For example, "250" gives 250 and "abc" gives 0.
         result = Integer.parseInt(ctx.getInputProperty(name));
      } catch (NumberFormatException e) {
         logger.error("Unable to parse string value to an integer");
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
