/*
 * Calls the filter's doFilterInternal directly with a mock GET request and a filter chain that
 * throws. An overridden transaction-manager lookup supplies a manager whose begin, commit and
 * rollback do nothing, so no database is involved. The test passes only if a ServletException
 * comes out of the filter.
 */
package com.melnenix.viewer.controllers;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;

public class HibernateSessionRequestFilterTest {

	/** A request whose controller fails reaches the container as an error, after the rollback. */
	@Test(expected = ServletException.class)
	public void failingRequestIsReportedAsError() throws Exception {
		// Only lookupTxManager is replaced; the rest of the filter runs as written.
		HibernateSessionRequestFilter filter = new HibernateSessionRequestFilter() {
			protected PlatformTransactionManager lookupTxManager(HttpServletRequest request) {
				return new AbstractPlatformTransactionManager() {
					// A plain new Object serves as the transaction handle because doBegin,
					// doCommit and doRollback here ignore it.
					protected Object doGetTransaction() {
						return new Object();
					}
					protected void doBegin(Object transaction, TransactionDefinition definition) {
					}
					protected void doCommit(DefaultTransactionStatus status) {
					}
					protected void doRollback(DefaultTransactionStatus status) {
					}
				};
			}
		};
		filter.doFilterInternal(new MockHttpServletRequest("GET", "/viewer.do"), new MockHttpServletResponse(),
				new FilterChain() {
					public void doFilter(ServletRequest request, ServletResponse response)
							throws IOException, ServletException {
						// The exception thrown from the chain plays the failing controller. The
						// expected attribute on the test checks that it leaves the filter.
						throw new ServletException("controller failed");
					}
				});
	}
}
