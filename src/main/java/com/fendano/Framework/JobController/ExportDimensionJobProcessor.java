/*
 * Runs a job that exports one dimension of a cube to a directory named in configuration, then
 * records the outcome on the job context. execute reads the context that init stores, so init must
 * run first. prepare always allows the run, cancel always returns false without changing any
 * status, and cleanup does nothing.
 */
package com.fendano.Framework.JobController;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.ExportDimensionDBHelper;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

public class ExportDimensionJobProcessor  implements Job {
	private static final Logger log = Logger.getLogger(ExportDimensionJobProcessor.class);
	private JobExecutionContext ctx = null;

	@Override
	public void execute() {
		log.debug("In process method ... start");
		// Job details are read before the try block, so if the context is missing the method
		// throws before any FAILED status can be written.
		JobData info = ctx.getJobDetails();
		try
		{
		
			String jobStatus = "SUCCESS";
			String appLevelStatus = "SUCCESS";
			String statusMessage = null;
			
			String    cubeId                    = info.getAppLevelId();
		    // The dimension name comes from the working-table parameter in the job properties. The
		    // cube id comes from the app-level id.
		    String    dimensionName             = DEJobParameterUtils.getWorkingTable( info.getPropertiesMap());		
           
		    String exportLocation =  EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.export.dimension.location");
		    
		    ExportDimensionDBHelper exportHelper = new ExportDimensionDBHelper();
		    
		    exportHelper.exportDimensionData(cubeId, dimensionName, exportLocation);
		    
			// SUCCESS is written only if the export returned without throwing. The status message
			// is left null.
			ctx.updateJobStatus(jobStatus, statusMessage, appLevelStatus);
			
			
		}
		catch (Throwable t)
		{
			// Because Throwable is caught, any failure, errors included, becomes a FAILED job and
			// app status with the cause attached.
			log.error("Job Processor exception.", t);
			ctx.updateJobStatus("FAILED", "FAILED", t);
		}
		log.debug("In process method ... end");

	}

	@Override
	public void cleanup() {
		
		
	}

	@Override
	public boolean prepare() {
		
		return true;
	}

	@Override
	public boolean cancel() {
		
		return false;
	}

	@Override
	public void init(JobExecutionContext ctx) {
         this.ctx= ctx;		
	}

}
