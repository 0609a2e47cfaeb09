package com.dorsavik.properties;

import com.dorsavik.util.HashVector;

/**
 * Interface for Properties File Validators.
 */
public interface PropertiesValidator {

	
	/**
	 * Validates the changes made to a particular configuration.
     * Returns values of each property being changed and error message if the value is incorrect.
	 */
	public HashVector validate();

}
