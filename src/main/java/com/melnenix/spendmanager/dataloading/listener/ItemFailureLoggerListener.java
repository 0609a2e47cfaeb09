package com.melnenix.spendmanager.dataloading.listener;

import org.apache.log4j.Logger;
import org.springframework.batch.core.listener.ItemListenerSupport;

/**
*  An item listener that can be attached to any step and logs read and write errors.
*/
public class ItemFailureLoggerListener extends ItemListenerSupport {
	private static final Logger logger = Logger.getLogger(ItemFailureLoggerListener.class);

	private String name;
	
	/**
	 * The name only tells apart log lines when several instances are attached to different steps.
	 */
	public ItemFailureLoggerListener(String name) {
		this.name = name;
	}
	
    /* (non-Javadoc)
     * @see org.springframework.batch.core.listener.ItemListenerSupport#onReadError(java.lang.Exception)
     */
    @Override
    public void onReadError(Exception e) {
    	logger.error("Encountered error on read (listenerName=" + name + "): ", e);
    }

    /* (non-Javadoc)
     * @see org.springframework.batch.core.listener.ItemListenerSupport#onWriteError(java.lang.Exception, java.lang.Object)
     */
    @Override
    public void onWriteError(Exception e, Object item) {
    	// The failed item is not logged. Only the exception and its stack trace are.
    	logger.error("Encountered error on write (listenerName=" + name + "): ", e);
    }
}
