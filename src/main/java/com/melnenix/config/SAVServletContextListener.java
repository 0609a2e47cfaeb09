/*
 * Servlet lifecycle listener. On startup it attaches an hourly rolling usage log file to
 * EventTrackingLogger and launches the startup classes. On shutdown it marks the launcher as
 * stopping, stops each Startable, and then unloads every dataset through the Spring datasetService
 * bean.
 */
package com.melnenix.config;

import com.fendano.Utility.startup.Startable;
import com.fendano.Utility.startup.StartupLauncher;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class SAVServletContextListener implements ServletContextListener {

	private static final ClassLogger classLogger = ClassLogger
			.getInstance(SAVServletContextListener.class);

	/**
	 * Stops the job server's Startables, then unloads every dataset; an exception from one unload
	 * stops the rest.
	 */
	public void contextDestroyed(ServletContextEvent event) {

		classLogger.info("In contextDestroyed...");
		// The stopping flag is set before any stop call so the launcher can see that shutdown has
		// begun.
		StartupLauncher.setStopping(true);
		for (Object service : new StartupLauncher().getAllStartupClasses()) {
			// Each Startable is stopped in its own try, so one failure is logged and the remaining
			// services are still stopped.
			try {
				((Startable) service).stop();
			} catch (Exception e) {
				classLogger.error("contextDestroyed ", "Stopping " + service + " failed", e);
			}
		}

		DatasetService datasetService = ApplicationContextLocator.getBean(
				"datasetService", DatasetService.class);

		List<DataSet> lstDatasets = datasetService.getAllDataSets();
		for (DataSet ds : lstDatasets) {

			datasetService.unloadDataset(ds.getId());
		}

	}

	public void contextInitialized(ServletContextEvent event) {

		// The usage logger is created before the startup classes launch, so it exists by the time
		// they run.
		createUsageLogger();
		classLogger.info("In contextInitialized...");
		new StartupLauncher().launchStartupClasses();
	}

	private void createUsageLogger() {

		try {
			Logger logger = Logger.getLogger("EventTrackingLogger");
			logger.setLevel(Level.DEBUG);
			// The date pattern rolls the file each hour, appending the date and hour after a dot
			// to the rolled file name.
			DailyRollingFileAppender fileAppender = new DailyRollingFileAppender(
					new PatternLayout(),
					ExpenseMapAppProperties.getUsageLogFile(),
					"'.'yyyy-MM-dd-HH");
			fileAppender.setAppend(true);
			logger.addAppender(fileAppender);
		} catch (IOException e) {
			// On an IOException only the error is logged; startup proceeds and EventTrackingLogger
			// has no file appender.
			classLogger.error("contextInitialized ",
					"DailyRollingLogger initialization fail  ", e);
		}
	}

}
