/*
 * Database-layer SystemException; each constructor passes its message and cause unchanged to the
 * superclass.
 */
package com.fendano.Utility.Database;

import com.fendano.Utility.SystemException;

public class DatabaseResourceException extends SystemException {
	public DatabaseResourceException() {
		super();
	}

	public DatabaseResourceException(String msg) {
		super(msg);
	}

	public DatabaseResourceException(String msg, Exception ex) {
		super(msg, ex);
	}

}
