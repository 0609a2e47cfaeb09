package com.melnenix.zport.usage;

import com.melnenix.zport.common.EstimationTimeCapableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.DefaultTimerTask;
import com.melnenix.zport.common.util.TaskMonitorTimerFactory;
import com.melnenix.zport.usage.request.UsageReportRequest;
import com.melnenix.zport.usage.xml.parser.UsageReportParser;

import java.util.Timer;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTask;

/**
 * Implements the usage report task logic.
 */
public class UsageReportTask extends PlinthosTask implements EstimationTimeCapableTask {

  private static Logger log = Logger.getLogger(UsageReportTask.class);

  public String execute(String requestId, String xmlData) {

    String status = "TASK COMPLETED SUCCESSFULLY";
    // Starts true and is cleared only after generate() returns, so any exception leaves the task
    // marked failed.
    boolean hadException = true;

    Timer usageTimer = null;
    DefaultTimerTask usageTimerTask = null;

    // cancellation job
    UsageReportJob reportJob = null;

    try {
      // parse the incoming request
      UsageReportRequest requestData = new UsageReportParser().parseRequest(xmlData);

      // add the record id to the object
      requestData.setId(Integer.parseInt(requestId));

      // create new cancellation task
      reportJob = new UsageReportJob(requestData);

      // Timer and TimerTask used to
      // check if this task was cancelled
      usageTimer = TaskMonitorTimerFactory.getTimer();
      // With defaults a long job is 20 minutes; the warning comes at 2 x 20 = 40 and the kill at 3
      // x 20 = 60 minutes.
      usageTimerTask = new DefaultTimerTask(Integer.parseInt(requestId), ctx, reportJob, this,
          UsagesPropertiesReader.getInstance().getIntProperty("LONG_JOB_TIME_MINUTES"),
          UsagesPropertiesReader.getInstance().getIntProperty("WARN_LONG_JOB_MULTIPLE"),
          UsagesPropertiesReader.getInstance().getIntProperty("KILL_LONG_JOB_MULTIPLE"),
          UsagesPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND"),
          UsagesPropertiesReader.getInstance().getIntProperty("ETC_TRIGGER_TIME_MINUTES", 5));
      // Seconds to milliseconds: the default 10 gives a 10000 ms check period.
      long inteval = UsagesPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND").intValue() * 1000;
      // First check after 1 ms, then at the fixed period for the life of the job.
      usageTimer.scheduleAtFixedRate(usageTimerTask, 1, inteval);
      
      // generate the report
      reportJob.generate();
      // check if it was cancelled so that the task returns the correct status string
      reportJob.setForceTerminate(ctx.isTaskCancelled());
      hadException = false;

    } catch (ZPortException zportException) {
      // log it
      log.error("ZPortException in generateReport()", zportException);
    } catch (Exception exception) {
      // log it
      log.error("Exception in generateReport()", exception);
    } finally {
      // cancel the timer task if it hasn't fired, yet
      if (usageTimerTask != null)
        usageTimerTask.cancel();

      // cancel the timer
      if (usageTimer != null)
        usageTimer.cancel();

      // check if the run has been cancelled
      if (reportJob != null && reportJob.isForceTerminate()) {
        // Cancellation takes priority over failure, since a killed query usually ends in an
        // exception.
        status = "TASK WAS CANCELLED";
      } else {
        if (hadException) {
          status = "TASK FAILED";
        }
      }
      
      log.debug("Exiting generateReport");
    }

    return status;
  }

  /*
   * Calculate an approximate time for job completion. No estimate is
   * available for usage reports, so -1 is returned.
   *
   * @see com.melnenix.zport.common.EstimationTimeCapableTask#getTimeToComplete(int)
   */
  public double getTimeToComplete(int requestId) {
    // -1 means no estimate is available.
    return -1;
  }
}
