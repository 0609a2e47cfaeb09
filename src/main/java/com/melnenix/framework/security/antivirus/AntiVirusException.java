package com.melnenix.framework.security.antivirus;

/**
 * A virus scan that could not be done or that refused the content. The message is a message key
 * of the resource bundle (for example "ui.error.antivirus.scanner.notavailable"): the screens show
 * it through getMessage().
 */
public class AntiVirusException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param messageKey message key shown to the user
	 * @param detail what went wrong; may be null (not kept)
	 * @param cause the underlying failure; may be null
	 */
	public AntiVirusException(String messageKey, String detail, Throwable cause) {
		// Only the message key becomes the exception message. The detail text is dropped, and the
		// cause is kept.
		super(messageKey, cause);
	}
}
