/*
 * Fetches the bean named "AnalyticsService" from the application context, typed as
 * AnalyticsFacade.
 */
package com.melnenix.analytics.service;

import com.melnenix.util.ApplicationContextLocator;

public class AnalyticsServiceFactory {

	
	public static AnalyticsFacade getAnalyticsService(){		
		return ApplicationContextLocator.getBean("AnalyticsService", AnalyticsFacade.class);		
	}
}
