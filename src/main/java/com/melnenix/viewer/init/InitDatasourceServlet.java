package com.melnenix.viewer.init;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The Class InitDatasourceServlet.
 */
public class InitDatasourceServlet extends HttpServlet {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8151078656614570537L;

	/** The Constant LOGGER. */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(InitDatasourceServlet.class);

	/**
	 * Inits the.
	 * 
	 * @param config
	 *            the config
	 * @throws ServletException
	 *             the servlet exception
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		LOGGER.info("Entered InitDatsourceServlet");
		loadDataSources();
		LOGGER.info("Leaving InitDatsourceServlet");
	}

	/**
	 * Load data sources.
	 */
	private void loadDataSources() {
		// The bean name and type must match the transaction manager defined in the Spring context.
		// The lookup happens when the servlet starts.
		PlatformTransactionManager transactionManager = ApplicationContextLocator
				.getBean("transactionManager", PlatformTransactionManager.class);
		// The data-source loading runs inside one transaction managed by Spring's default
		// template settings.
		new TransactionTemplate(transactionManager).execute(new DataSourcesLoadCallback(this));
	}

	/**
	 * Gives classes in this package access to the private logger.
	 */
	static ClassLogger getLogger() {
		return LOGGER;
	}
}
