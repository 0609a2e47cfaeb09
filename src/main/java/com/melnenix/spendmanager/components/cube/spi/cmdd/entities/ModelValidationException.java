package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Thrown when the model is invalid.
 * 
 *
 */
public class ModelValidationException extends RuntimeException {
	
	private static final long serialVersionUID = -3194326297970178028L;

	/**
	 * Unchecked, so callers need not declare it when validating a model.
	 */
	public ModelValidationException(final String msg) {
		super(msg);
	}
}
