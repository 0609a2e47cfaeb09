package com.melnenix.zport.analytics;

import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.TopnAnalyticCondition;
import com.melnenix.zport.analytics.request.TrendAnalyticCondition;
import com.melnenix.zport.common.EstimationTimeCapableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.DefaultTimerTask;
import com.melnenix.zport.common.util.TaskMonitorTimerFactory;
import com.thoughtworks.xstream.XStream;

import java.util.Timer;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTask;

/*
 * Description:
 * 
 * This class extends PlinthosTask with selective implementation 
 * specific for generating Analytics
 *         
 */
public class AnalyticsTask extends PlinthosTask implements EstimationTimeCapableTask{

    /** the Logger object */
    private static Logger log = Logger.getLogger(AnalyticsTask.class);
    

	/**
	 * Parses the request, runs the report under task monitoring and
	 * returns the resulting task status.
	 */
	public String execute(String requestId, String xmlData) {
		
		String status = "TASK COMPLETED SUCCESSFULLY";

        //	 Keep track of the results of the task
        boolean hadException = true;
        AnalyticsReportBase reportJob = null;
        AnalyticsRequest requestData = null;
        
        Timer analyticsTimer = null;

        DefaultTimerTask analyticsTimerTask = null;
        
        final String FORCE_TERMINATE = "TASK WAS CANCELLED";
        final String TASK_FAILED = "TASK FAILED";
        final String TASK_COMPLETE = "TASK COMPLETED SUCCESSFULLY";
        
        
        try {
            // validate and get the request
        	XStream xStream = new XStream();
        	// Restricts deserialization to types in the request package and its subpackages, as
        	// allowed on the next line.
        	XStream.setupDefaultSecurity(xStream);
        	xStream.allowTypesByWildcard(new String[] { AnalyticsRequest.class.getPackage().getName() + ".**" });
    		xStream.alias("AnalyticsRequest", AnalyticsRequest.class);
    		xStream.alias("MeasureVO", MeasureInfo.class);
    		// The XML element fieldName maps to MeasureInfo.name, and the element name maps to
    		// measureName.
    		xStream.aliasField("fieldName", MeasureInfo.class, "name");
    		xStream.aliasField("name", MeasureInfo.class, "measureName");
    		xStream.alias("AnalyticCondition", AnalyticConditionVO.class);
    		xStream.alias("TrendAnalyticCondition", TrendAnalyticCondition.class);
    		xStream.alias("TopnAnalyticCondition", TopnAnalyticCondition.class);
    		xStream.alias("DimensionFilter", DimensionFilter.class);
        	
    		requestData = (AnalyticsRequest) xStream.fromXML(xmlData);
        	// The id comes from requestId and replaces whatever the XML carried. The report
        	// constructor reads it for the SQL comment, so it must be set before createJob.
        	requestData.setId(Integer.parseInt(requestId));
        	
            //create the job object reflectively based on the type
            reportJob = createJob(requestData);        

            //schedule the timer thread to trigger the task monitoring
            //this will be canceled in the finally block
            analyticsTimer = TaskMonitorTimerFactory.getTimer();

            analyticsTimerTask = new DefaultTimerTask(Integer.parseInt(requestId),ctx, reportJob, this, 
            										  AnalyticsPropertiesReader.getInstance().getIntProperty("LONG_JOB_TIME_MINUTES"),
            										  AnalyticsPropertiesReader.getInstance().getIntProperty("WARN_LONG_JOB_MULTIPLE"),
            										  AnalyticsPropertiesReader.getInstance().getIntProperty("KILL_LONG_JOB_MULTIPLE"),
            										  AnalyticsPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND"),
            										  AnalyticsPropertiesReader.getInstance().getIntProperty("ETC_TRIGGER_TIME_MINUTES", 5));
            // Seconds are converted to milliseconds. With the default of 10, this gives 10000 ms.
            long inteval = AnalyticsPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND").intValue()
				             * 1000;
            //this executes the methods immediately so we don't have to wait for the first loop which is
            //inteval seconds from now        
            analyticsTimer.scheduleAtFixedRate(analyticsTimerTask, 1, inteval);

            //run the report
            reportJob.generate();
 
            //if the daemon manager has tried to kill us then the
            // super class should have set the flag
            reportJob.setForceTerminate(ctx.isTaskCancelled());
            
            hadException= false;
        } catch (ZPortException zportException) {
            log.error("ZPortException in generateReport()", zportException);
			
        } catch (Exception exception) {
            log.error("Exception in generateReport()", exception);
            
        } finally {
            //cleanup the timer if it isn't already canceled
            if (analyticsTimerTask != null) {
                analyticsTimerTask.cancel();
            }
            if (analyticsTimer != null) {
                analyticsTimer.cancel();
            }

            // Cancellation takes precedence, so a job that was killed and therefore threw is
            // reported as cancelled rather than failed.
            if (reportJob != null && reportJob.isForceTerminate()) {
                status = FORCE_TERMINATE;
            } else if (hadException) {
                status = TASK_FAILED;
                
            }else{
                status = TASK_COMPLETE;
            }
        }
        
        log.debug("Exiting generateReport");

		return status;
	}
	
	//create the job object reflectively based on the type
	private AnalyticsReportBase createJob(AnalyticsRequest request) throws ZPortException {

        AnalyticsReportBase job = AnalyticsReportFactory.getInstance().getReport(request);        

        return job;
    }

	/*
	 * returns -1 to indicate "unknown ETC"
	 */
	public double getTimeToComplete(int requestId) {
		return -1;
	}

}
