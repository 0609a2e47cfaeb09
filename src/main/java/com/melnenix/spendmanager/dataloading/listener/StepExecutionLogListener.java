/*
 * Logs the start, end and failure of each Spring Batch step it is attached to, naming the step
 * and, at the end, its commit count. It never changes the outcome: both callbacks that return an
 * ExitStatus hand back the step's current one unchanged.
 */
package com.melnenix.spendmanager.dataloading.listener;

import org.apache.log4j.Logger;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.repeat.ExitStatus;

public class StepExecutionLogListener implements StepExecutionListener {
	private static final Logger logger = Logger
			.getLogger(StepExecutionLogListener.class);

	/* (non-Javadoc)
	 * @see org.springframework.batch.core.StepExecutionListener#afterStep(org.springframework.batch.core.StepExecution)
	 */
	public ExitStatus afterStep(StepExecution stepExecution) {
		logger.info("After executing step: " + stepExecution.getStepName() + ", commitCount: " + stepExecution.getCommitCount());
		return stepExecution.getExitStatus();
	}

	/* (non-Javadoc)
	 * @see org.springframework.batch.core.StepExecutionListener#beforeStep(org.springframework.batch.core.StepExecution)
	 */
	public void beforeStep(StepExecution stepExecution) {
		logger.info("Before executing step: " + stepExecution.getStepName());
	}

	/* (non-Javadoc)
	 * @see org.springframework.batch.core.StepExecutionListener#onErrorInStep(org.springframework.batch.core.StepExecution, java.lang.Throwable)
	 */
	public ExitStatus onErrorInStep(StepExecution stepExecution, Throwable e) {
		// Logged at info level with the throwable attached, so the stack trace appears alongside
		// the step name.
		logger.info("error in step: " + stepExecution.getStepName() + ", error: ", e);
		return stepExecution.getExitStatus();
	}
}
