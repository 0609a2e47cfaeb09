package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.exceptions;

/**
 * Unchecked exception for a statistical classification model that cannot be built, saved, loaded
 * or applied; the cause is kept.
 */
public class ClassificationModelException extends RuntimeException {

	private static final long serialVersionUID = -3104556297012817640L;

	/**
	 * The cause goes to RuntimeException, so it shows up in stack traces and getCause().
	 */
	public ClassificationModelException(String msg, Throwable exception) {
		super(msg, exception);
	}
}
