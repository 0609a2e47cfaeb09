package com.melnenix.cubem.service;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * This exception is thrown if some error occurs while trying to save a data set
 */
public class DatasetSaveException extends EmBusinessException {
    
	private static final long serialVersionUID = 545859115419632657L;

	/**
	 * Wraps a failure on save or delete with a message key, a detail message and the cause.
	 */
	public DatasetSaveException(String il8nMessageKey, String message, Throwable t) {
        super(il8nMessageKey, message, t);
    }
  
}
