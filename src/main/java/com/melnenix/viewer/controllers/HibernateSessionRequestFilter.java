package com.melnenix.viewer.controllers;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs the whole rest of the filter chain inside a single Spring transaction.
 */
public class HibernateSessionRequestFilter extends OncePerRequestFilter {

	private static final ClassLogger logger = ClassLogger
			.getInstance(HibernateSessionRequestFilter.class);
	
	public static final String DEFAULT_TX_MANAGER_BEAN_NAME = "transactionManager";

	private String txManagerBeanName = DEFAULT_TX_MANAGER_BEAN_NAME;

	/**
	 * Volatile so a manager looked up on one thread is seen by others; a race only leads to a
	 * repeated lookup of the same bean.
	 */
	private volatile PlatformTransactionManager transactionManager;

	/**
	 * @return txManagerBeanName
	 */
	public String getTxManagerBeanName() {
		return txManagerBeanName;
	}

	/**
	 * @param txManagerBeanName
	 */
	public void setTxManagerBeanName(String txManagerBeanName) {
		this.txManagerBeanName = txManagerBeanName;
	}

	/* Passes the http request/response sets to the filter chains execution
	to take place within the context of a single transaction */
	protected void doFilterInternal(final HttpServletRequest request,
			final HttpServletResponse response, final FilterChain filterChain)
			throws ServletException, IOException {
		logger.info("executing request " + request.getRequestURI()
				+ " in a transaction");
		
		PlatformTransactionManager transactionManager = lookupTxManager(request);
		// A redirect is sent once the transaction has committed: a container that sends it at once (Jetty) lets
		// the browser's next request read the database before this request's changes are in it.
		final String[] redirect = new String[1];
		final Exception[] failure = new Exception[1];
		final HttpServletResponse deferringResponse = new HttpServletResponseWrapper(response) {
			public void sendRedirect(String location) {
				redirect[0] = location;
			}
		};
		TransactionTemplate transactionTemplate = new TransactionTemplate(
				transactionManager);
		transactionTemplate
				.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(
							TransactionStatus status) {
						try {
							// Exceptions are logged and the transaction marked rollback-only;
							// they are rethrown once the transaction has ended.
							filterChain.doFilter(request, deferringResponse);
						} catch (Exception e) {
							logger.error("doFilterInternal",
									"exception while processing request "
											+ request.getRequestURI(), e);
							status.setRollbackOnly();
							failure[0] = e;
						}
					}
				});
		if (failure[0] instanceof ServletException) {
			throw (ServletException) failure[0];
		}
		if (failure[0] instanceof IOException) {
			throw (IOException) failure[0];
		}
		if (failure[0] instanceof RuntimeException) {
			throw (RuntimeException) failure[0];
		}
		if (failure[0] != null) {
			throw new ServletException(failure[0]);
		}
		if (redirect[0] != null) {
			response.sendRedirect(redirect[0]);
		}

		logger.info("executed request " + request.getRequestURI()
				+ " in the transaction");
	}

	/**
	 * @param request 
	 * @return TransactionManager
	 */
	protected PlatformTransactionManager lookupTxManager(
			HttpServletRequest request) {
		if (transactionManager == null) {
			transactionManager = lookupTxManager();
		}
		return transactionManager;
	}

	/**
	 *
	 * @return TransactionManager
	 */
	protected PlatformTransactionManager lookupTxManager() {
		// Throws IllegalStateException if no root web application context is registered in the
		// servlet context.
		WebApplicationContext wac = WebApplicationContextUtils
				.getRequiredWebApplicationContext(getServletContext());
		String txManagerfBeanName = getTxManagerBeanName();
		return wac.getBean(txManagerfBeanName,
				PlatformTransactionManager.class);
	}
}
