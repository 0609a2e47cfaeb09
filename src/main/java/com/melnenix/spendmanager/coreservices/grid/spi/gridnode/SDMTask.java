package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

import com.melnenix.spendmanager.framework.environment.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTask;

/**
 * This class is a wrapper for concrete tasks such as DataEnrichment.
 * The implementations of individual tasks need to implement the {@link Task} interface.
 * When execute(requestId, requestData) is invoked, the wrapper instantiates the task implementation
 * named by the input property 'taskImplementationClassname' and invokes it.
 * The SDMTaskContext instance is available to the task implementation during its execution
 * via TaskContextHolder.
 */
public class SDMTask extends PlinthosTask {
	
	/**
	 * Runs the task class named by 'taskImplementationClassname' and returns a status string:
	 * failed, cancelled or completed successfully.
	 */
	private static Logger logger = Logger.getLogger(SDMTask.class);
	
	/**
	 * Marks the runtime environment as running on the grid and sets the database vendor
	 * from the grid task properties.
	 */
	static {
		// Any failure here becomes ExceptionInInitializerError, so the class cannot be used at all
		// until it is reloaded.
		try {
			// tell that we're on grid
			RuntimeEnvironment.getInstance().setRunningOnGrid(true);
			
			// tell what is the vendor of DB we're connecting
			RuntimeEnvironment.getInstance().setDbVendor(GridTasksPropertyHandler.getInstance().getProperty("DATABASE_VENDOR"));	
		} catch (Throwable t) {
			logger.error("Failed to initialize runtime environement for SDM tasks.", t);
			throw new ExceptionInInitializerError(t);
		}
	}

	@Override
	public String execute(String requestId, String xmlData) {
		
		ClassLoader threadCtxCl = Thread.currentThread().getContextClassLoader();
		logger.info("contextClassLoader: " + threadCtxCl);
		
		ClassLoader classCl = this.getClass().getClassLoader();
		logger.info("class loader of this class: " + classCl);

		String status = null;

		SDMTaskContext sdmCtx = new SDMTaskContext();
		sdmCtx.setTaskId(requestId);
		sdmCtx.setPlinthosTaskContext(ctx);
		sdmCtx.setTaskRequestData(xmlData);
		// The context is set before the handler runs so the task can reach it through
		// TaskContextHolder; the finally block clears it.
		TaskContextHolder.setContext(sdmCtx);
		
		String taskHandlerClassName = sdmCtx.getInputProperty("taskImplementationClassname");
		if (taskHandlerClassName!= null && taskHandlerClassName.trim().length() != 0) {
			Task taskHandler = null;
			// This starts as true and is cleared only after execute() returns, so any exception
			// path reports "TASK FAILED".
			boolean isThereAnyException = true;
			try {
				// The handler is loaded with this class's own class loader, not the thread context
				// loader logged above. It must implement Task, or asSubclass throws
				// ClassCastException, which the generic catch handles.
				Class<? extends Task> taskHandlerClass = Class.forName(taskHandlerClassName, false, SDMTask.class.getClassLoader())
						.asSubclass(Task.class);
				taskHandler = taskHandlerClass.newInstance();
				taskHandler.init(sdmCtx);
				taskHandler.execute();
				isThereAnyException = false;
			} catch (ClassNotFoundException e) {
				logger.error("Failed to load Task handler for TaskId="+requestId, e);
				sdmCtx.logEvent(taskHandlerClassName, "", e);
			} catch (InstantiationException e) {
				logger.error("Failed to load Task handler for TaskId="+requestId, e);
				sdmCtx.logEvent(taskHandlerClassName, "", e);
			} catch (IllegalAccessException e) {
				logger.error("Failed to load Task handler for TaskId="+requestId, e);
				sdmCtx.logEvent(taskHandlerClassName, "", e);
			} catch (TaskException e) {
				logger.error("Failed to execute Task for TaskId="+requestId, e);
				sdmCtx.logEvent(taskHandlerClassName, "", e);

				try {
					// The full root cause message and stack trace are sent as both progress and
					// status message, so the controller can show why the task failed.
					Throwable rootCause = ExceptionUtils.getRootCause(e); 
					// an exception without a cause is its own root cause
					if (rootCause == null) {
						rootCause = e;
					}

					String rootCauseMessage = rootCause.getMessage();
					Writer result = new StringWriter();
					PrintWriter printWriter = new PrintWriter(result);
					ExceptionUtils.printRootCauseStackTrace(e, printWriter);

					String msg = "Task error message: " + e.getMessage() + ", Root cause message: " + rootCauseMessage + ", Stack trace: " + result.toString();
					
					// pass the root cause message to grid controller
					sdmCtx.setProgressMessage(msg);
					sdmCtx.setStatusMessage(msg);
				} catch (Exception e2) {
					logger.error("Failed to save original error as progress message for task", e2);
				}

			} catch (Exception e) {
				logger.error("Exception occured during executing a task for TaskId="+requestId, e);
				sdmCtx.logEvent(taskHandlerClassName, "", e);
			}finally {
				TaskContextHolder.clearContext();

				// taskHandler is dereferenced only when no exception occurred, and by then it is
				// always non-null.
				if (isThereAnyException) {
					status = "TASK FAILED";
				} else if (taskHandler.isTaskCancelled()) {
					status = "TASK WAS CANCELLED";
				} else {
					status = "TASK COMPLETED SUCCESSFULLY";
				}
			}
		} else {
			String message = "Can't determine which SDM task to execute because property 'taskImplementationClassname' has no value. requestId=" + requestId;
			logger.error(message);
			
			String eventSource = this.getClass().getSimpleName();
			String eventType = "";
			sdmCtx.logEvent(eventSource, eventType, message);
			
			// This path writes the status message straight to the Plinthos context, because no
			// handler exists to do it.
			ctx.setStatusMessage(message);
			status = "TASK FAILED";
		}
		
		return status;
	}
}
