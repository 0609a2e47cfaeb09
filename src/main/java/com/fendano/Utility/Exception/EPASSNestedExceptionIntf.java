package com.fendano.Utility.Exception;

/**
 * Interface that defines a base EPASS exception that nests another exception.
 * 
 * 
 * 
 */

public interface EPASSNestedExceptionIntf {
	/**
	 * Returns the underlying exception associated with this
	 * EPASSNestedExceptionIntf. If there is no underlying exception associated
	 * with this EPASSNestedExceptionIntf, null is returned.
	 * 
	 * @return the associated exception, possibly null.
	 */

	public Exception getException();

}
