/*
 * Serves chart requests over HTTP GET by passing them to an AnalyticsTrendChartSupport; a request
 * that the support does not handle ends in a ServletException.
 */
package com.melnenix.analytics.trends;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import ilog.views.chart.servlet.IlvChartServlet;
import ilog.views.chart.servlet.IlvChartServletSupport;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnalyticsTrendChartServlet extends IlvChartServlet {

	private final static long serialVersionUID = 5344740172044912107L;

	private static ClassLogger logger = ClassLogger.getInstance(AnalyticsTrendChartServlet.class);

	protected IlvChartServletSupport createServletSupport() {
		return new AnalyticsTrendChartSupport(getServletContext());
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException {

		prepareSession(request);
		// A fresh support object is built on each GET, and the method returns as soon as
		// handleRequest reports true.
		AnalyticsTrendChartSupport extension = new AnalyticsTrendChartSupport(
				getServletContext());
		if (extension.handleRequest(request, response))
			return;
		// Otherwise the error message either names the unrecognized value of the request parameter
		// or says the parameter is absent.
		String requestName = request.getParameter("request");
		if (requestName != null) {
			logger.debug("doGet", "throwing ServletException");
			throw new ServletException("Unrecognized request \"" + requestName + "\"");
		} else {
			logger.debug("doGet", "throwing ServletException");
			throw new ServletException("Parameter \"request\" not found");
		}
	}
}
