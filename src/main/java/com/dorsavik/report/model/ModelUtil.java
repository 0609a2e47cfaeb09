package com.dorsavik.report.model;

import com.melnenix.util.ApplicationContextLocator;

/**
 * Static lookup of the static report home from the Spring application context, for code that is
 * not itself injected; each call asks the context again.
 */
public class ModelUtil {

	public static StaticReportHome getStaticReportHome() {
		// The bean name is the @Repository name of StaticReportHomeImpl.
		return ApplicationContextLocator.getBean("staticReportHome", StaticReportHome.class);
	}
}
