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
		TransactionTemplate transactionTemplate = new TransactionTemplate(
				transactionManager);
		// Jetty sends a redirect at once, so the browser's next request could read before this
		// transaction commits: the redirect is held until after the commit.
		final RedirectAfterCommitResponse heldResponse = new RedirectAfterCommitResponse(response);
		transactionTemplate
				.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(
							TransactionStatus status) {
						try {
							// Exceptions are logged and the transaction marked rollback-only
							// rather than rethrown, so the client gets whatever response was
							// already written.
							filterChain.doFilter(request, heldResponse);
						} catch (Exception e) {
							logger.error("doFilterInternal",
									"exception while processing request "
											+ request.getRequestURI(), e);
							status.setRollbackOnly();
						}
					}
				});
		heldResponse.sendHeldRedirect();

		logger.info("executed request " + request.getRequestURI()
				+ " in the transaction");
	}

	/**
	 * Holds a redirect back until sendHeldRedirect.
	 */
	private static class RedirectAfterCommitResponse extends HttpServletResponseWrapper {

		private String location;

		RedirectAfterCommitResponse(HttpServletResponse response) {
			super(response);
		}

		public void sendRedirect(String location) {
			this.location = location;
		}

		void sendHeldRedirect() throws IOException {
			if (location != null) {
				super.sendRedirect(location);
			}
		}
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
		return (PlatformTransactionManager) wac.getBean(txManagerfBeanName,
				PlatformTransactionManager.class);
	}
}
