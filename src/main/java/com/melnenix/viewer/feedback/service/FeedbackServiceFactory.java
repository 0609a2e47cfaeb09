package com.melnenix.viewer.feedback.service;

import com.melnenix.util.ApplicationContextLocator;

/**
 * This is a factory that is responsible for instantiating FeedbackService.
 * 
 */
public class FeedbackServiceFactory {

	public FeedbackServiceFactory() {
	}

	/**
	 * Looks up the "feedbackService" bean on every call rather than caching it.
	 */
	public static FeedbackService getFeedbackService() {
		
		return ApplicationContextLocator.getBean("feedbackService",FeedbackService.class);
		
	}
}
