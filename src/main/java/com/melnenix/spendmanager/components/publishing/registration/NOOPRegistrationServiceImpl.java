/*
 * Stands in for a real cube registration service. Starting a registration logs the request and
 * spawns a background thread that waits three seconds. It then completes the registration through
 * whichever service the provider returns, and completion marks the job SUCCESS unless the job is
 * already complete. The job id travels as a string and must parse as an integer, or completion
 * fails with NumberFormatException.
 */
package com.melnenix.spendmanager.components.publishing.registration;

import com.melnenix.spendmanager.components.publishing.spi.registration.PublishedCubeRegistrationService;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishedCubeRegistrationServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import org.apache.log4j.Logger;

/**
 * Dummy implementation of {@link PublishedCubeRegistrationService}.
 */
public class NOOPRegistrationServiceImpl implements PublishedCubeRegistrationService {

   private static final Logger logger = Logger.getLogger(NOOPRegistrationServiceImpl.class);

   @Override
   public void completeCubeRegistration(String jobId) {
	  JobService jobService = JobServiceProvider.getJobService();
	  // Integer.parseInt throws for a non-numeric jobId before any lookup happens, so such an id
	  // never reaches findJob.
	  JobData jobState = jobService.findJob(Integer.parseInt(jobId));

	   if (jobState == null) {
		   throw new RuntimeException("Failed to find job with jobId: " + jobId);
      }
      // A job that is already complete only produces a log line, so a repeated completion call
      // changes no status.
      if (jobState.isComplete()) {
    	  logger.info("The job is already complete (jobId=" + jobId + ").");
      } else {
    	 // Make sure that the status is set to SUCCESS
		 jobService.notifyAboutJobStatusChange(jobState.getJobId(), "SUCCESS", null, "SUCCESS");
      }
   }

   @Override
   public void startCubeRegistration(String originalCubeId, final String publishedCubeDatabaseName, final String jobId, final boolean copyMetadataIfAvailable) {
      logger.info("Starting cube registration for database: , databaseName=" + publishedCubeDatabaseName + ", originalCubeId=" + originalCubeId + ", jobId=" + jobId + ", copyMetadataIfAvailable = " + copyMetadataIfAvailable);
      // Just have a new thread sleep a couple seconds and then complete the registration
      new Thread(new Runnable() {
         @Override
         public void run() {
            registerCube();
            // Completion is looked up through the provider rather than called on this instance, so
            // the implementation the provider returns at that moment handles it.
            PublishedCubeRegistrationService registrationService = PublishedCubeRegistrationServiceProvider.getService();
            registrationService.completeCubeRegistration(jobId);
         }

         private void registerCube() {
            // The interrupt is swallowed, so an interrupted sleep just ends early and completion
            // still runs.
            try {
               Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
         }
      }).start();

   }

}
