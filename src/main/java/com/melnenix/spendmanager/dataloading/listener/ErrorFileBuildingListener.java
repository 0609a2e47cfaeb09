/*
 * Turns Spring Batch read and write errors into one-line messages and passes them to a
 * DataLoadingJobErrorWriter. That writer must be injected through setErrorWriter before any error
 * callback fires.
 */
package com.melnenix.spendmanager.dataloading.listener;

import com.melnenix.spendmanager.dataloading.spi.utils.DataLoadingJobErrorWriter;

import org.apache.log4j.Logger;
import org.springframework.batch.core.listener.ItemListenerSupport;

public class ErrorFileBuildingListener extends ItemListenerSupport {
	private static final Logger logger = Logger.getLogger(ErrorFileBuildingListener.class);

	private DataLoadingJobErrorWriter errorWriter;

	@Override
	public void onReadError(Exception ex) {
    	String errorMessage = buildErrorMessage(ex, null);
		errorWriter.error(errorMessage);
    }
	
	@Override
	public void onWriteError(Exception ex, Object item) {
    	String errorMessage = buildErrorMessage(ex, item);
		errorWriter.error(errorMessage);
	}
	
	/**
	 * Joins the exception message with the message of its direct cause only, for example "parse
	 * failed, cause: bad number"; deeper causes are dropped.
	 */
	private String buildErrorMessage(Exception e, Object item){
    	StringBuffer buf = new StringBuffer();
    	buf.append(e.getMessage());
    	if (e.getCause() != null) {
    		buf.append(", cause: " + e.getCause().getMessage());
    	}

    	return buf.toString();
    }
	

    public void setErrorWriter(DataLoadingJobErrorWriter errorWriter) {
		this.errorWriter = errorWriter;
	}
}
