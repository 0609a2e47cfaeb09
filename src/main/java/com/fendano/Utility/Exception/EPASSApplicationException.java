package com.fendano.Utility.Exception;

import com.fendano.Utility.EPASSMessage;
import com.fendano.Utility.EPASSMessageTranslator;
import com.fendano.Utility.SystemException;

import java.util.Locale;

/**
 * Super class that defines a base Spend Manager exception. Clients can extend
 * this class to define customer Spend Manager exceptions.
 * 
 * 
 * 
 */

public class EPASSApplicationException extends SystemException implements EPASSNestedExceptionIntf {
	/**
	 * EPASSApplicationException constructor. Creates an empty
	 * EPASSApplicationException with no error message.
	 */
	public EPASSApplicationException() {
		// Every constructor sets a message, so getMessage can always pass one to the translator.
		_message = new EPASSMessage();
	}

	/**
	 * EPASSApplicationException constructor. Creates a default error message
	 * with the specified exception.
	 * 
	 * @param exception
	 *            an underlying exception.
	 */

	public EPASSApplicationException(Exception exception) {
		_message = new EPASSMessage();
		// The nested exception is kept in a field outside this class, not passed to the superclass
		// as its cause.
		this._exception = exception;
	}

	/**
	 * EPASSApplicationException constructor. Creates an error message "by code"
	 * with the specified message id, data elements, and nested exception
	 * 
	 * @param messageCode
	 *            the EPASS message code.
	 * @param messageData
	 *            the EPASS message data consisting of variable-length list of
	 *            objects with 0 to N elements.
	 * @param exception
	 *            an underlying exception.
	 */

	public EPASSApplicationException(String messageCode, Object[] messageData, Exception exception) {
		_message = new EPASSMessage(messageCode, messageData);
		this._exception = exception;
	}

	/**
	 * EPASSApplicationException constructor. Creates an error message with a
	 * specified fully-constructed EPASSMessage instance and a nested exception.
	 * 
	 * @param message
	 *            the EPASS message.
	 * @param exception
	 *            an underlying exception.
	 */

	public EPASSApplicationException(EPASSMessage message, Exception exception) {
		_message = message;
		this._exception = exception;
	}

	/**
	 * Returns the EPASSMessage associated with this EPASSApplicationException.
	 * 
	 * @return the EPASS message.
	 */

	public EPASSMessage getEPASSMessage() {
		return _message;
	}

	/**
	 * Returns true if this EPASSApplicationException has already been logged
	 * once; false otherwise.
	 * 
	 * @return true if this EPASSApplicationException has already been logged;
	 *         false otherwise.
	 */
	public boolean hasBeenLogged() {
		// Any non-zero state counts as logged, so state 2 also reports true here.
		return !(_logged == 0);
	}

	/**
	 * Returns true if this EPASSApplicationException has already been logged with
	 * EXTERNAL_IF_MSG logger.
	 * 
	 * @return true if this EPASSApplicationException has already been logged with
	 *         EXTERNAL_IF_MSG; false otherwise.
	 */
	public boolean hasBeenLoggedByIF() {
		// Only state 2, set by setHasBeenLoggedByIF, returns true.
		return _logged > 1;
	}

	/**
	 * Sets a flag informing that this EPASSApplicationException has been logged.
	 */
	public void setHasBeenLogged() {
		// Calling this after setHasBeenLoggedByIF moves the state from 2 back to 1, so
		// hasBeenLoggedByIF then returns false.
		_logged = 1;
	}

	/**
	 * Sets a flag informing that this EPASSApplicationException has been logged
	 * with EXTERNAL_IF_MSG logger.
	 */
	public void setHasBeenLoggedByIF() {
		_logged = 2;
	}

	/**
	 * Gets the exception message for this EPASSApplicationException in default
	 * locale.
	 */

	@Override
	public String getMessage() {
		// A null locale is passed so the translator uses its default locale.
		String str = getLocalizedMessage(null);
		return str;
	}

	/**
	 * Gets the exception message for this EPASSApplicationException in the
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

	/** logging state: 0 not logged, 1 logged, 2 logged with EXTERNAL_IF_MSG logger */

	private int _logged = 0;

}
