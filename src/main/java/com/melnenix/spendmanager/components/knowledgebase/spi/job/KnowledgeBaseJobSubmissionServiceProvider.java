package com.melnenix.spendmanager.components.knowledgebase.spi.job;

import org.apache.log4j.Logger;

public class KnowledgeBaseJobSubmissionServiceProvider {

	private static final Logger log = Logger.getLogger(KnowledgeBaseJobSubmissionServiceProvider.class);

	public static KnowledgeBaseJobSubmissionService getService() {
		// TODO - Move this "provider" path to properties file.
		String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseJobSubmissionServiceImpl";
		Object serviceImpl = null;
		try {
			// Loaded reflectively; on failure the error is logged and null is returned.
			serviceImpl = Class.forName(providerPath).newInstance();
		} catch (Exception e) {
			log.error("Failed to create service implementation: '" + providerPath + "'.", e);
		}
		// Returns null when loading failed, so callers must check before use; an object of another
		// type fails here with ClassCastException.
		return (KnowledgeBaseJobSubmissionService) serviceImpl;
	}
}
