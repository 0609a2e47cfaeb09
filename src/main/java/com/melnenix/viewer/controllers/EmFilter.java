/*
 * Forces an HTML UTF-8 content type on every response and wraps the request in
 * WrappedHttpServletRequest, which encodes parameter values. The wrap is skipped when the request
 * URI contains one of the comma-separated excludePattern tokens. init stores the FilterConfig that
 * getHttpServletRequest reads on each request, so doFilter depends on init having run first.
 */
package com.melnenix.viewer.controllers;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class EmFilter implements Filter {

	private static final ClassLogger logger = ClassLogger
			.getInstance(EmFilter.class);

	private FilterConfig filterConfig;

	public void init(FilterConfig filterConfig) throws ServletException {
		logger.info("EmFilter init method.");
		this.setFilterConfig(filterConfig);
	}

	/**
	 *
	 * @return FilterConfig
	 */
	public final FilterConfig getFilterConfig() {
		return filterConfig;
	}

	/**
	 *
	 * @param filterConfig
	 */
	public final void setFilterConfig(final FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/* Sets an HTML UTF-8 content type and passes a wrapped request down the
	filter chain. */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		response.setContentType("text/html; charset=UTF-8");

		HttpServletRequest wReq = getHttpServletRequest(request);

		chain.doFilter(wReq, response);
	}

	/*
	 * Create a wrapped/(better modified) version of the HttpServletRequest
	 * object that was used.
	 */
	private HttpServletRequest getHttpServletRequest(ServletRequest request) {
		HttpServletRequest httpRequest = null;
		httpRequest = (HttpServletRequest) request;

		String requestURI = httpRequest.getRequestURI();
		// The init parameter is read again on every request rather than cached in init.
		String excludePattern = getFilterConfig().getInitParameter(
				"excludePattern");
		boolean excludeURL = false;
		if (requestURI != null && excludePattern != null) {
			StringTokenizer tokens = new StringTokenizer(excludePattern, ",");
			while (tokens.hasMoreElements()) {
				String token = (String) tokens.nextElement();
				// indexOf > 0 needs the token to appear after the first character; e.g. in
				// /app/css/site.css the token css is found at index 5 and excludes the URI.
				if (requestURI.indexOf(token) > 0) {
					excludeURL = true;
					break;
				}
			}
		}
		if (!excludeURL) {
			httpRequest = new WrappedHttpServletRequest(httpRequest);
		}
		return httpRequest;
	}

	public void destroy() {
		logger.info("EmFilter destroy method.");
	}

}
