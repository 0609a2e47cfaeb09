/*
 * Wraps each incoming request so that parameter names matching a regular expression are dropped
 * from the names the request reports. The expression is read once from the "excludeParams" init
 * parameter. init compiles it into a field that all requests share, and doFilter wraps each
 * request and passes it down the chain. The wrapper logs a warning for each name it drops.
 */
package com.melnenix.mvc.filters;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestParamFilter implements Filter {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(RequestParamFilter.class);

	private FilterConfig filterConfig = null;

	/**
	 * Set only in init, so init must run before doFilter; every request's wrapper then reads this
	 * compiled Pattern.
	 */
	private Pattern PATTERN = null;

	public void init(FilterConfig filterConfig) throws ServletException {

		this.filterConfig = filterConfig;
		String regex = this.filterConfig.getInitParameter("excludeParams");
		PATTERN = Pattern.compile(regex);

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		request = new ParamFilteredRequest(request, PATTERN);

		chain.doFilter(request, response);
	}

	public void destroy() {
	}

	static class ParamFilteredRequest extends HttpServletRequestWrapper {

		private Pattern regex;

		public ParamFilteredRequest(ServletRequest request, Pattern regex) {
			// The cast throws ClassCastException if the request is not an HTTP request.
			super((HttpServletRequest) request);
			this.regex = regex;
		}

		@Override
		public Enumeration getParameterNames() {
			List<String> requestParameterNames = Collections.list(super.getParameterNames());
			List finalParameterNames = new ArrayList();
			for (String parameterName : requestParameterNames) {
				// matches() requires the whole name to match, so the pattern "debug.*" drops
				// "debugMode" but keeps "xdebug".
				if (regex.matcher(parameterName).matches()) {
					LOGGER.warn("Removing malicious request parameter " + parameterName);
				} else {
					finalParameterNames.add(parameterName);
				}
			}
			return Collections.enumeration(finalParameterNames);
		}
	}

}
