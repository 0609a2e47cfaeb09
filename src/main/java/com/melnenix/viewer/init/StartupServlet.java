/*
 * Prepares the application once, when the servlet container initializes this servlet. It first
 * loads the application properties and supported help locales, and stops with a fatal error if
 * they cannot be read. It then optionally adds a rolling file appender to the web-service logger
 * and loads cubes through CubesLoadCallback inside a transaction. Next it registers four named
 * observers with ListenerRegistry and starts DimensionFilterCleanup last. destroy stops that
 * cleanup.
 */
package com.melnenix.viewer.init;

import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.melnenix.viewer.util.DefaultDimensionViewObserver;
import com.melnenix.viewer.util.RootFilterChangeObserver;
import com.melnenix.viewer.util.ZSessionObserver;
import com.dorsavik.expensemap.crosstab.util.CrossTabObserver;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.core.DimensionFilterCleanup;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.EmPropertyReader;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.HelpLocaleUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The Class StartupServlet.
 */
public class StartupServlet extends HttpServlet {

	/** The Constant logger. */
	private static final ClassLogger logger = ClassLogger.getInstance(StartupServlet.class);

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2587084182378555648L;

	/** The webservice logs file name */
	private static final String webServiceLogsFileName = "WebService.log";

	/**
	 * Inits the.
	 * 
	 * @param config
	 *            the config
	 * @throws ServletException
	 *             the servlet exception
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		// Both loads share one try block. An IOException from either is logged and rethrown as
		// EmSystemException, so none of the later startup steps run.
		try {
			EmPropertyReader.getInstance().initialize("/expensemap.application.properties");
			HelpLocaleUtil.updateSupportedLocales();
		} catch (IOException ex) {
			EmSystemException fatalError = new EmSystemException("errkey.propertiesloaderror.10002",
					"Error loading application properties. " + ex.getMessage(), ex);
			logger.error("init(ServletConfig config)",
					"Fatal error loading application properties file(s). Please make sure that dorsavik folder under root appserver directory contains app properties file.",
					fatalError);
			throw fatalError;
		}

		Logger loggerWebService = Logger.getLogger("melnenix.analyzer.websevice.logger");
		try {
			/*
			 * webService Appender start
			 */
			String path = ExpenseMapAppProperties.getEmWebserviceLogsPath();
			// A null or empty path skips the appender. The file name is appended to the path with
			// no separator added, so for example "logs/" yields "logs/WebService.log" and the path
			// needs its trailing separator.
			if (path != null && !path.equals("")) {
				RollingFileAppender webServiceAppender = new RollingFileAppender(
						new PatternLayout("%d [%t] %-5p [%c:%L:%x] %m%n"), path + webServiceLogsFileName, true);
				webServiceAppender.setName("rollingFileAppender");
				// A DEBUG threshold lets this appender record every message at DEBUG level and
				// above.
				webServiceAppender.setThreshold(Level.DEBUG);
				// activateOptions applies the settings before the appender is attached to the
				// logger.
				webServiceAppender.activateOptions();
				loggerWebService.addAppender(webServiceAppender);
			}
		} catch (IOException ex) {
			logger.debug("init(ServletConfig config)",
					"Fatal error loading web service appender. Please make sure that path for webservice logs is correct.");
		}

		PlatformTransactionManager transactionManager = ApplicationContextLocator
				.getBean("transactionManager", PlatformTransactionManager.class);
		// PROPAGATION_REQUIRED joins an existing transaction or starts a new one, so the startup
		// cube loading runs in a single transaction.
		TransactionDefinition transactionDefinition = new DefaultTransactionAttribute(
				TransactionDefinition.PROPAGATION_REQUIRED);
		// CubesLoadCallback receives this servlet. Its work commits or rolls back as one unit
		// under the transaction manager bean named "transactionManager".
		new TransactionTemplate(transactionManager, transactionDefinition)
				.execute(new CubesLoadCallback(this));

		// the observers that the screens look up by id and notify (ListenerRegistry.getObserver): the cached default
		// dimension views, the session's preferences, the crosstabs, the summary after a session filter change
		ListenerRegistry.getInstance().register(new DefaultDimensionViewObserver("dimensionView"));
		ListenerRegistry.getInstance().register(new ZSessionObserver("preferences"));
		ListenerRegistry.getInstance().register(new CrossTabObserver("crosstab"));
		// Registration comes after cube loading, so the observers are available only once loading
		// has finished without an exception.
		ListenerRegistry.getInstance().register(new RootFilterChangeObserver("summary"));

		/*
		 * Start DimensionFilterCleanup.
		 */
		DimensionFilterCleanup.getInstance().start();
	}

	/**
	 * Destroy.
	 */
	public void destroy() {
		// Stops the DimensionFilterCleanup singleton. It is the counterpart of the start call that
		// ends init.
		DimensionFilterCleanup.getInstance().stop();
	}
}
