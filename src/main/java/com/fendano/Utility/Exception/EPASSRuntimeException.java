package com.fendano.Utility.Exception;

import com.fendano.Utility.EPASSMessage;
import com.fendano.Utility.EPASSMessageTranslator;

import java.util.Locale;

/**
 * Super class that defines a base EPASS exception that includes an internal
 * error code. Clients can extend this class to define customer EPASS runtime
 * exceptions that do not have to be declared and handled.
 * 
 * 
 * 
 */

public class EPASSRuntimeException extends java.lang.RuntimeException implements EPASSNestedExceptionIntf {
	/**
	 * EPASSRuntimeException constructor. Creates an empty EPASSRuntimeException
	 * with no error message or internal error code. The internal error code
	 * can be set later by calling setErrorCode.
	 * 
	 */

	public EPASSRuntimeException() {
		// The error code stays 0 until setErrorCode is called.
		_message = new EPASSMessage();
	}

	/**
	 * EPASSRuntimeException constructor. Creates an error message "by code"
	 * with the specified message id, data elements, and nested exception.
	 * 
	 * @param messageCode
	 *            the EPASS message code.
	 * @param messageData
	 *            the EPASS message data consisting of variable-length list of
	 *            objects with 0 to N elements.
	 * @param exception
	 *            an underlying exception.
	 */

	public EPASSRuntimeException(String messageCode, Object[] messageData, Exception exception) {
		_message = new EPASSMessage(messageCode, messageData);
		// The nested exception is returned by getException but is not set as the Throwable cause,
		// so printStackTrace does not show it.
		this._exception = exception;
	}

	/**
	 * EPASSRuntimeException constructor. Creates an error message with a
	 * specified fully-constructed EPASSMessage instance and a nested exception.
	 * 
	 * @param message
	 *            the EPASS message.
	 * @param exception
	 *            an underlying exception.
	 */

	public EPASSRuntimeException(EPASSMessage message, Exception exception) {
		_message = message;
		this._exception = exception;
	}

	/**
	 * Returns the EPASSMessage associated with this EPASSRuntimeException.
	 * 
	 * @return the EPASS message.
	 */

	public EPASSMessage getEPASSMessage() {
		return _message;
	}

	/**
	 * Returns the underlying exception associated with this EPASSRuntimeException.
	 * If there is no underlying exception associated with this
	 * EPASSRuntimeException, null is returned.
	 * 
	 * @return the associated exception, possibly null.
	 */

	public Exception getException() {
		return _exception;
	}

	/**
	 * Returns the internal error code for this EPASSRuntimeException
	 * 
	 * @return the internal error code; 0, by default.
	 */

	public int getErrorCode() {
		return _errorCode;
	}

	/**
	 * Returns true if this EPASSRuntimeException has already been logged;
	 * false, otherwise.
	 * 
	 * @return true if this EPASSRuntimeException has already been logged;
	 *         false, otherwise.
	 */

	public boolean hasBeenLogged() {
		// Unlike EPASSApplicationException, logging state here is a single flag with no separate
		// external-logger state.
		return _logged;
	}

	/**
	 * Sets the internal error code value.
	 * 
	 * @param errorCode
	 *            the internal error code.
	 */

	public void setErrorCode(int errorCode) {
		this._errorCode = errorCode;
	}

	/**
	 * Sets a flag informing that this EPASSRuntimeException has been logged.
	 */
	public void setHasBeenLogged() {
		_logged = true;
	}

	/**
	 * Gets the exception message for this EPASSRuntimeException in default
	 * locale.
	 */

	@Override
	public String getMessage() {
		// A null locale is passed so the translator uses its default locale.
		String str = getLocalizedMessage(null);
		return str;
	}

	/**
	 * Gets the exception message for this EPASSRuntimeException in the
	 * specified locale.
	 * 
	 * @param locale
	 *            the locale for the client.
	 * 
	 * @return the translated exception message.
	 */

	public String getLocalizedMessage(Locale locale) {
		// A new translator is created on every call; the text is not cached.
		EPASSMessageTranslator et = new EPASSMessageTranslator();
		String str = et.getMessageText(_message, locale);
		return str;
	}

	/** the EPASS message bundle */

	private EPASSMessage _message = null;

	/** the nested exception */

	private Exception _exception = null;

	/** the internal error code */

	private int _errorCode = 0;

	/** a flag informing if this EPASSRuntimeException has been logged */

	private boolean _logged = false;

}
