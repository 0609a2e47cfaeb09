/*
 * Job-name constants that KnowledgeBaseJobSubmissionServiceImpl sets on load, clean and train job
 * requests.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

public class KnowledgeBaseJobName
{
	public static final String LOAD_KB = "LOAD_KB";

	public static final String CLEAN_KB = "CLEAN_KB";

	public static final String TRAIN_KB = "Train KnowledgeBase";

	private KnowledgeBaseJobName()
	{

	}
}
