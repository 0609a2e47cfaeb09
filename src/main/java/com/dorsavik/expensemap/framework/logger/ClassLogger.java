/*
 * Wraps a log4j Logger, adding method names, tracking ids and root-cause messages to each entry,
 * and exposes the log4j NDC stack. Every level method funnels into logInternal, which marks a
 * BaseEmException as logged. When the same exception is logged again, only the text is written,
 * with a duplicate marker and no stack trace. The constructors are private, so instances come only
 * from the getInstance factories, and each call creates a new wrapper.
 */
package com.dorsavik.expensemap.framework.logger;

import com.dorsavik.expensemap.framework.exception.BaseEmException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class ClassLogger {

	// Constants Text
	private final static String METHOD_TEXT                 = " [[Method]] ";
	private final static String ERROR_ID_TEXT               = " [[Tracking Id]] ";
	private final static String DUPLICATE_LOGGED_MSG        = " [[Duplicate Stack Trace Not Logged]] ";
	private final static String PARENT_MESSAGE_TEXT         = " [[Root Cause]] ";

	// Variables
	private Logger logger;


	// Constructors
	private ClassLogger(){

	}

	private ClassLogger(String classname){

		logger = Logger.getLogger(classname);
	}

	private ClassLogger(Class<?> classz){

		logger = Logger.getLogger(classz);
	}


	public static ClassLogger getInstance(String classname){

		return new ClassLogger(classname);

	}

	public static ClassLogger getInstance(Class<?> classz){

		return new ClassLogger(classz);

	}

	public boolean isDebugEnabled(){

		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled(){

		return logger.isInfoEnabled();
	}

	/**
	 * Level.toLevel falls back to DEBUG for a name it does not recognise.
	 */
	public void setLogLevel(String logLevel){

		logger.setLevel(Level.toLevel(logLevel));
	}

	public void info(String message){

		logInternal(Level.INFO, null, message, null);

	}

	public void debug (String methodName, String message){

		debug(methodName, message, null);
	}

	public void debug (String methodName, String message, Throwable err){

		logInternal(Level.DEBUG, methodName, message, err);
	}


	public void error (String methodName, String message, Throwable err){

		logInternal(Level.ERROR, methodName, message, err);
	}

	public void warn(String message){

		logInternal(Level.WARN, null, message, null);
	}

	public void push ( String message ){

		NDC.push(message);
	}

	public void pop (){

		NDC.pop();
	}

	public void remove (){

		NDC.remove();
	}

	private void logInternal (Level level, String methodName, String message, Throwable error){

		boolean isLogged = false;
		final StringBuffer buffer = new StringBuffer();

		// isLogged is read before setLogged, so only the first logging of a given exception
		// carries its stack trace.
		if (error != null && error instanceof BaseEmException){

			BaseEmException emError = (BaseEmException)error;
			isLogged = emError.isLogged();
			emError.setLogged();

			// A missing parent exception appends the text null after the root-cause label.
			buffer.append(ERROR_ID_TEXT).append(emError.getId()).append(PARENT_MESSAGE_TEXT)
					.append ((emError.getParentException() == null ? null : emError.getParentException().getMessage() ));
		}

		if (message != null){
			buffer.append(message);
		}

		if (methodName != null){
			buffer.append(METHOD_TEXT).append(methodName);
		}

		if (isLogged){

			buffer.append(DUPLICATE_LOGGED_MSG);

			logger.log(level, buffer.toString());

		} else {


			if (error != null){

				// Only the innermost cause is attached, so the printed trace is that of the
				// deepest exception in the chain.
				logger.log(level, buffer.toString(), getRootCause(error));

			} else {

				logger.log(level, buffer.toString());
			}

		}

	}


	/**
	 * Follows getCause until it returns null; an exception with no cause is returned as is.
	 */
	private static Throwable getRootCause(Throwable th) {
		while (true) {
			Throwable newTh = th.getCause();
			if (newTh == null) {
				return th;
			} else {
				th = newTh;
			}                     
		}
	} 

}
